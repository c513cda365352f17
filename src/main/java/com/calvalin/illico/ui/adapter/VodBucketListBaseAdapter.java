package com.calvalin.illico.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.utils.ContextUnwrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A base adapter that lists the {@link Page.Section} items of a page, their titles and their buckets,
 * and downloads the bucket contents. It assigns a view item for each of them.
 * e.g. HEADER_CARROUSEL, SECTION_TITLE, BUCKET.
 */
public abstract class VodBucketListBaseAdapter extends RecyclerView.Adapter<LandingVodViewHolder> {
    /**
     * These values follow the order of LandingVodRowItemViewType, for example BUCKET is 3 in both.
     * Keep the two in step.
     */
    protected static final int VIEW_TYPE_HEADER_CARROUSEL = 0;
    protected static final int VIEW_TYPE_HEADER_MENU_TAB = 1;
    protected static final int VIEW_TYPE_SECTION_TITLE = 2;
    protected static final int VIEW_TYPE_BUCKET = 3;
    protected static final int VIEW_TYPE_LOADING = 4;
    protected static final int VIEW_TYPE_REFRESH = 5;
    protected static final int VIEW_TYPE_MSG_WELCOME_USER = 6;
    protected static final int VIEW_TYPE_INFO = 7;

    protected LandingVodBucketsDownloadManager mLandingVodBucketsDownloadManager;
    protected final String mIllicoOkHttpRequestTag;

    protected Context mContext;
    protected int mBucketWidth = 0;
    protected int mBucketHeight = 0;
    private ArrayList<LandingVodRowItem> mLandingVodRowItems = new ArrayList<>();
    /**
     * Row items keyed by page id. A page with an entry reuses those row items instead of
     * rebuilding them.
     */
    protected Map<Long, List<LandingVodRowItem>> mPageRowItemsCache = new HashMap<>();
    protected int mSectionFirstPositionForMenuTab = 0;

    protected abstract void addPageRowItems(Page page);

    public VodBucketListBaseAdapter(Context context, String illicoOkHttpRequestTag) {
        mContext = context;
        mIllicoOkHttpRequestTag = illicoOkHttpRequestTag;
        mLandingVodBucketsDownloadManager = new LandingVodBucketsDownloadManager(context, this, mIllicoOkHttpRequestTag);
    }

    @Override
    public int getItemCount() {
        return getLandingVodRowItems().size();
    }

    /**
     * Stop the bucket downloads, remove the section, refresh and loading items and add a new Loading item.
     */
    protected void resetAdapter() {
        mLandingVodBucketsDownloadManager.stopBucketsDownload(); // don't download anymore
        // remove all buckets and sections to add it again in the list
        removeSectionsItems();
        // remove all Refresh items, because buckets and sections will be added again
        removeRefreshSection();
        removeLoadingSection(); // remove old loading if exists
        // After a reset the list holds exactly one loading row. Header, welcome and info rows are
        // kept because only section, bucket, refresh and loading rows are removed.
        addLoadingSection();
        notifyDataSetChanged();
    }

    protected View.OnClickListener getRefreshClickListenerForBucket(final LandingVodRowItem landingVodRowItem,
                                                                    final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // set Contents to null so the caller would know that this row item is not downloaded
                landingVodRowItem.contents = null;
                // The row is redrawn with null contents before its single-bucket download starts.
                notifyItemChanged(position);
                // download only this bucket again
                mLandingVodBucketsDownloadManager.downloadBucket(landingVodRowItem, position);
                Callback.onClick_EXIT();
            }
        };
    }

    public LandingVodBucketsDownloadManager getRowItemListManager() {
        return mLandingVodBucketsDownloadManager;
    }


    /**
     * Add the page sections, subsections and buckets to the list of row items.
     *
     * If the page is not null and has sections, it adds the cached row items of the page if there are any,
     * else it builds them from the page, then starts the bucket downloads.
     */
    protected void addSectionsSubSectionAndBucketView(Page page) {
        // A null page or a page without sections adds nothing, notifies nothing and starts no
        // download. getSections() must not return null.
        if (page != null && !page.getSections().isEmpty()) {
            // Cached items are the same objects as before, so their fields, including contents,
            // carry over. Downloads are started again in both cases.
            List<LandingVodRowItem> cachedLandingVodRowItemsForPageId = mPageRowItemsCache.get(page.getId());
            if (cachedLandingVodRowItemsForPageId != null) {
                addCachedPageRowItems(cachedLandingVodRowItemsForPageId);
            } else {
                addPageRowItems(page);
            }
            notifyDataSetChanged();
            getRowItemListManager().downloadBuckets(); // download the buckets
        }
    }

    private void addCachedPageRowItems(List<LandingVodRowItem> cachedLandingVodRowItemsForPageId) {
        for (LandingVodRowItem landingVodRowItem : cachedLandingVodRowItemsForPageId) {
            getLandingVodRowItems().add(landingVodRowItem);
        }
    }

    /**
     * @param previousDisplayType the display type of the previous bucket.
     * @return a new {@link com.calvalin.illico.ui.adapter.VodBucketListBaseAdapter.LandingVodBucketDisplayType}
     */
    protected LandingVodBucketDisplayType getNewBucketDisplayType(final LandingVodBucketDisplayType previousDisplayType) {
        // Phones always get NONE. On tablets a bucket never gets the same layout as the one before
        // it.
        final boolean isTablet = mContext.getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            if (previousDisplayType == LandingVodBucketDisplayType.NONE) { // align it left
                return LandingVodBucketDisplayType.LEFT;
            } else {
                final LinkedList<LandingVodBucketDisplayType> displayTypeValues =
                        new LinkedList<>(Arrays.asList(LandingVodBucketDisplayType.values()));
                // Don't get the same layout than the previous one
                displayTypeValues.remove(previousDisplayType);
                displayTypeValues.remove(LandingVodBucketDisplayType.NONE); // Tablets bucket can't be hidden
                final int displayTypeSize = displayTypeValues.size();
                Random random = new Random();
                int rand = random.nextInt(displayTypeSize);
                return displayTypeValues.get(rand);
            }
        } else {
            return LandingVodBucketDisplayType.NONE;
        }
    }

    protected void addLoadingSection() {
        // The loading row uses the current section start position and has no section, contents or
        // display type. No notify happens here.
        getLandingVodRowItems().add(new LandingVodRowItem(
                false, getSectionFirstPositionForMenuTab(), LandingVodRowItemViewType.LOADING,
                null, null, null));
    }

    /**
     * Remove all Loading items from the list.
     */
    protected void removeLoadingSection() {
        // Iterator.remove is used because removing from an ArrayList inside a for-each loop throws
        // ConcurrentModificationException.
        Iterator<LandingVodRowItem> iterator = getLandingVodRowItems().iterator();

        while (iterator.hasNext()) {
            final LandingVodRowItem landingVodRowItem = iterator.next();
            // Rows of any other type are kept.
            switch (landingVodRowItem.landingVodRowItemViewType) {
                case LOADING:
                    iterator.remove();
                    break;
            }
        }
    }

    protected void removeRefreshSection() {
        final Iterator<LandingVodRowItem> iterator = getLandingVodRowItems().iterator();
        while (iterator.hasNext()) {
            final LandingVodRowItem landingVodRowItem = iterator.next();
            switch (landingVodRowItem.landingVodRowItemViewType) {
                case REFRESH:
                    iterator.remove();
                    break;
            }
        }
    }

    protected void addRefreshSection() {
        getLandingVodRowItems().add(new LandingVodRowItem(
                false, getSectionFirstPositionForMenuTab(), LandingVodRowItemViewType.REFRESH,
                null, null, null));
        // Unlike addLoadingSection, this notifies the adapter itself.
        notifyDataSetChanged();
    }


    public int getSectionFirstPositionForMenuTab() {
        return mSectionFirstPositionForMenuTab;
    }

    /**
     * Remove all section items and their buckets from the list, because they will be added again to the list.
     */
    protected void removeSectionsItems() {
        Iterator<LandingVodRowItem> iterator = getLandingVodRowItems().iterator();

        while (iterator.hasNext()) {
            final LandingVodRowItem landingVodRowItem = iterator.next();
            switch (landingVodRowItem.landingVodRowItemViewType) {
                case SECTION_TITLE:
                case BUCKET:
                    iterator.remove();
                    break;
            }
        }
    }

    public ArrayList<LandingVodRowItem> getLandingVodRowItems() {
        return mLandingVodRowItems;
    }

    /**
     * Update a bucket item by displaying its bucket contents. If the position given is not null,
     * it will change the item at the position in the RecyclerView through {@code notifyItemChanged(pos)},
     * else it will execute {@code notifyDataSetChanged()}
     *
     * @param landingVodRowItem the item that we update
     * @param position          the position in the adapter of the bucket item.
     * @param contents          the downloaded contents of the Bucket.
     */
    protected void updateRowItem(final LandingVodRowItem landingVodRowItem, final Integer position,
                                 List<Content> contents) {
        // Contents are stored on the calling thread. Only the notification is posted to the UI
        // thread.
        landingVodRowItem.contents = contents;

        // notify the adapter on the UI thread, only if an activity is available
        Activity activity = ContextUnwrapper.getActivity(mContext);
        // Without an Activity the contents are stored but the row is not redrawn until the next
        // notify.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null position refreshes the whole list.
                    if (position == null) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }


    /**
     * A row of the bucket list with public mutable fields. For buckets, null contents means not
     * downloaded yet.
     */
    public static class LandingVodRowItem {
        public boolean isHeader;
        public int sectionFirstPosition;
        public LandingVodRowItemViewType landingVodRowItemViewType;
        public Page.Section section;
        public List<Content> contents;
        public LandingVodBucketDisplayType landingVodBucketDisplayType;

        public LandingVodRowItem(boolean isHeader, int sectionFirstPosition, LandingVodRowItemViewType landingVodRowItemViewType,
                                 Page.Section section, List<Content> contents, LandingVodBucketDisplayType landingVodBucketDisplayType) {
            this.isHeader = isHeader;
            this.sectionFirstPosition = sectionFirstPosition;
            this.landingVodRowItemViewType = landingVodRowItemViewType;
            this.section = section;
            this.contents = contents;
            this.landingVodBucketDisplayType = landingVodBucketDisplayType;
        }
    }

    public enum LandingVodRowItemViewType {
        CARROUSEL, MENU_TAB, SECTION_TITLE, BUCKET, LOADING, REFRESH, MSG_WELCOME_USER, INFO
    }

    /**
     * NONE is the only type phones use. On tablets it marks that no previous bucket layout exists.
     */
    public enum LandingVodBucketDisplayType {
        NONE,
        LEFT,
        MIDDLE,
        RIGHT
    }
}
