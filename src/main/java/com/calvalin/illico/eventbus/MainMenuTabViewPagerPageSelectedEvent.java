/*
 * Event-bus message that holds one string. The constructor stores it as given, null included, and
 * getSelectedPageNavigationLinkUri returns it.
 */
package com.calvalin.illico.eventbus;

public class MainMenuTabViewPagerPageSelectedEvent {

    private final String mNavigationLinkUri;

    public MainMenuTabViewPagerPageSelectedEvent(String navigationLinkUri) {

        mNavigationLinkUri = navigationLinkUri;
    }

    public String getSelectedPageNavigationLinkUri() {
        return mNavigationLinkUri;
    }

}
