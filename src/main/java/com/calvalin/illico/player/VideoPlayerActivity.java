/*
 * Drives one DRM-protected HLS playback screen. onCreate builds the agent and player once, then
 * performOrder asks the player's manager for a token; the token callback hops to the UI thread,
 * and openStream opens the stream and starts the progress, keep-alive and live-inactivity timers
 * on one Handler. stopPlayback clears that Handler and closes the stream, and is shared by new
 * intents, errors and destruction. Player events, network callbacks and a Cast session listener
 * feed into the same order, pause and finish paths, with mToken, mPostPlayPage and the post-play
 * flags as per-media state.
 */
package com.calvalin.illico.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakEventListener;
import com.obteria.media.ActiveCloakEventType;
import com.obteria.media.ActiveCloakException;
import com.obteria.media.ActiveCloakMediaPlayer;
import com.obteria.media.ActiveCloakUrlType;
import com.calvalin.illico.Constants;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.player.business.KeepAlive;
import com.calvalin.illico.player.business.MediaInfo;
import com.calvalin.illico.player.business.Token;
import com.calvalin.illico.player.keepalive.KeepAliveCallback;
import com.calvalin.illico.player.keepalive.KeepAliveManager;
import com.calvalin.illico.player.obteria.ACMS_SendUrlRequestListener;
import com.calvalin.illico.ui.activity.BaseActivity;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.view.PostPlayView;
import com.calvalin.illico.ui.view.VideoPlayerInfosPanelLayout;
import com.calvalin.illico.utils.ClosedCaptionUtils;
import com.calvalin.illico.utils.ConnectionManager;
import com.calvalin.illico.utils.PostPlayPage;
import com.calvalin.illico.utils.PreferencesHelper;

import java.io.IOException;

/**
 * Plays an ordered stream with the DRM player: orders the token, opens it, keeps it alive, and
 * hosts the info panel and the end-of-episode post-play view. Declared singleTop, so playing the
 * next episode from inside the player arrives in onNewIntent.
 */
public class VideoPlayerActivity extends BaseActivity implements ConnectionManager.VideoPlayerConnectionManagerCallback {

    /**
     * Period in ms of the tick that refreshes the seek bar and time text and checks for post-play.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /**
     * Built on the main thread, so every runnable posted here runs on the UI thread; all timers
     * share it, which lets removeCallbacksAndMessages(null) stop them together.
     */
    private final Handler mHandler = new Handler();
    private ActiveCloakAgent mAgent;
    private ActiveCloakMediaPlayer mMediaPlayer;
    private MediaInfo mMediaInfo;
    /**
     * Token of the stream now open or being opened; null until the first token for the current
     * media, which openStream uses to tell a first open from a reorder.
     */
    private Token mToken;
    /**
     * Post-play data for the current media; a new download replaces it, and callbacks of an older
     * download are ignored by comparing against this field.
     */
    private PostPlayPage mPostPlayPage;
    /**
     * True between onResume and onPause; a stream opened while it is false is paused right after
     * opening.
     */
    private boolean mIsActivityActive;
    /**
     * Makes showPostPlay act once per media; reset in onNewIntent.
     */
    private boolean mPostPlayShown;
    private boolean mPlaybackCompleted;
    /**
     * Non-null only while the restriction screen is shown on a presentation display.
     */
    private UnallowedVideoScreenPresentation mPresentation;
    private ConnectionManager.VideoPlayerWifiNetworkStateBroadcastReceiver mNetworkReceiver;

    private FrameLayout mVideoFrame;
    private SurfaceView mSurfaceView;
    private View mLoadingView;
    private TextView mTitleView;
    private View mControls;
    private ImageButton mPlayPauseButton;
    private SeekBar mSeekBar;
    private TextView mTimeView;
    private View mInfosButton;
    private VideoPlayerInfosPanelLayout mInfosPanel;
    private PostPlayView mPostPlayView;

    /**
     * Builds the explicit intent for this activity with the media info under EXTRA_MEDIA_INFO,
     * which onCreate and onNewIntent read back.
     */
    public static Intent newIntent(Context context, MediaInfo mediaInfo, boolean isBingeWatching) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(Constants.EXTRA_MEDIA_INFO, mediaInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views come first: setupDisplay needs the surface view and frame, and onPause and
        // onBackPressed use the panel views even when the player cannot be built.
        initViews();
        try {
            // The agent must hold this activity: the player's display protection and engine use it.
            mAgent = new ActiveCloakAgent(this, null);
            mMediaPlayer = new ActiveCloakMediaPlayer(mAgent);
        } catch (ActiveCloakException e) {
            // On this path mMediaPlayer stays null; onNewIntent, onDestroy and isPlayerOpen check
            // that null, and the network receiver is never registered.
            showErrorAndFinish(getString(R.string.dialog_technical_error) + " [" + e.getResult() + "]");
            return;
        }
        mMediaPlayer.setupDisplay(mSurfaceView, mVideoFrame);
        mNetworkReceiver = new ConnectionManager.VideoPlayerWifiNetworkStateBroadcastReceiver(this);
        // Registered only once the player exists; onDestroy unregisters it under the same
        // mMediaPlayer null check.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mMediaInfo = getIntent().getParcelableExtra(Constants.EXTRA_MEDIA_INFO);
        // The Cast listener is added only when Play services are usable, matching the removal in
        // onDestroy.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(mCastSessionListener, CastSession.class);
        }
        // mToken is still null, so the first open starts at the token's bookmark.
        performOrder();
    }

    /**
     * Another media started from inside the player (next episode): the views are rebuilt and the
     * same player opens the new order.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Without a player nothing was opened; the error dialog from onCreate is already on its
        // way.
        if (mMediaPlayer == null) {
            return;
        }
        // Closes the old stream and its timers, then drops any pending order so a token for the
        // previous media does not reach openStream.
        stopPlayback();
        IllicoOkHttpRequest.cancelRequestsByTag(VideoPlayerManager.REQUEST_TAG);
        // setContentView replaces the whole layout, so every view field and listener is rebound
        // and the new surface is handed to the player again.
        initViews();
        mMediaPlayer.setupDisplay(mSurfaceView, mVideoFrame);
        // Clearing the token makes the next open start at the new media's bookmark; clearing the
        // page and flags lets the new media download and show its own post-play.
        mToken = null;
        mPostPlayPage = null;
        mPostPlayShown = false;
        mPlaybackCompleted = false;
        mMediaInfo = intent.getParcelableExtra(Constants.EXTRA_MEDIA_INFO);
        performOrder();
    }

    private void initViews() {
        setContentView(R.layout.video_player_activity);
        mVideoFrame = (FrameLayout) findViewById(R.id.player_video_frame);
        mSurfaceView = (SurfaceView) findViewById(R.id.player_surface_view);
        mLoadingView = findViewById(R.id.player_loading);
        mTitleView = (TextView) findViewById(R.id.player_title);
        mControls = findViewById(R.id.player_controls);
        mPlayPauseButton = (ImageButton) findViewById(R.id.player_play_pause_button);
        mSeekBar = (SeekBar) findViewById(R.id.player_seek_bar);
        mTimeView = (TextView) findViewById(R.id.player_time);
        mInfosButton = findViewById(R.id.player_infos_button);
        mInfosPanel = (VideoPlayerInfosPanelLayout) findViewById(R.id.player_infos_panel);
        mPostPlayView = (PostPlayView) findViewById(R.id.player_post_play);

        mVideoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video toggles controls and title together, both taking the
                // controls' new visibility.
                int visibility = mControls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                mControls.setVisibility(visibility);
                mTitleView.setVisibility(visibility);
            }
        });
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles from the player's own state, then redraws the icon from it; a player
                    // error leaves the icon as it was.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    } else {
                        mMediaPlayer.play();
                    }
                    updatePlayPauseButton();
                } catch (ActiveCloakException e) {
                    e.printStackTrace();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Seek bar units are milliseconds, since the progress tick sets max to the
                    // duration and progress to the position.
                    mMediaPlayer.seekTo(seekBar.getProgress());
                } catch (ActiveCloakException e) {
                    e.printStackTrace();
                }
            }
        });
        mInfosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfosPanel.getVisibility() == View.VISIBLE) {
                    mInfosPanel.setVisibility(View.GONE);
                } else {
                    mInfosPanel.prepareForDisplay(isInClosingCredits());
                    mInfosPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before resuming, so a stream opened later is not paused by openStream.
        mIsActivityActive = true;
        // Only an open stream is resumed; before the first open there is nothing to play.
        if (isPlayerOpen()) {
            try {
                mMediaPlayer.play();
            } catch (ActiveCloakException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a token arriving in the background opens the stream paused.
        mIsActivityActive = false;
        // Post-play is paused even when no stream is open.
        mPostPlayView.onPause();
        if (isPlayerOpen()) {
            try {
                mMediaPlayer.pause();
            } catch (ActiveCloakException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(mCastSessionListener, CastSession.class);
        }
        // Same guard as the registration in onCreate: with no player there is no receiver and no
        // stream to stop.
        if (mMediaPlayer != null) {
            unregisterReceiver(mNetworkReceiver);
            stopPlayback();
        }
        // Pending orders are dropped so no token callback reaches a destroyed activity; the
        // manager's loading indicator is hidden too.
        IllicoOkHttpRequest.cancelRequestsByTag(VideoPlayerManager.REQUEST_TAG);
        VideoPlayerManager.hideLoading();
    }

    /**
     * Post-play and the info panel close before the player does. Once the video has ended, closing
     * post-play leaves the player.
     */
    @Override
    public void onBackPressed() {
        if (mPostPlayView.getVisibility() == View.VISIBLE && !mPlaybackCompleted) {
            // Post-play is paused before it is hidden, as in the activity's onPause.
            mPostPlayView.onPause();
            mPostPlayView.setVisibility(View.GONE);
        } else if (mInfosPanel.getVisibility() == View.VISIBLE) {
            mInfosPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter backs this screen.
        return null;
    }

    public boolean isActivityActive() {
        return mIsActivityActive;
    }

    /**
     * In milliseconds. Before the stream is open, the token's bookmark.
     */
    public long getVideoCurrentPosition() {
        try {
            // getPosition throws while no stream is open; the token's bookmark is returned
            // instead, or 0 before any token.
            return mMediaPlayer.getPosition();
        } catch (ActiveCloakException e) {
            return mToken != null ? mToken.getBookmarkValue() : 0;
        }
    }

    /**
     * Orders a token for the current media; a token already held is sent along, and the new one
     * reopens the stream at the current position.
     */
    public void performOrder() {
        // The callback may run off the UI thread; both its branches reach the UI thread before
        // touching views.
        VideoPlayerManager.callOrderServiceForHlsToken(this, mMediaInfo, mTokenCallBack, null, mToken);
    }

    private final TokenCallBack mTokenCallBack = new TokenCallBack() {
        @Override
        protected void onValidTokenReceived(MediaInfo media, final Token token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // openStream touches views, the player and the handler, so it runs on the UI
                    // thread.
                    openStream(token);
                }
            });
        }

        @Override
        protected void onInvalidTokenReceived(String errorMessage) {
            // An empty message falls back to the technical-error text with the order's error code
            // appended.
            showErrorAndFinish(TextUtils.isEmpty(errorMessage)
                    ? getString(R.string.dialog_technical_error) + " [" + getString(R.string.gus_error_code_007) + "]"
                    : errorMessage);
        }
    };

    private void openStream(Token token) {
        // A token arriving after finish was requested is dropped, so no stream opens behind a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        // A first open starts at the token's bookmark; a reorder (mToken already set) restarts at
        // the current position in ms, so a network switch resumes where the viewer was. Read
        // before mToken is replaced, since getVideoCurrentPosition falls back to the old token.
        int position = mToken == null ? token.getBookmarkValue() : (int) getVideoCurrentPosition();
        mToken = token;
        // Clears every timer from the previous open, inactivity timeout included, before new ones
        // are posted.
        mHandler.removeCallbacksAndMessages(null);
        mTitleView.setText(mMediaInfo.getTitle());
        mLoadingView.setVisibility(View.VISIBLE);
        try {
            // Captions and the bitrate cap are set before open so the new stream starts with them.
            mMediaPlayer.setClosedCaptionEnabled(ClosedCaptionUtils.isClosedCaptionEnabledInSettingsOrPrefs());
            applyBitrateCap();
            // Opens the HLS main token at position; the license listener carries the token's DRM
            // URL, session id and ticket.
            mMediaPlayer.open(new ACMS_SendUrlRequestListener(token.getDrmLicenceUrl(), mAgent, this, token.getDrmSessionId(), token.getDrmTicket()),
                    mEventListener, ActiveCloakUrlType.HLS, token.getMainToken(), null, position, 0);
            // In the background the new stream is paused at once; onResume plays it again.
            if (!mIsActivityActive) {
                mMediaPlayer.pause();
            }
        } catch (ActiveCloakException e) {
            showErrorAndFinish(getString(R.string.dialog_technical_error) + " [" + e.getResult() + "]");
            return;
        } catch (IOException e) {
            showErrorAndFinish(getString(R.string.dialog_technical_error) + " [" + e.getMessage() + "]");
            return;
        }
        // Live streams hide the seek bar but keep its layout space.
        mSeekBar.setVisibility(isLive() ? View.INVISIBLE : View.VISIBLE);
        scheduleKeepAlive(token.getKeepAliveTime());
        // Inactivity watching runs only for live content and only with a positive configured time,
        // used as ms.
        if (isLive() && IllicoConfiguration.getInstance().getLiveInactivityTime() > 0) {
            mHandler.postDelayed(mLiveInactivityRunnable, IllicoConfiguration.getInstance().getLiveInactivityTime());
        }
        // Post-play data is fetched once per media; a reorder keeps the page already downloaded.
        if (mPostPlayPage == null && token.getLink() != null) {
            downloadPostPlayPage(token);
        }
        // Starts the progress tick now; it reposts itself until the handler is cleared.
        mHandler.post(mProgressRunnable);
    }

    /**
     * Stops the timers and closes the stream; the player object stays for a new open.
     */
    private void stopPlayback() {
        mHandler.removeCallbacksAndMessages(null);
        // Keep-alive requests are cancelled along with the timers that posted them.
        IllicoOkHttpRequest.cancelRequestsByTag(KeepAliveManager.REQUEST_TAG);
        dismissUnallowedPresentation();
        try {
            // A close failure is only logged; the player object is reused by the next openStream.
            mMediaPlayer.close();
        } catch (ActiveCloakException e) {
            e.printStackTrace();
        }
    }

    private boolean isPlayerOpen() {
        return mMediaPlayer != null && mMediaPlayer.isOpen();
    }

    private boolean isLive() {
        // Live means the current token has a channel id; before any token this is false.
        return mToken != null && mToken.getChannelId() != null;
    }

    /**
     * SD cap when the current network's HD preference is off; no cap otherwise.
     */
    private void applyBitrateCap() {
        // The HD preference of the active network applies: wifi when connected to wifi, mobile
        // otherwise.
        boolean isHD = ConnectionManager.isWifiConnected(this) ? PreferencesHelper.isWifiHD(this) : PreferencesHelper.isMobileHD(this);
        String sdMaxBitRate = IllicoConfiguration.getInstance().getSdMaxBitRate();
        try {
            // With no configured SD cap nothing is set. Example: cap 1500000 with HD off sets
            // 1500000; HD on sets Integer.MAX_VALUE. The call is static, so the cap applies to the
            // player class, not this instance alone.
            if (!TextUtils.isEmpty(sdMaxBitRate)) {
                ActiveCloakMediaPlayer.setMaxBitrate(isHD ? Integer.MAX_VALUE : Integer.parseInt(sdMaxBitRate));
            }
        } catch (ActiveCloakException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable from any thread; the stream stops on the UI thread and the activity finishes only
     * when the dialog is confirmed.
     */
    private void showErrorAndFinish(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    stopPlayback();
                }
                DialogUtils.displayErrorDialog(VideoPlayerActivity.this, message, new CustomDialogFragment.CustomConfirmDialogCallback() {
                    @Override
                    public void onButtonConfirmClick() {
                        finish();
                    }
                });
            }
        });
    }

    //region Player events
    private final ActiveCloakEventListener mEventListener = new ActiveCloakEventListener() {
        @Override
        public void onEvent(final ActiveCloakEventType eventType, final long code, long extra, long extra2, String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Events arrive on a player thread; they are handled on the UI thread because
                    // every branch touches views or finishes.
                    onPlayerEvent(eventType, code);
                }
            });
        }
    };

    private void onPlayerEvent(ActiveCloakEventType eventType, long code) {
        switch (eventType) {
            case PLAYBACK_STARTED:
            // Start and end of buffering both hide the loading view and resync the icon with the
            // player.
            case BUFFERING_END:
                mLoadingView.setVisibility(View.GONE);
                updatePlayPauseButton();
                break;
            case BUFFERING_START:
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case PLAYBACK_COMPLETED:
                // Completion tries post-play first, since the page may have arrived after the
                // credits tick; if post-play is not visible after that, the player closes.
                mPlaybackCompleted = true;
                if (!mPostPlayShown) {
                    showPostPlay();
                }
                if (mPostPlayView.getVisibility() != View.VISIBLE) {
                    finish();
                }
                break;
            case PLAYBACK_ERROR:
                showErrorAndFinish(getString(R.string.dialog_technical_error) + " [" + code + "]");
                break;
            case EXTERNAL_DISPLAY_RESTRICTION_ENFORCED:
                // The restriction screen goes on an external presentation display; a change or
                // stream stop removes it, and a failure to enforce ends playback.
                showUnallowedPresentation();
                break;
            case EXTERNAL_DISPLAY_RESTRICTION_CHANGED:
                dismissUnallowedPresentation();
                break;
            case EXTERNAL_DISPLAY_RESTRICTION_FAILURE:
                showErrorAndFinish(getString(R.string.dialog_technical_error));
                break;
            default:
                break;
        }
    }

    private void updatePlayPauseButton() {
        try {
            mPlayPauseButton.setImageResource(mMediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        } catch (ActiveCloakException e) {
            e.printStackTrace();
        }
    }

    private void showUnallowedPresentation() {
        // Only the first presentation display gets the screen, one at a time; with no such display
        // nothing happens.
        Display[] displays = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (mPresentation == null && displays.length > 0) {
            mPresentation = new UnallowedVideoScreenPresentation(this, displays[0]);
            mPresentation.show();
        }
    }

    private void dismissUnallowedPresentation() {
        if (mPresentation != null) {
            mPresentation.dismiss();
            // Cleared so a later enforcement can show a new presentation.
            mPresentation = null;
        }
    }
    //endregion

    //region Progress, post-play and info panel
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long duration = mMediaPlayer.getDuration();
                long position = mMediaPlayer.getPosition();
                // The int casts hold up to about 24 days of media in ms.
                mSeekBar.setMax((int) duration);
                mSeekBar.setProgress((int) position);
                // Example: position 65000 and duration 3600000 show 01:05 / 1:00:00; live streams
                // show the position only.
                mTimeView.setText(DateUtils.formatElapsedTime(position / 1000) + (isLive() ? "" : " / " + DateUtils.formatElapsedTime(duration / 1000)));
                // The tick opens post-play once the closing credits begin.
                if (!mPostPlayShown && isInClosingCredits()) {
                    showPostPlay();
                }
            } catch (ActiveCloakException e) {
                // Not open yet or restricted: try again on the next tick.
            }
            // Reposts even after an exception, so the tick runs until stopPlayback or openStream
            // clears the handler.
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /**
     * True from the token's closing-credits ratio of the duration onwards.
     */
    private boolean isInClosingCredits() {
        try {
            long duration = mMediaPlayer.getDuration();
            // Example: ratio 0.95 and duration 1200000 ms make it true from 1140000 ms. A ratio of
            // 0 or less, a duration of 0 or no token give false.
            return mToken != null && mToken.getClosingCreditsRatio() > 0 && duration > 0
                    && mMediaPlayer.getPosition() >= duration * mToken.getClosingCreditsRatio();
        } catch (ActiveCloakException e) {
            return false;
        }
    }

    private void downloadPostPlayPage(Token token) {
        // Each download has its own page object; the listener compares it with the field so a
        // download finishing after a new media started does not fill the panel.
        final PostPlayPage postPlayPage = new PostPlayPage();
        mPostPlayPage = postPlayPage;
        postPlayPage.setPostPlayPageDownloadListener(new PostPlayPage.PostPlayPageDownloadListener() {
            @Override
            public void onDownloadComplete() {
                if (postPlayPage == mPostPlayPage) {
                    mInfosPanel.setValues(postPlayPage);
                    // The info button stays hidden until a page for the current media is ready.
                    mInfosButton.setVisibility(View.VISIBLE);
                }
            }
        });
        postPlayPage.performPostPlayPageDownload(this, token.getLink());
    }

    /**
     * Shown at most once per media. Made visible before its values are set, because setValues may
     * close it at once (next episode not playable here) through onBackPressed.
     */
    private void showPostPlay() {
        // Nothing shows until the page is downloaded and valid; the progress tick calls again
        // while in the credits, and completion calls once more.
        if (mPostPlayPage != null && mPostPlayPage.isDownloadValidForPostPlay()) {
            mPostPlayShown = true;
            mInfosPanel.setVisibility(View.GONE);
            mPostPlayView.setVisibility(View.VISIBLE);
            mPostPlayView.setValues(mPostPlayPage);
        }
    }
    //endregion

    //region Keep-alive and live inactivity
    /**
     * Interval in seconds; none when it is not positive.
     */
    private void scheduleKeepAlive(long keepAliveTime) {
        // Removes any pending keep-alive first so a reschedule never leaves two; a value of 30
        // posts the call 30000 ms later.
        mHandler.removeCallbacks(mKeepAliveRunnable);
        if (keepAliveTime > 0) {
            mHandler.postDelayed(mKeepAliveRunnable, keepAliveTime * 1000);
        }
    }

    private final Runnable mKeepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses the token current when the timer fires; the callback schedules the next call.
            KeepAliveManager.callKeepAliveService(VideoPlayerActivity.this, mToken, mKeepAliveCallback, null);
        }
    };

    private final KeepAliveCallback mKeepAliveCallback = new KeepAliveCallback() {
        @Override
        protected void onKeepAliveValid(final KeepAlive keepAlive) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The response's interval wins when present; otherwise the token's interval is
                    // reused.
                    scheduleKeepAlive(keepAlive.getKeepAliveTime() != null ? keepAlive.getKeepAliveTime() : mToken.getKeepAliveTime());
                }
            });
        }

        @Override
        protected void onKeepAliveInvalid(String errorMessage) {
            // A rejected keep-alive ends playback with the server message, or the technical-error
            // text when empty.
            showErrorAndFinish(TextUtils.isEmpty(errorMessage) ? getString(R.string.dialog_technical_error) : errorMessage);
        }

        @Override
        protected void onInvalidResponse() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An invalid response keeps the session going on the token's interval.
                    scheduleKeepAlive(mToken.getKeepAliveTime());
                }
            });
        }
    };

    /**
     * On live content, asks after the configured time without a touch whether the viewer is still
     * there; without an answer within the popup time, the player closes.
     */
    private final Runnable mLiveInactivityRunnable = new Runnable() {
        @Override
        public void run() {
            long inactivityTime = IllicoConfiguration.getInstance().getLiveInactivityTime();
            long idleTime = System.currentTimeMillis() - PreferencesHelper.getLastUserInteractionTimeStamp(VideoPlayerActivity.this);
            // Idle time counts from the last saved interaction; before the limit the check reposts
            // for the rest. Example: limit 600000 ms and 450000 ms idle repost after 150000 ms.
            if (idleTime < inactivityTime) {
                mHandler.postDelayed(this, inactivityTime - idleTime);
                return;
            }
            // Quit finishes; continue counts as an interaction, cancels the timeout and restarts
            // the full wait.
            DialogUtils.displayCancelConfirmDialog(VideoPlayerActivity.this,
                    getString(R.string.player_inactivity_title),
                    getString(R.string.player_inactivity_message),
                    getString(R.string.player_inactivity_quit),
                    getString(R.string.player_inactivity_continue),
                    null,
                    new CustomDialogFragment.CustomCancelConfirmDialogCallback() {
                        @Override
                        public void onButtonCancelClick() {
                            finish();
                        }

                        @Override
                        public void onButtonConfirmClick() {
                            PreferencesHelper.saveLastUserInteractionTimeStamp(VideoPlayerActivity.this);
                            mHandler.removeCallbacks(mLiveInactivityTimeoutRunnable);
                            mHandler.postDelayed(mLiveInactivityRunnable, IllicoConfiguration.getInstance().getLiveInactivityTime());
                        }
                    });
            // The timeout shares the handler, so stopPlayback also cancels it.
            mHandler.postDelayed(mLiveInactivityTimeoutRunnable, IllicoConfiguration.getInstance().getLiveInactivityPopupTime());
        }
    };

    private final Runnable mLiveInactivityTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The dialog is looked up by the CustomDialogFragment simple class name as tag and
            // dismissed allowing state loss, so the dismissal goes through even after state is
            // saved; then the player closes.
            DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName());
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            finish();
        }
    };
    //endregion

    //region Chromecast
    /**
     * A cast session started while playing takes the video over: the player's manager orders it for
     * the receiver, loads it at the current position and closes this player.
     */
    private final SessionManagerListener<CastSession> mCastSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // Hands the current media to the player's manager; the other session events need no
            // action here.
            VideoPlayerManager.playContent(VideoPlayerActivity.this, mMediaInfo);
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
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
    };
    //endregion

    //region Network changes
    @Override
    public void onNetworkStateChangedVideoPlayer(boolean isAllowed) {
        if (isAllowed) {
            // A new order is placed; with a token already held, the stream reopens at the current
            // position.
            performOrder();
        } else {
            // A network on which playback is not allowed closes the player.
            finish();
        }
    }

    @Override
    public void onNetworkStateChanged() {
        pauseForNetwork();
    }

    @Override
    public void onNetworkStateChangedSDvsHD() {
        // The order carries the connection type, so the stream is ordered again for the new network.
        performOrder();
    }

    @Override
    public void onNetworkStateNoInternetConnection() {
        pauseForNetwork();
    }

    private void pauseForNetwork() {
        // Only an open stream is paused; nothing is reordered here.
        if (isPlayerOpen()) {
            try {
                mMediaPlayer.pause();
            } catch (ActiveCloakException e) {
                e.printStackTrace();
            }
        }
    }
    //endregion
}
