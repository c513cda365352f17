/*
 * Receives the result of an order-service token request: a valid token with its media, or an error
 * message that may be null.
 */
package com.calvalin.illico.player;

import com.calvalin.illico.player.business.MediaInfo;
import com.calvalin.illico.player.business.Token;

public abstract class TokenCallBack {

    protected abstract void onValidTokenReceived(MediaInfo media, Token token);

    protected abstract void onInvalidTokenReceived(String errorMessage);

}
