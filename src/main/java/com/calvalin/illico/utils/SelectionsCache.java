/*
 * Keeps process-wide, static state: a map from URL to selected flag and a flag marking the landing
 * VOD view stale. The instance from getInstance owns nothing, so every method works without it.
 * setSelectionForUrl updates the map, marks staleness for Provider selections, and reports
 * selected Content to analytics.
 */
package com.calvalin.illico.utils;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.Selection;
import com.calvalin.illico.data.business.content.provider.Provider;

import java.util.HashMap;
import java.util.Map;

public class SelectionsCache {

    private static Map<String, Boolean> mSelections = new HashMap<>();
    private static SelectionsCache mSelectionsCache;
    private static boolean mIsLandingVodOutOfSyncWithCache;

    public static SelectionsCache getInstance() {
        if (mSelectionsCache == null) {
            mSelectionsCache = new SelectionsCache();
        }
        return mSelectionsCache;
    }

    public static Boolean getSelectionForUrl(String url) {
        return mSelections.get(url);
    }

    /**
     * Sets url with selection status.
     */
    public static Boolean setSelectionForUrl(String url, Boolean isSelected, Selection selection) {
        if (selection instanceof Provider) {
            mIsLandingVodOutOfSyncWithCache = true;
        }
        // isSelected is unboxed here, so it must not be null.
        if (isSelected && selection instanceof Content) {
            IllicoApplication.getDefaultTracker().send("Favoris", "Ajouter "
                    + ((Content) selection).getAnalyticsActionSuffix(), ((Content) selection).getTitle());
        }
        // Returns the URL's previous flag, or null if it had none.
        return mSelections.put(url, isSelected);
    }

    /**
     * Clear cache.
     */
    public static void clearCache() {
        // Leaves the out-of-sync flag unchanged.
        mSelections.clear();
    }

    public static boolean isLandingVodOutOfSyncWithCache() {
        return mIsLandingVodOutOfSyncWithCache;
    }

    public static boolean setLandingVodOutOfSyncWithCache(boolean isOutOfSync) {
        mIsLandingVodOutOfSyncWithCache = isOutOfSync;
        return mIsLandingVodOutOfSyncWithCache;
    }
}
