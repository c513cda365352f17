package com.calvalin.illico.ui.activity;

import android.os.Bundle;

import com.calvalin.illico.ui.navigation.NavigationLink;

/**
 * Base for the activities opened on a NavigationLink passed in the intent extras.
 */
public abstract class NavigationBaseActivity extends BaseActivity {

    protected NavigationLink mNavigationLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the intent has no EXTRA_NAVIGATION_LINK; subclasses see it only after
        // super.onCreate.
        mNavigationLink = getNavigationLinkFromIntent();
    }

    private NavigationLink getNavigationLinkFromIntent() {
        NavigationLink navigationLink = null;
        if (getIntent().getExtras() != null) {
            navigationLink = getIntent().getExtras().getParcelable("EXTRA_NAVIGATION_LINK");
        }
        return navigationLink;
    }

    public NavigationLink getNavigationLink() {
        return mNavigationLink;
    }
}
