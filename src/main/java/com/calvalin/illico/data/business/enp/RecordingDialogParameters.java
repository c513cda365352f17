/*
 * Pairs a cancelable flag for a recording dialog with the RecordingParameters it works on; both
 * are set once in the constructor and then only read.
 */
package com.calvalin.illico.data.business.enp;

public class RecordingDialogParameters {

    private boolean mIsDialogCancelable;
    private RecordingParameters mRecordingParameters;

    public RecordingDialogParameters(final boolean isDialogCancelable, final RecordingParameters recordingParameters) {
        mIsDialogCancelable = isDialogCancelable;
        mRecordingParameters = recordingParameters;
    }

    public boolean isDialogCancelable() {
        return mIsDialogCancelable;
    }

    public RecordingParameters getRecordingParameters() {
        return mRecordingParameters;
    }
}
