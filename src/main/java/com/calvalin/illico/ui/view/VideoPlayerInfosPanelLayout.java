/*
 * Shows a scrollable information panel for the video player, covering the item now playing and the
 * next episode. On construction it inflates its layout, caches the child views, registers click
 * listeners and creates a presenter bound to this panel. Clicks and incoming data (setValues,
 * prepareForDisplay) are forwarded to that presenter. The show, hide, set and get methods expose
 * individual views so they can be toggled, filled or handed out. A one-time layout listener
 * scrolls the panel to the top after its first layout pass.
 */
package com.calvalin.illico.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.ui.presenter.VideoPlayerInfosPanelLayoutPresenter;
import com.calvalin.illico.utils.PostPlayPage;

public class VideoPlayerInfosPanelLayout extends NestedScrollView {
    private VideoPlayerInformationPanelRecyclerView mVideoPlayerInformationPanelRecyclerView;
    private LinearLayout mMainContainer;
    private TextView mNowPlayingMoreInfosButton;
    private LinearLayout mNowPlayingExpandedInfos;
    private TextView mNowPlayingEpisodeTitle;
    private TextView mNowPlayingDescription;
    private LinearLayout mNowPlayingDurationLayout;
    private TextView mNowPlayingDuration;
    private LinearLayout mNowPlayingDirectorsLayout;
    private LinearLayout mNowPlayingDirectors;
    private LinearLayout mNowPlayingActorsLayout;
    private LinearLayout mNowPlayingActors;
    private LinearLayout mNowPlayingAvailabilityLayout;
    private TextView mNowPlayingAvailability;
    private View mNowPlayingNextEpisodeSeparator;
    private TextView mNextEpisodeLabel;
    private TextView mNextEpisodeRemainingEpisodesCount;
    private TextView mNextEpisodeMoreInfosButton;
    private SimilarContentViewRow mNextEpisodeCollapsedContentInfos;
    private LinearLayout mNextEpisodeExpandedInfosLayout;
    private TextView mNextEpisodeExpandedTitle;
    private ImageView mNextEpisodeExpandedImage;
    private ImageView mNextEpisodeExpandedPlayButton;
    private TextView mNextEpisodeExpandedDescription;
    private LinearLayout mNextEpisodeExpandedDurationLayout;
    private TextView mNextEpisodeExpandedDuration;
    private LinearLayout mNextEpisodeExpandedDirectorsLayout;
    private LinearLayout mNextEpisodeExpandedDirectors;
    private LinearLayout mNextEpisodeExpandedActorsLayout;
    private LinearLayout mNextEpisodeExpandedActors;
    private LinearLayout mNextEpisodeExpandedAvailabilityLayout;
    private TextView mNextEpisodeExpandedAvailability;
    private TextView mSeeMoreEpisodesLink;
    /**
     * Created last in init and never reassigned, so every click, setValues, prepareForDisplay and
     * isSetValuesCompleted call goes to this same instance.
     */
    private VideoPlayerInfosPanelLayoutPresenter mVideoPlayerInfosPanelLayoutPresenter;

    public VideoPlayerInfosPanelLayout(Context context) {
        super(context);
        // Each constructor ends in init, so the layout is inflated and wired whichever constructor
        // is used, including the two-argument one used when inflating from XML.
        init();
    }

    public VideoPlayerInfosPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerInfosPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as root attaches the inflated views as children of this scroll view, and it
        // must run before initViews because findViewById only searches existing children.
        // NestedScrollView accepts a single direct child and throws otherwise.
        inflate(getContext(), R.layout.video_player_infos_panel_layout, this);

        // initViews must run before initListeners, since the listeners are set on the fields it
        // fills in.
        initViews();
        initListeners();

        // The listeners read this field only when a click arrives, not when they are registered,
        // so creating the presenter after them still gives each click a non-null presenter.
        mVideoPlayerInfosPanelLayoutPresenter = new VideoPlayerInfosPanelLayoutPresenter(this);
    }

    private void initViews() {
        // Each cast must match the view type declared in the layout, or construction fails with a
        // ClassCastException. An id missing from the layout leaves the field null, which fails
        // later, for example in initListeners when a listener is set on it.
        mMainContainer = (LinearLayout) findViewById(R.id.main_container);
        mNowPlayingMoreInfosButton = (TextView) findViewById(R.id.now_playing_more_infos_button);
        mNowPlayingExpandedInfos = (LinearLayout) findViewById(R.id.now_playing_expanded_infos_layout);
        mNowPlayingEpisodeTitle = (TextView) findViewById(R.id.now_playing_episode_title);
        mNowPlayingDescription = (TextView) findViewById(R.id.now_playing_description);
        mNowPlayingDurationLayout = (LinearLayout) findViewById(R.id.now_playing_duration_layout);
        mNowPlayingDuration = (TextView) findViewById(R.id.now_playing_duration);
        mNowPlayingDirectorsLayout = (LinearLayout) findViewById(R.id.now_playing_directors_layout);
        mNowPlayingDirectors = (LinearLayout) findViewById(R.id.now_playing_directors);
        mNowPlayingActorsLayout = (LinearLayout) findViewById(R.id.now_playing_actors_layout);
        mNowPlayingActors = (LinearLayout) findViewById(R.id.now_playing_actors);
        mNowPlayingAvailabilityLayout = (LinearLayout) findViewById(R.id.now_playing_availability_layout);
        mNowPlayingAvailability = (TextView) findViewById(R.id.now_playing_availability);
        // Stored as a plain View because it is only ever hidden, never filled with content.
        mNowPlayingNextEpisodeSeparator = findViewById(R.id.now_playing_next_episode_separator);
        mNextEpisodeLabel = (TextView) findViewById(R.id.next_episode_label);
        mNextEpisodeRemainingEpisodesCount = (TextView) findViewById(R.id.next_episode_remaining_episodes_count);
        mNextEpisodeMoreInfosButton = (TextView) findViewById(R.id.next_episode_more_infos_button);
        mNextEpisodeCollapsedContentInfos = (SimilarContentViewRow) findViewById(R.id.next_episode_collapsed_content_infos);
        mNextEpisodeExpandedInfosLayout = (LinearLayout) findViewById(R.id.next_episode_expanded_infos_layout);
        mNextEpisodeExpandedTitle = (TextView) findViewById(R.id.next_episode_expanded_title);
        mNextEpisodeExpandedImage = (ImageView) findViewById(R.id.next_episode_expanded_image);
        mNextEpisodeExpandedPlayButton = (ImageView) findViewById(R.id.next_episode_expanded_play_button);
        mNextEpisodeExpandedDescription = (TextView) findViewById(R.id.next_episode_expanded_description);
        mNextEpisodeExpandedDurationLayout = (LinearLayout) findViewById(R.id.next_episode_expanded_duration_layout);
        mNextEpisodeExpandedDuration = (TextView) findViewById(R.id.next_episode_expanded_duration);
        mNextEpisodeExpandedDirectorsLayout = (LinearLayout) findViewById(R.id.next_episode_expanded_directors_layout);
        mNextEpisodeExpandedDirectors = (LinearLayout) findViewById(R.id.next_episode_expanded_directors);
        mNextEpisodeExpandedActorsLayout = (LinearLayout) findViewById(R.id.next_episode_expanded_actors_layout);
        mNextEpisodeExpandedActors = (LinearLayout) findViewById(R.id.next_episode_expanded_actors);
        mNextEpisodeExpandedAvailabilityLayout = (LinearLayout) findViewById(R.id.next_episode_expanded_availability_layout);
        mNextEpisodeExpandedAvailability = (TextView) findViewById(R.id.next_episode_expanded_availability);
        mSeeMoreEpisodesLink = (TextView) findViewById(R.id.see_more_episodes_link);
        mVideoPlayerInformationPanelRecyclerView = (VideoPlayerInformationPanelRecyclerView) findViewById(R.id.information_panel_recycler_view);
    }

    private void initListeners() {
        // Each click handler keeps the presenter call between the Callback enter and exit calls
        // that bracket the handling of the click.
        mNowPlayingMoreInfosButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mVideoPlayerInfosPanelLayoutPresenter.onNowPlayingMoreInfosButtonClick();
                Callback.onClick_EXIT();
            }
        });

        mNextEpisodeMoreInfosButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mVideoPlayerInfosPanelLayoutPresenter.onNextEpisodeMoreInfosButtonClick();
                Callback.onClick_EXIT();
            }
        });

        mSeeMoreEpisodesLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mVideoPlayerInfosPanelLayoutPresenter.onSeeMoreEpisodesLinkClick();
                Callback.onClick_EXIT();
            }
        });

        // Clicking the expanded next-episode image is routed to the presenter. A caller that
        // replaces this listener through getNextEpisodeExpandedImage drops that routing.
        mNextEpisodeExpandedImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mVideoPlayerInfosPanelLayoutPresenter.onNextEpisodeExpandedImageClick();
                Callback.onClick_EXIT();
            }
        });

        // The listener removes itself on the first global layout, so the jump to the top happens
        // only once. Without the removal, every later layout pass, such as one caused by expanding
        // a section, would scroll the panel back to the top.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // FOCUS_UP scrolls to the very top of the content, not just by one page.
                fullScroll(FOCUS_UP);
            }
        });
    }

    /**
     * The show and hide methods switch between VISIBLE and GONE. GONE also frees the view's space
     * in the layout, so the content below moves up.
     */
    public void showNextEpisodeMoreInfosButton() {
        mNextEpisodeMoreInfosButton.setVisibility(VISIBLE);
    }

    public void hideNextEpisodeMoreInfosButton() {
        mNextEpisodeMoreInfosButton.setVisibility(GONE);
    }

    public void showNextEpisodeCollapsedContentInfos() {
        mNextEpisodeCollapsedContentInfos.setVisibility(VISIBLE);
    }

    public void hideNextEpisodeCollapsedContentInfos() {
        mNextEpisodeCollapsedContentInfos.setVisibility(GONE);
    }

    public SimilarContentViewRow getNextEpisodeCollapsedContentInfos() {
        return mNextEpisodeCollapsedContentInfos;
    }

    public void showNextEpisodeExpandedInfosLayout() {
        mNextEpisodeExpandedInfosLayout.setVisibility(VISIBLE);
    }

    public void hideNextEpisodeExpandedInfosLayout() {
        mNextEpisodeExpandedInfosLayout.setVisibility(GONE);
    }

    public void showNowPlayingMoreInfosButton() {
        mNowPlayingMoreInfosButton.setVisibility(VISIBLE);
    }

    public void hideNowPlayingMoreInfosButton() {
        mNowPlayingMoreInfosButton.setVisibility(GONE);
    }

    public void showNowPlayingExpandedInfos() {
        mNowPlayingExpandedInfos.setVisibility(VISIBLE);
    }

    public void hideNowPlayingExpandedInfos() {
        mNowPlayingExpandedInfos.setVisibility(GONE);
    }

    /**
     * The setters only change text and leave visibility alone. After hideNowPlayingEpisodeTitle,
     * for example, a new title is stored but stays GONE, and this class has no method that shows
     * it again.
     */
    public void setNowPlayingEpisodeTitle(String nowPlayingEpisodeTitle) {
        mNowPlayingEpisodeTitle.setText(nowPlayingEpisodeTitle);
    }

    public void hideNowPlayingEpisodeTitle() {
        mNowPlayingEpisodeTitle.setVisibility(GONE);
    }

    public void setNowPlayingDescription(String nowPlayingDescription) {
        mNowPlayingDescription.setText(nowPlayingDescription);
    }

    public void hideNowPlayingDescription() {
        mNowPlayingDescription.setVisibility(GONE);
    }

    public void setNowPlayingDuration(String nowPlayingDuration) {
        mNowPlayingDuration.setText(nowPlayingDuration);
    }

    public void hideNowPlayingDurationLayout() {
        mNowPlayingDurationLayout.setVisibility(GONE);
    }

    /**
     * Returns the container itself rather than a copy, so child views that callers add or remove
     * appear directly in the panel. The same holds for the other director and actor getters.
     */
    public LinearLayout getNowPlayingDirectors() {
        return mNowPlayingDirectors;
    }

    public void hideNowPlayingDirectorsLayout() {
        mNowPlayingDirectorsLayout.setVisibility(GONE);
    }

    public LinearLayout getNowPlayingActors() {
        return mNowPlayingActors;
    }

    public void hideNowPlayingActorsLayout() {
        mNowPlayingActorsLayout.setVisibility(GONE);
    }

    public void setNowPlayingAvailability(String nowPlayingAvailability) {
        mNowPlayingAvailability.setText(nowPlayingAvailability);
    }

    public void hideNowPlayingAvailabilityLayout() {
        mNowPlayingAvailabilityLayout.setVisibility(GONE);
    }

    public void setNextEpisodeRemainingEpisodeCount(String nextEpisodeRemainingEpisodeCount) {
        mNextEpisodeRemainingEpisodesCount.setText(nextEpisodeRemainingEpisodeCount);
    }

    public void hideNextEpisodeRemainingEpisodeCount() {
        mNextEpisodeRemainingEpisodesCount.setVisibility(GONE);
    }

    public void setNextEpisodeExpandedTitle(String nextEpisodeExpandedTitle) {
        mNextEpisodeExpandedTitle.setText(nextEpisodeExpandedTitle);
    }

    public void hideNextEpisodeExpandedTitle() {
        mNextEpisodeExpandedTitle.setVisibility(GONE);
    }

    /**
     * Handed out so the caller can set the image content. Its click listener was already
     * registered in initListeners.
     */
    public ImageView getNextEpisodeExpandedImage() {
        return mNextEpisodeExpandedImage;
    }

    public void hideNextEpisodeExpandedImage() {
        mNextEpisodeExpandedImage.setVisibility(GONE);
    }

    public void setNextEpisodeExpandedDescription(String nextEpisodeExpandedDescription) {
        mNextEpisodeExpandedDescription.setText(nextEpisodeExpandedDescription);
    }

    public void hideNextEpisodeExpandedDescription() {
        mNextEpisodeExpandedDescription.setVisibility(GONE);
    }

    public void setNextEpisodeExpandedDuration(String nextEpisodeExpandedDuration) {
        mNextEpisodeExpandedDuration.setText(nextEpisodeExpandedDuration);
    }

    public void hideNextEpisodeExpandedDurationLayout() {
        mNextEpisodeExpandedDurationLayout.setVisibility(GONE);
    }

    public LinearLayout getNextEpisodeExpandedDirectors() {
        return mNextEpisodeExpandedDirectors;
    }

    public void hideNextEpisodeExpandedDirectorsLayout() {
        mNextEpisodeExpandedDirectorsLayout.setVisibility(GONE);
    }

    public LinearLayout getNextEpisodeExpandedActors() {
        return mNextEpisodeExpandedActors;
    }

    public void hideNextEpisodeExpandedActorsLayout() {
        mNextEpisodeExpandedActorsLayout.setVisibility(GONE);
    }

    public void setNextEpisodeExpandedAvailability(String nextEpisodeExpandedAvailability) {
        mNextEpisodeExpandedAvailability.setText(nextEpisodeExpandedAvailability);
    }

    public void hideNextEpisodeExpandedAvailabilityLayout() {
        mNextEpisodeExpandedAvailabilityLayout.setVisibility(GONE);
    }

    public VideoPlayerInformationPanelRecyclerView getVideoPlayerInformationPanelRecyclerView() {
        return mVideoPlayerInformationPanelRecyclerView;
    }

    /**
     * Filling the panel is left entirely to the presenter. Callers can use isSetValuesCompleted to
     * learn whether it has finished.
     */
    public void setValues(PostPlayPage headerValues) {
        mVideoPlayerInfosPanelLayoutPresenter.setValues(headerValues);
    }

    public void hideNowPlayingNextEpisodeSeparator() {
        mNowPlayingNextEpisodeSeparator.setVisibility(GONE);
    }

    public void hideNextEpisodeLabel() {
        mNextEpisodeLabel.setVisibility(GONE);
    }

    public ImageView getNextEpisodeExpandedPlayButton() {
        return mNextEpisodeExpandedPlayButton;
    }

    /**
     * The flag is passed through unchanged, and the presenter decides what to show from it.
     */
    public void prepareForDisplay(boolean shouldPlayNextEpisode) {
        mVideoPlayerInfosPanelLayoutPresenter.prepareForDisplay(shouldPlayNextEpisode);
    }

    /**
     * Reuses the presenter's click handling for the now-playing button, but with the container's
     * layout transition removed, so the resulting visibility changes happen at once instead of
     * animating.
     */
    public void expandNowPlayingWithoutAnimation() {
        mMainContainer.setLayoutTransition(null);
        mVideoPlayerInfosPanelLayoutPresenter.onNowPlayingMoreInfosButtonClick();
        // A new default LayoutTransition is installed rather than the one removed at 342, so any
        // custom settings on the previous transition are not restored.
        LayoutTransition layoutTransition = new LayoutTransition();
        mMainContainer.setLayoutTransition(layoutTransition);
    }

    /**
     * Same sequence as expandNowPlayingWithoutAnimation, applied to the next-episode section.
     */
    public void expandNextEpisodeWithoutAnimation() {
        mMainContainer.setLayoutTransition(null);
        mVideoPlayerInfosPanelLayoutPresenter.onNextEpisodeMoreInfosButtonClick();
        LayoutTransition layoutTransition = new LayoutTransition();
        mMainContainer.setLayoutTransition(layoutTransition);
    }

    public boolean isSetValuesCompleted() {
        return mVideoPlayerInfosPanelLayoutPresenter.isSetValuesCompleted();
    }
}
