package com.obteria.media;

/**
 * Error of the DRM agent and player: a result code, and for some causes an internal code.
 */
public class ActiveCloakException extends Exception {
    private final int result;
    private final int internalCode;

    public ActiveCloakException(int result) {
        this(result, "Result: " + result);
    }

    public ActiveCloakException(String message) {
        this(0, message);
    }

    public ActiveCloakException(int result, String message) {
        this(result, 0, message);
    }

    public ActiveCloakException(int result, int internalCode, String message) {
        super(message);
        this.result = result;
        this.internalCode = internalCode;
    }

    public int getResult() {
        return result;
    }

    public int getInternalCode() {
        return internalCode;
    }
}
