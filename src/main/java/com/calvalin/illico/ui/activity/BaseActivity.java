/*
 * Common base for the app's activities. At creation it fixes the orientation: landscape on tablets
 * and in the video player, portrait elsewhere. It records the time of each touch-down and cancels
 * the subclass presenter's requests on destroy. While resumed it listens to cast sessions to track
 * a successful connection; the listener is added in onResume and removed in onPause.
 * loadRemoteMedia sends a media item to the current cast session, built from MediaInfo metadata
 * and a JSON object of configuration, cookie and token values for the receiver. Subclasses supply
 * getPresenter, which may return null.
 */
package com.calvalin.illico.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.images.WebImage;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.http.cookie.PersistentCookieStore;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.player.VideoPlayerActivity;
import com.calvalin.illico.player.business.MediaInfo;
import com.calvalin.illico.player.business.Token;
import com.calvalin.illico.utils.PreferencesHelper;

import java.net.HttpCookie;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScreenOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the removal in onPause under the same flag check, so only a resumed activity
        // holds the listener.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(mBaseSessionManagerListener, CastSession.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(mBaseSessionManagerListener, CastSession.class);
        }
    }

    /* ------------ Template methods------------ */
    private void setScreenOrientation() {
        // Example: a phone running VideoPlayerActivity is landscape, a phone on any other activity
        // is portrait, and a tablet is landscape on every activity.
        if (isTablet() || isVideoPlayer()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // getPresenter may return null, as in ActivityWithFragmentContainer, and then the cancel
        // is skipped.
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.cancelIllicoOkHttpRequestCall();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the touch-down is recorded, once per gesture rather than for each move event; the
        // event is then passed on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            PreferencesHelper.saveLastUserInteractionTimeStamp(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    private boolean isVideoPlayer() {
        return this instanceof VideoPlayerActivity;
    }

    public View getMainView() {
        return findViewById(android.R.id.content);
    }

    /**
     * Only a started session does anything: it sends a tracking event, and all other session
     * events are ignored.
     */
    private SessionManagerListener<CastSession> mBaseSessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // Track a successful Chromecast connection
            IllicoApplication.getDefaultTracker().send(
                    "Chromecast",
                    "Connexion succ\u00e8s");
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }
    };

    public void loadRemoteMedia(MediaInfo mediaInfo, Token token, long currentTime) {
        // Any exception, such as a JSONException from buildCustomData or one thrown along the
        // session chain, is caught and printed, so the caller receives no error.
        try {
            if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
                // Autoplay comes from the stored preference, and currentTime is the start position
                // handed to the receiver.
                CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient().load(
                        buildMediaInfo(mediaInfo),
                        PreferencesHelper.isAutoPlay(this),
                        currentTime,
                        buildCustomData(mediaInfo, token)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private com.google.android.gms.cast.MediaInfo buildMediaInfo(MediaInfo mediaInfo) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, mediaInfo.getTitle());
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, mediaInfo.getSource());
        // The image URL is the plain concatenation of the base image path, the large thumbs path
        // and the item's image URI, with no separator added.
        movieMetadata.addImage(new WebImage(Uri.parse(IllicoConfiguration.getInstance().getBaseImagePath() + IllicoConfiguration.getInstance().getLargeThumbsImagePath() + mediaInfo.getImageUri())));

        // The cast content id is the item id as a string; the stream is marked as buffered DASH
        // with unknown duration.
        return new com.google.android.gms.cast.MediaInfo.Builder(String.valueOf(mediaInfo.getId()))
                .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/dash+xml")
                .setMetadata(movieMetadata)
                .setStreamDuration(com.google.android.gms.cast.MediaInfo.UNKNOWN_DURATION)
                .build();
    }

    @NonNull
    private JSONObject buildCustomData(MediaInfo mediaInfo, Token token) throws JSONException {
        JSONObject customData = new JSONObject();
        customData.put("basePath", IllicoConfiguration.getInstance().getBasePath());
        customData.put("contentId", mediaInfo.getId());
        customData.put("clientModelVersion", IllicoConfiguration.getInstance().getVersion());
        customData.put("debug", false);
        // Sends the language name as shown in the default locale, not a code; for an English
        // locale it gives English rather than en.
        customData.put("lang", Locale.getDefault().getDisplayLanguage());

        List<HttpCookie> cookies = PersistentCookieStore.getInstance(this).getCookies();
        // If several cookies are named session-username, the last one in the list wins because put
        // overwrites the key; with none, sessionUsername is not sent.
        for (HttpCookie cookie : cookies) {
            if ("session-username".equals(cookie.getName())) {
                customData.put("sessionUsername", cookie.getValue());
            }
        }

        // The token fields and the tracking account are sent only with a token; without one, the
        // receiver gets only the base fields and the session name.
        if (token != null) {
            customData.put("mainToken", token.getMainToken());
            customData.put("mediaContentId", token.getMediaContentId());
            customData.put("drmSessionId", token.getDrmSessionId());
            customData.put("drmTicket", token.getDrmTicket());
            customData.put("drmLicenceUrl", token.getDrmLicenceUrl());
            customData.put("keepAliveTime", token.getKeepAliveTime());
            customData.put("mediaSecureId", token.getMediaSecureId());
            customData.put("contentIdFromToken", token.getContentId());
            customData.put("illicoGAAccount", IllicoConfiguration.getInstance().getIllicoGaAccount());
        }
        return customData;
    }
    /* -------------------------------------- */

    public abstract BasePresenter getPresenter();
}
