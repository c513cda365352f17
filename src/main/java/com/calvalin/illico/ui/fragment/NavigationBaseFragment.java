/*
 * Caches the navigation link from the fragment arguments once, in onCreate, for subclasses to read
 * through mNavigationLink or getNavigationLink.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;

import com.calvalin.illico.okhttp.basepresenter.BaseFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;

public abstract class NavigationBaseFragment extends BaseFragment {

    protected NavigationLink mNavigationLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationLink = getNavigationLinkFromArguments();
    }

    private NavigationLink getNavigationLinkFromArguments() {
        NavigationLink navigationLink = null;
        // Yields null when there are no arguments or no link under the key, and getNavigationLink
        // also returns null before onCreate.
        if (getArguments() != null) {
            navigationLink = getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
        }
        return navigationLink;
    }

    public NavigationLink getNavigationLink() {
        return mNavigationLink;
    }

}
