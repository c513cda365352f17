/*
 * Wraps one EnpRecordOption under a field named options, giving it an outer object.
 */
package com.calvalin.illico.data.business.enp;

public class EnpRecordOptionEnvelope {
    public EnpRecordOption options;
}
