/*
 * Captures display facts once, from a Context and a requested orientation, into static fields that
 * the rest of the app reads through getters. init must run before getScreenWidth or
 * getScreenHeight, which throw IllegalStateException until it has set the initialized flag. Width
 * and height follow the requested orientation rather than the current rotation, so for a given
 * mode a device yields the same pair whichever way it is held. The action bar height and a
 * phone/tablet guess are derived in the same pass.
 */
package com.calvalin.illico.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DisplayInfo {

    public static final String TAG = "DisplayInfo";
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_TABLET = 1;
    /**
     * Set only at the end of init, after every other field has been written; the getters check it
     * before returning a dimension.
     */
    public static boolean initialized = false;
    private static int screenWidth;
    private static int screenHeight;
    private static int screenDensity;
    private static int screenSize;
    private static int actionBarHeight;
    private static int deviceType = TYPE_PHONE;

    /**
     * Initialize an instance of the static class DisplayInfo so you can access various information about the display
     *
     * @param ctx required to get the current width and height
     */
    public static void init(Context ctx, OrientationMode orientation) {

        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenDensity = outMetrics.densityDpi;
        // Keeps only the size-bucket bits of screenLayout, dropping the other layout flags packed
        // into the same int.
        screenSize = (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point outSize = new Point();
            int screenOrientation = orientation == OrientationMode.LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

            display.getSize(outSize);
            // Picks the longer side as width for LANDSCAPE and the shorter for PORTRAIT; a
            // 1080x1920 display asked for LANDSCAPE gives width 1920 and height 1080, whatever the
            // current rotation.
            screenWidth = (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(outSize.x, outSize.y) : Math.min(outSize.x, outSize.y);
            screenHeight = (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(outSize.x, outSize.y) : Math.max(outSize.x, outSize.y);
        } else {
            // Older platforms lack Display.getSize, so the same min/max choice is made from
            // getWidth and getHeight.
            int screenOrientation = orientation == OrientationMode.LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            screenWidth = (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(display.getWidth(), display.getHeight()) : Math.min(display.getWidth(), display.getHeight());
            screenHeight = (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(display.getWidth(), display.getHeight()) : Math.max(display.getWidth(), display.getHeight());
        }

        TypedValue tv = new TypedValue();

        ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        // Converts the theme's actionBarSize attribute, a complex dimension value, into pixels
        // using the current display metrics.
        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, ctx.getResources().getDisplayMetrics());

        int currentOrientation = ctx.getResources().getConfiguration().orientation;
        int originalRotation = display.getRotation();
        // Infers the device's natural orientation: when the current orientation matches the
        // rotation, that is portrait at 0/180 or landscape at 90/270, the natural orientation is
        // portrait and it counts as a phone; landscape at rotation 0 means a landscape-natural
        // device, so TYPE_TABLET.
        if ((currentOrientation == Configuration.ORIENTATION_PORTRAIT && originalRotation == Surface.ROTATION_0) ||
                (currentOrientation == Configuration.ORIENTATION_PORTRAIT && originalRotation == Surface.ROTATION_180) ||
                (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && originalRotation == Surface.ROTATION_90) ||
                (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && originalRotation == Surface.ROTATION_270)) {
            // We use this if we are in portrait AND we rotate 0/180 or we are in landscape AND we rotate 90/270
            deviceType = TYPE_PHONE;
        } else {
            deviceType = TYPE_TABLET;
        }

        initialized = true;
    }

    private static void throwNotInitializedException() {
        throw new IllegalStateException("DisplayInfo not initialized. Make sure you call init()");
    }

    public static int getScreenWidth() {
        if (!initialized) {
            throwNotInitializedException();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (!initialized) {
            throwNotInitializedException();
        }
        return screenHeight;
    }

    /**
     * It's better to set the desired orientation to get the correct display dimensions independent of the device's rotation.
     */
    public enum OrientationMode {
        PORTRAIT, LANDSCAPE
    }
}
