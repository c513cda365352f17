/*
 * Declares the three outcomes a keep-alive check reports to its caller: a valid result, a refusal
 * with a message, or an unusable response.
 */
package com.calvalin.illico.player.keepalive;

import com.calvalin.illico.player.business.KeepAlive;

/**
 * Implement the required callback events
 */
public abstract class KeepAliveCallback {

    /**** Abstract Methods ****/
    protected abstract void onKeepAliveValid(KeepAlive keepAlive);
    protected abstract void onKeepAliveInvalid(String errorMessage);
    protected abstract void onInvalidResponse();

}
