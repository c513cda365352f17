/*
 * Drives the post-play screen: setValues takes a PostPlayPage, fills the similar-content widget,
 * then either shows the next episode's details or hides them and shows the similar content. When
 * the next episode is playable on the device, the auto-play toggle is on, the play button is
 * visible and the user was recently active, a 10-second linear animator fills the play button's
 * progress bar and then clicks the button itself. stopAutoPlayCountdown cancels that animator and
 * builds a fresh one. The public click handlers open details pages or send a tracking event chosen
 * from the toggle and countdown state.
 */
package com.calvalin.illico.ui.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.ui.adapter.PostPlaySimilarContentsAdapter;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.view.PostPlayView;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.PicassoHelper;
import com.calvalin.illico.utils.PostPlayPage;
import com.calvalin.illico.utils.PreferencesHelper;

import java.util.List;

public class PostPlayViewPresenter {

    private static final int DESCRIPTION_NB_LINES_TO_DISPLAY = 8;
    private static final int NEXT_EPISODE_PLAY_BUTTON_ANIMATION_DURATION_MS = 10 * 1000; // 10s.

    private PostPlayView mPostPlayView;
    private ObjectAnimator mNextEpisodePlayButtonAnimator;
    private PostPlayPage mPostPlayPage;
    /**
     * Set to true when the countdown starts and not reset by stopAutoPlayCountdown, so later
     * clicks can be tracked as "after cancellation".
     */
    private boolean mNextEpisodeAutoPlayCountdownWasStarted;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, compared against the time since the last stored user
     * interaction in userIsActive.
     */
    private final int INACTIVITY_THRESHOLD_IN_MS = 2 * 60 * 60 * 1000; // 2 hours

    public PostPlayViewPresenter(PostPlayView postPlayView) {
        this.mPostPlayView = postPlayView;
        // The animator targets the view's progress bar, so the view passed in must already expose
        // it at construction.
        initNextEpisodePlayButtonAnimator();
    }

    /**
     * A null page is ignored and any earlier state stays; the stored page is later read by the
     * link click handlers.
     */
    public void setValues(PostPlayPage postPlayPage) {
        if(postPlayPage != null) {
            mPostPlayPage = postPlayPage;
            initSimilarContentWidget(mPostPlayView.getContext(), postPlayPage);
            if(isNextEpisodeAvailable(postPlayPage.getNextPlayingContent())) {
                // The cast cannot fail because isNextEpisodeAvailable has just checked instanceof
                // Episode.
                Episode nextEpisode = (Episode) postPlayPage.getNextPlayingContent();
                updateNextEpisodeInfos(postPlayPage.getRemainingEpisodesCount(), nextEpisode);
            } else {
                mPostPlayView.hideNextEpisodeInfosLayout();
                mPostPlayView.showMoreEpisodesLinkAndSimilarContent();
            }
        }
    }

    private void initNextEpisodePlayButtonAnimator() {
        // With one value, ofInt animates "progress" from the bar's current value up to 10,000 over
        // the 10-second duration.
        mNextEpisodePlayButtonAnimator = ObjectAnimator.ofInt(mPostPlayView.getNextEpisodePlayButtonProgressBar(),
                                                              "progress",
                                                              10 * 1000);
        mNextEpisodePlayButtonAnimator.setDuration(NEXT_EPISODE_PLAY_BUTTON_ANIMATION_DURATION_MS);
        mNextEpisodePlayButtonAnimator.setInterpolator(new LinearInterpolator());
        mNextEpisodePlayButtonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                IllicoApplication.getDefaultTracker().send("Post-Play", "Auto-play - Démarrer automatiquement prochain épisode");
                // Playback is then started through the button's own click handling, exactly as if
                // the user had tapped it.
                mPostPlayView.getNextEpisodePlayButton().performClick();
            }
        });
    }

    private void initSimilarContentWidget(Context context, PostPlayPage postPlayPage) {
        List<Content> similarContents = postPlayPage.getSimilarContents();
        String widgetTitle = postPlayPage.getSimilarContentsWidgetTitle();
        // A null or empty list, or a null context, leaves the widget untouched.
        if(similarContents != null && !similarContents.isEmpty()) {
            if(context != null) {
                mPostPlayView.setSimilarContentWidgetTitle(widgetTitle);
                PostPlaySimilarContentsAdapter similarContentsAdapter = new PostPlaySimilarContentsAdapter(context, similarContents);
                mPostPlayView.setSimilarContentWidgetAdapter(similarContentsAdapter);
            }
        }
    }

    private boolean isNextEpisodeAvailable(Content nextPlayingContent) {
        return nextPlayingContent != null && nextPlayingContent instanceof Episode;
    }

    private void updateNextEpisodeInfos(Integer remainingEpisodesCout, Episode nextEpisode) {
        setSeriesTitle(nextEpisode);
        setPosterImage(nextEpisode);
        // The toggle must be set from preferences before manageAutoPlay, which reads its checked
        // state to decide on the countdown.
        setAutoPlaySwitchValue();
        manageAutoPlay(nextEpisode);
        setRemainingEpisodesCount(remainingEpisodesCout);
        setNextEpisodeTitle(nextEpisode);
        setNextEpisodeDescription(nextEpisode);
        collapseNextEpisodeDescriptionIfNeeded();
    }

    private void setSeriesTitle(Episode episode) {
        if(episode.getSerie() != null) {
            mPostPlayView.setSeriesTitle(episode.getSerie().getTitle());
        }
    }

    private void setPosterImage(Episode nextEpisode) {
        PicassoHelper.bindLargeThumbsImageHD(mPostPlayView.getContext(),
                                             mPostPlayView.getNextEpisodeImage(),
                                             nextEpisode.getImage());
    }

    private void manageAutoPlay(Episode nextEpisode) {
        // A next episode that cannot play on this device closes the post-play screen, although the
        // remaining update steps still run afterwards.
        if(AccessUtils.isMediaPlayableOnDevice(nextEpisode)) {
            ContentActionUtils.managePlayOnDeviceVOD(mPostPlayView.getNextEpisodePlayButton(), nextEpisode, true);
            // The visibility test reads the play button as left by managePlayOnDeviceVOD just
            // above; if any condition fails, the cancel button is hidden and the other content is
            // shown instead.
            if(mPostPlayView.getAutoPlayToggle().isChecked() && mPostPlayView.getNextEpisodePlayButton().getVisibility() == View.VISIBLE && userIsActive()) {
                mNextEpisodePlayButtonAnimator.start();
                mNextEpisodeAutoPlayCountdownWasStarted = true;
            } else {
                mPostPlayView.hideCancelButton();
                mPostPlayView.showMoreEpisodesLinkAndSimilarContent();
            }
        } else {
            mPostPlayView.closePostPlay();
        }
    }

    private boolean userIsActive() {
        // Example: a last interaction 3 hours ago gives 10,800,000 ms, which is not below
        // 7,200,000, so the user counts as inactive and no countdown starts.
        return System.currentTimeMillis() - PreferencesHelper.getLastUserInteractionTimeStamp(mPostPlayView.getContext()) < INACTIVITY_THRESHOLD_IN_MS;
    }

    private void setAutoPlaySwitchValue() {
        mPostPlayView.setAutoPlayToggleValue(PreferencesHelper.isAutoPlay(mPostPlayView.getContext()));
    }

    private void setRemainingEpisodesCount(Integer remainingEpisodesCout) {
        if(remainingEpisodesCout != null) {
            mPostPlayView.setRemainingEpisodesCount(mPostPlayView.getResources().getString(R.string.post_play_remaining_episodes_count, remainingEpisodesCout));
        } else {
            mPostPlayView.hideRemainingEpisodesCount();
        }
    }

    private void setNextEpisodeTitle(Episode nextEpisode) {
        mPostPlayView.setNextEpisodeTitle(nextEpisode.getTitle());
    }

    private void setNextEpisodeDescription(Episode nextEpisode) {
        mPostPlayView.setNextEpisodeDescription(nextEpisode.getDescription());
    }

    private void collapseNextEpisodeDescriptionIfNeeded() {
        // The line count is only known after layout, so the check waits until just before the
        // description is drawn.
        ViewTreeObserver viewTreeObserver = mPostPlayView.getNextEpisodeDescription().getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the check runs once; returning false
                // cancels this draw pass so a new one can use the updated max lines.
                mPostPlayView.getNextEpisodeDescription().getViewTreeObserver().removeOnPreDrawListener(this);
                if(shouldCollapseDescription()) {
                    collapseDescription();
                }
                return false;
            }
        });
    }

    private boolean shouldCollapseDescription() {
        // Example: a description laid out on 10 lines exceeds 8, so it is clamped to 8 lines and
        // the "view more" text appears.
        return mPostPlayView.getNextEpisodeDescription().getLineCount() > DESCRIPTION_NB_LINES_TO_DISPLAY;
    }

    public void collapseDescription() {
        mPostPlayView.setNextEpisodeDescriptionMaxLines(DESCRIPTION_NB_LINES_TO_DISPLAY);
        mPostPlayView.showViewMoreTextView();
    }

    public void onViewSimilarContentLinkClick() {
        // Opens the details of the content that just played, not the next episode.
        if(mPostPlayPage != null && mPostPlayPage.getNowPlayingContent() != null) {
            NavigationManager.navigateToContentDetailsActivityWithClearTopFlag(mPostPlayView.getContext(), mPostPlayPage.getNowPlayingContent().getLink());
        }
    }

    public void onViewMoreTextViewClick() {
        if(mPostPlayPage != null && mPostPlayPage.getNextPlayingContent() != null) {
            NavigationManager.navigateToContentDetailsActivityWithClearTopFlag(mPostPlayView.getContext(), mPostPlayPage.getNextPlayingContent().getLink());
        }
    }

    public void onAnimatedPlayButtonActionUpTouchEvent() {
        String action;
        // The order of checks matters: toggle off wins, then a running countdown, then a countdown
        // that was started and later stopped, else no countdown ever ran.
        if(!mPostPlayView.getAutoPlayToggle().isChecked()) {
            action = "Auto-play - Cliquer Play-Next quand Auto-play est à OFF";
        } else if(mNextEpisodePlayButtonAnimator != null && mNextEpisodePlayButtonAnimator.isRunning()) {
            action = "Auto-play - Cliquer Play-Next avant la fin du compteur";
        } else if(mNextEpisodeAutoPlayCountdownWasStarted && mNextEpisodePlayButtonAnimator != null && !mNextEpisodePlayButtonAnimator.isRunning()) {
            action = "Auto-play - Cliquer Play-Next après annulation du compteur";
        } else {
            action = "Auto-play - Cliquer Play-Next quand il n'y a pas de compteur";
        }
        IllicoApplication.getDefaultTracker().send("Post-Play", action);
    }

    public void stopAutoPlayCountdown() {
        // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
        // would otherwise auto-click the play button.
        mNextEpisodePlayButtonAnimator.removeAllListeners();
        mNextEpisodePlayButtonAnimator.cancel();
        mPostPlayView.getNextEpisodePlayButtonProgressBar().setProgress(0);
        // A new animator is built so that any later start has its end listener back; the old,
        // stripped animator is dropped.
        initNextEpisodePlayButtonAnimator();
    }
}
