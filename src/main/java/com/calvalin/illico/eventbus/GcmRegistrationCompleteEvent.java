/*
 * Event with no data; RegistrationIntentService posts one after each registration attempt, whether
 * it succeeded or failed.
 */
package com.calvalin.illico.eventbus;

public class GcmRegistrationCompleteEvent {

    public GcmRegistrationCompleteEvent() {

    }
}
