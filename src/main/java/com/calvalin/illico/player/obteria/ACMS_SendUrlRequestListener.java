/*
 * Implements the ActiveCloak agent's URL-request callback by posting the agent's body and headers
 * over HTTP and handing the response bytes back to the agent. The target is the override licence
 * URL when one was given, otherwise the URL the agent supplies. The session id and ticket are
 * appended as query parameters when both are set. Those two values live in static fields that each
 * construction overwrites, so the last listener built decides them for all instances. A fresh HTTP
 * client is built for each request and shut down once the response has been read.
 */
package com.calvalin.illico.player.obteria;

import android.content.Context;
import android.text.TextUtils;

import com.dynatrace.android.callback.Callback;
import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakException;
import com.obteria.media.ActiveCloakSendUrlRequestListener;
import com.obteria.media.ActiveCloakSendUrlRequestReason;

import java.io.InputStream;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class ACMS_SendUrlRequestListener implements ActiveCloakSendUrlRequestListener {

    /**
     * Static and public: the constructor replaces both values every time, and sendUrlRequest reads
     * whatever was set last.
     */
    public static String mSessionId = "";
    public static String mTicket = "";

    String licenseOverrideUrl = null;
    ActiveCloakAgent agent = null;
    Context context = null;

    public ACMS_SendUrlRequestListener(String licenseOverrideUrl, ActiveCloakAgent agent, Context context, String sessionId, String ticket) {
        this.licenseOverrideUrl = licenseOverrideUrl;
        this.agent = agent;
        this.context = context;
        mSessionId = sessionId;
        mTicket = ticket;
    }

    //HTTP client used for the ActiveCloak license requests
    public static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // HTTP goes through port 80 and HTTPS through port 443 with this socket factory, under
            // HTTP/1.1 and UTF-8 content.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // Connections come from a thread-safe pool manager built on the scheme registry above.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            // If any step above throws, a default client without these settings is returned
            // instead, so a client is always returned.
            return new DefaultHttpClient();
        }
    }

    @Override
    public boolean sendUrlRequest(ActiveCloakSendUrlRequestReason reason, String requestHeaders,
                                  String requestUrl, byte[] requestBody) throws ActiveCloakException {
        String url;
        byte[] responseBody = null;
        HttpClient httpClient = null;

        // A non-null override wins even when the agent supplies its own URL.
        if (licenseOverrideUrl != null) url = licenseOverrideUrl;
        else url = requestUrl;

        // Returns false without calling the agent, so no response is processed when there is no
        // URL at all.
        if (TextUtils.isEmpty(url)) return false;

        if (!TextUtils.isEmpty(mSessionId) && !TextUtils.isEmpty(mTicket))
            url += ("&SessionId=" + mSessionId + "&Ticket=" + mTicket);

        try {
            //Configure REST call
            HttpPost postRequest = new HttpPost(url);
            // Registers the request with the monitoring Callback before it is executed through
            // Callback.execute below.
            Callback.newInstance( postRequest );

            //Add headers
            StringTokenizer headersTokens = new StringTokenizer(requestHeaders.replace("\r", "\n"), "\n");
            while (headersTokens.hasMoreTokens()) {
                String headerString = headersTokens.nextToken();

                if (headerString.length() > 0 && headerString.contains(":")) {
                    // Splitting at the first colon only keeps colons inside the value. For
                    // example, "Content-Type: text/xml" gives the header name "Content-Type" and
                    // the value "text/xml".
                    String[] headerTokens = headerString.split(":", 2);
                    if (headerTokens.length == 2)
                        postRequest.addHeader(headerTokens[0].trim(), headerTokens[1].trim());
                }
            }

            //Add request body
            ByteArrayEntity theEntity = new ByteArrayEntity(requestBody);
            theEntity.setContentType("application/octet-stream");
            postRequest.setEntity(theEntity);

            //Execute REST call
            httpClient = getNewHttpClient();
            // The client is assigned before execution so the finally block can shut it down even
            // when the call throws.
            HttpResponse httpResponse = Callback.execute( httpClient, postRequest );

            HttpEntity responseEntity = httpResponse.getEntity();
            StringBuilder responseBodyDebug = new StringBuilder();
            StatusLine httpStatusLine = httpResponse.getStatusLine();

            boolean httpError = false;

            // Status codes 400 to 599 are flagged, but the body is still read and passed to the
            // agent either way.
            if (httpStatusLine.getStatusCode() >= 400 && httpStatusLine.getStatusCode() < 600)
                httpError = true;

            if (httpError) {
                responseBodyDebug.append("Received Http Status Code: ").append(httpStatusLine.getStatusCode()).append("\nFull Http Response: \n");
            }

            if (responseEntity != null) {
                InputStream bodyStream = responseEntity.getContent();

                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                // The body is copied one byte at a time until read returns -1, growing the buffer
                // from its initial 50 bytes.
                int ch = bodyStream.read();

                while (ch != -1) {
                    baf.append((byte) ch);
                    if (httpError)
                        responseBodyDebug.append((char) ch);

                    ch = bodyStream.read();
                }

                responseBody = baf.toByteArray();
            }
        } catch (Exception ex) {
            //Failures are reported to the agent through a null response
        } finally {
            // Shutting down the connection manager releases the connections of this per-request
            // client.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }

        //Hand the response (null on failure) to the agent
        agent.processUrlResponse(responseBody);

        // Reached after any exception too, so true means the agent was given a response, which may
        // be null.
        return true;
    }
}
