/*
 * Event message that wraps a single NavigationLink. It is fixed at construction, and
 * getNavigationLink returns that same reference.
 */
package com.calvalin.illico.eventbus;

import com.calvalin.illico.ui.navigation.NavigationLink;

public class RefreshWithNewNavigationLinkEvent {

    private final NavigationLink mNavigationLink;

    public RefreshWithNewNavigationLinkEvent(NavigationLink link) {
        mNavigationLink = link;
    }

    public NavigationLink getNavigationLink() {
        return mNavigationLink;
    }
}
