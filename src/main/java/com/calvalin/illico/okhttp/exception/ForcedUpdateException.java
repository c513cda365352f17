package com.calvalin.illico.okhttp.exception;

/**
 * Exception thrown when user has an outdated version of this app and needs to update.
 * In this case an HTTP 406 (Not Acceptable) response is sent to the client.
 */
public class ForcedUpdateException extends RuntimeException {

    /**
     * Status code compared against response codes to detect a forced update.
     */
    public static final int HTTP_ERROR_CODE = 406;

    private static final long serialVersionUID = 1L;
    private String downloadUrl;

    public ForcedUpdateException(String message,String downloadUrl) {
        super(message);
        this.downloadUrl = downloadUrl;
    }

    /**
     * Never returns null: a missing download URL comes back as an empty string.
     */
    public String getDownloadUrl() {
        if (downloadUrl == null)
            return "";
        else
            return downloadUrl;
    }
}
