/*
 * A full-screen overlay shown after playback ends, letting the viewer play the next episode,
 * cancel the auto-play countdown, browse more episodes or similar content, or close the player.
 * Construction inflates the layout, binds child views, wires listeners and then builds a
 * PostPlayViewPresenter around this view. The presenter drives content and the countdown through
 * the public setters, getters and show/hide methods, while the listeners forward user actions back
 * to it. Cancelling, whether by the button or by switching auto-play off, stops the countdown,
 * reveals the extra links and similar content, and fades the button away. The host must call
 * onPause so the countdown does not keep running in the background.
 */
package com.calvalin.illico.ui.view;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.player.VideoPlayerActivity;
import com.calvalin.illico.ui.adapter.PostPlaySimilarContentsAdapter;
import com.calvalin.illico.ui.presenter.PostPlayViewPresenter;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.PostPlayPage;
import com.calvalin.illico.utils.PreferencesHelper;

public class PostPlayView extends LinearLayout {

    /**
     * Length of the scroll animation that reveals similar content, in milliseconds.
     */
    private final int AUTO_SCROLL_DOWN_DURATION_IN_MILLIS = 1000;

    private ImageButton mCloseButton;
    private ScrollView mScrollView;
    private LinearLayout mScrollViewMainContainer;
    private LinearLayout mNextEpisodeInfosLayout;
    private TextView mSeriesTitle;
    private ImageView mNextEpisodeImage;
    private FrameLayout mNextEpisodePlayButton;
    private Button mCancelButton;
    private IllicoSwitchCompat mAutoPlayToggle;
    private TextView mRemainingEpisodesCount;
    private TextView mNextEpisodeTitle;
    private TextView mNextEpisodeDescription;
    private TextView mViewMoreTextView;
    private LinearLayout mSeeMoreEpisodesLinkContainer;
    private ProgressBar mNextEpisodePlayButtonProgressBar;
    private TextView mSeeMoreEpisodesLink;
    private PostPlaySimilarContentsHorizontalScrollingWidget mSimilarContentWidget;

    private PostPlayViewPresenter mPostPlayViewPresenter;

    public PostPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PostPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostPlayView(Context context) {
        super(context);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PostPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The order matters: views must be inflated before they are bound, and bound before listeners
     * are attached to them. The presenter is created last, once every view it may touch already
     * exists; the listeners only read mPostPlayViewPresenter when they fire, so creating it after
     * them is fine.
     */
    private void init() {
        inflate(getContext(), R.layout.post_play, this);
        initViews();
        setListeners();
        mPostPlayViewPresenter = new PostPlayViewPresenter(this);
    }

    private void initViews() {
        mCloseButton = (ImageButton) findViewById(R.id.close_button);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mScrollViewMainContainer = (LinearLayout) findViewById(R.id.scrollview_main_container);
        mNextEpisodeInfosLayout = (LinearLayout) findViewById(R.id.next_episode_infos_layout);
        mSeriesTitle = (TextView) findViewById(R.id.series_title);
        mNextEpisodeImage = (ImageView) findViewById(R.id.next_episode_image);
        mNextEpisodePlayButton = (FrameLayout) findViewById(R.id.next_episode_play_button);
        mNextEpisodePlayButtonProgressBar = (ProgressBar) findViewById(R.id.next_episode_play_button_progress_bar);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mAutoPlayToggle = (IllicoSwitchCompat) findViewById(R.id.auto_play_toggle);
        mRemainingEpisodesCount = (TextView) findViewById(R.id.remaining_episodes_count);
        mNextEpisodeTitle = (TextView) findViewById(R.id.next_episode_title);
        mNextEpisodeDescription = (TextView) findViewById(R.id.next_episode_description);
        mViewMoreTextView = (TextView) findViewById(R.id.view_more_text_view);
        mSeeMoreEpisodesLinkContainer = (LinearLayout) findViewById(R.id.see_more_episodes_link_container);
        mSeeMoreEpisodesLink = (TextView) findViewById(R.id.see_more_episodes_link);
        mSimilarContentWidget = (PostPlaySimilarContentsHorizontalScrollingWidget) findViewById(R.id.similar_content_layout);
    }

    private void setListeners() {
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                closePostPlay();
                Callback.onClick_EXIT();
            }
        });

        mAutoPlayToggle.setOnCheckedChangeListener(getAutoPlayToggleOnCheckedChangedListener());

        // Cancel stops the countdown first, then shows the other-episodes link and any similar
        // content, then fades the button out. Switching auto-play off also reaches this handler
        // through performClick, so it sends this tracker event as well.
        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                IllicoApplication.getDefaultTracker().send("Post-Play", "Auto-play - Cliquer sur Annuler");
                mPostPlayViewPresenter.stopAutoPlayCountdown();
                showMoreEpisodesLinkAndSimilarContent();
                fadeOutCancelButton();
                Callback.onClick_EXIT();
            }
        });

        mSeeMoreEpisodesLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                IllicoApplication.getDefaultTracker().send("Post-Play", "Auto-play - Cliquer Voir d'autres épisodes");
                mPostPlayViewPresenter.onViewSimilarContentLinkClick();
                Callback.onClick_EXIT();
            }
        });

        mViewMoreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mPostPlayViewPresenter.onViewMoreTextViewClick();
                Callback.onClick_EXIT();
            }
        });

        // Only ACTION_UP is passed to the presenter. Returning false leaves the event unconsumed,
        // so the button's normal touch and click handling still runs.
        mNextEpisodePlayButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPostPlayViewPresenter.onAnimatedPlayButtonActionUpTouchEvent();
                }
                return false;
            }
        });
    }

    /**
     * Content setup is delegated to the presenter, which calls back into the setters and getters
     * below.
     */
    public void setValues(PostPlayPage page) {
        mPostPlayViewPresenter.setValues(page);
    }

    public void hideNextEpisodeInfosLayout() {
        mNextEpisodeInfosLayout.setVisibility(GONE);
    }

    public void setSeriesTitle(String seriesTitle) {
        mSeriesTitle.setText(seriesTitle);
    }

    /**
     * The next-episode image, play button and progress bar are handed out raw so the presenter can
     * load images and animate them directly.
     */
    public ImageView getNextEpisodeImage() {
        return mNextEpisodeImage;
    }

    public FrameLayout getNextEpisodePlayButton() {
        return mNextEpisodePlayButton;
    }

    public ProgressBar getNextEpisodePlayButtonProgressBar() {
        return mNextEpisodePlayButtonProgressBar;
    }

    /**
     * An AlphaAnimation only changes how the button is drawn, not its visibility, so the end
     * callback sets it to GONE. That way it stops taking space and receiving clicks once it has
     * faded out after 1000 ms.
     */
    public void fadeOutCancelButton() {
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCancelButton.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCancelButton.startAnimation(fadeOutAnimation);
    }

    public void hideCancelButton() {
        mCancelButton.setVisibility(GONE);
    }

    public IllicoSwitchCompat getAutoPlayToggle() {
        return mAutoPlayToggle;
    }

    /**
     * The listener is detached while the state is set from code, so that restoring a saved value
     * neither rewrites the preference nor, when false, triggers the cancel path. It is then
     * reattached as a fresh instance.
     */
    public void setAutoPlayToggleValue(boolean isAutoPlayEnabled) {
        mAutoPlayToggle.setOnCheckedChangeListener(null);
        mAutoPlayToggle.setChecked(isAutoPlayEnabled);
        mAutoPlayToggle.setOnCheckedChangeListener(getAutoPlayToggleOnCheckedChangedListener());
    }

    @NonNull
    private CompoundButton.OnCheckedChangeListener getAutoPlayToggleOnCheckedChangedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesHelper.setIsAutoPlay(getContext(), isChecked);
                if (isChecked) {
                    IllicoApplication.getDefaultTracker().send("Profils et préférences", "Activer Autoplay du player");
                } else {
                    IllicoApplication.getDefaultTracker().send("Profils et préférences", "Désactiver Autoplay du player");
                    mCancelButton.performClick();
                }
            }
        };
    }

    public void setRemainingEpisodesCount(String remainingEpisodesCount) {
        mRemainingEpisodesCount.setText(remainingEpisodesCount);
    }

    public void hideRemainingEpisodesCount() {
        mRemainingEpisodesCount.setVisibility(GONE);
    }

    public void setNextEpisodeTitle(String nextEpisodeTitle) {
        mNextEpisodeTitle.setText(nextEpisodeTitle);
    }

    public void setNextEpisodeDescription(String nextEpisodeDescription) {
        mNextEpisodeDescription.setText(nextEpisodeDescription);
    }

    public TextView getNextEpisodeDescription() {
        return mNextEpisodeDescription;
    }

    public void setNextEpisodeDescriptionMaxLines(int maxLines) {
        mNextEpisodeDescription.setMaxLines(maxLines);
    }

    public void showViewMoreTextView() {
        mViewMoreTextView.setVisibility(VISIBLE);
    }

    /**
     * The link container is always shown, but the similar-content widget only appears when it has
     * items.
     */
    public void showMoreEpisodesLinkAndSimilarContent() {
        mSeeMoreEpisodesLinkContainer.setVisibility(VISIBLE);
        if (hasSimilarContent()) {
            showSimilarContent();
        }
    }

    /**
     * A missing adapter or an empty one both count as no similar content, so the widget stays
     * hidden.
     */
    private boolean hasSimilarContent() {
        return mSimilarContentWidget.getAdapter() != null && mSimilarContentWidget.getAdapter().getItemCount() > 0;
    }

    /**
     * The listener is registered before the visibility change because making the widget VISIBLE is
     * what starts the container's layout transition, and the listener must already be in place to
     * catch its start. This relies on the container having a LayoutTransition, since
     * getLayoutTransition() is dereferenced without a check.
     */
    private void showSimilarContent() {
        addScrollDownAnimationOnLayoutTransitionListener();
        mSimilarContentWidget.setVisibility(VISIBLE);
        reorganizeLayoutProperties();
    }

    private void addScrollDownAnimationOnLayoutTransitionListener() {
        mScrollViewMainContainer.getLayoutTransition().addTransitionListener(mAutoScrollDownTransitionListener);
    }

    // Scrolls to the bottom once when the layout transition starts, then unregisters itself
    private LayoutTransition.TransitionListener mAutoScrollDownTransitionListener = new LayoutTransition.TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            // Animates scrollY from its current value to the ScrollView's own height in pixels.
            // For example, a 1200 px tall view scrolls toward y = 1200 over
            // AUTO_SCROLL_DOWN_DURATION_IN_MILLIS.
            ObjectAnimator.ofInt(mScrollView,
                    "scrollY", mScrollView.getHeight())
                    .setDuration(AUTO_SCROLL_DOWN_DURATION_IN_MILLIS)
                    .start();
            mScrollViewMainContainer.getLayoutTransition().removeTransitionListener(this);
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

        }
    };

    /**
     * With similar content present, the container's children are pinned to the top. The link
     * container gets brand-new params with MATCH_PARENT in both directions and weight 1.0, which
     * replace any params from the layout file, margins included.
     */
    private void reorganizeLayoutProperties() {
        mScrollViewMainContainer.setGravity(Gravity.TOP);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        mSeeMoreEpisodesLinkContainer.setLayoutParams(layoutParams);
    }

    public void setSimilarContentWidgetTitle(String title) {
        mSimilarContentWidget.setTitleText(title);
    }

    public void setSimilarContentWidgetAdapter(PostPlaySimilarContentsAdapter adapter) {
        mSimilarContentWidget.setAdapter(adapter);
    }

    /**
     * Must be called by the host when it pauses, or the auto-play countdown keeps running.
     */
    public void onPause() {
        mPostPlayViewPresenter.stopAutoPlayCountdown();
    }

    /**
     * The context is unwrapped to its activity, and close is routed through onBackPressed so it
     * follows the player's normal back handling. When the view is hosted by any other activity,
     * nothing happens.
     */
    public void closePostPlay() {
        Context activity = ContextUnwrapper.getActivity(getContext());
        if (activity instanceof VideoPlayerActivity) {
            ((VideoPlayerActivity) activity).onBackPressed();
        }
    }
}
