/*
 * Builds the row list for an on-demand tab and turns each row into a view, using SuperSLiM layout
 * params on every row. The constructor adds one header row and then hands the page to
 * addSectionsSubSectionAndBucketView. addPageRowItems keeps only the sections shown as buckets and
 * caches them per page id. getItemViewType maps each row's kind to an int, onCreateViewHolder
 * builds the view for that int, and onBindViewHolder fills it. Bucket width and height are shared
 * by all holders: bucket binds record them once, and buckets created later are sized from them.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.ui.view.BucketView;
import com.calvalin.illico.ui.view.ProviderLandingVodHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Onediscovery adapter to manage bucket on OnDemand Tab.
 */
public class ProviderLandingOnDemandTabAdapter extends VodBucketListBaseAdapter {
    /**
     * Created on first request and handed out for every header holder, so all header rows share
     * this one view instance.
     */
    private ProviderLandingVodHeaderView mProviderLandingVodHeaderView;
    /**
     * Page given to the constructor; every header bind redraws the header from it.
     */
    private Page mPage;

    public ProviderLandingOnDemandTabAdapter(Context context, Page page, String illicoOkHttpRequestTag) {
        super(context, illicoOkHttpRequestTag);
        mPage = page;
        // The header row is added before the page is handed on, so it comes ahead of the section
        // rows in the row list.
        addProviderLandingVodHeaderViewToLandingVodRowItemList();
        addSectionsSubSectionAndBucketView(page);
    }

    private void addProviderLandingVodHeaderViewToLandingVodRowItemList() {
        // The header row carries no section and no display type; the bind uses only its kind and
        // its section first position.
        LandingVodRowItem landingVodRowItem = new LandingVodRowItem(
                                    false,
                                    getSectionFirstPositionForMenuTab(),
                                    LandingVodRowItemViewType.CARROUSEL,
                                    null,
                                    null,
                                    null);
        getLandingVodRowItems().add(landingVodRowItem);
    }

    // View types: 0 = carrousel header, 2 = section title, 3 = bucket, 4 = loading, 5 = refresh
    @Override
    public LandingVodViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        // The ints handled here match the ones getItemViewType returns for each row kind.
        View itemView = null;
        switch (itemViewType) {
            case 0:
                // Header holders reuse the one cached header view instead of inflating a new one.
                itemView = getProviderLandingVodHeaderView();
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.landing_vod_section_title, parent, false);
                break;
            case 3:
                // New buckets take the width and height recorded by an earlier bucket bind; until
                // a bucket has been bound, both values are still zero.
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.landing_vod_sub_section_bucket_include, parent, false);
                ((BucketView) itemView).setContainerItemW(mBucketWidth);
                ((BucketView) itemView).setContainerItemH(mBucketHeight);
                ((BucketView) itemView).managePreDraw();
                break;
            case 4:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
                break;
            case 5:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh, parent, false);
                break;
            default:
                break;
        }

        return new LandingVodViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LandingVodViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        LandingVodRowItem landingVodRowItem = getLandingVodRowItems().get(position);
        View holderItemView = holder.itemView;

        // Every row uses the linear section layout, and setFirstPosition gives the position of the
        // row that starts this row's section.
        GridSLM.LayoutParams layoutParams = GridSLM.LayoutParams.from(holderItemView.getLayoutParams());
        layoutParams.setSlm(LinearSLM.ID);
        layoutParams.setFirstPosition(landingVodRowItem.sectionFirstPosition);

        // Header and bucket rows span the full width, and other kinds keep the width from their
        // own layout.
        if (itemViewType == 0 || itemViewType == 3) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        holderItemView.setLayoutParams(layoutParams);

        switch (itemViewType) {
            case 0:
                ((ProviderLandingVodHeaderView) holder.itemView).updateUi(mPage);
                break;
            case 2:
                TextView title = (TextView) holderItemView.findViewById(R.id.section_title_text);
                title.setText(landingVodRowItem.section.getTitle());
                break;
            // The holder may be recycled from another bucket, so it is reset before the new
            // section and row are applied.
            case 3:
                ((BucketView) holder.itemView).resetBucket();
                ((BucketView) holder.itemView).setBucketTitleViewValues(landingVodRowItem.section);
                ((BucketView) holder.itemView).initBucket(landingVodRowItem, getRefreshClickListenerForBucket(landingVodRowItem, position));
                // Each size is recorded only while it is still zero, so the first bucket bound
                // sets it. For example, if that bucket reports 320 by 180, every bucket created
                // afterwards is given 320 by 180 when it is created.
                if (mBucketWidth == 0) {
                    mBucketWidth = ((BucketView) holder.itemView).getContainerItemW();
                }
                if (mBucketHeight == 0) {
                    mBucketHeight = ((BucketView) holder.itemView).getContainerItemH();
                }

                break;
            case 4:
                holderItemView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                break;
            case 5:
                holderItemView.findViewById(R.id.refresh_layout).setVisibility(View.VISIBLE);
                holderItemView.findViewById(R.id.button_try_again).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        LandingVodRowItem landingVodRowItem = mLandingVodBucketsDownloadManager.getRowItem(position);
        // Any kind not matched below, including BUCKET, keeps 3. For example, CARROUSEL gives 0
        // and REFRESH gives 5.
        int viewType = 3;
        switch (landingVodRowItem.landingVodRowItemViewType) {

            case CARROUSEL:
                viewType = 0;
                break;
            case SECTION_TITLE:
                viewType = 2;
                break;
            case LOADING:
                viewType = 4;
                break;
            case REFRESH:
                viewType = 5;
                break;
            default:
                break;
        }
        return viewType;
    }

    private View getProviderLandingVodHeaderView() {
        // Built lazily with the adapter's context and request tag, so the header carries the same
        // tag that was passed to the constructor.
        if (mProviderLandingVodHeaderView == null) {
            mProviderLandingVodHeaderView = new ProviderLandingVodHeaderView(mContext);
            mProviderLandingVodHeaderView.setIllicoOkHttpRequestTag(mIllicoOkHttpRequestTag);
        }

        return mProviderLandingVodHeaderView;
    }

    /**
     * Keeps only the sections shown as buckets: any BUCKET section, and any BASIC section not used
     * for player display. For sections BUCKET, BASIC used for the player, and BASIC, the first and
     * the third become bucket rows.
     */
    @Override
    protected void addPageRowItems(Page page) {
        LandingVodBucketDisplayType previousLandingVodBucketDisplayType = LandingVodBucketDisplayType.NONE;
        List<LandingVodRowItem> subSectionBucketsRowItems = new ArrayList<>();

        for (Page.Section section : page.getSections()) {
            if (section.getWidgetType().equals(Page.WidgetType.BUCKET) || (Page.WidgetType.BASIC.equals(section.getWidgetType())
                                                                           && !section.isUseContentForPlayerDisplay())) {
                // Each kept section's display type is derived from the previous kept one, starting
                // from NONE. The order of kept sections therefore decides each type, and skipped
                // sections do not advance it.
                previousLandingVodBucketDisplayType = getNewBucketDisplayType(previousLandingVodBucketDisplayType);
                LandingVodRowItem landingVodRowItem = new LandingVodRowItem(false,
                                                                            getSectionFirstPositionForMenuTab(),
                                                                            LandingVodRowItemViewType.BUCKET,
                                                                            section,
                                                                            null,
                                                                            previousLandingVodBucketDisplayType);
                getLandingVodRowItems().add(landingVodRowItem);
                subSectionBucketsRowItems.add(landingVodRowItem);
            }
        }
        // The same row objects are appended to the full row list and also cached under this page's
        // id.
        mPageRowItemsCache.put(page.getId(), subSectionBucketsRowItems);
    }

}
