/*
 * Turns each incoming GCM push message into a TerminalStateChangedNotificationEvent on the default
 * EventBus. The sender and the data bundle are ignored.
 */
package com.calvalin.illico.gcm;

import android.os.Bundle;

import com.calvalin.illico.eventbus.TerminalStateChangedNotificationEvent;

import org.greenrobot.eventbus.EventBus;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        EventBus.getDefault().post(new TerminalStateChangedNotificationEvent());
    }
}
