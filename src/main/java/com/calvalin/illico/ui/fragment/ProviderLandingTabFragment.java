package com.calvalin.illico.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Abstract fragment class used as template to {@link Fragment}s displayed as tabs of the Provider landing activity.
 */

public abstract class ProviderLandingTabFragment extends Fragment {

    /**
     * Each tab supplies its label, tab icon resource id and analytics hit.
     */
    public abstract String getTitle();

    public abstract int getTabDrawable();

    public abstract void sendAnalyticsTracking();
}
