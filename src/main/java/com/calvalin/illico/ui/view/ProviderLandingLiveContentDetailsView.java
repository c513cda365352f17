/*
 * Shows the details panel for live content on a provider landing page: a 16:9 player area with
 * play, cast and record actions, plus title, rating, an IMDB badge, cast lists and availability.
 * Construction inflates the layout, sizes the player area and creates the presenter. setModel then
 * passes the media to the presenter, which is expected to fill the panel through the public
 * setters, and wires up the action buttons. The Chromecast state of the play button is recomputed
 * from the stored media on each setModel and whenever the view becomes visible. The IMDB badge is
 * HTML in a WebView, which reports its own size back through resize.
 */
package com.calvalin.illico.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.presenter.ProviderLandingLiveContentDetailsViewPresenter;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.DisplayInfo;
import com.calvalin.illico.utils.PicassoHelper;
import com.calvalin.illico.utils.Utils;

import java.util.List;

public class ProviderLandingLiveContentDetailsView extends LinearLayout {

    /**
     * Main-thread handler; resize is called from JavaScript off the UI thread and posts its view
     * changes here.
     */
    private Handler mHandler;

    private ImageView mPosterImage;
    private SelectionView mSelectionView;
    private LinearLayout mContentInfosContainer;
    private TextView mTitle;
    private TextView mAlternateTitle;
    private TextView mGenre;
    private ImageView mAgeLimit;
    private TextView mRating;
    private RelativeLayout mCinoche;
    private WebView mIMDB;
    private RelativeLayout mProgramSchedule;
    private TextView mProgramDuration;
    private LinearLayout mActionRecordButton;
    private LinearLayout mActionLinearSeeOnDemandLayout;
    private TextView mActionRecordButtonText;
    private TextView mBlackoutLabel;
    private TextView mActionPreview;
    private LinearLayout mSeasonLayout;
    private TextView mDescription;
    private LinearLayout mDurationLayout;
    private TextView mDuration;
    private LinearLayout mActorsLayout;
    private LinearLayout mActors;
    private LinearLayout mDirectorsLayout;
    private LinearLayout mDirectors;
    private LinearLayout mAvailabilityLayout;
    private TextView mAvailability;
    private RelativeLayout mPlayerViewElementsContainer;
    private LinearLayout mPlayRentContentRootLayout;
    private LinearLayout mPlayLayout;
    private ImageView mPlayOnPlatformLayout;
    private LinearLayout mPlayOnTvLayout;
    private TextView mContentNotCastableWarning;

    private ProviderLandingLiveContentDetailsViewPresenter mProviderLandingLiveContentDetailsViewPresenter;

    /**
     * Last media passed to setModel; null until then, which onVisibilityChanged checks before
     * refreshing the cast state.
     */
    private Media mMedia;

    public ProviderLandingLiveContentDetailsView(Context context) {
        super(context);
        init();
    }

    public ProviderLandingLiveContentDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.provider_landing_live_content_details_layout, this);

        // Views must be bound first, because the poster sizing below reads the player container's
        // layout params.
        initViews(contentView);
        initPosterImageHeight();

        // On tablets only, the play and rent area gets a translucent grey background; phones keep
        // the layout's own background.
        if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
            mPlayRentContentRootLayout.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.grey_23_alpha_90));
        }

        mHandler = new Handler(Looper.getMainLooper());

        // Created last, so the presenter receives a view whose children are already bound.
        mProviderLandingLiveContentDetailsViewPresenter = new ProviderLandingLiveContentDetailsViewPresenter(this);
    }

    private void initViews(View contentView) {
        mPosterImage = (ImageView) contentView.findViewById(R.id.posterImageView);
        mSelectionView = (SelectionView) contentView.findViewById(R.id.selection_view);
        mContentInfosContainer = (LinearLayout) contentView.findViewById(R.id.content_infos_container);
        mTitle = (TextView) contentView.findViewById(R.id.title);
        mAlternateTitle = (TextView) contentView.findViewById(R.id.title_alternate);
        mGenre = (TextView) contentView.findViewById(R.id.genre);
        mAgeLimit = (ImageView) contentView.findViewById(R.id.icon_age_limit);
        mRating = (TextView) contentView.findViewById(R.id.rating);

        mCinoche = (RelativeLayout) contentView.findViewById(R.id.rating_cinoche);
        mIMDB = (WebView) contentView.findViewById(R.id.icon_imdb_white);
        mProgramSchedule = (RelativeLayout) contentView.findViewById(R.id.program_schedule);
        mProgramDuration = (TextView) contentView.findViewById(R.id.program_duration);
        mActionRecordButton = (LinearLayout) contentView.findViewById(R.id.action_record);
        mActionLinearSeeOnDemandLayout = (LinearLayout) contentView.findViewById(R.id.action_linear_see_on_demand);
        mActionRecordButtonText = (TextView) contentView.findViewById(R.id.action_record_text);
        mBlackoutLabel = (TextView) contentView.findViewById(R.id.blackout_label);
        mActionPreview = (TextView) contentView.findViewById(R.id.trailer);
        mSeasonLayout = (LinearLayout) contentView.findViewById(R.id.season_layout);
        mDescription = (TextView) contentView.findViewById(R.id.description);

        mDurationLayout = (LinearLayout) contentView.findViewById(R.id.duration_layout);
        mDuration = (TextView) contentView.findViewById(R.id.duration);

        mActorsLayout = (LinearLayout) contentView.findViewById(R.id.actors_layout);
        mActors = (LinearLayout) contentView.findViewById(R.id.actors);
        mDirectorsLayout = (LinearLayout) contentView.findViewById(R.id.directors_layout);
        mDirectors = (LinearLayout) contentView.findViewById(R.id.directors);
        mAvailabilityLayout = (LinearLayout) contentView.findViewById(R.id.availability_layout);
        mAvailability = (TextView) contentView.findViewById(R.id.availability);

        mPlayerViewElementsContainer = (RelativeLayout) contentView.findViewById(R.id.player_view_elements_container);
        mPlayRentContentRootLayout = (LinearLayout) contentView.findViewById(R.id.play_rent_content_root_layout);
        mPlayLayout = (LinearLayout) contentView.findViewById(R.id.action_play);
        mPlayOnPlatformLayout = (ImageView) contentView.findViewById(R.id.action_play_on_mobile);
        mPlayOnTvLayout = (LinearLayout) contentView.findViewById(R.id.action_send_to_tv);
        mContentNotCastableWarning = (TextView) contentView.findViewById(R.id.content_not_castable_warning);
    }

    /**
     * Sizes the player container to the layout-weight percentage of the screen width, with a
     * height that keeps a 16:9 frame.
     */
    private void initPosterImageHeight() {
        // Integer math, multiply before divide: a 1080 px screen with weight 60 gives 1080 * 60 /
        // 100 = 648 px.
        int width = DisplayInfo.getScreenWidth() *
                getResources().getInteger(R.integer.content_details_layout_weight) / 100;

        double ratioWidth = (double) width;
        // 16:9 aspect ratio
        double height = ratioWidth / 1.7777777777777777;

        ViewGroup.LayoutParams layoutParams = mPlayerViewElementsContainer.getLayoutParams();
        layoutParams.width = width;
        // Continuing the example, 648 / 1.777… = 364.5, truncated to 364 px. The params are
        // changed in place, which works because this runs during construction, before the first
        // layout pass.
        layoutParams.height = (int) height;
    }

    /**
     * Stores the media and hands it to the presenter, then sets up the cast, play, record, preview
     * and see-on-demand buttons for this provider and media.
     */
    public void setModel(Provider provider, Media media) {
        // Must be set before the cast-state refresh below, which reads mMedia.
        mMedia = media;
        mProviderLandingLiveContentDetailsViewPresenter.setModel(media);
        updateChromecastRelatedViewsToReflectChromecastState();
        ContentActionUtils.manageActionButtonsToPlayChannel(mPlayLayout, mPlayOnTvLayout,
                mPlayOnPlatformLayout, provider, mBlackoutLabel);
        ContentActionUtils.manageRecordOnTv(mActionRecordButton, mActionRecordButtonText, media);
        ContentActionUtils.managePlayPreviewOnDevice(mActionPreview, media);
        ContentActionUtils.manageLinearSeeOnDemandButton(mActionLinearSeeOnDemandLayout, media);

        // Either layout may be absent from a given layout variant, hence the null checks.
        final View providerLandingLiveContentActionsLayout = findViewById(R.id.provider_landing_live_content_actions_layout);
        View underlineView = findViewById(R.id.provider_landing_live_poster_underline);
        if (underlineView != null) {
            underlineView.setVisibility(View.VISIBLE);
        }
        if (providerLandingLiveContentActionsLayout != null) {
            providerLandingLiveContentActionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the check runs only after the first layout following this
                    // setModel.
                    providerLandingLiveContentActionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    View underlineView = findViewById(R.id.provider_landing_live_content_actions_underline);
                    if (underlineView != null) {
                        // The actions underline is shown only if the actions row has any height
                        // once laid out, so a row whose buttons are all hidden gets no stray
                        // divider.
                        if (providerLandingLiveContentActionsLayout.getMeasuredHeight() > 0) {
                            underlineView.setVisibility(View.VISIBLE);
                        } else {
                            underlineView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Chooses the normal or the greyed play icon from the media's send-to-Chromecast action and
     * the current connection.
     */
    public void updateChromecastRelatedViewsToReflectChromecastState() {
        final Action action = ContentActionUtils.getAction(mMedia, Action.ActionType.SEND_TO_CHROMECAST);

        // The normal icon is used when casting is allowed or no Chromecast is connected. Example:
        // connected with no such action on the media, so the grey icon and warning show.
        if ((action != null && action.isAllowed()) || !Utils.isConnectedToChromecast(getContext())) {
            mPlayOnPlatformLayout.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.ico_play_big_selector));
            mContentNotCastableWarning.setVisibility(View.GONE);
        } else {
            mPlayOnPlatformLayout.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.ico_play_big_grey));
            mContentNotCastableWarning.setVisibility(View.VISIBLE);
            String contentNotCastableText = getContext().getString(R.string.content_not_castable);
            mContentNotCastableWarning.setText(Html.fromHtml(contentNotCastableText));
            mContentNotCastableWarning.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no action there is no reason to show, so tapping the warning does
                    // nothing in that case.
                    if (action != null) {
                        DialogUtils.displayConfirmDialog(getContext(), getContext().getResources().
                                getString(R.string.casting_unallowed), action.getReason());
                    }
                }
            });
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            if (mMedia != null) {
                updateChromecastRelatedViewsToReflectChromecastState();
            }
        }
    }

    public void setPosterImage(Media media) {
        PicassoHelper.bindPlayerImage(getContext(), mPosterImage, media.getImage());
    }

    public void setSelectionView(Media media) {
        mSelectionView.setSelection(media);
        mSelectionView.refreshProgressBarDisplay();
        mSelectionView.updateViewState();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setAlternateTitle(String alternateTitle) {
        // Setting the text also makes the alternate title visible; setAlternateTitleVisibility is
        // the only way to hide it again.
        mAlternateTitle.setVisibility(VISIBLE);
        mAlternateTitle.setText(alternateTitle);
    }

    public void setAlternateTitleOnClickListener(OnClickListener listener) {
        mAlternateTitle.setOnClickListener(listener);
    }

    public void setAlternateTitleTextColor(int color) {
        mAlternateTitle.setTextColor(color);
    }

    public void setAlternateTitleVisibility(int visibility) {
        mAlternateTitle.setVisibility(visibility);
    }

    public void setScheduleVisibility(int visibility) {
        mProgramSchedule.setVisibility(visibility);
    }

    public void setProgramDuration(String programDuration) {
        mProgramDuration.setText(programDuration);
    }

    public void setGenre(String genre) {
        mGenre.setText(genre);
    }

    /**
     * Like setRating and setDuration, this shows its view, and nothing in this class hides it
     * again.
     */
    public void setAgeLimit(int resource) {
        mAgeLimit.setImageResource(resource);
        mAgeLimit.setVisibility(VISIBLE);
    }

    public void setRating(String rating) {
        mRating.setText(rating);
        mRating.setVisibility(VISIBLE);
    }

    public void showCinoche() {
        mCinoche.setVisibility(VISIBLE);
    }

    public void showIMDB() {
        mIMDB.setVisibility(VISIBLE);
        // The dark background is set on the WebView itself so the area behind the loaded page
        // matches the panel.
        mIMDB.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_darkest));
    }

    /**
     * Loads the IMDB badge HTML with JavaScript on. This view is exposed to the page under the
     * name "Test", so the page can report its rendered size back to resize.
     */
    public void setIMDBHtml(String html) {
        mIMDB.getSettings().setJavaScriptEnabled(true);
        mIMDB.addJavascriptInterface(this, "Test");
        mIMDB.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView wv, String url) {
                // Once the page has loaded, script measures the document body and passes its
                // CSS-pixel width and height to resize.
                wv.loadUrl("javascript:Test.resize(document.body.getBoundingClientRect().width, document.body.getBoundingClientRect().height)");
                requestLayout();
                mIMDB.invalidate();
                super.onPageFinished(wv, url);
            }

        });
        // A null base URL loads the HTML as inline data, with no origin of its own.
        mIMDB.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setIMDBOnTouchListener(OnTouchListener listener) {
        mIMDB.setOnTouchListener(listener);
    }

    /**
     * Called from WebView's JavaScript thread, so all view work is posted to the main-thread
     * handler.
     */
    @JavascriptInterface
    public void resize(final float width, final float height) {
        mHandler.post(new Runnable() {

            public void run() {
                // The CSS sizes are scaled by screen density. For example, 80 x 20 at density 2
                // gives a 160 x 40 px WebView.
                mIMDB.setLayoutParams(
                        new LinearLayout.LayoutParams((int) (width * getResources().getDisplayMetrics().density),
                                (int) (height * getResources().getDisplayMetrics().density)));

                // The margin is set on the new params. They are LinearLayout params, so the cast
                // to MarginLayoutParams holds.
                final ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) mIMDB.getLayoutParams();
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.spacing_small), 0, 0, 0);

                // The layout is requested from the WebView's grandparent so the containers around
                // the badge take its new size.
                mIMDB.getParent().getParent().requestLayout();
            }

        });
    }

    public void setDuration(String duration) {
        mDuration.setText(duration);
        mDurationLayout.setVisibility(VISIBLE);
    }

    public void showSeasonLayout() {
        mSeasonLayout.setVisibility(VISIBLE);
    }

    public void setDescription(String description) {
        mDescription.setText(description);
    }

    public void setActorNames(List<TextView> actors) {
        setPersonNames(actors, mActors, mActorsLayout);
    }

    public void setDirectorNames(List<TextView> directors) {
        setPersonNames(directors, mDirectors, mDirectorsLayout);
    }

    public void setAvailabilityVisibility(int visibility) {
        mAvailabilityLayout.setVisibility(visibility);
    }

    public void setAvailability(String availability) {
        mAvailability.setText(availability);
    }

    /**
     * Clears the container on each call, then adds each supplied TextView at wrap-content size.
     * Each view must not already have a parent, or addView throws.
     */
    private void setPersonNames(List<TextView> list, ViewGroup container, ViewGroup containerLayout) {
        container.removeAllViews();
        // For a null or empty list the container stays empty, but the section's visibility is left
        // as it was, so a section shown earlier stays shown.
        if (list != null && !list.isEmpty()) {
            for (TextView personNameTextView : list) {
                container.addView(personNameTextView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            containerLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Pushes the panel's content below the action bar with top padding equal to the theme's
     * actionBarSize. Left, right and bottom padding are reset to 0.
     */
    public void alignBelowToolbar() {
        TypedValue tv = new TypedValue();
        // If the theme does not define actionBarSize, the padding is left unchanged.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the dimension to pixels. For example, 56dp at density 3 becomes 168 px.
            final int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
            setPadding(0, actionBarHeight, 0, 0);
        }
    }

    public void hideContentInfosContainer() {
        mContentInfosContainer.setVisibility(GONE);
    }

    public void showContentInfosContainer() {
        mContentInfosContainer.setVisibility(VISIBLE);
    }

    public void hidePlayerViewElementsContainer() {
        // INVISIBLE rather than GONE keeps the player area's 16:9 space in the layout, unlike the
        // content info container, which collapses.
        mPlayerViewElementsContainer.setVisibility(INVISIBLE);
    }

    public void showPlayerViewElementsContainer() {
        mPlayerViewElementsContainer.setVisibility(VISIBLE);
    }
}
