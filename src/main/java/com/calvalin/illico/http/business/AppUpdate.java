/*
 * Holds app-update response data. Each getter returns its field, or an empty string when the field
 * is null, so callers never get null and must test for emptiness instead.
 */
package com.calvalin.illico.http.business;

public class AppUpdate {

    private String errorMessage;
    private String downloadURL;
    private String errorTitle;
    private String latestVersionNumber;

    public String getErrorMessage() {
        return errorMessage == null ? "" : errorMessage;
    }

    public String getDownloadURL() {
        return downloadURL == null ? "" : downloadURL;
    }

    public String getErrorTitle() {
        return errorTitle == null ? "" : errorTitle;
    }

    public String getLatestVersionNumber() {
        return latestVersionNumber == null ? "" : latestVersionNumber;
    }
}
