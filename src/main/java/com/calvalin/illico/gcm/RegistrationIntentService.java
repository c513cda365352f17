/*
 * Gets a GCM token for the configured sender ID and subscribes it to each topic in TOPICS. It
 * records the outcome as a boolean under GcmPreferences.SENT_TOKEN_TO_SERVER. On success it also
 * stores the token as a PushNotificationDeviceID cookie for the host of the configured base path,
 * in the default cookie store. IllicoInstanceIdListenerService starts it when the token is
 * refreshed. Every handled intent ends with a GcmRegistrationCompleteEvent, whatever the outcome.
 */
package com.calvalin.illico.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.eventbus.GcmRegistrationCompleteEvent;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

import org.greenrobot.eventbus.EventBus;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * subscribeTopics turns each entry into a "/topics/" + name subscription, so adding a name
     * here adds one subscribe call per registration.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Locking on the TAG constant keeps token fetching, subscribing and cookie writing
            // from interleaving with any other block that locks on the same string.
            synchronized (TAG) {
                String GcmSenderId = IllicoConfiguration.getInstance().getGcmSenderId();

                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(GcmSenderId, "GCM", null);

                subscribeTopics(token);

                // The flag becomes true only after every topic subscription returns without
                // throwing. It is written before the cookie, so a failure after this point still
                // resets it in the catch.
                sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, true).apply();

                // saving the token in cookie
                URI uri = URI.create(IllicoConfiguration.getInstance().getBasePath());
                HttpCookie cookie = new HttpCookie("PushNotificationDeviceID", token);
                cookie.setDomain(uri.getHost());
                cookie.setVersion(0);

                // The cast expects the default handler to be a CookieManager. If it is null or of
                // another type, the exception lands in the catch below, and the flag just set to
                // true is overwritten with false.
                CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
                cookieManager.getCookieStore().add(uri, cookie);
            }
        } catch (Exception e) {
            // Any exception from the sender ID lookup, token request, subscription or cookie steps
            // ends up here. The stored flag then reads false.
            sharedPreferences.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Posted outside the try, so subscribers hear about every attempt. They must read
        // SENT_TOKEN_TO_SERVER to learn whether it succeeded.
        EventBus.getDefault().post(new GcmRegistrationCompleteEvent());
    }

    /**
     * Uses the same GcmPubSub instance lookup for each topic. The first IOException stops the loop
     * and goes up to onHandleIntent's catch.
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            GcmPubSub.getInstance(this).subscribe(token, "/topics/" + topic, null);
        }
    }
}
