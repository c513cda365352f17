package com.calvalin.illico.utils;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.calvalin.illico.Constants;
import com.calvalin.illico.IllicoApplication;

import java.util.Locale;

public class Utils {

    /**
     * Gets initials of user's first and last name (max 2 initials).
     */
    public static String getInitials(String firstAndLastName) {
        if (firstAndLastName == null) {
            return "";
        }

        String[] splitNames = firstAndLastName.split("\\s+?");
        String lReturnInitial = "";

        if (splitNames.length > 0 && splitNames[0] != null && !splitNames[0].isEmpty()) {
            lReturnInitial += splitNames[0].substring(0, 1);
        }

        if (splitNames.length > 1 && splitNames[splitNames.length - 1] != null) {
            lReturnInitial += splitNames[splitNames.length - 1].substring(0, 1);
        }

        return lReturnInitial.toUpperCase(Locale.FRENCH);
    }

    /**
     * Gets default avatar (the first key listed in Constants.PROFILE_AVATAR_COLOR_MAP).
     */
    public static String getDefaultAvatar() {
        return Constants.PROFILE_AVATAR_COLOR_MAP.entrySet().iterator().next().getKey();
    }

    /**
     * Determines if device is connected to a chromecast device or not.
     */
    public static boolean isConnectedToChromecast(Context context) {

        // Returns false without touching CastContext when Play services are unavailable or
        // outdated, since the shared cast context needs them.
        if(!IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            return false;
        }

        int lCastState = CastContext.getSharedInstance(context).getCastState();

        return lCastState == CastState.CONNECTED;
    }

    /**
     * Determines if device is connectING to a chromecast.
     */
    public static boolean isConnectingToChromecast(Context context) {

        // Same guard as isConnectedToChromecast before accessing the shared cast context.
        if(!IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            return false;
        }

        int lCastState = CastContext.getSharedInstance(context).getCastState();

        return lCastState == CastState.CONNECTING;
    }
}
