/*
 * Builds the rows of the VOD landing list for a SuperSLiM linear layout: the first carousel
 * section, the first welcome-message section, the menu-tab control, the first info section, then
 * one bucket row per subsection of the first container section. Each row type maps to an integer
 * view type that selects how its view is created and bound; the carousel and menu tab views are
 * created once and reused. The menu tab drives later changes through MenuTabListener, asking the
 * adapter to add or remove loading and refresh rows, reset, and add a loaded page's buckets, while
 * addPageRowItems appends a page's rows and caches them by page id.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.ui.view.BucketView;
import com.calvalin.illico.ui.view.CarrouselViewPager;
import com.calvalin.illico.ui.view.LandingWelcomeUserWidget;
import com.calvalin.illico.ui.view.MenuTabView;

import java.util.ArrayList;
import java.util.List;

public class LandingVodAdapter extends VodBucketListBaseAdapter {
    /**
     * Menu-tab control found by addMenuTab; it has to be set before the menu tab view is first
     * created, since that view's presenter is initialised with it.
     */
    private Page.Section mMenuTabSection;
    private LandingWelcomeUserWidget.PreviousProfileSelectionListener mPreviousProfileSelectionListener;
    /**
     * Created once on first demand and reused; it performs refreshes and holds its own page cache.
     */
    private MenuTabView mMenuTabView;
    private CarrouselViewPager mCarrouselViewPager;

    public LandingVodAdapter(Context context, Page page, String illicoOkHttpRequestTag, LandingWelcomeUserWidget.PreviousProfileSelectionListener previousProfileSelectionListener) {
        super(context, illicoOkHttpRequestTag);
        mPreviousProfileSelectionListener = previousProfileSelectionListener;
        // Rows are built in the constructor, so the order in addSectionsToList fixes the top of
        // the list.
        addSectionsToList(page);
    }

    /**
     * Add sections of the page to the list.
     *
     * @param page The page
     */
    private void addSectionsToList(Page page) {
        // Counts the rows placed above the menu tab: with both a carousel and a welcome message
        // the menu tab sits at position 2, and that value becomes the section first position
        // shared with later page rows.
        mSectionFirstPositionForMenuTab = 0;
        addCarrousel(page);
        addMsgWelcomeUser(page);
        addMenuTab(page);
        addInfo(page);
        addBuckets(page);
    }

    private void addCarrousel(Page page) {
        for (Page.Section section : page.getSections()) {
            // Only the first carousel section is used; the break stops at it.
            if (Page.WidgetType.CARROUSEL.equals(section.getWidgetType())) {
                getLandingVodRowItems().add(new LandingVodRowItem(false, 0,
                        LandingVodRowItemViewType.CARROUSEL, section, null, null));
                mSectionFirstPositionForMenuTab++;
                break;
            }
        }
    }

    private void addMsgWelcomeUser(Page page) {
        for (Page.Section section : page.getSections()) {
            if (Page.WidgetType.MSG_WELCOME_USER.equals(section.getWidgetType())) {
                // Only the first welcome-message section becomes a row, and it also pushes the
                // menu tab one position down.
                getLandingVodRowItems().add(new LandingVodRowItem(false, 0,
                        LandingVodRowItemViewType.MSG_WELCOME_USER, section, null, null));
                mSectionFirstPositionForMenuTab++;
                break;
            }
        }
    }

    private void addMenuTab(Page page) {
        // The menu tab is looked up among the page's controls, not its sections.
        for (Page.Section section : page.getControls()) {
            if (Page.WidgetType.MENU_TAB.equals(section.getWidgetType())) {
                mMenuTabSection = section;
                // The only row built with true as its first argument, and the only one here that
                // uses the counted position.
                getLandingVodRowItems().add(new LandingVodRowItem(true, mSectionFirstPositionForMenuTab,
                        LandingVodRowItemViewType.MENU_TAB, mMenuTabSection, null, null));
                break;
            }
        }
    }

    private void addInfo(Page page) {
        for (Page.Section section : page.getSections()) {
            // The info row is added after the menu tab and does not change the menu tab's
            // position.
            if (Page.WidgetType.INFO.equals(section.getWidgetType())) {
                getLandingVodRowItems().add(new LandingVodRowItem(false, 0,
                        LandingVodRowItemViewType.INFO, section, null, null));
                break;
            }
        }
    }

    private void addBuckets(Page page) {
        for (Page.Section section : page.getSections()) {
            if (Page.WidgetType.CONTAINER.equals(section.getWidgetType())) {
                // The display type is advanced from the previous bucket's type for each
                // subsection, so consecutive buckets follow the sequence getNewBucketDisplayType
                // produces.
                LandingVodBucketDisplayType bucketDisplayType = LandingVodBucketDisplayType.NONE;
                for (Page.Section subSection : section.getSubSections()) {
                    bucketDisplayType = getNewBucketDisplayType(bucketDisplayType);
                    LandingVodRowItem landingVodRowItem = new LandingVodRowItem(false, 0,
                            LandingVodRowItemViewType.BUCKET, subSection, null, bucketDisplayType);

                    getLandingVodRowItems().add(landingVodRowItem);
                }
                // Downloads are started only after every bucket row of the container has been
                // added.
                getRowItemListManager().downloadBuckets();
                break;
            }
        }
    }

    /**
     * Defines how to inflate the different view types.
     *
     * @param parent   The parent
     * @param viewType The view type
     * @return The view holder
     */
    @Override
    public LandingVodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                // The carousel is a single shared instance rather than a fresh view per holder.
                view = getCarrouselViewPager();
                break;

            case 1:
                view = getMenuTabView(parent);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.landing_vod_section_title, parent, false);
                break;

            case 3:
                // Recycled bucket views start from the size measured on the first bind; until then
                // both sizes are 0.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.landing_vod_sub_section_bucket_include, parent, false);
                ((BucketView) view).setContainerItemW(mBucketWidth);
                ((BucketView) view).setContainerItemH(mBucketHeight);
                ((BucketView) view).managePreDraw();
                break;

            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
                break;

            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.refresh, parent, false);
                break;

            case 6:
                view = new LandingWelcomeUserWidget(parent.getContext());
                break;

            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.landing_vod_info, parent, false);
                break;

            default:
                // Codes not produced by getItemViewType leave the holder with a null view.
                view = null;
                break;
        }

        return new LandingVodViewHolder(view);
    }

    /**
     * Defines how to bind the data to the different view types.
     *
     * @param holder   The view holder
     * @param position The position
     */
    @Override
    public void onBindViewHolder(LandingVodViewHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        final LandingVodRowItem landingVodRowItem = getLandingVodRowItems().get(position);
        final View view = holder.itemView;

        // Set up the SuperSLiM layout params of the row
        final GridSLM.LayoutParams params = GridSLM.LayoutParams.from(view.getLayoutParams());
        // All rows use the linear layout manager, and rows added for a menu-tab page share the
        // menu tab's section first position.
        params.setSlm(LinearSLM.ID);
        params.setFirstPosition(landingVodRowItem.sectionFirstPosition);
        if (itemViewType == 0 || itemViewType == 1 || itemViewType == 3) {
            // -1 is MATCH_PARENT, so carousel, menu tab and bucket rows span the full width.
            params.width = -1;
        }
        view.setLayoutParams(params);

        switch (itemViewType) {
            case 0:
                ((CarrouselViewPager) holder.itemView).initCarrousel(landingVodRowItem.section);
                break;

            case 2:
                ((TextView) view.findViewById(R.id.section_title_text)).setText(landingVodRowItem.section.getTitle().toUpperCase());
                break;

            case 3:
                ((BucketView) holder.itemView).resetBucket();
                ((BucketView) holder.itemView).setBucketTitleViewValues(landingVodRowItem.section);
                ((BucketView) holder.itemView).initBucket(landingVodRowItem, getRefreshClickListenerForBucket(landingVodRowItem, position));

                // Fill cell width and height for future other horizontal buckets
                if (mBucketWidth == 0) {
                    // The first bound bucket's measured size is kept so later buckets can be
                    // created with it in onCreateViewHolder.
                    mBucketWidth = ((BucketView) holder.itemView).getContainerItemW();
                }
                if (mBucketHeight == 0) {
                    mBucketHeight = ((BucketView) holder.itemView).getContainerItemH();
                }
                break;

            case 4:
                view.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
                break;

            case 5:
                view.findViewById(R.id.refresh_layout).setVisibility(View.VISIBLE);
                // Try again goes through the menu tab, which reloads its page; nothing happens if
                // the menu tab was never created.
                view.findViewById(R.id.button_try_again).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMenuTabView != null) {
                            mMenuTabView.performRefresh();
                        }
                    }
                });
                break;

            case 6:
                ((LandingWelcomeUserWidget) holder.itemView).setValues(landingVodRowItem.section, mPreviousProfileSelectionListener);
                break;

            case 7:
                // An empty title or subtitle hides its text view instead of showing an empty line.
                if (!TextUtils.isEmpty(landingVodRowItem.section.getTitle())) {
                    ((TextView) view.findViewById(R.id.title)).setText(landingVodRowItem.section.getTitle());
                } else {
                    view.findViewById(R.id.title).setVisibility(View.GONE);
                }
                if (landingVodRowItem.section.getSubtitleLabel() != null && !TextUtils.isEmpty(landingVodRowItem.section.getSubtitleLabel().getText())) {
                    ((TextView) view.findViewById(R.id.text)).setText(landingVodRowItem.section.getSubtitleLabel().getText());
                } else {
                    view.findViewById(R.id.text).setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Refresh all the buckets by clearing and reloading the page using menu tab.
     */
    public void refreshBuckets() {
        // Does nothing when there is no menu tab; otherwise the rows and both caches are cleared
        // before the menu tab refreshes, so the refresh starts from empty caches.
        if (mMenuTabView != null) {
            resetAdapter();
            clearCachedPageAndRowItems();
            mMenuTabView.performRefresh();
        }
    }

    /**
     * Clear the cache for the page.
     */
    public void clearCachedPageAndRowItems() {
        mPageRowItemsCache.clear();
        if (mMenuTabView != null) {
            mMenuTabView.clearPageCache();
        }
    }

    /**
     * Get the different view types.
     *
     * @param position The position
     * @return The view type
     */
    @Override
    public int getItemViewType(int position) {
        // Reads the row type from the download manager rather than the row list used when binding.
        switch (mLandingVodBucketsDownloadManager.getRowItem(position).landingVodRowItemViewType) {
            case CARROUSEL:
                return 0;

            case MENU_TAB:
                return 1;

            case SECTION_TITLE:
                return 2;

            case LOADING:
                return 4;

            case REFRESH:
                return 5;

            case MSG_WELCOME_USER:
                return 6;

            case INFO:
                return 7;

            case BUCKET:
            default:
                // Buckets and any type not listed fall through to code 3.
                return 3;
        }
    }

    @Override
    protected void addPageRowItems(Page page) {
        LandingVodBucketDisplayType bucketDisplayType = LandingVodBucketDisplayType.NONE;
        // Section titles appear only when the page has more than one section; a single-section
        // page shows just its buckets.
        boolean showSectionTitles = page.getSections().size() > 1;
        List<LandingVodRowItem> landingVodRowItemList = new ArrayList<>();
        for (Page.Section section : page.getSections()) {
            if (showSectionTitles) {
                // Every row from a menu-tab page takes the menu tab's section first position, so
                // the rows sit under the menu tab in the SuperSLiM layout.
                LandingVodRowItem landingVodRowSectionTitle = new LandingVodRowItem(false, getSectionFirstPositionForMenuTab(), LandingVodRowItemViewType.SECTION_TITLE, section, null, LandingVodBucketDisplayType.NONE);
                getLandingVodRowItems().add(landingVodRowSectionTitle);
                landingVodRowItemList.add(landingVodRowSectionTitle);
            }
            for (Page.Section subSection : section.getSubSections()) {
                // The display type carries on across section boundaries instead of restarting for
                // each section.
                bucketDisplayType = getNewBucketDisplayType(bucketDisplayType);
                LandingVodRowItem landingVodRowItem = new LandingVodRowItem(false, getSectionFirstPositionForMenuTab(), LandingVodRowItemViewType.BUCKET, subSection, null, bucketDisplayType);

                getLandingVodRowItems().add(landingVodRowItem);
                landingVodRowItemList.add(landingVodRowItem);
            }
        }
        // Only this page's rows are collected for the cache, keyed by page id, while the same rows
        // are also appended to the live list.
        mPageRowItemsCache.put(page.getId(), landingVodRowItemList);
    }

    private View getCarrouselViewPager() {
        if (mCarrouselViewPager == null) {
            mCarrouselViewPager = new CarrouselViewPager(mContext, mIllicoOkHttpRequestTag);
        }
        return mCarrouselViewPager;
    }

    private View getMenuTabView(ViewGroup parent) {
        // The listener and presenter are set only when the view is first inflated; later calls
        // return the same instance unchanged.
        if (mMenuTabView == null) {
            mMenuTabView = (MenuTabView) LayoutInflater.from(parent.getContext()).inflate(R.layout.landing_vod_menu_tab_view_include, parent, false);
            mMenuTabView.setMenuTabListener(getMenuTabListener());
            mMenuTabView.initPresenter(mMenuTabSection, mIllicoOkHttpRequestTag);
        }
        return mMenuTabView;
    }

    private MenuTabView.MenuTabListener getMenuTabListener() {
        // Each callback forwards to the adapter's own method of the same name, so the menu tab
        // changes the list only through the adapter.
        return new MenuTabView.MenuTabListener() {
            @Override
            public void removeRefreshSection() {
                LandingVodAdapter.this.removeRefreshSection();
            }

            @Override
            public void removeLoadingSection() {
                LandingVodAdapter.this.removeLoadingSection();
            }

            @Override
            public void addRefreshSection() {
                LandingVodAdapter.this.addRefreshSection();
            }

            @Override
            public void addSectionsSubSectionAndBucketView(Page page) {
                LandingVodAdapter.this.addSectionsSubSectionAndBucketView(page);
            }

            @Override
            public void resetAdapter() {
                LandingVodAdapter.this.resetAdapter();
            }
        };
    }

    @Override
    public LandingVodBucketsDownloadManager getRowItemListManager() {
        return mLandingVodBucketsDownloadManager;
    }

    public int getMsgWelcomeUserWidgetPosition() {
        // Scans the live row list and returns the first welcome-message row, or -1 if the page had
        // none.
        for (int i = 0; i < getLandingVodRowItems().size(); i++) {
            if (getLandingVodRowItems().get(i).landingVodRowItemViewType == LandingVodRowItemViewType.MSG_WELCOME_USER) {
                return i;
            }
        }
        return -1;
    }
}
