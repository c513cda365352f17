/*
 * Event message that wraps one NavigationLink. The constructor assigns the final field once, and
 * getNavigationLink returns that reference unchanged to subscribers.
 */
package com.calvalin.illico.eventbus;

import com.calvalin.illico.ui.navigation.NavigationLink;

public class UpdateContentDetailsActivityNavigationLinkEvent {

    private final NavigationLink mNavigationLink;

    public UpdateContentDetailsActivityNavigationLinkEvent(NavigationLink navigationLink) {
        mNavigationLink = navigationLink;
    }

    public NavigationLink getNavigationLink() {
        return mNavigationLink;
    }
}
