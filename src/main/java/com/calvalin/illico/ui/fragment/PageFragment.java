/*
 * Provides two FrameLayout containers, found when the view is inflated, plus a presenter created
 * in onCreate after the base class has cached the navigation link. Other code reaches the
 * containers through the two getters.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.PageFragmentPresenter;

/*
This is a fragment which holds two other fragments: a primary one and a secondary one.
*/
public class PageFragment extends NavigationBaseFragment {

    private FrameLayout mPrimaryFragmentFrameLayout;

    private FrameLayout mSecondaryFragmentFrameLayout;

    private PageFragmentPresenter mPageFragmentPresenter;

    public static PageFragment newInstance(NavigationLink navigationLink) {
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so the navigation link is cached before the presenter is
        // built and can read it through getNavigationLink.
        super.onCreate(savedInstanceState);
        mPageFragmentPresenter = new PageFragmentPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_page, container, false);
        // Both containers are found before the view is returned, so the getters are valid from
        // onCreateView onward and return null before then.
        mPrimaryFragmentFrameLayout = (FrameLayout) fragmentView.findViewById(R.id.primary_fragment_container);
        mSecondaryFragmentFrameLayout = (FrameLayout) fragmentView.findViewById(R.id.secondary_fragment_container);
        return fragmentView;
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mPageFragmentPresenter;
    }

    public FrameLayout getPrimaryFragmentFrameLayout() {
        // Returns the container view, not a fragment, and it is reassigned each time the layout is
        // inflated again.
        return mPrimaryFragmentFrameLayout;
    }

    public FrameLayout getSecondaryFragmentFrameLayout() {
        return mSecondaryFragmentFrameLayout;
    }
}
