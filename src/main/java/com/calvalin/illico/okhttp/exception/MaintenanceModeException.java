package com.calvalin.illico.okhttp.exception;

/**
 * The server is in maintenance mode, and should return 503 (Service Unavailable).
 */
public class MaintenanceModeException extends RuntimeException {

    /**
     * Status code used to recognise the maintenance response.
     */
    public static final int HTTP_ERROR_CODE = 503;

    private static final long serialVersionUID = 1L;

    /**
     * Without a message, getMessage() returns null.
     */
    public MaintenanceModeException() {
    }

    public MaintenanceModeException(String message) {
        super(message);
    }
}
