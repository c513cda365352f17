/*
 * Event-bus message that holds one Fragment. The constructor sets the final field once, and
 * getFragment returns it unchanged.
 */
package com.calvalin.illico.eventbus;

import android.support.v4.app.Fragment;

public class AddFragmentToRightFragmentContainerEvent {

    private final Fragment mFragment;

    public AddFragmentToRightFragmentContainerEvent(Fragment fragment) {
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
