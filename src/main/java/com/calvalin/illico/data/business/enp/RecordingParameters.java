/*
 * Pairs the Recordable content to record with an Action; both are set in the constructor without
 * null checks and exposed only through getters.
 */
package com.calvalin.illico.data.business.enp;

import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.media.Recordable;

public class RecordingParameters {
    private Recordable mRecordableContent;
    private Action mAction;

    public RecordingParameters(Recordable recordableContent, Action action) {
        mRecordableContent = recordableContent;
        mAction = action;
    }

    public Recordable getRecordableContent() {
        return mRecordableContent;
    }

    public Action getAction() {
        return mAction;
    }
}
