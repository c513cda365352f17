/*
 * Base for content details fragments that keeps the NavigationLink of the shown item across
 * recreation. It asks each subclass to install a scroll listener once its view exists.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.calvalin.illico.okhttp.basepresenter.BaseFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.DetailsFragmentPresenter;

public abstract class DetailsFragment extends BaseFragment {

    protected NavigationLink mNavigationLink;

    public NavigationLink getNavigationLink() {
        return mNavigationLink;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over creation arguments. Both use the key "EXTRA_NAVIGATION_LINK",
        // which onSaveInstanceState writes back.
        Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();
        mNavigationLink = arguments.getParcelable("EXTRA_NAVIGATION_LINK");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so subclasses can reach the views they found in
        // onCreateView.
        setScrollListenerForBanner();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_NAVIGATION_LINK", mNavigationLink);
    }

    @Override
    public abstract DetailsFragmentPresenter getFragmentPresenter();


    /**
     * Defines a scroll listener which takes care of the ActionBar banner updates
     */
    protected abstract void setScrollListenerForBanner();
}
