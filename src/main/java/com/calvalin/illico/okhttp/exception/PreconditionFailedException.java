package com.calvalin.illico.okhttp.exception;

/**
 * The server states not enough data was given to handle the request, and should return 412
 * (Precondition Failed).
 */
public class PreconditionFailedException {

    /**
     * Holds only the 412 status code for comparisons; the class has no state.
     */
    public static final int HTTP_ERROR_CODE = 412;


}
