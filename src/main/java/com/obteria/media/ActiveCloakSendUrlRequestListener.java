package com.obteria.media;

/**
 * Sends a request of the agent (licence, telemetry) for it; false leaves the sending to the agent.
 */
public interface ActiveCloakSendUrlRequestListener {
    boolean sendUrlRequest(ActiveCloakSendUrlRequestReason reason, String requestHeaders, String requestUrl, byte[] body) throws ActiveCloakException;
}
