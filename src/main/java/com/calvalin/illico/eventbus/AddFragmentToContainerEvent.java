/*
 * Immutable event-bus message that holds one Fragment, set in the constructor and returned as the
 * same reference by getFragment.
 */
package com.calvalin.illico.eventbus;

import android.support.v4.app.Fragment;

public class AddFragmentToContainerEvent {

    private final Fragment mFragment;

    public AddFragmentToContainerEvent(Fragment fragment) {
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
