/*
 * Event-bus message that carries a single request-tag string. The constructor stores it once, and
 * its getter returns it unchanged.
 */
package com.calvalin.illico.eventbus;

public class MenuTabSelectedEvent {

    private final String mIllicoOkHttpRequestTag;

    public MenuTabSelectedEvent(String illicoOkHttpRequestTag) {
        mIllicoOkHttpRequestTag = illicoOkHttpRequestTag;
    }

    public String getIllicoOkHttpRequestTag() {
        return mIllicoOkHttpRequestTag;
    }
}
