/*
 * Event message that carries one success flag. The constructor sets it, and isSuccessful reads it;
 * nothing changes it later.
 */
package com.calvalin.illico.eventbus;

public class RecordingModificationEvent {

    private boolean mIsSuccessful;

    public RecordingModificationEvent(boolean isSuccessful) {
        mIsSuccessful = isSuccessful;
    }

    public boolean isSuccessful() {
        return mIsSuccessful;
    }
}
