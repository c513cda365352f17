/*
 * Shows a filter list panel that opens with a circular reveal from a screen anchor point, with a
 * presenter doing the work. onCreate reads two URLs from the arguments and builds the presenter.
 * onCreateView inflates the layout, finds the list and a click-intercepting panel, then asks the
 * presenter to add header and footer views. The presenter drives the list back through the public
 * setters, so those need onCreateView to have run first. Each reveal resets the results text and
 * the filter button, then reapplies the current selections.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.FilterListViewAdapter;
import com.calvalin.illico.ui.presenter.FilterFragmentPresenter;

public class FilterFragment extends CircularRevealFragment {

    private FilterFragmentPresenter mFilterFragmentPresenter;

    private ListView mFilterListView;

    private RelativeLayout mClickInterceptorPanelRelativeLayout;

    public static FilterFragment newInstance(final int xPositionAnchor, final int yPositionAnchor) {
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.setArguments(setDefaultBundle(xPositionAnchor, yPositionAnchor));
        return filterFragment;
    }

    public void setFilterListViewAdapter(FilterListViewAdapter filterListViewAdapter) {
        mFilterListView.setAdapter(filterListViewAdapter);
    }

    public void setFilterListViewFooter(View filterListViewFooter) {
        mFilterListView.addFooterView(filterListViewFooter);
    }

    public void setFilterListViewHeader(View filterListViewHeader) {
        mFilterListView.addHeaderView(filterListViewHeader);
    }

    public ListView getFilterListView() {
        return mFilterListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argumentsBundle = getArguments();
        // Bundle.getString returns null for an absent key, so a missing URL reaches the presenter
        // as null instead of failing here.
        String selectedFilterMenuUrl = argumentsBundle.getString("KEY_FILTER_MENU_URL");
        String selectedFilterMenuOptionUrl = argumentsBundle.getString("KEY_DETAILED_LIST_BASE_URL");
        mFilterFragmentPresenter = new FilterFragmentPresenter(this, selectedFilterMenuUrl, selectedFilterMenuOptionUrl);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_fragment, container, false);
        initViews(v);
        initListeners();
        // These run after initViews, so mFilterListView is already assigned if the presenter calls
        // back into the header and footer setters. A fresh ListView is inflated on each call, so
        // the views never stack twice on one list.
        mFilterFragmentPresenter.setFilterListViewHeader();
        mFilterFragmentPresenter.setFilterListViewFooter();
        return v;
    }

    private void initViews(View v) {
        mFilterListView = (ListView) v.findViewById(R.id.filter_list_view);
        mClickInterceptorPanelRelativeLayout = (RelativeLayout) v.findViewById(R.id.click_interceptor_panel_relative_layout);
    }

    private void initListeners() {
        mClickInterceptorPanelRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the intercepting panel are handed to the presenter, which decides the
                // response.
                mFilterFragmentPresenter.onInterceptorPanelClick();
            }
        });
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mFilterFragmentPresenter;
    }

    @Override
    public void showRevealAnimation() {
        super.showRevealAnimation();
        mFilterFragmentPresenter.resetResultsFoundTextViewAndFilterButton();
        mFilterFragmentPresenter.setCurrentSelectedFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFilterFragmentPresenter.onPause();
    }
}
