/*
 * Handles license-acquisition URL requests for a content manager. The app's listener is asked
 * first; only when it returns false does the manager's bridge send the request with the same
 * handle, and an ActiveCloakException from the bridge propagates to the caller. The identity
 * argument is not used.
 */
package com.obteria.media;

class UrlRequestForwarder22 extends RequestCallback
{
    final ActiveCloakSendUrlRequestListener listener;
    final ActiveCloakContentManager manager;

    UrlRequestForwarder22(ActiveCloakContentManager contentManager, ActiveCloakSendUrlRequestListener sendUrlRequestListener)
    {
        manager = contentManager;
        listener = sendUrlRequestListener;
    }

    @Override
    void invokeCall(long handle, Object identity, String url, String contentType, byte[] data) throws ActiveCloakException
    {
        if(!listener.sendUrlRequest(ActiveCloakSendUrlRequestReason.LicenseAcquisition, url, contentType, data))
        {
            try
            {
                manager.bridge.sendUrlRequest(handle, url, contentType, data);
            }
            catch (ActiveCloakException ace)
            {
                throw ace;
            }
        }
    }
}
