/*
 * Adds to EnpResponse's message the simultaneous-recording limit, the conflicting recordings and
 * an Action for resolving them.
 */
package com.calvalin.illico.data.business.enp;

import com.calvalin.illico.data.business.content.Action;

import java.util.List;

public class EnpRecordingConflictResponse extends EnpResponse {
    public Integer maxSimultaneousRecordings;
    public List<EnpRecordingConflictElement> conflictElements;
    public Action resolveAction;
}
