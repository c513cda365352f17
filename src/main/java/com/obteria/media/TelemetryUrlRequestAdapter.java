package com.obteria.media;

class TelemetryUrlRequestAdapter extends RequestCallback
{
    final ActiveCloakAgent agent;
    final ActiveCloakSendUrlRequestListener listener;

    TelemetryUrlRequestAdapter(ActiveCloakAgent agent, ActiveCloakSendUrlRequestListener listener)
    {
        this.agent = agent;
        this.listener = listener;
    }

    /**
     * The listener gets the first chance to send. Only a false return makes the core write the
     * block. callbackTag is not used.
     */
    @Override
    void invokeCall(long requestWriterID, Object callbackTag, String httpMethod, String httpUrl, byte[] data) throws ActiveCloakException
    {
    	// Passed as a complete header line with its trailing CRLF, not a bare media type.
    	String httpContentType = "Content-Type: text/plain\r\n";

        // Ask the listener to send the data to the given url. If the listener
        // does not send it, the data is written through the agent's core.
        if (!listener.sendUrlRequest(
            ActiveCloakSendUrlRequestReason.TelemetryRequest,
            httpContentType,
            httpUrl,
            data))
        {
            ActiveCloakAgent.core.sendUrlRequest(requestWriterID, httpContentType, httpUrl, data);
        }
    }
}
