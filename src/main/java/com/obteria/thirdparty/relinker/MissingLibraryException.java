package com.obteria.thirdparty.relinker;

/**
 * The native library is in none of the places looked at.
 */
public class MissingLibraryException extends RuntimeException {
    public MissingLibraryException(String library) {
        super("Could not find " + library);
    }
}
