/*
 * Shows, in the right panel, a theme list whose adapter and subtitle header are supplied by
 * ThemeSelectionsFragmentPresenter. The presenter is created once per fragment instance in
 * onCreate. It is told to load in onViewCreated, after the list view has been found, and it then
 * calls setListViewAdapter and setListViewHeader. The navigation link comes in the arguments.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.ThemeSelectionsListAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.ThemeSelectionsFragmentPresenter;

/**
 * Right panel listing the themes the user can add to or remove from the selections, under a
 * subtitle header; both are filled by the presenter.
 */
public class ThemeSelectionsFragment extends RightPanelBaseFragment {
    private ThemeSelectionsFragmentPresenter mThemeSelectionsFragmentPresenter;
    private ListView mThemeSelectionsListView;
    private TextView mHeaderTextView;

    /**
     * Instances must come from here. getNavigationLink reads the arguments without a null check,
     * so a fragment built with the bare constructor would fail there.
     */
    public static ThemeSelectionsFragment newInstance(NavigationLink navigationLink) {
        ThemeSelectionsFragment themeSelectionsFragment = new ThemeSelectionsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        themeSelectionsFragment.setArguments(bundle);
        return themeSelectionsFragment;
    }

    public NavigationLink getNavigationLink() {
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Being created in onCreate, the presenter survives when only the view is destroyed and
        // rebuilt, for example when the fragment returns from the back stack.
        mThemeSelectionsFragmentPresenter = new ThemeSelectionsFragmentPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.theme_selections_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mThemeSelectionsListView = (ListView) view.findViewById(R.id.theme_selections_list_view);
        // A rebuilt view has a new ListView with no header yet. Clearing the reference makes the
        // next setListViewHeader add one, instead of writing text into the old view's header.
        mHeaderTextView = null;
        // Called last, so the presenter can use setListViewAdapter and setListViewHeader right
        // away.
        mThemeSelectionsFragmentPresenter.onViewCreated();
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mThemeSelectionsFragmentPresenter;
    }

    public void setListViewAdapter(ThemeSelectionsListAdapter adapter) {
        mThemeSelectionsListView.setAdapter(adapter);
    }

    /**
     * The header is added on the first call for each created view; a reload only replaces its text.
     */
    public void setListViewHeader(String subtitle) {
        if (mHeaderTextView == null) {
            mHeaderTextView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.theme_selections_list_header, mThemeSelectionsListView, false);
            // The header is inflated with the list as parent, to get list layout params, but not
            // attached by inflate. The false flag makes it not selectable, so taps on it reach no
            // item handler.
            mThemeSelectionsListView.addHeaderView(mHeaderTextView, null, false);
        }
        // On a reload, for example after a selection changes, only this text is updated, so the
        // list never holds two headers.
        mHeaderTextView.setText(subtitle);
    }
}
