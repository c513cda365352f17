/*
 * Handles license-acquisition URL requests for a player. The app's listener gets the request
 * first; if it returns false, the player's bridge sends it with the same handle, and any
 * ActiveCloakException from the bridge reaches the caller.
 */
package com.obteria.media;

class PlayerUrlRequestForwarder extends RequestCallback
{
    final ActiveCloakMediaPlayer player;
    final ActiveCloakSendUrlRequestListener listener;

    PlayerUrlRequestForwarder(ActiveCloakMediaPlayer mediaPlayer, ActiveCloakSendUrlRequestListener sendUrlRequestListener)
    {
        player = mediaPlayer;
        listener = sendUrlRequestListener;
    }

    @Override
    public void invokeCall(long handle, Object identity, String url, String contentType, byte[] data) throws ActiveCloakException
    {
        // Records the callback's handle only while the player's handle is still 0, so the first
        // nonzero handle is kept.
        if(player.handle == 0)
            player.handle = handle;
        if(!listener.sendUrlRequest(ActiveCloakSendUrlRequestReason.LicenseAcquisition, url, contentType, data))
        {
            try
            {
                player.bridge.sendUrlRequest(handle, url, contentType, data);
            }
            catch (ActiveCloakException ace)
            {
                throw ace;
            }
        }
    }
}
