/*
 * Runs a native media player inside an Android view hierarchy. setup either adopts the caller's
 * SurfaceView or builds a secure one inside a new RelativeLayout, stacks logo, caption, subtitle
 * and fingerprint layers above it, and registers the engine as the surface's holder callback.
 * start resets the cached playback state and calls surfaceCreated directly when the surface
 * already exists. surfaceCreated creates and configures the player once, attaches the display,
 * opens the data source, begins asynchronous preparation and then lays out the overlays. The send
 * methods route cue arrays to the three caption views, and image cues become separate ImageViews
 * that are kept in a map and repositioned by layoutOverlays. The fields player, prepared,
 * dataSource, released and the cached position, duration and bit rate are shared by all these
 * paths, and a new url takes effect only after stop has closed the data source.
 */
package com.obteria.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dynatrace.android.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Player engine backed by ObteriaAndroidPlayerAPI. The player is created when the surface is
 * created and prepares asynchronously. Until prepared is true, most commands only record state and
 * most queries return cached or empty values. stop() tears down views, player and state and marks
 * the engine released.
 */
public class PlayerEngine_Obteria extends PlayerEngine implements SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener {

    private static final String TAG = "PlayerEngine_Obteria";

    /**
     * Null until createPlayer runs from the first surfaceCreated. stop releases it and sets it
     * back to null, so the next surfaceCreated builds a fresh player.
     */
    ObteriaAndroidPlayerAPI player;
    /**
     * Either the caller's surface or the SecureSurfaceView that setup builds; its holder callbacks
     * drive player creation and display detachment. stop sets it to null.
     */
    SurfaceView surfaceView;
    /**
     * Set in surfaceCreated only when a player exists, and then handed to player.setDisplay.
     */
    SurfaceHolder surfaceHolder;
    /**
     * The RelativeLayout that setup creates to hold the secure surface and its overlays; stop
     * removes it from parentLayout.
     */
    private RelativeLayout wrapperLayout = null;
    /**
     * The caller's FrameLayout that received wrapperLayout; it is kept only so that stop can
     * detach wrapperLayout from it.
     */
    private FrameLayout parentLayout = null;
    /**
     * Image layer above the video. onBitRateChanged also reads its context and casts it to an
     * Activity, so it must exist whenever bit-rate changes arrive.
     */
    ImageView logoView = null;
    /**
     * Recreated on each surfaceCreated; disabled and dropped in surfaceDestroyed and stop.
     */
    private OrientationEventListener orientationListener;
    /**
     * Maps each shown image cue to the ImageView that displays it, with keys compared as HashMap
     * compares them. displayRenderable adds entries, removeRenderable removes them, and
     * layoutOverlays repositions the views.
     */
    private HashMap renderables = new HashMap();
    /**
     * Passed both to MediaXDataSource.open and to player.setDataSource, but only on a
     * prepareDataSource call made while dataSource is null.
     */
    String url;
    ActiveCloakLocaleOption audioOption = null;
    ActiveCloakLocaleOption subtitleOption = null;
    /**
     * Filled by setHttpHeaders and passed to player.setDataSource when the source is first set.
     */
    private HashMap httpHeaders = new HashMap();
    /**
     * -1 means no start position. start sets it, and seekTo sets it before preparation; it reaches
     * the player only through setDataSource.
     */
    private int startPosition = -1;
    /**
     * Cached result of isLive. It is refreshed only while prepared and reset by start.
     */
    private boolean live = false;

    /**
     * True after stop and false again after start. While it is true, both surfaceCreated handlers
     * return early, so a surface that appears after stop builds no new player.
     */
    private boolean released = false;

    /**
     * Set by setOutputPos. While it is true, layoutOverlays does nothing, so explicit positions
     * are not overwritten by the automatic letterbox layout. stop clears it.
     */
    private boolean outputPosSet;

    /**
     * Gates nearly every player call here. It is cleared by start, stop, surfaceDestroyed and a
     * failed prepareDataSource.
     */
    boolean prepared = false;
    /**
     * Recomputed from the player on every isScrubbingSupported call, so it never carries an old
     * answer.
     */
    private boolean scrubbingSupported = false;

    /**
     * Non-null only after the source has been opened and handed to the player. stop closes it and
     * sets it to null, which allows the next preparation to set a source again.
     */
    private MediaXDataSource dataSource = null;

    /**
     * position and duration hold the last values read from the player while prepared. Otherwise
     * they are returned as they are, which gives 0 after start or stop and a snapshot after
     * surfaceDestroyed.
     */
    private int position = 0;
    private int duration = 0;

    /**
     * Holds the player's reported rate divided by 1000 with integer truncation; for example
     * 2500000 becomes 2500.
     */
    private int bitRate;

    /**
     * The three caption layers. closedCaptionView is fed by sendToCaptionOverlay, webVttView by
     * sendToInfoOverlay and ttmlView by sendToRendererOverlay.
     */
    private SubtitleView closedCaptionView; // Closed Captions
    private SubtitleView webVttView;
    private SubtitleView ttmlView;
    /**
     * Created only in setup's secure-surface branch, through FingerPrintManager; show does not
     * change its visibility.
     */
    private TextView fingerprintView;
    /**
     * Remembered so that createPlayer can push it to a new player and overlay creation can set the
     * caption view's visibility.
     */
    private boolean closedCaptionEnabled;
    /**
     * Remembered so that createPlayer can apply it to a player built after the setting was made.
     */
    private boolean backgroundPlaybackEnabled;

    public static final String displayName = "Obteria";

    public static final String name = "Obteria";

    private static final int STATE_PLAYING = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_STOPPED = 2;

    /**
     * Property key under which applyAudioOutputLatency passes the output latency to
     * player.setProperty.
     */
    private static final String audioOutputLatencyKey = "audio_out_put_latency";
    /**
     * Asset names that copyCodecFiles copies into the app's files directory and whose copies
     * configureCodecFiles hands to the player.
     */
    private static final String DEF_CODEC_FILE = "impa_def_codec.xml";
    private static final String CODEC_CONFIG_FILE = "impa_codec_config.xml";

    private static final int FLAG_ONE = 1;
    /**
     * Passed to MediaXDataSource.open as its options; stop resets it to null.
     */
    Map dataSourceOptions;

    PlayerEngineCallbacks callbacks;

    /**
     * Registered in createPlayer and unregistered in stop; later capability changes arrive through
     * onAudioCapabilitiesChanged.
     */
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * The video size drives the aspect-ratio math in displayRenderable, layoutOverlays and
     * SecureSurfaceView.onMeasure, and the TTML view size. stop resets it to 0.
     */
    int videoWidth;
    int videoHeight;

    boolean waitAdvertisementEnabled = false;

    /**
     * Written by the playback commands and lifecycle methods; it is not read anywhere in this
     * class.
     */
    int playbackState = STATE_PLAYING;

    /**
     * The scrubbing preview surface and its single callback; stop detaches the callback from the
     * current scrubbing holder.
     */
    SurfaceView scrubbingSurface = null;
    ScrubbingCallback scrubbingCallback = null;

    /**
     * Builds an unconfigured engine. setup must run before most methods, because they dereference
     * surfaceView or callbacks.
     */
    public PlayerEngine_Obteria() {
    }

    /**
     * Delegates to setup with no VideoView, because this engine renders only to a SurfaceView.
     */
    public PlayerEngine_Obteria(final Activity activity, final String url, final SurfaceView surfaceView,
                               final FrameLayout parentLayout, final PlayerEngineCallbacks callbacks) {
        setup(activity, url, null, surfaceView, parentLayout, callbacks);
    }

    @Override
    protected PlayerEngine createEngine(final Activity activity, final String url, final VideoView videoView,
                                        final SurfaceView surfaceView, final FrameLayout parentLayout,
                                        final PlayerEngineCallbacks callbacks) {
        // The videoView argument is dropped, since this engine always renders to a surface.
        return new PlayerEngine_Obteria(activity, url, surfaceView, parentLayout, callbacks);
    }

    /**
     * Copies in chunks of bufferSize until read returns 0 or -1. With a bufferSize of 0, read
     * returns 0 at once and nothing is copied. Neither stream is closed here.
     */
    public void copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buf = new byte[bufferSize];
        int bytesRead;
        while ((bytesRead = input.read(buf)) > 0) {
            output.write(buf, 0, bytesRead);
        }
    }

    @Override
    public void displayRenderable(final SubtitleCue renderable) {
        try {
            URL imageUrl;
            // A URL without an http or https scheme is treated as a path relative to the app's
            // files directory and read through a file URL.
            if (!renderable.getUrl().startsWith("http://") && !renderable.getUrl().startsWith("https://")) {
                File file = new File(surfaceView.getContext().getFilesDir(), renderable.getUrl());
                String filePath = file.getAbsolutePath();
                imageUrl = new URL("file://" + filePath);
            } else {
                imageUrl = new URL(renderable.getUrl());
            }

            // calculate screen size
            View screen = surfaceView;
            // Measurements come from the surface's parent when it is a View, because the image is
            // added to that parent and must be placed in its coordinates.
            if (surfaceView.getParent() instanceof View) {
                screen = (View) surfaceView.getParent();
            }
            int surfaceViewWidth = screen.getMeasuredWidth();
            int surfaceViewHeight = screen.getMeasuredHeight();
            int videoWidth = getVideoWidth();
            int videoHeight = getVideoHeight();
            int heightRatio = videoHeight * surfaceViewWidth;
            int widthRatio = videoWidth * surfaceViewHeight;

            // Fits the video's aspect ratio inside the parent. For a 1920x1200 parent and a
            // 1920x1080 video, widthRatio 2304000 exceeds heightRatio 2073600, so the height
            // becomes 2073600/1920 = 1080. For a 1600x900 parent and a 640x480 video, the width
            // becomes 576000/480 = 1200. Equal ratios keep the full parent size.
            if (widthRatio > heightRatio) {
                surfaceViewHeight = heightRatio / videoWidth;
            } else if (widthRatio < heightRatio) {
                surfaceViewWidth = widthRatio / videoHeight;
            }

            // The offsets center that rectangle in the parent: 60 pixels top and bottom in the
            // 1920x1200 example, and 200 pixels left and right in the 1600x900 example.
            int displayLeft = (screen.getMeasuredWidth() - surfaceViewWidth) / 2;
            int displayTop = (screen.getMeasuredHeight() - surfaceViewHeight) / 2;

            // calculate dimensions of image to be displayed
            int marginLeft, marginRight, marginTop, marginBottom;
            // When right and bottom are both 0, the cue is placed by fractions of the video
            // rectangle; for example a leftRatio of 0.1 on a width of 1200 gives 120 pixels.
            // Otherwise its edges are absolute pixels.
            if ((0 == renderable.getRight()) && (0 == renderable.getBottom())) {
                marginLeft = (int) (renderable.getLeftRatio() * surfaceViewWidth);
                marginRight = (int) (renderable.getRightRatio() * surfaceViewWidth);
                marginTop = (int) (renderable.getTopRatio() * surfaceViewHeight);
                marginBottom = (int) (renderable.getBottomRatio() * surfaceViewHeight);
            } else {
                marginLeft = (int) renderable.getLeft();
                marginRight = renderable.getRight();
                marginTop = (int) renderable.getTop();
                marginBottom = renderable.getBottom();
            }

            // download image and display it
            URLConnection connection = imageUrl.openConnection();
            // The connection is opened and read through the Callback helper rather than directly
            // on URLConnection, and the stream is closed even when decoding throws.
            Callback.openConnection(connection);
            InputStream in = Callback.getInputStream(connection);
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            ImageView oImageView = new ImageView(surfaceView.getContext());
            // The target size is the cue's right minus left and bottom minus top. If either is 0
            // or negative, the bitmap keeps its decoded size.
            int desiredWidth = marginRight - marginLeft;
            int desiredHeight = marginBottom - marginTop;
            if (desiredWidth > 0 && desiredHeight > 0) {
                bmp = Bitmap.createScaledBitmap(bmp, desiredWidth, desiredHeight, false);
            }
            oImageView.setImageBitmap(bmp);
            // The view wraps its content, so the top-left padding acts as the image position: the
            // video offset plus the cue margin.
            oImageView.setPadding(marginLeft + displayLeft, marginTop + displayTop, 0, 0);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ((ViewGroup) screen).addView(oImageView, frameParams);
            oImageView.setVisibility(View.VISIBLE);
            oImageView.bringToFront();
            // Recording the view lets removeRenderable detach it and lets layoutOverlays move it
            // when the layout changes.
            renderables.put(renderable, oImageView);
        } catch (Exception e) {
        }
    }

    @Override
    public List getAvailableAudioOptions(final long timeoutInMilliseconds) {
        if (prepared) {
            return player.getAvailableAudioOptions();
        }
        return null;
    }

    @Override
    public List getAvailableSubtitleOptions(final long timeoutInMilliseconds) {
        if (prepared) {
            return player.getAvailableSubtitleOptions();
        }
        return null;
    }

    @Override
    public int getBitRate() {

        return bitRate;
    }

    @Override
    public int getBufferStatus() {

        return 0;
    }

    @Override
    public Map getContentInfo() {
        if (player != null) {
            return player.getInfo();
        }
        return new HashMap();
    }

    @Override
    public void seekScrubbingTo(final int msec) {
        if (msec >= 0) {
            if (prepared) {
                player.seekScrubbingTo(msec);
            }
        }
    }

    @Override
    public void setScrubbingDisplay(final SurfaceView surface) {
        scrubbingSurface = surface;
        SurfaceHolder holder = scrubbingSurface.getHolder();
        if (scrubbingCallback == null) {
            scrubbingCallback = new ScrubbingCallback();
        }
        holder.addCallback(scrubbingCallback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    @Override
    public int getCurrentPosition() {
        if (prepared) {
            if (player != null) {
                position = player.getCurrentPosition();
            }
        }
        return position;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int getDuration() {
        if (prepared) {
            if (player != null) {
                duration = player.getDuration();
            }
        }
        return duration;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSelectedAudioLocale(final long timeoutInMilliseconds) {
        if (prepared) {
            return player.getSelectedAudioLocale();
        }
        return "";
    }

    @Override
    public ActiveCloakLocaleOption getSelectedAudioLocaleOption() {
        if (prepared) {
            return player.getSelectedAudioLocaleOption();
        }
        return null;
    }

    @Override
    public String getSelectedSubtitlesLocale(final long timeoutInMilliseconds) {
        if (prepared) {
            return player.getSelectedSubtitlesLocale();
        }
        return "";
    }

    @Override
    public ActiveCloakLocaleOption getSelectedSubtitlesLocaleOption() {
        if (prepared) {
            return player.getSelectedSubtitlesLocaleOption();
        }
        return null;
    }

    @Override
    public String[] getSharedObjects() {
        return new String[] {};
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean isPlaying() {
        if (prepared) {
            if (player != null) {
                return player.isPlaying();
            }
        }
        return false;
    }

    @Override
    public boolean isLive() {
        if (prepared) {
            live = (player.isLive() > 0);
        }
        return live;
    }

    @Override
    public boolean isScrubbingSupported() {
        scrubbingSupported = false;
        if (prepared) {
            if (player.isScrubbingSupported() == 1) {
                scrubbingSupported = true;
            }
        }
        return scrubbingSupported;
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player != null) {
            player.setAudioCapabilities(audioCapabilities.getSupportedEncodings(),
                    audioCapabilities.getMaxChannelCount());
        }
    }

    @Override
    public void pause() {
        if (prepared) {
            player.pause();
            playbackState = STATE_PLAYING;
        } else {
            playbackState = STATE_PAUSED;
        }
    }

    @Override
    public void play() {
        if (player != null) {
            if (prepared) {
                if (!player.isPlaying()) {
                    player.start();
                }
                playbackState = STATE_PLAYING;
            } else {
                playbackState = STATE_STOPPED;
            }
        } else {
            playbackState = STATE_STOPPED;
        }
    }

    @Override
    public void releasePlayer() {
    }

    @Override
    public void removeRenderable(final SubtitleCue renderable) {
        ImageView oImageView = (ImageView) renderables.get(renderable);
        if (null != oImageView) {
            View screen = surfaceView;
            if (surfaceView.getParent() instanceof View) {
                screen = (View) surfaceView.getParent();
            }
            ((ViewGroup) screen).removeView(oImageView);
            renderables.remove(renderable);
        }
    }

    @Override
    public void resume() {
        if (prepared) {
            player.start();
            playbackState = STATE_PLAYING;
        } else {
            playbackState = STATE_STOPPED;
        }
    }

    @Override
    public void seekTo(final int msec) {
        if (msec >= 0) {
            if (prepared) {
                player.seekTo(msec);
            } else {
                startPosition = msec;
            }
        }
    }

    @Override
    public void setBackgroundPlaybackMode(final boolean backgroundPlaybackEnabled) {
        this.backgroundPlaybackEnabled = backgroundPlaybackEnabled;
        if (player != null) {
            player.setBackgroundPlaybackMode(backgroundPlaybackEnabled);
        }
    }

    @Override
    public void setCancelRead(final int cancel) {
    }

    @Override
    public void setClosedCaptionEnabled(final boolean enabled) {
        closedCaptionEnabled = enabled;
        if (player != null) {
            player.setClosedCaption(closedCaptionEnabled);
        }
        if (closedCaptionView != null) {
            closedCaptionView.setVisibility(closedCaptionEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setHttpHeaders(final String httpHeadersString) throws ActiveCloakException {
        boolean headerCleared = false;
        if (httpHeadersString != null && httpHeadersString.length() >= 3) {
            String[] headerArray = httpHeadersString.split("\r\n");
            for (String header : headerArray) {
                String[] splitHeader = header.split(":");
                if (splitHeader.length == 2) {
                    if (!headerCleared) {
                        httpHeaders.clear();
                        headerCleared = true;
                    }
                    httpHeaders.put(splitHeader[0], splitHeader[1]);
                }
            }
        }
    }

    @Override
    public int setOutputPos(final int left, final int top, final int width, final int height) {
        if (surfaceView != null) {
            RelativeLayout.LayoutParams surfaceLayout = new RelativeLayout.LayoutParams(width,
                    height);
            surfaceLayout.leftMargin = left;
            surfaceLayout.topMargin = top;
            surfaceView.setLayoutParams(surfaceLayout);
            surfaceView.invalidate();

            if (logoView != null) {
                logoView.setLayoutParams(surfaceLayout);
                logoView.invalidate();
            }
            if (closedCaptionView != null) {
                // Caption overlays get four fifths of the output size at the same top-left corner,
                // e.g. 1000x500 becomes 800x400. webVttView and ttmlView reuse this smaller layout only when
                // closedCaptionView exists; otherwise they take the full surface layout.
                surfaceLayout = new RelativeLayout.LayoutParams(width * 4 / 5, height * 4 / 5);
                surfaceLayout.leftMargin = left;
                surfaceLayout.topMargin = top;
                closedCaptionView.setLayoutParams(surfaceLayout);
                closedCaptionView.invalidate();
            }
            if (webVttView != null) {
                webVttView.setLayoutParams(surfaceLayout);
                webVttView.invalidate();
            }
            if (ttmlView != null) {
                ttmlView.setLayoutParams(surfaceLayout);
                ttmlView.invalidate();
            }
            outputPosSet = true;
        }
        return 0;
    }

    @Override
    public void setSelectedAudioLocale(final long timeoutInMilliseconds, final String audioLocale) {
        if (prepared) {
            player.setSelectedAudioLocale(audioLocale);
        }
    }

    @Override
    public void setSelectedAudioLocaleOption(final ActiveCloakLocaleOption audioLocaleOption) {
        if (prepared) {
            player.setSelectedAudioLocaleOption(audioLocaleOption);
        }
    }

    @Override
    public void setSelectedSubtitlesLocale(final long timeoutInMilliseconds,
                                           final String subtitlesLocale) {
        if (prepared) {
            player.setSelectedSubtitlesLocale(subtitlesLocale);
        }
    }

    @Override
    public void setSelectedSubtitlesLocaleOption(
            final ActiveCloakLocaleOption subtitlesLocaleOption) {
        if (prepared) {
            player.setSelectedSubtitlesLocaleOption(subtitlesLocaleOption);
        }
    }

    @Override
    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public void setWaitAdvertisementEnabled(final boolean waitAdvertisementEnabled) {
        this.waitAdvertisementEnabled = waitAdvertisementEnabled;
    }

    @Override
    public PlayerEngine setup(final Activity activity, final String url, final VideoView videoView,
                              SurfaceView surfaceView, FrameLayout wrapperLayout,
                              final PlayerEngineCallbacks callbacks) {
        this.callbacks = callbacks;

        this.url = url;
        if (null == surfaceView) {
            if (wrapperLayout != null) {
                SecureSurfaceView secureSurfaceView = new SecureSurfaceView(
                        wrapperLayout.getContext());

                RelativeLayout layout = new RelativeLayout(wrapperLayout.getContext());
                // The new layout fills the caller's FrameLayout, and the secure surface is
                // centered in it so that its aspect-fitting onMeasure leaves even bars.
                layout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                RelativeLayout.LayoutParams surfaceLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                surfaceLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                secureSurfaceView.setLayoutParams(surfaceLp);
                wrapperLayout.addView(layout);
                layout.addView(secureSurfaceView);

                // The secure surface replaces the null argument, so it is the one stored in the
                // field below and given the holder callback.
                surfaceView = secureSurfaceView;

                this.wrapperLayout = layout;
                this.parentLayout = wrapperLayout;


                // Each bringToFront lifts a view above those added before it, so the stacking ends
                // with fingerprintView above ttmlView, webVttView, closedCaptionView and the logo.
                if (logoView == null) {
                    logoView = new ImageView(wrapperLayout.getContext(), null);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(logoView, lp);
                    logoView.bringToFront();
                }

                if (closedCaptionView == null) {
                    closedCaptionView = new ClosedCaptionView(wrapperLayout.getContext());
                    // Anchoring ties the caption layer to the surface it draws over;
                    // removeOverlays clears the anchor again.
                    closedCaptionView.setAnchorView(surfaceView);
                    closedCaptionView.setVisibility(closedCaptionEnabled ? View.VISIBLE : View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(closedCaptionView, layoutParams);
                    closedCaptionView.bringToFront();
                }

                if (webVttView == null) {
                    webVttView = new WebVttView(wrapperLayout.getContext());
                    webVttView.setAnchorView(surfaceView);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(webVttView, layoutParams);
                    webVttView.bringToFront();
                }

                if (ttmlView == null) {
                    ttmlView = new TtmlView(wrapperLayout.getContext());
                    ttmlView.setAnchorView(surfaceView);
                    // Uses the video size known at setup time, which is 0 after stop;
                    // layoutOverlays sets it again once the surface exists.
                    ttmlView.setViewSize(videoWidth, videoHeight);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(ttmlView, layoutParams);
                    ttmlView.bringToFront();
                }

                if (fingerprintView == null) {
                    fingerprintView = FingerPrintManager.getInstance().createView(wrapperLayout.getContext());
                    RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    flp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(fingerprintView, flp);
                    fingerprintView.bringToFront();
                }
            }
        }

        this.surfaceView = surfaceView;

        if (this.surfaceView != null) {
            // Registering the callback makes the surface lifecycle create the player, attach the
            // display and prepare the source.
            this.surfaceView.getHolder().addCallback(this);
        }

        return this;
    }

    @Override
    public void show(final boolean show) {
        if (show) {
            surfaceView.setVisibility(View.VISIBLE);
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
            }
            if (closedCaptionView != null) {
                closedCaptionView.setVisibility(View.VISIBLE);
            }
            if (webVttView != null) {
                webVttView.setVisibility(View.VISIBLE);
            }
            if (ttmlView != null) {
                ttmlView.setVisibility(View.VISIBLE);
            }
        } else {
            surfaceView.setVisibility(View.INVISIBLE);
            if (logoView != null) {
                logoView.setVisibility(View.INVISIBLE);
            }
            if (closedCaptionView != null) {
                closedCaptionView.setVisibility(View.INVISIBLE);
            }
            if (webVttView != null) {
                webVttView.setVisibility(View.INVISIBLE);
            }
            if (ttmlView != null) {
                ttmlView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void start(final Activity activity, final int startPosition) {
        // Starts with no audio or subtitle selection.
        start(activity, startPosition, null, null);
    }

    @Override
    public void start(final Activity activity, final int startPosition,
                      final ActiveCloakLocaleOption selectedAudioOption,
                      final ActiveCloakLocaleOption selectedSubtitleOption) {
        if (startPosition < 0) {
            this.startPosition = -1;
        } else {
            this.startPosition = startPosition;
        }
        this.audioOption = selectedAudioOption;
        this.subtitleOption = selectedSubtitleOption;
        released = false;
        prepared = false;
        live = false;
        bitRate = 0;
        position = 0;
        duration = 0;
        playbackState = STATE_STOPPED;
        if (surfaceView == null) {
            return;
        }
        // Has no effect unless a player survives from an earlier start, because the player is
        // created in surfaceCreated.
        prepareDataSource();
        if (this.surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            // A surface that is already valid will report no new creation, so surfaceCreated is
            // run here directly; otherwise the holder callback will run it later.
            if ((null != holder.getSurface()) && (holder.getSurface().isValid())) {
                surfaceCreated(holder);
            }
        }
    }

    @Override
    public void stop() {

        try {
            if (audioCapabilitiesReceiver != null) {
                audioCapabilitiesReceiver.unregister();
                audioCapabilitiesReceiver = null;
            }
        } catch (Exception e) {
        }

        if (player != null) {
            player.setOnPreparedListener(null);
            player.setOnStartedListener(null);
            player.setOnCompletionListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnErrorListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnTimedMetaDataListener(null);
            player.setOnSubtitleListener(null);
            if (player.isPlaying()) {
                player.stop();
                // The stop callback is sent only when the player was actually playing.
                callbacks.onPlayerEngineVideoStop();
            }
            player.release();
            player = null;
            prepared = false;
        }

        if (surfaceView != null) {
            // Only the secure surface that setup built is removed; a surface supplied by the
            // caller stays in its layout.
            if (surfaceView instanceof SecureSurfaceView) {
                if (wrapperLayout != null) {
                    wrapperLayout.removeView(surfaceView);
                }
            }
        }

        if (wrapperLayout != null && parentLayout != null) {
            parentLayout.removeView(wrapperLayout);
        }

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }

        // removeOverlays casts each overlay's parent without a check, so each overlay still
        // present must be attached to a parent here.
        removeOverlays();

        // logoView and fingerprintView must still have a parent here, as the parent is cast and used without
        // a check.
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
            ((ViewGroup) logoView.getParent()).removeView(logoView);
            logoView = null;
        }

        if (fingerprintView != null) {
            fingerprintView.setVisibility(View.INVISIBLE);
            ((ViewGroup) fingerprintView.getParent()).removeView(fingerprintView);
            fingerprintView = null;
        }

        if (null != surfaceView) {
            SurfaceHolder holder = surfaceView.getHolder();
            holder.removeCallback(this);
        }

        if ((null != scrubbingSurface) && (null != scrubbingCallback)) {
            SurfaceHolder holder = scrubbingSurface.getHolder();
            holder.removeCallback(scrubbingCallback);
        }

        // callbacks becomes null here, so any later method that calls it would fail until setup
        // runs again.
        surfaceView = null;
        surfaceHolder = null;
        wrapperLayout = null;
        scrubbingSurface = null;
        scrubbingCallback = null;
        parentLayout = null;
        url = null;
        dataSourceOptions = null;
        startPosition = -1;
        videoWidth = 0;
        videoHeight = 0;
        outputPosSet = false;
        waitAdvertisementEnabled = false;
        released = true;
        bitRate = 0;
        position = 0;
        duration = 0;
        closedCaptionEnabled = false;
        backgroundPlaybackEnabled = false;
        callbacks = null;
        audioOption = null;
        subtitleOption = null;
        playbackState = STATE_PLAYING;

    }

    @Override
    public boolean supportsHls() {

        return true;
    }

    @Override
    public boolean supportsHttps() {

        String[] prefix = {"3.1", "3.2", "4."};

        boolean is_support_https = false;

        for (String st : prefix) {
            if (Build.VERSION.RELEASE.toLowerCase().startsWith(st.toLowerCase())) {
                is_support_https = true;
            }
        }

        return is_support_https;
    }

    @Override
    public boolean supportsIis() {

        return false;
    }

    @Override
    public void surfaceChanged(
            final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

        if (released) {
            return;
        }

        createPlayer();

        if (player != null) {
            this.surfaceHolder = holder;
            // The display must be attached before preparation, which the next call starts.
            player.setDisplay(surfaceHolder);
            prepareDataSource();
        }

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        orientationListener =
                new PlayerEngineOrientationListener(this, surfaceView.getContext());
        layoutOverlays();
        orientationListener.enable();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    pause();
                    playbackState = STATE_STOPPED;
                }
                player.dettachDisplay();
            }
        } catch (NullPointerException e) {
        }

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        // Snapshots position and duration while still prepared, so the getters return them after
        // prepared is cleared. The next surfaceCreated reuses the player, and prepareDataSource
        // then only calls prepareAsync again.
        if (prepared) {
            duration = getDuration();
            position = getCurrentPosition();
        }
        prepared = false;
    }

    /**
     * Each attach helper installs a listener that wraps this engine. stop clears all of them
     * except the info listener by passing null.
     */
    private void attachCompletionListener() {
        player.setOnCompletionListener(new PlayerEngineCompletionListener(this));
    }

    private void attachErrorListener() {
        player.setOnErrorListener(new PlayerEngineErrorListener(this));
    }

    private void attachInfoListener() {
        player.setOnInfoListener(new PlayerEngineInfoListener(this));
    }

    private void attachPreparedListener() {
        player.setOnPreparedListener(new PlayerEnginePreparedListener(this));
    }

    private void attachSeekListener() {
        player.setOnSeekCompleteListener(new PlayerEngineSeekCompleteListener(this));
    }

    private void attachStartedListener() {
        player.setOnStartedListener(new PlayerEngineStartedListener(this));
    }

    private void attachSubtitleListener() {
        player.setOnSubtitleListener(new PlayerEngineSubtitleListener(this));
    }

    private void attachTimedMetaDataListener() {
        player.setOnTimedMetaDataListener(new PlayerEngineTimedMetaDataListener(this));
    }

    private void configureCodecFiles() {
        // Prefers the context from NativeCore and falls back to the surface's application context,
        // so a surface is needed when NativeCore has none. The codec files are refreshed before
        // their paths are given to the player.
        Context context = NativeCore.getContext();
        if (context == null) {
            context = surfaceView.getContext().getApplicationContext();
        }

        String codecDefPath = context.getFilesDir() + File.separator + DEF_CODEC_FILE;
        String codecConfigPath = context.getFilesDir() + File.separator + CODEC_CONFIG_FILE;

        copyCodecFiles();
        player.setConfigFile(codecDefPath, codecConfigPath);
    }

    private void createPlayer() {
        // Builds and configures the player at most once per player lifetime. It applies integer
        // global properties and the audio latency, sets the codec files, attaches every listener,
        // reapplies the stored caption and background settings, and pushes the current audio
        // capabilities.
        if (player == null) {
            Context context = surfaceView.getContext().getApplicationContext();

            player = new ObteriaAndroidPlayerAPI(context, true);
            Map properties = PlayerEngine.getProperties();
            if (properties != null && !properties.isEmpty()) {
                // Only Integer values are passed on; properties with any other value type are
                // skipped.
                for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) properties.entrySet()) {
                    if (entry.getValue() instanceof Integer) {
                        player.setProperty(entry.getKey(), (Integer) entry.getValue());
                    }
                }
            }
            applyAudioOutputLatency();

            configureCodecFiles();

            attachPreparedListener();
            attachStartedListener();
            attachCompletionListener();
            attachSeekListener();
            attachErrorListener();
            attachInfoListener();
            attachTimedMetaDataListener();
            attachSubtitleListener();

            player.setOnVideoSizeChangedListener(new PlayerEngineVideoSizeListener(this));

            // Also sets the caption view's visibility, and now reaches the player that did not
            // exist when the flag was stored.
            setClosedCaptionEnabled(closedCaptionEnabled);

            setBackgroundPlaybackMode(backgroundPlaybackEnabled);

            audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);

            // register returns the current capabilities, which are pushed at once; later changes
            // arrive through onAudioCapabilitiesChanged.
            AudioCapabilities audioCaps = audioCapabilitiesReceiver.register();

            player.setAudioCapabilities(audioCaps.getSupportedEncodings(), audioCaps.getMaxChannelCount());
        }
    }

    final void layoutOverlays() {
        // Fits the video's aspect ratio into the surface's parent and sizes the overlays to match,
        // unless setOutputPos has fixed the layout. A caller surface gets its overlays created or
        // resized here. A secure surface only has its existing overlays resized and refitted.
        // Image cues are then repositioned.
        if (!outputPosSet) {
            if (null != surfaceView) {
                int videoWidth = this.videoWidth;
                int videoHeight = this.videoHeight;

                // calculate surface view size
                View screen = surfaceView;
                if (surfaceView.getParent() instanceof View) {
                    screen = (View) surfaceView.getParent();
                }
                int panelWidth = screen.getMeasuredWidth();
                int panelHeight = screen.getMeasuredHeight();
                int heightRatio = videoHeight * panelWidth;
                int widthRatio = videoWidth * panelHeight;

                // Letterbox fit as in displayRenderable. For a 1080x1920 parent and a 1920x1080
                // video, widthRatio 3686400 exceeds heightRatio 1166400, so panelHeight becomes
                // 1166400/1920 = 607 after truncation.
                if (widthRatio > heightRatio) {
                    panelHeight = heightRatio / videoWidth;
                } else if (widthRatio < heightRatio) {
                    panelWidth = widthRatio / videoHeight;
                }

                // determine available screen space
                FingerPrintManager.getInstance().setDisplaySize(panelWidth, panelHeight);
                // Overlays take four fifths of the panel, e.g. 1920x1080 becomes 1536x864. This
                // size is applied only to closedCaptionView, and only in the secure-surface branch.
                int overlayWidth = panelWidth * 4 / 5;
                int overlayHeight = panelHeight * 4 / 5;

                if (!(surfaceView instanceof SecureSurfaceView)) {
                    // The caller's surface must sit in a RelativeLayout, because its params are
                    // cast to RelativeLayout.LayoutParams and centered there.
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    layout.width = panelWidth;
                    layout.height = panelHeight;
                    layout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    surfaceView.setLayoutParams(layout);

                    if (logoView == null) {
                        Context context = surfaceView.getContext();
                        logoView = new ImageView(context, null);

                        // New overlays take the surface's measured size, which can be 0 before the
                        // first layout pass; later calls resize them to the panel instead.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((ViewGroup) screen).addView(logoView, lp);
                        logoView.bringToFront();
                    } else {
                        // The logo receives the surface's own params object, so the two share
                        // their size and centering rule.
                        layout = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                        layout.width = panelWidth;
                        layout.height = panelHeight;
                        logoView.setLayoutParams(layout);
                    }

                    if (closedCaptionView == null) {
                        Context context = surfaceView.getContext();
                        closedCaptionView = new ClosedCaptionView(context);
                        closedCaptionView.setAnchorView(surfaceView);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        closedCaptionView.setVisibility(closedCaptionEnabled ? View.VISIBLE : View.INVISIBLE);
                        ((ViewGroup) screen).addView(closedCaptionView, lp);
                        closedCaptionView.bringToFront();
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closedCaptionView.getLayoutParams();
                        closedCaptionView.setAnchorView(surfaceView);
                        layoutParams.width = panelWidth;
                        layoutParams.height = panelHeight;
                        closedCaptionView.setLayoutParams(layoutParams);
                        // fitText is given the new size so the text can be fitted to the resized
                        // area.
                        closedCaptionView.fitText(layoutParams.width, layoutParams.height);
                    }

                    if (webVttView == null) {
                        Context context = surfaceView.getContext();
                        webVttView = new WebVttView(context);
                        webVttView.setAnchorView(surfaceView);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((ViewGroup) screen).addView(webVttView, lp);
                        webVttView.bringToFront();
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webVttView.getLayoutParams();
                        webVttView.setAnchorView(surfaceView);
                        layoutParams.width = panelWidth;
                        layoutParams.height = panelHeight;
                        webVttView.setLayoutParams(layoutParams);
                        webVttView.fitText(layoutParams.width, layoutParams.height);
                        webVttView.invalidate();
                    }

                    if (ttmlView == null) {
                        Context context = surfaceView.getContext();
                        ttmlView = new TtmlView(context);
                        ttmlView.setAnchorView(surfaceView);
                        ttmlView.setViewSize(videoWidth, videoHeight);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        ((ViewGroup) screen).addView(ttmlView, lp);
                        ttmlView.bringToFront();
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ttmlView.getLayoutParams();
                        ttmlView.setAnchorView(surfaceView);
                        layoutParams.width = panelWidth;
                        layoutParams.height = panelHeight;
                        ttmlView.setViewSize(videoWidth, videoHeight);
                        ttmlView.setLayoutParams(layoutParams);
                        ttmlView.fitText(layoutParams.width, layoutParams.height);
                        ttmlView.invalidate();
                    }

                } else {
                    if (null != closedCaptionView) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closedCaptionView
                                .getLayoutParams();
                        layoutParams.width = overlayWidth;
                        layoutParams.height = overlayHeight;
                        closedCaptionView.setLayoutParams(layoutParams);
                        closedCaptionView.fitText(layoutParams.width, layoutParams.height);
                        closedCaptionView.invalidate();
                    }
                    if (null != webVttView) {
                        webVttView.fitText(panelWidth, panelHeight);
                        webVttView.invalidate();
                    }
                    if (null != ttmlView) {
                        ttmlView.setViewSize(videoWidth, videoHeight);
                        ttmlView.fitText(panelWidth, panelHeight);
                        ttmlView.invalidate();
                    }
                    if (null != fingerprintView) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fingerprintView
                                .getLayoutParams();
                        layoutParams.width = panelWidth;
                        layoutParams.height = panelHeight;
                        fingerprintView.setLayoutParams(layoutParams);
                    }
                }

                // re-apply any static renderables
                int leftMargin = (screen.getMeasuredWidth() - panelWidth) / 2;
                int topMargin = (screen.getMeasuredHeight() - panelHeight) / 2;

                Iterator iter = renderables.keySet().iterator();
                while (iter.hasNext()) {
                    int marginLeft, marginTop;
                    SubtitleCue renderable = (SubtitleCue) iter.next();
                    ImageView oImageView = (ImageView) renderables.get(renderable);

                    // Only the position is recomputed, from ratios or absolute edges as in
                    // displayRenderable; the bitmap keeps the size it was scaled to when first
                    // shown.
                    if ((0 == renderable.getRight()) && (0 == renderable.getBottom())) {
                        marginLeft = (int) (renderable.getLeftRatio() * panelWidth);
                        marginTop = (int) (renderable.getTopRatio() * panelHeight);
                    } else {
                        marginLeft = (int) renderable.getLeft();
                        marginTop = (int) renderable.getTop();
                    }

                    oImageView.setPadding(marginLeft + leftMargin, marginTop + topMargin, 0, 0);
                }
            }
        }
    }

    private void prepareDataSource() {
        // Without a player there is nothing to configure, which is the case on a first start
        // before the surface exists.
        if (player == null) {
            return;
        }
        try {
            // Opening the source and handing it to the player happen only while dataSource is
            // null, that is once until stop() closes it; dataSource is kept only once both have
            // worked, so a failed attempt is made again on the next call. prepareAsync runs on
            // every call. A start position stored by seekTo before preparation takes effect only
            // here.
            if (dataSource == null) {
                MediaXDataSource source = new MediaXDataSource();
                source.open(url, codecNameFor(loadMode), dataSourceOptions);
                // The codec name comes from the inherited loadMode; unknown modes pass null.
                player.setDataSource(url, httpHeaders, codecNameFor(loadMode), startPosition,
                        null, null);
                dataSource = source;
            }
            player.prepareAsync();
        } catch (Exception e) {
            // When prepareAsync itself throws after a source was set, only prepared is cleared and
            // no error is posted.
            prepared = false;
            // A source that could not be opened or set is reported as a playback error, later on
            // the main thread as the player's own errors are, so a listener that closes the player
            // does not tear it down under this call.
            if (dataSource == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onPlayerEngineVideoError(ObteriaAndroidPlayerAPI.MEDIA_ERROR_UNKNOWN, 0);
                    }
                });
            }
        }
    }

    private void removeOverlays() {
        // Each overlay has its anchor and cue data cleared before it is detached from its parent,
        // which the code expects to be present, and its field is then set to null.
        if (closedCaptionView != null) {
            closedCaptionView.setAnchorView(null);
            closedCaptionView.setCaptionData(null);
            closedCaptionView.setVisibility(View.INVISIBLE);
            ((ViewGroup) closedCaptionView.getParent()).removeView(closedCaptionView);
            closedCaptionView = null;
        }

        if (webVttView != null) {
            webVttView.setAnchorView(null);
            webVttView.setCaptionData(null);
            webVttView.setVisibility(View.INVISIBLE);
            ((ViewGroup) webVttView.getParent()).removeView(webVttView);
            webVttView = null;
        }

        if (ttmlView != null) {
            ttmlView.setAnchorView(null);
            ttmlView.setCaptionData(null);
            ttmlView.setVisibility(View.INVISIBLE);
            ((ViewGroup) ttmlView.getParent()).removeView(ttmlView);
            ttmlView = null;
        }
    }

    /**
     * Each of the three send methods hands a cue array to its overlay and invalidates the view to
     * redraw it. Without the overlay, for example after stop, the cues are dropped.
     */
    void sendToCaptionOverlay(final Object[] cuelist) {
        if (closedCaptionView != null) {
            closedCaptionView.setCaptionData(cuelist);
            closedCaptionView.invalidate();
        }
    }

    void sendToInfoOverlay(final Object[] cuelist) {
        if (webVttView != null) {
            webVttView.setCaptionData(cuelist);
            webVttView.invalidate();
        }
    }

    final void sendToRendererOverlay(final Object[] cuelist) {
        if (ttmlView != null) {
            ttmlView.setCaptionData(cuelist);
            ttmlView.invalidate();
        }
    }

    private void applyAudioOutputLatency() {
        // The output latency method is looked up by reflection. Where it is missing or fails, the
        // exception is printed and no latency property is set.
        try {
            AudioManager audioManager =
                    (AudioManager) surfaceView.getContext().getApplicationContext()
                            .getSystemService(Context.AUDIO_SERVICE);
            Method method =
                    audioManager.getClass().getMethod("getOutputLatency", int.class);
            int latency =
                    (Integer) method.invoke(audioManager, AudioManager.STREAM_MUSIC);
            Log.d(TAG, "setAudioOutputLatency latency " + latency);

            player.setProperty(audioOutputLatencyKey, latency);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyCodecFiles() {
        // Rewrites both codec files from assets every time a player is created. An IOException on
        // the first file skips the second, and the player is still given both paths.
        Context context = NativeCore.getContext();
        if (context == null) {
            context = surfaceView.getContext().getApplicationContext();
        }

        String codecDefPath = context.getFilesDir() + File.separator + DEF_CODEC_FILE;
        String codecConfigPath = context.getFilesDir() + File.separator + CODEC_CONFIG_FILE;

        try {
            copyAssetToFile(context, codecDefPath, DEF_CODEC_FILE);
            copyAssetToFile(context, codecConfigPath, CODEC_CONFIG_FILE);
        } catch (IOException e) {
        }
    }

    private void copyAssetToFile (Context context, String outputFilePath, String assetFileName) throws IOException {
        // FileOutputStream replaces any existing file. Both streams are closed in finally, even
        // when the copy fails.
        OutputStream outputStream = null;
        InputStream assetStream = null;
        try {
            assetStream = context.getAssets().open(assetFileName);

            outputStream = new FileOutputStream(outputFilePath);
            copyStream(assetStream, outputStream, 4096);
        } finally {
            if (null != outputStream) outputStream.close();
            if (null != assetStream) assetStream.close();
        }
    }

    private String codecNameFor(int loadMode) {
        // Maps the load mode to the codec name that both the data source and the player expect;
        // modes outside 0 to 3 give null.
        switch (loadMode) {
            case 0:
                return "hls";
            case 1:
                return "iisss";
            case 2:
                return "envelope";
            case 3:
                return "dash";
            default:
                return null;
        }
    }

    void onBitRateChanged(int bitRate) {
        // Stores the rate divided by 1000, for example 2499999 becomes 2499. It then posts the
        // artwork update on the UI thread of the Activity behind logoView and reports the scaled
        // value.
        this.bitRate = bitRate / 1000;
        Activity activity = (Activity) logoView.getContext();
        activity.runOnUiThread(new PlayerEngineArtworkUpdater(this));
        callbacks.onPlayerEngineBitRateChanged(this.bitRate);
    }

    /**
     * Surface that the engine builds for the secure path. It registers itself through
     * PlayerEngine.setSecureView, and during measurement it shrinks to the video's aspect ratio.
     */
    class SecureSurfaceView extends SurfaceView {

        Context context;

        public SecureSurfaceView(final Context context) {
            super(context);
            this.context = context;
            PlayerEngine.setSecureView(this);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            int videoWidth = PlayerEngine_Obteria.this.videoWidth;
            int videoHeight = PlayerEngine_Obteria.this.videoHeight;
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            int widthRatio = videoWidth * measuredHeight;
            int heightRatio = videoHeight * measuredWidth;
            // keep the video's aspect ratio inside the offered space
            if (widthRatio > heightRatio) {
                measuredHeight = heightRatio / videoWidth;
            } else if (widthRatio < heightRatio) {
                measuredWidth = widthRatio / videoHeight;
            }
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Connects the scrubbing preview surface to the player. The surface is handed over on
     * creation, unless stop has run or no player exists yet, and withdrawn on destruction.
     */
    class ScrubbingCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(
                final SurfaceHolder holder, final int format, final int width, final int height) {
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            if (released) {
                return;

            }
            if (player != null) {
                player.setScrubbingDisplay(holder.getSurface());
            }
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            if (player != null) {
                player.setScrubbingDisplay(null);
            }
        }

    }
}
