/*
 * Handles license-acquisition URL requests for a content manager. The app's listener gets the
 * request first; when it returns false, the manager's bridge sends it with the given handle, and
 * an ActiveCloakException from the bridge is rethrown to the caller. The identity argument is
 * ignored.
 */
package com.obteria.media;

class UrlRequestForwarder2 extends RequestCallback
{
    final ActiveCloakSendUrlRequestListener listener;
    final ActiveCloakContentManager manager;

    UrlRequestForwarder2(ActiveCloakContentManager contentManager, ActiveCloakSendUrlRequestListener sendUrlRequestListener)
    {
        manager = contentManager;
        listener = sendUrlRequestListener;
    }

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
