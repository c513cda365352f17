package com.calvalin.illico.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragment;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.DetailedListAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.DetailedListFragmentPresenter;

/**
 * Fragment for a detailed list view.
 */

public class DetailedListFragment extends BaseFragment {
    private DetailedListFragmentPresenter mDetailedListFragmentPresenter;
    private LinearLayout mInfiniteScrollLoadingLayout;
    private RecyclerView mRecyclerView;
    private TextView mEmptyListTextView;
    private ProgressBar mProgressBar;

    /**
     * Any change in cast state rebinds every row. The adapter can be null until the presenter sets
     * one.
     */
    private CastStateListener mCastStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            if (getRecyclerViewAdapter() != null) {
                getRecyclerViewAdapter().notifyDataSetChanged();
            }
        }
    };

    /**
     * @param navigationLink The link whose URI is used as the list's base URL
     * @return The created instance of {@link DetailedListFragment}
     */
    public static DetailedListFragment newInstance(NavigationLink navigationLink) {
        DetailedListFragment detailedListFragment = new DetailedListFragment();
        Bundle bundle = new Bundle();
        // When the link or its URI is null, the key is left out and onCreate passes a null base
        // URL to the presenter.
        if (navigationLink != null && navigationLink.getUri() != null) {
            bundle.putString("KEY_DETAILED_LIST_BASE_URL", navigationLink.getUri());
        }
        detailedListFragment.setArguments(bundle);
        return detailedListFragment;
    }

    /**
     * @param detailedListAdapter The adapter for the contents of the list
     */
    public void setDetailedListAdapter(DetailedListAdapter detailedListAdapter) {
        // mRecyclerView is assigned in onCreateView. This method, and the other RecyclerView
        // accessors, fail if called before then.
        mRecyclerView.setAdapter(detailedListAdapter);
    }

    /**
     * @return The adapter for the contents of the list
     */
    public DetailedListAdapter getRecyclerViewAdapter() {
        // Returns null until an adapter has been set.
        return (DetailedListAdapter) mRecyclerView.getAdapter();
    }

    /**
     * @param layoutManager The layout manager for this detailed list
     */
    public void setDetailedListLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * @return The layout manager
     */
    public RecyclerView.LayoutManager getDetailedListLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    /**
     * @return The number of child elements in the RecyclerView
     */
    public int getRecyclerViewChildCount() {
        return mRecyclerView.getChildCount();
    }

    /**
     * Shows the infinite scroll layout.
     */
    public void showInfiniteScrollLoading() {
        mInfiniteScrollLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the infinite scroll layout.
     */
    public void hideInfiniteScrollLoading() {
        mInfiniteScrollLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the visibility of the text view containing a message letting the user know that the list is empty
     * @param visibility View.VISIBLE, View.GONE or View.INVISIBLE
     */
    public void setEmptyListTextViewVisibility(int visibility) {
         // Expects one of the View visibility constants.
         mEmptyListTextView.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets an arguments bundle. Creating the fragment any other way leaves
        // getArguments null here.
        String baseDetailedListUrl = getArguments().getString("KEY_DETAILED_LIST_BASE_URL");
        mDetailedListFragmentPresenter = new DetailedListFragmentPresenter(this, baseDetailedListUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View detailedListFragmentLayoutView = inflater.inflate(R.layout.detailed_list_fragment_layout, container, false);
        mRecyclerView = (RecyclerView) detailedListFragmentLayoutView.findViewById(R.id.detailed_fragment_recycler_view);
        mInfiniteScrollLoadingLayout = (LinearLayout) detailedListFragmentLayoutView.findViewById(R.id.infinite_scroll_loading_layout);
        mProgressBar = (ProgressBar) detailedListFragmentLayoutView.findViewById(R.id.progress_bar);
        mEmptyListTextView = (TextView) detailedListFragmentLayoutView.findViewById(R.id.empty_list_text_view);
        // Tints the indeterminate spinner drawable white.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // This default layout manager can be replaced later through setDetailedListLayoutManager.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return detailedListFragmentLayoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed. The same flag guards registration and
        // removal so they stay paired, and CastContext is touched only when Play Services are
        // usable.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).addCastStateListener(mCastStateListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).removeCastStateListener(mCastStateListener);
        }
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mDetailedListFragmentPresenter;
    }

    /**
     * Binds the scroll listener to the RecyclerView. The scroll listener notifies the presenter on each scroll
     */
    public void bindScrollListener() {
        // Clearing first keeps repeated binding from stacking listeners, but it also drops any
        // other scroll listener on this RecyclerView.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled with dx and dy of 0 after a layout that
                // changes the visible range, so the presenter sees those calls too.
                mDetailedListFragmentPresenter.onScroll();
            }
        });
    }
}
