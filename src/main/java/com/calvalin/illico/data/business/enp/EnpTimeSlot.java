/*
 * Holds the start and end time strings of one slot in a recording conflict.
 */
package com.calvalin.illico.data.business.enp;

public class EnpTimeSlot {
    private String startTime;
    private String endTime;
}
