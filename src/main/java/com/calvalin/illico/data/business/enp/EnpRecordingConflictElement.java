/*
 * Holds one recording involved in a conflict: its identifier, channel position, skippable flag,
 * title, start and end strings, and the clashing time slots.
 */
package com.calvalin.illico.data.business.enp;

import java.util.List;

public class EnpRecordingConflictElement {
    private String recordingId;
    private Integer channelPosition;
    private Boolean skippable;
    private String title;
    private String startTime;
    private String endTime;
    private List<EnpTimeSlot> conflictingTimeSlots;
}
