/*
 * When the instance ID token is refreshed, starts RegistrationIntentService to fetch a new token,
 * subscribe it to the topics again and store it in the cookie again.
 */
package com.calvalin.illico.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IllicoInstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
