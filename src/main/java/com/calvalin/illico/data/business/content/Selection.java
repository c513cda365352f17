/*
 * Base class holding a selection flag, its URL and a loading flag. isSelection prefers the value
 * that SelectionsCache holds for the URL, so a cached entry overrides the stored flag. With no URL
 * or no cached entry it falls back to the flag, and treats null as false.
 */
package com.calvalin.illico.data.business.content;

import android.text.TextUtils;

import com.calvalin.illico.utils.SelectionsCache;

public abstract class Selection {

    private Boolean selection;
    private String selectionUrl;

    private boolean isLoading;


    public Boolean isSelection() {

        // The cache is consulted only for a non-empty URL, and only when it has an entry for that
        // URL; otherwise the local flag decides.
        if ( null != selectionUrl && !TextUtils.isEmpty(selectionUrl)
                && SelectionsCache.getInstance().getSelectionForUrl(selectionUrl) != null ) {

            return SelectionsCache.getInstance().getSelectionForUrl(selectionUrl);
        }
        if (selection == null) {
            return false;
        }
        return selection;
    }

    /**
     * This sets only the local flag. If the cache holds a value for the URL, isSelection still
     * returns the cached value.
     */
    public void setSelection(boolean sel) {
        selection = sel;
    }

    public String getSelectionUrl() {
        // A null URL is returned as "", the same value isSelection treats as having no URL.
        if (null == selectionUrl) {
            return "";
        }
        return selectionUrl;
    }


    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }
}
