/*
 * Starts playback of a media item either on a Chromecast or in the local video player, and
 * requests stream tokens from the media's order URI. playContent routes by cast state; the local
 * path checks root detection, mobile-data and HD preferences, then the network, and then either
 * reorders inside the running player or opens it. Token requests share one static progress dialog
 * and one request tag, and their responses pass through a common callback that reports to a
 * TokenCallBack. A static flag allows a single reorder after an HTTP 409 in the player; it is
 * reset on each new local playback and on each successful response.
 */
package com.calvalin.illico.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.cast.framework.CastContext;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.DefinitionItem;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.exception.ForcedUpdateException;
import com.calvalin.illico.player.business.MediaInfo;
import com.calvalin.illico.player.business.Token;
import com.calvalin.illico.ui.activity.BaseActivity;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.utils.ConnectionManager;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.PreferencesHelper;
import com.calvalin.illico.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerManager {
    /**
     * Query parameter names sent to the order URI by the two token requests below.
     */
    private static final String DEVICE_ID = "deviceId";
    private static final String CXN_TYPE = "cxnType";
    private static final String MEDIA_STREAM_TOKEN = "mediaStreamToken";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "long";
    private static final String DRM_SCHEME_NAME = "drmSchemeName";
    private static final String STREAM_TYPE = "streamType";

    /**
     * Tag given to every order request here, so they can be cancelled together through
     * IllicoOkHttpRequest.cancelRequestsByTag.
     */
    public static final String REQUEST_TAG = "VideoPlayerManager";
    /**
     * Only one loading dialog exists at a time; showLoading dismisses the previous one before
     * creating another.
     */
    private static ProgressDialog progressDialog;
    /**
     * Shared by every order request: true means the next 409 received in the player may trigger
     * one reorder.
     */
    private static boolean shouldRetryOn409Error = true;

    /**
     * Shorter overloads default to no binge watching and no token.
     */
    public static void playContent(Context context, MediaInfo mediaInfo) {
        playContent(context, mediaInfo, false);
    }

    public static void playContent(Context context, MediaInfo mediaInfo, boolean isBingeWatching) {
        playContent(context, mediaInfo, null, isBingeWatching);
    }

    public static void playContent(Context context, MediaInfo mediaInfo, Token token, boolean isBingeWatching) {
        // While a cast session is still connecting, neither branch runs and the call does nothing.
        if (Utils.isConnectedToChromecast(context)) {
            playContentOnChromecast(context, mediaInfo);
        } else if (!Utils.isConnectingToChromecast(context)) {
            playContentInVideoPlayer(context, mediaInfo, token, isBingeWatching);
        }
    }

    private static void playContentOnChromecast(Context context, MediaInfo mediaInfo) {
        Action sendToChromecastAction = mediaInfo.getSendToChromecastAction();
        // A null send-to-Chromecast action skips both branches, so nothing happens; an action that
        // is present but not allowed shows its reason and tracks it.
        if (sendToChromecastAction != null && sendToChromecastAction.isAllowed()) {
            // Requesting a token again for the item already playing on the receiver is avoided.
            if (!isContentAlreadyCasting(context, mediaInfo)) {
                getTokenForChromecastAndLaunchContent(context, mediaInfo);
            }
        } else if (sendToChromecastAction != null) {
            DialogUtils.displayConfirmDialog(context, context.getResources().getString(R.string.casting_unallowed), sendToChromecastAction.getReason());
            IllicoApplication.getDefaultTracker().send("Vid\u00e9o", "Error", sendToChromecastAction.getReason());
        }
    }

    private static boolean isContentAlreadyCasting(Context context, MediaInfo mediaInfo) {
        try {
            // Any missing link in the call chain, such as no current cast session or no current
            // item, throws and is caught, so the result is then false.
            return IllicoApplication.mIsPlayServicesAvailableAndUpToDate &&
                    CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getCurrentItem().getItemId() == mediaInfo.getId();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void getTokenForChromecastAndLaunchContent(Context context, MediaInfo mediaInfo) {
        final Activity currentActivity = ContextUnwrapper.getActivity(context);
        // Without a BaseActivity to load the remote media, or without media, no token is
        // requested.
        if (currentActivity instanceof BaseActivity && mediaInfo != null) {
            final MediaInfo finalMediaInfo = mediaInfo;
            TokenCallBack tokenCallBack = new TokenCallBack() {
                @Override
                protected void onValidTokenReceived(final MediaInfo pMediaInfo, final Token token) {
                    // The token callback may run off the main thread, so loading the remote media
                    // is posted to the UI thread.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // From inside the player, casting resumes at the player's current
                            // position and the player is closed; from any other screen it starts
                            // at the token's bookmark.
                            if (currentActivity instanceof VideoPlayerActivity) {
                                ((BaseActivity) currentActivity).loadRemoteMedia(pMediaInfo, token, ((VideoPlayerActivity) currentActivity).getVideoCurrentPosition());
                                currentActivity.finish();
                            } else {
                                ((BaseActivity) currentActivity).loadRemoteMedia(pMediaInfo, token, token.getBookmarkValue());
                            }
                        }
                    });
                }

                @Override
                protected void onInvalidTokenReceived(String errorMessage) {
                    // A null or empty message, as sent for an invalid token, is replaced by the
                    // generic technical error text with its code.
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = context.getResources().getString(R.string.dialog_technical_error) +
                                " [" + context.getResources().getString(R.string.gus_error_code_007) + "]";
                    }
                    IllicoApplication.getDefaultTracker().send("Vid\u00e9o", "Error", errorMessage);
                    DialogUtils.displayErrorDialog(context, errorMessage, new CustomDialogFragment.CustomConfirmDialogCallback() {
                        @Override
                        public void onButtonConfirmClick() {
                        }
                    });
                }
            };
            // Chromecast always uses the DASH/Widevine token request.
            callOrderServiceForDashToken(context, finalMediaInfo, tokenCallBack);
        }
    }

    private static void playContentInVideoPlayer(final Context context, final MediaInfo mediaInfo, final Token token, final boolean isBingeWatching) {
        PreferencesHelper.setVideoPlayerLaunchedFromContentDetailsActivity(context);
        // Each new local playback gets a fresh single 409 retry.
        shouldRetryOn409Error = true;

        // On a rooted device, playback stops at an error dialog whose confirm button does nothing
        // else.
        if (!IllicoApplication.isRootDetected()) {
            verifyPreferencesAndLaunchVideoPlayer(context, mediaInfo, token, isBingeWatching);
        } else {
            DialogUtils.displayErrorDialog(context, context.getString(R.string.dialog_technical_error_root_detected) + " [" + context.getString(R.string.gus_error_code_008) + "]", new CustomDialogFragment.CustomConfirmDialogCallback() {
                @Override
                public void onButtonConfirmClick() {
                }
            });
        }
    }

    private static void showLoading(Context context) {
        if (context != null) {
            hideLoading();
            // The dialog uses an empty title with the loading text as its message.
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading));
            progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_yellow));
            // Not cancelable, so the user cannot dismiss it while the order request is pending;
            // hideLoading closes it on every response.
            progressDialog.setCancelable(false);
        }
    }

    public static void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes further calls do nothing until showLoading runs again.
            progressDialog = null;
        }
    }

    private static void verifyPreferencesAndLaunchVideoPlayer(Context context, MediaInfo mediaInfo, Token token, boolean isBingeWatching) {
        // Either a warning dialog takes over and continues only on a confirming button, or the
        // network check runs directly.
        if (shouldShowMobileVideoPreferencesWarningDialog(context, mediaInfo)) {
            showMobileVideoPreferencesWarningDialog(context, mediaInfo, token, isBingeWatching);
        } else {
            verifyNetworkAndCallOrderService(context, mediaInfo, token, isBingeWatching);
        }
    }

    private static boolean shouldShowMobileVideoPreferencesWarningDialog(Context context, MediaInfo mediaInfo) {
        // All of these must hold: the warning preference is on, mobile data is supported, the
        // device is online and not on Wi-Fi, and either mobile playback is not allowed or HD on
        // mobile is off while the media's definition contains the HD type's string form. For
        // example, on mobile data with mobile allowed, HD off and an HD item, this returns true
        // and the HD dialog is shown; on Wi-Fi it is always false.
        return (PreferencesHelper.isShowMobileVideoPreferencesWarningDialog(context) &&
                ConnectionManager.isMobileNetworkSupported(context) &&
                ConnectionManager.isConnectedToInternet(context) &&
                !ConnectionManager.isWifiConnected(context) &&
                (!PreferencesHelper.isMobileAllowed(context) ||
                        (!PreferencesHelper.isMobileHD(context) && mediaInfo.getDefinition().contains(DefinitionItem.DefinitionType.HD.toString()))));
    }

    private static void verifyNetworkAndCallOrderService(Context context, MediaInfo mediaInfo, Token token, boolean isBingeWatching) {
        // Offline, airplane mode gets its own dialog ahead of the generic no-connection dialog,
        // and no request is sent.
        if (ConnectionManager.isConnectedToInternet(context)) {
            callOrderService(context, mediaInfo, token, isBingeWatching);
        } else if (ConnectionManager.isAirPlaneModeEnabled(context)) {
            ConnectionManager.createDialogForAirPlaneMode(context, null);
        } else {
            ConnectionManager.createDialogForNoInternetConnection(context, null);
        }
    }

    private static void callOrderService(Context context, MediaInfo mediaInfo, Token token, boolean isBingeWatching) {
        // A reorder unwraps context to the VideoPlayerActivity that isReorder found.
        if (isReorder(context, token)) {
            ((VideoPlayerActivity) ContextUnwrapper.getActivity(context)).performOrder();
        } else {
            // Any other case, including a token passed in while the player is not the current
            // activity, just opens the player activity with the media; no token is requested here.
            startVideoPlayerActivity(context, mediaInfo, isBingeWatching);
        }
    }

    private static boolean isReorder(Context context, Token token) {
        // Both are needed: a token marks a repeat order, and the current activity must be the
        // player for callOrderService to cast to it.
        return token != null && ContextUnwrapper.getActivity(context) instanceof VideoPlayerActivity;
    }

    public static void callOrderServiceForHlsToken(Context context, MediaInfo mediaInfo, TokenCallBack callBack, Location location, Token token) {
        // Shows the shared loading dialog, which the response callback hides whether the response
        // code is valid or not.
        showLoading(context);
        Map<String, String> parameters = new HashMap<>();
        parameters.put(DEVICE_ID, PreferencesHelper.getDeviceId(context));
        parameters.put(CXN_TYPE, ConnectionManager.getConnectionType(context));
        // The stream token is sent only when a token exists and its stream token is not empty;
        // otherwise the server gets a request without it.
        if (token != null && !token.getMediaStreamToken().isEmpty()) {
            parameters.put(MEDIA_STREAM_TOKEN, token.getMediaStreamToken());
        }
        if (location != null) {
            // Coordinates are sent as decimal strings from String.valueOf, e.g. a latitude of 45.5
            // becomes "45.5".
            parameters.put(LATITUDE, String.valueOf(location.getLatitude()));
            parameters.put(LONGITUDE, String.valueOf(location.getLongitude()));
        }
        IllicoOkHttpRequest.doGet(context, mediaInfo.getOrderUri(), parameters, getOrderServiceIllicoOkHttpCallBack(context, mediaInfo, callBack), REQUEST_TAG);
    }

    /**
     * Unlike the HLS request, this one sends no stream token or location and always asks for a
     * Widevine DASH stream.
     */
    public static void callOrderServiceForDashToken(Context context, MediaInfo mediaInfo, TokenCallBack callBack) {
        showLoading(context);
        Map<String, String> parameters = new HashMap<>();
        parameters.put(DEVICE_ID, PreferencesHelper.getDeviceId(context));
        parameters.put(CXN_TYPE, ConnectionManager.getConnectionType(context));
        parameters.put(DRM_SCHEME_NAME, "widevine");
        parameters.put(STREAM_TYPE, "dash");
        IllicoOkHttpRequest.doGet(context, mediaInfo.getOrderUri(), parameters, getOrderServiceIllicoOkHttpCallBack(context, mediaInfo, callBack), REQUEST_TAG);
    }

    private static boolean isTokenValid(Token token) {
        return token != null && token.isValid();
    }

    public static void startVideoPlayerActivity(final Context context, final MediaInfo mediaInfo, final boolean isBingeWatching) {
        // Only opens the activity with the media and binge flag; no token is requested at this
        // point.
        context.startActivity(VideoPlayerActivity.newIntent(context, mediaInfo, isBingeWatching));
    }

    private static IllicoOkHttpCallBack getOrderServiceIllicoOkHttpCallBack(Context context, final MediaInfo mediaInfo, final TokenCallBack tokenCallBack) {
        // The TypeToken lets the response body be parsed as a JsonResponse holding a Token.
        return new IllicoOkHttpCallBack(context, new TypeToken<JsonResponse<Token>>(){}.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                VideoPlayerManager.hideLoading();
                // A successful response re-arms the single 409 retry for the next failure.
                shouldRetryOn409Error = true;
                Token token = (Token)jsonResponse.getEntity();
                if (isTokenValid(token)) {
                    tokenCallBack.onValidTokenReceived(mediaInfo, token);
                } else {
                    // An invalid or missing token is reported with a null message, so the callback
                    // picks its own text, as the Chromecast callback does.
                    tokenCallBack.onInvalidTokenReceived(null);
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {
                VideoPlayerManager.hideLoading();
                // A 409 from the player is retried once by reordering
                if (responseCode == 409 && shouldRetryOn409Error
                        && ContextUnwrapper.getActivity(context) instanceof VideoPlayerActivity) {
                    // The flag is cleared before reordering, so a second 409 in a row falls
                    // through to the error branch below; this branch never notifies the
                    // TokenCallBack.
                    shouldRetryOn409Error = false;
                    // If the player is no longer active, the reorder is skipped and the error is
                    // silently dropped.
                    if (((VideoPlayerActivity) ContextUnwrapper.getActivity(context)).isActivityActive()) {
                        ((VideoPlayerActivity) ContextUnwrapper.getActivity(context)).performOrder();
                    }
                } else if (responseCode != ForcedUpdateException.HTTP_ERROR_CODE) {
                    // A 406 skips this branch entirely, so the TokenCallBack gets nothing for it.
                    // For any other code, such as a 409 outside the player or a 500, an empty
                    // message becomes the unexpected-error text with its code.
                    if (TextUtils.isEmpty(message)) {
                        message = context.getString(R.string.unexpected_error) + " [" + context.getString(R.string.gus_error_code_002) + "]";
                    }
                    tokenCallBack.onInvalidTokenReceived(message);
                }

            }
        };
    }

    private static void showMobileVideoPreferencesWarningDialog(Context context, MediaInfo mediaInfo, Token token, boolean isBingeWatching) {
        // The caller only gets here when the warning condition holds, so mobile being allowed
        // means the HD rule triggered it.
        if (!PreferencesHelper.isMobileAllowed(context)) {
            showMobileNotAllowedDialog(context, mediaInfo, token, isBingeWatching);
        } else {
            showMobileDefinitionPreferenceNotRespectedDialog(context, mediaInfo, token, isBingeWatching);
        }
    }

    /**
     * No button here turns the warning preference off, so the dialog can appear again on a later
     * attempt while mobile stays disallowed.
     */
    private static void showMobileNotAllowedDialog(final Context context, final MediaInfo mediaInfo, final Token token, final boolean isBingeWatching) {
        DialogUtils.displayVerticalDialog(context,
                context.getResources().getString(R.string.dialog_video_mobile_network_title),
                context.getResources().getString(R.string.dialog_video_mobile_network_description),
                context.getResources().getString(R.string.dialog_video_mobile_network_allow),
                context.getResources().getString(R.string.dialog_video_mobile_network_never_allow),
                context.getResources().getString(R.string.cancel),
                new CustomDialogFragment.CustomVerticalDialogCallback() {
                    @Override
                    public void onButton1Click() {
                        // Allowing mobile data is saved and then playback continues with the
                        // network check.
                        PreferencesHelper.setMobileAllowed(context, true);
                        verifyNetworkAndCallOrderService(context, mediaInfo, token, isBingeWatching);
                    }

                    @Override
                    public void onButton2Click() {
                        // Refusing saves the choice and stops; the video is not played.
                        PreferencesHelper.setMobileAllowed(context, false);
                    }

                    @Override
                    public void onButton3Click() {
                    }
                }
        );
    }

    /**
     * Choosing either definition saves it, turns the warning off for good and continues playback;
     * cancel does nothing.
     */
    private static void showMobileDefinitionPreferenceNotRespectedDialog(final Context context, final MediaInfo mediaInfo, final Token token, final boolean isBingeWatching) {
        DialogUtils.displayVerticalDialog(context,
                context.getResources().getString(R.string.dialog_video_mobile_hd_title),
                context.getResources().getString(R.string.dialog_video_mobile_hd_description),
                context.getResources().getString(R.string.dialog_video_mobile_hd_always_on_hd),
                context.getResources().getString(R.string.dialog_video_mobile_hd_always_on_sd),
                context.getResources().getString(R.string.cancel),
                new CustomDialogFragment.CustomVerticalDialogCallback() {
                    @Override
                    public void onButton1Click() {
                        PreferencesHelper.setMobileHD(context, true);
                        PreferencesHelper.setShowMobileVideoPreferencesWarningDialog(context, false);
                        verifyNetworkAndCallOrderService(context, mediaInfo, token, isBingeWatching);
                    }

                    @Override
                    public void onButton2Click() {
                        PreferencesHelper.setMobileHD(context, false);
                        PreferencesHelper.setShowMobileVideoPreferencesWarningDialog(context, false);
                        // With HD off, later HD items on mobile data no longer prompt, since the
                        // warning preference is now off.
                        verifyNetworkAndCallOrderService(context, mediaInfo, token, isBingeWatching);
                    }

                    @Override
                    public void onButton3Click() {
                    }
                }
        );
    }
}
