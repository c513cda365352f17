/*
 * Event with no data: only its class tells it apart when it is posted.
 */
package com.calvalin.illico.eventbus;

public class RecordingDialogFragmentShowLoadingEvent {

    public RecordingDialogFragmentShowLoadingEvent() {

    }
}
