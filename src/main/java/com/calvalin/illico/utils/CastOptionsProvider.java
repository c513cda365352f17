/*
 * Supplies the Cast framework's options: the receiver application id from IllicoConfiguration,
 * session resume and reconnection, and media options that route both the notification and the
 * expanded controls to ChromecastExpandedControllerActivity. The framework calls getCastOptions
 * itself when it builds its cast context, so the configuration has to be loaded by then.
 */
package com.calvalin.illico.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.ui.activity.ChromecastExpandedControllerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle Chromecast options.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(buildNotificationOptions())
                .setExpandedControllerActivityClassName(ChromecastExpandedControllerActivity.class.getName())
                .build();

        // Saved sessions are resumed and the reconnection service is enabled, so a cast session
        // can be picked up again after the app or the connection restarts.
        return new CastOptions.Builder()
                .setResumeSavedSession(true)
                .setEnableReconnectionService(true)
                .setReceiverApplicationId(IllicoConfiguration.getInstance().getChromecastAppId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @NonNull
    private NotificationOptions buildNotificationOptions() {
        // build notification actions
        List<String> buttonActions = new ArrayList<String>();
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Indices of the actions shown in the compact notification view
        int[] actionImageResIds = new int[3];
        // Each value is an index into buttonActions, so all three actions, rewind, play/pause and
        // stop casting, appear in the compact notification view.
        actionImageResIds[0] = 0;
        actionImageResIds[1] = 1;
        actionImageResIds[2] = 2;
        // A skip step of 30 * 1000 ms makes the notification's rewind jump back 30 seconds;
        // tapping the notification opens the expanded controller.
        return new NotificationOptions.Builder()
                .setActions(buttonActions, actionImageResIds)
                .setSkipStepMs(30 * 1000)
                .setTargetActivityClassName(ChromecastExpandedControllerActivity.class.getName())
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the default Cast one.
        return null;
    }

}
