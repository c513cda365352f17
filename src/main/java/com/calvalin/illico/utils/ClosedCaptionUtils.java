package com.calvalin.illico.utils;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

import com.calvalin.illico.IllicoApplication;

/**
 * Utility class used to handle Closed Caption Features.
 */
public class ClosedCaptionUtils {

    /**
     * check data from the Captioning Settings and Illico's CC settings.
     * @return true if either of the settings is true.
     */
    public static boolean isClosedCaptionEnabledInSettingsOrPrefs() {
        //check Android captioning settings
        CaptioningManager captioningManager = (CaptioningManager) IllicoApplication.getAppContext().getSystemService(Context.CAPTIONING_SERVICE);
        // The captioning service may be unavailable, and then the system setting counts as off.
        boolean captionSystemEnabled = (captioningManager != null && captioningManager.isEnabled());

        //check Illico Settings
        boolean captionIllicoEnabled = PreferencesHelper.isCcEnabled(IllicoApplication.getAppContext());

        // Captions count as enabled if either the system setting or the app preference is on.
        return captionSystemEnabled || captionIllicoEnabled;
    }
}
