package com.obteria.media;

/**
 * Offers each request to the listener first, always as LicenseAcquisition. Only a false return
 * sends it to sendUrlRequest, which needs non-null data.
 */
class UrlRequestForwarder extends RequestCallback {
    final ActiveCloakContentManager manager;
    final ActiveCloakSendUrlRequestListener listener;

    UrlRequestForwarder(ActiveCloakContentManager manager, ActiveCloakSendUrlRequestListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    void invokeCall(long handle, Object ctx, String url, String headers, byte[] data) throws ActiveCloakException {
        if (!this.listener.sendUrlRequest(ActiveCloakSendUrlRequestReason.LicenseAcquisition, url, headers, data)) {
            try {
                this.manager.nativeCore.sendUrlRequest(handle, url, headers, data);
            }
            catch (ActiveCloakException ex) {
                throw ex;
            }
        }
    }
}
