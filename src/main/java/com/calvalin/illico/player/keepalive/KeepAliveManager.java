/*
 * Sends one keep-alive GET request to the configured keep-alive URL and turns its outcome into a
 * call on a KeepAliveCallback. callKeepAliveService builds the request parameters from the
 * connection type, the optional location and the optional token. It then asks for any request
 * still pending under REQUEST_TAG to be cancelled before it issues the new one, so a newer call
 * supersedes an older one. The reply goes to the callback built by
 * getKeepAliveIllicoOkHttpCallback, which chooses one of the three KeepAliveCallback methods.
 */
package com.calvalin.illico.player.keepalive;

import android.content.Context;
import android.location.Location;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.player.business.KeepAlive;
import com.calvalin.illico.player.business.Token;
import com.calvalin.illico.utils.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

public class KeepAliveManager {

    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "long";
    private static final String CXN_TYPE = "cxnType";
    private static final String HEADER_KEY_CHANNEL_ID = "channelId";
    private static final String HEADER_KEY_MEDIA_ID = "mediaSecureId";
    private static final String HEADER_KEY_STREAM_TOKEN = "mediaStreamToken";
    private static final String HEADER_KEY_CONTENT_ID = "contentId";
    /**
     * Response codes that mean a location problem rather than a broken service; they are reported
     * through onKeepAliveInvalid with the server's text instead of through onInvalidResponse.
     */
    private static final int MISSING_LOCATION = 400;
    private static final int OUT_OF_ZONE_LOCATION = 403;
    /**
     * Tag attached to every keep-alive request, used to cancel earlier ones before a new request
     * is sent.
     */
    public static final String REQUEST_TAG = "KeepAliveManager";

    public static void callKeepAliveService(final Context context, Token token, final KeepAliveCallback keepAliveCallback, Location location) {

        // prepare parameters
        Map<String, String> requestHeaderParams = new HashMap<>();
        requestHeaderParams.put(CXN_TYPE, ConnectionManager.getConnectionType(context));

        if (location != null) {
            requestHeaderParams.put(LATITUDE, String.valueOf(location.getLatitude()));
            requestHeaderParams.put(LONGITUDE, String.valueOf(location.getLongitude()));
        }

        // Token fields are sent in one of two exclusive ways: the channel id alone when present,
        // otherwise the media fields. For example, a token with channel id 12 and media secure id
        // 7 sends only channelId=12.
        if (token != null) {
            if (token.getChannelId() != null) {
                requestHeaderParams.put(HEADER_KEY_CHANNEL_ID, String.valueOf(token.getChannelId()));
            } else {
                // A media secure id of zero or less is treated as absent and is not sent.
                if (token.getMediaSecureId() > 0) {
                    requestHeaderParams.put(HEADER_KEY_MEDIA_ID, String.valueOf(token.getMediaSecureId()));
                }

                String mediaStreamTokenString = token.getMediaStreamToken();
                if (!mediaStreamTokenString.isEmpty()) {
                    requestHeaderParams.put(HEADER_KEY_STREAM_TOKEN, mediaStreamTokenString);
                }

                if (token.getContentId() != null) {
                    requestHeaderParams.put(HEADER_KEY_CONTENT_ID, String.valueOf(token.getContentId()));
                }
            }
        }

        // Cancelling before sending means that an older keep-alive still pending is dropped in
        // favor of this one.
        cancelPreviousKeepAliveRequests();

        IllicoOkHttpRequest.doGet(context, IllicoConfiguration.getInstance().getKeepAliveUrl(), requestHeaderParams, getKeepAliveIllicoOkHttpCallback(context, keepAliveCallback), REQUEST_TAG);

    }

    private static void cancelPreviousKeepAliveRequests() {
        IllicoOkHttpRequest.cancelRequestsByTag(REQUEST_TAG);
    }


    private static IllicoOkHttpCallBack getKeepAliveIllicoOkHttpCallback(final Context context, final KeepAliveCallback keepAliveCallback) {
        return new IllicoOkHttpCallBack(context, new TypeToken<JsonResponse<KeepAlive>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> httpResponse) {
                // The callback was built with a TypeToken for JsonResponse of KeepAlive, so the
                // entity is cast directly to KeepAlive.
                KeepAlive keepAlive = (KeepAlive) httpResponse.getEntity();

                // A successful HTTP reply can still refuse playback: when isKeepAlive is false,
                // the server's message is forwarded as an invalid keep-alive.
                if (keepAlive.isKeepAlive()) {
                    keepAliveCallback.onKeepAliveValid(keepAlive);
                } else {
                    keepAliveCallback.onKeepAliveInvalid(keepAlive.getMessage());
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> httpResponse, int errorCode, String errorText) {
                // Example: a 403 reply calls onKeepAliveInvalid with errorText, while a 500 reply,
                // or any code other than 400 and 403, calls onInvalidResponse.
                if (errorCode == MISSING_LOCATION || errorCode == OUT_OF_ZONE_LOCATION) {
                    keepAliveCallback.onKeepAliveInvalid(errorText);
                } else {
                    keepAliveCallback.onInvalidResponse();
                }
            }
        };
    }

}
