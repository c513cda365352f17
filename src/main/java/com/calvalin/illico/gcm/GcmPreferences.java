/*
 * Holds the SharedPreferences key under which RegistrationIntentService records whether
 * registration succeeded.
 */
package com.calvalin.illico.gcm;

public class GcmPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
