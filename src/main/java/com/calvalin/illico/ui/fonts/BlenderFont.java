/*
 * Loads three bundled OTF font files from the app's assets as Typeface objects through static
 * helpers. Every call passes the given context's AssetManager to Typeface.createFromAsset and
 * keeps nothing between calls.
 */
package com.calvalin.illico.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Utility class that provides methods for accessing Blender Pro custom fonts
 */
public final class BlenderFont {

    /**
     * Paths are relative to the assets folder, as createFromAsset expects.
     */
    private static final String PATH_BOLD = "fonts/BlenderPro-Bold.otf";
    private static final String PATH_HEAVY = "fonts/BlenderPro-Heavy.otf";
    private static final String PATH_THIN = "fonts/BlenderPro-Thin.otf";

    public static Typeface getTypeFaceBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), PATH_BOLD);
    }

    public static Typeface getTypeFaceHeavy(Context context) {
        return Typeface.createFromAsset(context.getAssets(), PATH_HEAVY);
    }

    public static Typeface getTypeFaceThin(Context context) {
        return Typeface.createFromAsset(context.getAssets(), PATH_THIN);
    }
}
