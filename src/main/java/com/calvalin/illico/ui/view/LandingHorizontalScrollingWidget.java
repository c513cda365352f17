/*
 * A titled horizontal list row for the landing page, with a loading panel and a retry panel. The
 * constructor inflates the layout through the overridable inflateView, resolves the child views,
 * and sets up the RecyclerView with a horizontal LinearLayoutManager and the given adapter.
 * initPresenter hands the widget and its data to a new presenter and then may restore or reset the
 * scroll position. updateViewsVisibility shows exactly one of the list, the loading panel or the
 * refresh panel. The recycled flag is set through its setter and is read and cleared by
 * initPresenter.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.Tip;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.adapter.LandingAdapter;
import com.calvalin.illico.ui.adapter.LandingHorizontalScrollingWidgetAdapter;
import com.calvalin.illico.ui.presenter.LandingHorizontalScrollingWidgetPresenter;

import java.util.List;

/**
 *
 * In addition to resource recycling, this class provides a flag to know whenever the LandingHorizontalScrollingWidget
 * HasBeenRecycledByAdapter.
 *
 */
public class LandingHorizontalScrollingWidget extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private TextView mTitle;
    private View mLoadingLayout;
    /**
     * The retry panel; its button_try_again child receives the listener passed to
     * setRefreshClickListener.
     */
    private View mRefreshLayout;

    //Flag to know whenever the LandingHorizontalScrollingWidget has been Recycled by the LandingAdapter
    private boolean mHasBeenRecycledByAdapter;

    public LandingHorizontalScrollingWidget(Context context, LandingHorizontalScrollingWidgetAdapter adapter) {
        super(context);
        // init must run first, because it inflates the layout and assigns mRecyclerView, which the
        // next lines dereference. The layout used must therefore contain a recycler_view id.
        init();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // With nested scrolling off, the horizontal list does not dispatch its scroll to a
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        // setHasFixedSize tells RecyclerView that adapter content changes do not alter its own
        // size, so it can skip a full relayout on item updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        setTitleClickListener();
    }

    /**
     * Subclasses override this to inflate another layout. It runs from the constructor, before any
     * subclass field is assigned.
     */
    public void inflateView() {
        inflate(getContext(), R.layout.landing_horizontal_scrolling_widget, this);
    }

    private void init() {
        inflateView();
        initViews();
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mRefreshLayout = findViewById(R.id.refresh_layout);
    }

    /**
     * The scroll position is changed only when the widget was recycled or has null or empty
     * content. In that case a saved layout-manager state is restored if one is given, otherwise
     * the list goes back to position 0, and the recycled flag is cleared. A widget bound for the
     * first time with content keeps its scroll untouched.
     */
    public void initPresenter(Page.Section section, List<Content> content, List<Tip> tips, Integer maxItemCount, Parcelable savedMLayoutManagerState) {
        new LandingHorizontalScrollingWidgetPresenter(this, section, content, tips, maxItemCount);
        if (mHasBeenRecycledByAdapter || content == null || content.isEmpty()) {
            mHasBeenRecycledByAdapter = false;
            if (savedMLayoutManagerState != null) {
                mRecyclerView.getLayoutManager().onRestoreInstanceState(savedMLayoutManagerState);
            } else {
                mRecyclerView.getLayoutManager().scrollToPosition(0);
            }
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    protected void setTitleClickListener() {
        // Tapping the title to scroll back to the first item is set up only on tablets.
        if (this.getResources().getBoolean(R.bool.is_tablet)) {
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    mRecyclerView.smoothScrollToPosition(0);
                    Callback.onClick_EXIT();
                }
            });
        }
    }

    /**
     * The cast holds for the adapter installed by the constructor, whose parameter has this type.
     */
    public LandingHorizontalScrollingWidgetAdapter getLandingHorizontalScrollingWidgetAdapter() {
        return (LandingHorizontalScrollingWidgetAdapter) mRecyclerView.getAdapter();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLoadingVisibility(int visibility) {
        mLoadingLayout.setVisibility(visibility);
    }

    public void setRefreshVisibility(int visibility) {
        mRefreshLayout.setVisibility(visibility);
    }

    private void setRecyclerViewVisibility(int visibility) {
        mRecyclerView.setVisibility(visibility);
    }

    public void setRefreshClickListener(OnClickListener onClickListener) {
        mRefreshLayout.findViewById(R.id.button_try_again).setOnClickListener(onClickListener);
    }

    /**
     * Each branch makes exactly one of the three views visible. A failed download shows refresh.
     * Downloading with null datas shows loading. Anything else shows the list, including
     * DOWNLOADING when datas is already present, so existing content stays visible during a
     * reload.
     */
    public void updateViewsVisibility(LandingAdapter.LandingRowItem landingRowItem) {
        if (landingRowItem.downloadState == LandingAdapter.LandingRowItemDownloadState.DOWNLOAD_FAILED) {
            setRecyclerViewVisibility(GONE);
            setLoadingVisibility(GONE);
            setRefreshVisibility(VISIBLE);
        } else if (landingRowItem.downloadState == LandingAdapter.LandingRowItemDownloadState.DOWNLOADING &&
                landingRowItem.datas == null) { // Keep loading state while there is no content to show
            setRecyclerViewVisibility(GONE);
            setLoadingVisibility(VISIBLE);
            setRefreshVisibility(GONE);
        } else {
            setRecyclerViewVisibility(VISIBLE);
            setLoadingVisibility(GONE);
            setRefreshVisibility(GONE);
        }
    }

    public boolean hasBeenRecycledByAdapter() {
        return mHasBeenRecycledByAdapter;
    }

    /**
     * initPresenter resets this to false once it has used it to restore or reset the scroll.
     */
    public void setHasBeenRecycledByAdapter(boolean hasBeenRecycledByAdapter) {
        mHasBeenRecycledByAdapter = hasBeenRecycledByAdapter;
    }
}
