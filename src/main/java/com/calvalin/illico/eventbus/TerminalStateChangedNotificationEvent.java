/*
 * Event with no data; GcmListenerService posts a new one for each incoming push message.
 */
package com.calvalin.illico.eventbus;

public class TerminalStateChangedNotificationEvent {

    public TerminalStateChangedNotificationEvent() {

    }
}
