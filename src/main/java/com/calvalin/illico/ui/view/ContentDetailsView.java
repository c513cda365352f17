/*
 * Displays the details of one media item, whether video on demand, a season or a linear channel
 * program, as a single inflated layout. setModel stores the media and hands it to
 * ContentDetailsViewPresenter, which calls back into the public setters to fill the title,
 * ratings, cast, seasons and logos. ContentActionUtils and AccessUtils then configure the play,
 * rent, record and preview controls. The cast-related icons are refreshed again whenever the view
 * becomes visible. The description block starts collapsed under a fading text gradient and toggles
 * on tap, and an embedded WebView reports its rendered size back through a JavaScript bridge so it
 * can be resized to fit.
 */
package com.calvalin.illico.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.adapter.SeasonsSpinnerAdapter;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.presenter.ContentDetailsViewPresenter;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.DisplayInfo;
import com.calvalin.illico.utils.PicassoHelper;
import com.calvalin.illico.utils.Utils;

import java.util.List;

/**
 * This is view for the VOD content details.
 */
public class ContentDetailsView extends LinearLayout {
    /**
     * Last model passed to setModel; null until then, which is why onVisibilityChanged checks it
     * before refreshing the cast state.
     */
    private Media mMedia;
    private ImageView mPosterImage;
    private SelectionView mSelectionView;
    private LinearLayout mContentInfosContainer;
    private TextView mTitle;
    private TextView mAlternateTitle;
    private TextView mGenreAndReleaseYear;
    private ImageView mAgeLimit;
    private TextView mRating;
    private LinearLayout mCinoche;
    private WebView mIMDB;
    private ImageView mChannelLogo;
    private RelativeLayout mProgramSchedule;
    private TextView mProgramShowTime;
    private TextView mProgramDuration;
    private LinearLayout mActionRecordButton;
    private TextView mActionRecordButtonText;
    private LinearLayout mActionLinearSeeOnDemandLayout;
    private TextView mBlackoutLabel;
    private TextView mActionPreview;
    private LinearLayout mActionSendRecordingToTv;
    private LinearLayout mSeasonLayout;
    private Spinner mSeasonSpinner;
    private CollapsibleLinearLayout mCollapsibleLinearLayout;
    private TextView mDescription;
    private LinearLayout mDurationLayout;
    private TextView mDuration;
    private LinearLayout mActorsLayout;
    private LinearLayout mActors;
    private LinearLayout mDirectorsLayout;
    private LinearLayout mDirectors;
    private LinearLayout mAvailabilityLayout;
    private TextView mAvailability;
    private LinearLayout mViewMoreLayout;
    private ShareLayout mShareLayout;

    private LinearLayout mPlayRentContentRootLayout;
    private RelativeLayout mPlayerViewRelativeLayout;
    private TextView mRentalExpirationTextView;
    private RelativeLayout mRentLayout;
    private TextView mActionRentLabel;
    private TextView mActionPriceLabel;
    private ImageView mActionRentOnPlatformLayout;
    private LinearLayout mActionRentOnTvLayout;
    private LinearLayout mPlayLayout;
    private ImageView mPlayOnPlatformLayout;
    private LinearLayout mPlayOnTvLayout;

    private ContentDetailsViewPresenter mContentHeaderViewPresenter;
    /**
     * Bound to the main looper so that resize, which is called from the WebView's JavaScript
     * thread, can apply layout changes on the UI thread.
     */
    private Handler mHandler;

    /**
     * Vertical gradient applied to the description paint while collapsed, so the visible text
     * fades from white to dark grey.
     */
    private Shader mTextShader;

    /**
     * Starts true, so the first click toggles toward collapse; adjustCollapsibleLayout sets it to
     * false before the first draw.
     */
    private Boolean mIsExpanded = true;

    /**
     * Checked by the click listener so a toggle only proceeds when this is null or not running.
     */
    private ValueAnimator mCollapsibleLayoutAnimator = null;

    private TextView mContentNotCastableWarning;

    public ContentDetailsView(Context context) {
        super(context);
        init();
    }

    public ContentDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // inflation
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflates with this view as the root, so every later findViewById call resolves inside
        // this layout.
        View view = inflater.inflate(R.layout.content_details_layout, this);

        // initialization
        initViews(view);
        // Must run after initViews, because it reads the layout params of
        // mPlayerViewRelativeLayout.
        initPosterImageHeight();

        // translucent background on tablets
        if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
            // Runs after initViews for the same reason: mPlayRentContentRootLayout is only
            // assigned there.
            mPlayRentContentRootLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
                    .grey_23_alpha_90));
        }

        mHandler = new Handler(Looper.getMainLooper());
        // Created after the views exist, since the presenter drives this view's setters once
        // setModel is called.
        mContentHeaderViewPresenter = new ContentDetailsViewPresenter(this);

        // Gradient runs from y=0 to y=220 pixels: white at the top, grey_darkest at 220, and CLAMP
        // keeps grey_darkest for all text below 220.
        mTextShader = new LinearGradient(0, 0, 0, 220,
                new int[]{Color.WHITE, ContextCompat.getColor(getContext(), R.color.grey_darkest)},
                new float[]{0, 1},
                Shader.TileMode.CLAMP);
    }

    /**
     * Binds every child view by id; the casts assume the view types declared in
     * content_details_layout.
     */
    private void initViews(View view) {
        mPosterImage = (ImageView) view.findViewById(R.id.posterImageView);
        mSelectionView = (SelectionView) view.findViewById(R.id.selection_view);
        mContentInfosContainer = (LinearLayout) view.findViewById(R.id.content_infos_container);
        mTitle = (TextView) view.findViewById(R.id.title);
        mAlternateTitle = (TextView) view.findViewById(R.id.title_alternate);
        mGenreAndReleaseYear = (TextView) view.findViewById(R.id.genre_and_release_year);
        mAgeLimit = (ImageView) view.findViewById(R.id.icon_age_limit);
        mRating = (TextView) view.findViewById(R.id.rating);
        mCinoche = (LinearLayout) view.findViewById(R.id.rating_cinoche);
        mIMDB = (WebView) view.findViewById(R.id.icon_imdb_white);
        mChannelLogo = (ImageView) view.findViewById(R.id.channel_logo);
        mProgramSchedule = (RelativeLayout) view.findViewById(R.id.program_schedule);
        mProgramShowTime = (TextView) view.findViewById(R.id.program_show_time);
        mProgramDuration = (TextView) view.findViewById(R.id.program_duration);
        mRentalExpirationTextView = (TextView) view.findViewById(R.id.rental_expiration);
        mActionRecordButton = (LinearLayout) view.findViewById(R.id.action_record);
        mActionRecordButtonText = (TextView) view.findViewById(R.id.action_record_text);
        mActionLinearSeeOnDemandLayout = (LinearLayout) view.findViewById(R.id.action_linear_see_on_demand);
        mBlackoutLabel = (TextView) view.findViewById(R.id.blackout_label);
        mActionPreview = (TextView) view.findViewById(R.id.trailer);
        mActionSendRecordingToTv = (LinearLayout) view.findViewById(R.id.action_send_recording_to_tv);
        mSeasonLayout = (LinearLayout) view.findViewById(R.id.season_layout);
        mSeasonSpinner = (Spinner) view.findViewById(R.id.season_spinner);
        mCollapsibleLinearLayout = (CollapsibleLinearLayout) view.findViewById(R.id
                .collapsible_linear_layout);
        mDescription = (TextView) view.findViewById(R.id.description);
        mDurationLayout = (LinearLayout) view.findViewById(R.id.duration_layout);
        mDuration = (TextView) view.findViewById(R.id.duration);
        mActorsLayout = (LinearLayout) view.findViewById(R.id.actors_layout);
        mActors = (LinearLayout) view.findViewById(R.id.actors);
        mDirectorsLayout = (LinearLayout) view.findViewById(R.id.directors_layout);
        mDirectors = (LinearLayout) view.findViewById(R.id.directors);
        mAvailabilityLayout = (LinearLayout) view.findViewById(R.id.availability_layout);
        mAvailability = (TextView) view.findViewById(R.id.availability);
        mViewMoreLayout = (LinearLayout) view.findViewById(R.id.view_more_layout);
        mShareLayout = (ShareLayout) view.findViewById(R.id.share_layout);

        mPlayRentContentRootLayout = (LinearLayout) view.findViewById(R.id.play_rent_content_root_layout);
        mPlayerViewRelativeLayout = (RelativeLayout) view.findViewById(R.id.player_view);
        mActionRentLabel = (TextView) view.findViewById(R.id.action_rent_label);
        mActionPriceLabel = (TextView) view.findViewById(R.id.action_price_label);
        mActionRentOnPlatformLayout = (ImageView) view.findViewById(R.id.action_rent_on_mobile);
        mActionRentOnTvLayout = (LinearLayout) view.findViewById(R.id.action_rent_on_tv);
        mRentLayout = (RelativeLayout) view.findViewById(R.id.play_rent_content_actions_layout);
        mPlayLayout = (LinearLayout) view.findViewById(R.id.action_play);
        mPlayOnPlatformLayout = (ImageView) view.findViewById(R.id.action_play_on_mobile);
        mPlayOnTvLayout = (LinearLayout) view.findViewById(R.id.action_send_to_tv);

        mContentNotCastableWarning = (TextView) view.findViewById(R.id.content_not_castable_warning);
    }

    /**
     * Sizes the player-view container to a share of the screen width, with a 16:9 height. Example:
     * a 1080 px screen with a weight of 60 gives 1080*60/100 = 648 px wide, and 648/(16/9) =
     * 364.5, truncated to 364 px high. The width uses integer division, so any fraction is dropped
     * before the height is computed.
     */
    private void initPosterImageHeight() {
        int screenWidth = DisplayInfo.getScreenWidth();
        int widthByScreenWidth = screenWidth * getResources().getInteger(R.integer.content_details_layout_weight)
                / 100;
        // 16:9 aspect ratio
        double height = widthByScreenWidth / (16 / (double) 9);

        // The returned params object is modified in place rather than passed back through
        // setLayoutParams.
        ViewGroup.LayoutParams layoutParams = mPlayerViewRelativeLayout.getLayoutParams();
        layoutParams.width = widthByScreenWidth;
        layoutParams.height = (int) height;
    }

    /**
     * Set the VOD content to this view
     *
     * @param media The VOD content
     */
    public void setModel(Media media) {
        mMedia = media;

        // Presenter first: it fills the text, logo and season widgets through this view's setters
        // before the action buttons are configured below.
        mContentHeaderViewPresenter.setModel(media);
        mShareLayout.initShareLayout(media);

        // UI manage
        updateChromecastRelatedViewsToReflectChromecastState();
        ContentActionUtils.managePlayPreviewOnDevice(mActionPreview, media);
        AccessUtils.manageRentalExpirationLabel(mRentalExpirationTextView, media);
        // The null argument leaves one of the helper's view parameters unset for this layout.
        ContentActionUtils.manageRentVOD(mRentLayout, mActionRentLabel, mActionPriceLabel, mActionRentOnTvLayout,
                mActionRentOnPlatformLayout, null, media);
        ContentActionUtils.manageActionButtonsToPlayVOD(mPlayLayout, mPlayOnTvLayout, mPlayOnPlatformLayout, media,
                false);
        // For Linear media the channel-specific helpers run after the VOD ones on the same play
        // views, so their settings are the ones applied last.
        if (mMedia instanceof Linear) {
            ContentActionUtils.manageSendRecordingToTv(mActionSendRecordingToTv, media);
            ContentActionUtils.manageRecordOnTv(mActionRecordButton, mActionRecordButtonText, media);
            ContentActionUtils.manageActionButtonsToPlayChannel(mPlayLayout, mPlayOnTvLayout, mPlayOnPlatformLayout,
                    media, mBlackoutLabel);
            ContentActionUtils.manageLinearSeeOnDemandButton(mActionLinearSeeOnDemandLayout, media);
        }

        // Done last so the actions-underline check measures the layout after all action buttons
        // have been configured.
        manageLineSeparatorVisibilityForPhoneLayouts();
    }

    /**
     * sets all the chromecast-related views' displays by chromecast's state.
     */
    public void updateChromecastRelatedViewsToReflectChromecastState() {
        // Looks up the SEND_TO_CHROMECAST action on mMedia, and then chooses normal or greyed play
        // icons.
        final Action sendToChromecastAction = ContentActionUtils.getAction(mMedia, Action.ActionType
                .SEND_TO_CHROMECAST);

        // Because && binds tighter than ||, this reads (action exists and is allowed) or (not
        // connected). Normal icons show when no cast device is connected, or when casting is
        // allowed. Greyed icons and the warning show only when connected and the action is missing
        // or not allowed.
        if (sendToChromecastAction != null && sendToChromecastAction.isAllowed() || !Utils
                .isConnectedToChromecast(getContext())) {
            mActionRentOnPlatformLayout
                    .setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ico_play_big_selector));
            mPlayOnPlatformLayout
                    .setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ico_play_big_selector));
            mContentNotCastableWarning.setVisibility(GONE);
        } else {
            mActionRentOnPlatformLayout
                    .setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ico_play_big_grey));
            mPlayOnPlatformLayout
                    .setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ico_play_big_grey));
            mContentNotCastableWarning.setVisibility(VISIBLE);
            String contentNotCastableString = getContext().getString(R.string.content_not_castable);
            // The string resource is parsed as HTML, so markup in it renders as styled text.
            mContentNotCastableWarning.setText(Html.fromHtml(contentNotCastableString));
            mContentNotCastableWarning.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    // With no action to take a reason from, a tap on the warning shows nothing.
                    if (sendToChromecastAction != null) {
                        String title = ContentDetailsView.this.getContext().getResources()
                                .getString(R.string.casting_unallowed);
                        DialogUtils.displayConfirmDialog(ContentDetailsView.this.getContext(),
                                title, sendToChromecastAction.getReason());
                    }
                    Callback.onClick_EXIT();
                }
            });
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called on every visibility change to VISIBLE, not only the first, so the icons match the
        // current cast connection. The mMedia guard skips the refresh before setModel has run.
        if (visibility == VISIBLE && mMedia != null) {
            // needs to be run every time this view shows in case something around the chromecast state has changed
            // in this case.
            updateChromecastRelatedViewsToReflectChromecastState();
        }
    }

    /**
     * Underlines exist only in the phone layout; on tablets they are left as inflated.
     */
    private void manageLineSeparatorVisibilityForPhoneLayouts() {
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            managePosterUnderlineVisibility();
            manageContentActionsUnderlineVisibility();
        }
    }

    private void managePosterUnderlineVisibility() {
        View posterUnderline = findViewById(R.id.poster_underline);
        posterUnderline.setVisibility(VISIBLE);
    }

    /**
     * The actions' height is only known after layout, so this waits for the next global layout
     * pass. It removes itself on the first callback, so it runs once per call. The underline shows
     * only if the actions layout measured taller than zero, meaning at least one action took
     * space.
     */
    private void manageContentActionsUnderlineVisibility() {
        final View contentActionsLayout = findViewById(R.id.content_actions_layout);
        final View contentActionsUnderline = findViewById(R.id.content_actions_underline);
        contentActionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentActionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int visibility = contentActionsLayout.getMeasuredHeight() > 0 ? VISIBLE : GONE;
                contentActionsUnderline.setVisibility(visibility);
            }
        });
    }

    /**
     * Sets the poster image.
     *
     * @param media contains VOD content image path
     */
    public void setPosterImage(Media media) {
        PicassoHelper.bindPlayerImage(getContext(), mPosterImage, media.getImage());
    }

    /**
     * Sets the {@link SelectionView}
     *
     * @param media an object who extends {@link Media}, to create the content of the {@link SelectionView}
     */
    public void setSelectionView(Media media) {
        mSelectionView.setSelection(media);
        mSelectionView.refreshProgressBarDisplay();
        mSelectionView.updateViewState();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setAlternateTitle(String title) {
        // Setting the text also forces the alternate title visible; setAlternateTitleVisibility
        // can hide it again afterwards.
        mAlternateTitle.setVisibility(VISIBLE);
        mAlternateTitle.setText(title);
    }

    public void setAlternateTitleOnClickListener(OnClickListener onClickListener) {
        mAlternateTitle.setOnClickListener(onClickListener);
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

    public void setProgramShowTime(String showTime) {
        mProgramShowTime.setText(showTime);
    }

    public void setProgramDuration(String duration) {
        mProgramDuration.setText(duration);
    }

    public void setGenre(String genre) {
        mGenreAndReleaseYear.setText(genre);
    }

    /**
     * Takes a drawable resource id, not an age value, and makes the icon visible.
     */
    public void setAgeLimit(int ageLimit) {
        mAgeLimit.setImageResource(ageLimit);
        mAgeLimit.setVisibility(VISIBLE);
    }

    public void setRating(String rating) {
        mRating.setText(rating);
        mRating.setVisibility(VISIBLE);
    }

    public void setCinocheVisibility(int visibility) {
        mCinoche.setVisibility(visibility);
    }

    public void showIMDB() {
        mIMDB.setVisibility(VISIBLE);
        mIMDB.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_23));
    }

    public void setIMDBHtml(String imdbHTML) {
        mIMDB.getSettings().setJavaScriptEnabled(true);
        mIMDB.addJavascriptInterface(ContentDetailsView.this, "Test");
        mIMDB.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When the page finishes loading, runs script that passes the body's bounding-box
                // width and height, in CSS pixels, to Test.resize.
                view.loadUrl("javascript:Test.resize(document.body.getBoundingClientRect().width, " +
                        "document.body.getBoundingClientRect().height)");
                requestLayout();
                mIMDB.invalidate();
                super.onPageFinished(view, url);
            }
        });
        // A null base URL and null history URL load the HTML string directly as UTF-8 text/html.
        mIMDB.loadDataWithBaseURL(null, imdbHTML, "text/html", "utf-8", null);
    }

    public void setIMDBOnTouchListener(OnTouchListener onTouchListener) {
        mIMDB.setOnTouchListener(onTouchListener);
    }

    /**
     * Called by page script on a WebView background thread, so all view work is posted to the
     * main-thread handler.
     */
    @JavascriptInterface
    public void resize(final float width, final float height) {
        mHandler.post(new Runnable() {
            public void run() {
                // Converts CSS pixels to device pixels with the display density. Example: a 50x20
                // body at density 2.0 becomes 100x40 px, truncated to int.
                mIMDB.setLayoutParams(new LinearLayout.LayoutParams((int) (width * getResources().getDisplayMetrics()
                        .density), (int) (height * getResources().getDisplayMetrics().density)));
                ((MarginLayoutParams) mIMDB.getLayoutParams()).setMargins((int) getResources().getDimension(R
                                .dimen.spacing_small),
                        0, 0, 0);
                // Requests layout two levels up so the containers around the WebView re-measure to
                // its new size.
                mIMDB.getParent().getParent().requestLayout();
            }
        });
    }

    /**
     * Loads a logo only when media and its provider are non-null. The click listener is attached
     * in every case, but navigation happens only when the provider also has a link.
     */
    public void setChannelLogo(final Media media) {
        if (media != null && media.getProvider() != null) {
            PicassoHelper.bindProviderLogo(getContext(), mChannelLogo, media.getProvider().getImage());
        }
        mChannelLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                if (media != null && media.getProvider() != null && media.getProvider().getLink() != null) {
                    NavigationManager.navigateTo(getContext(), new NavigationLink(media.getProvider().getLink()));
                }
                Callback.onClick_EXIT();
            }
        });
    }

    public void setChannelLogoVisibility(int visibility) {
        mChannelLogo.setVisibility(visibility);
    }

    /**
     * Reuses the channel-logo ImageView, so this and setChannelLogo overwrite each other's image.
     */
    public void setClubLogo(int resID) {
        PicassoHelper.bindImage(getContext(), mChannelLogo, resID);
    }

    public void setDuration(String duration) {
        mDuration.setText(duration);
        mDurationLayout.setVisibility(VISIBLE);
    }

    public void showSeasonLayout() {
        mSeasonLayout.setVisibility(VISIBLE);
    }

    /**
     * With zero or one season there is nothing to choose, so the arrow is removed and touches are
     * blocked. Otherwise the spinner background is tinted yellow with SRC_ATOP.
     */
    public void setSpinnerAdapter(SeasonsSpinnerAdapter adapter) {
        mSeasonSpinner.setAdapter(adapter);
        if (adapter.getCount() <= 1) {
            hideSpinnerArrow();
        } else {
            mSeasonSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Pads the top by the theme's action bar height, and doubles that when the host activity is a
     * ContentDetailsActivity with its banner visible. Example: 56dp at density 3 gives 168 px, or
     * 336 px with the banner. If the attribute does not resolve, the padding is left unchanged.
     */
    public void alignBelowToolbar() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            this.setPadding(0, TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics()),
                    0, 0);

            if (ContextUnwrapper.getActivity(getContext()) instanceof ContentDetailsActivity
                    && ((ContentDetailsActivity) ContextUnwrapper.getActivity(getContext())).isBannerVisible()) {

                this.setPadding(0, TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics
                        ()) * 2, 0, 0);
            }
        }
    }

    /**
     * Removes the background, which draws the arrow, and installs a touch listener that consumes
     * every event so the dropdown never opens. A later setSpinnerOnTouchListener call replaces
     * this listener and re-enables touches.
     */
    private void hideSpinnerArrow() {
        mSeasonSpinner.setBackground(null);
        mSeasonSpinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setSeasonSpinnerSelection(int selection) {
        // false turns off the selection animation.
        mSeasonSpinner.setSelection(selection, false);
    }

    public void setSpinnerVisible(boolean visible) {
        if (visible) {
            mSeasonSpinner.setVisibility(View.VISIBLE);
        } else {
            mSeasonSpinner.setVisibility(View.GONE);
        }
    }

    public void setSpinnerOnTouchListener(OnTouchListener onTouchListener) {
        mSeasonSpinner.setOnTouchListener(onTouchListener);
    }

    public void setSpinnerOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        mSeasonSpinner.setOnItemSelectedListener(onItemSelectedListener);
    }

    public void setDescription(String description) {
        mDescription.setText(description);
    }

    /**
     * Waits for the next pre-draw, so the layout is measured but not yet shown, and collapses
     * without animation. This way the text never appears fully expanded first. The listener
     * removes itself so this runs once, and the toggle click listeners are attached only
     * afterward. Returning true lets that frame draw.
     */
    public void adjustCollapsibleLayout() {
        mCollapsibleLinearLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mCollapsibleLinearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                collapseWithoutAnimation();
                mCollapsibleLinearLayout.setOnClickListener(mCollapsibleLinearLayoutClickListener);
                mViewMoreLayout.setOnClickListener(mCollapsibleLinearLayoutClickListener);
                return true;
            }
        });
    }

    /**
     * Toggles collapse and expand on taps on the collapsible block or on the view-more row, using
     * mIsExpanded to pick the direction.
     */
    public OnClickListener mCollapsibleLinearLayoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            if (mCollapsibleLayoutAnimator == null || !mCollapsibleLayoutAnimator.isRunning()) {
                if (mIsExpanded) {
                    collapse();
                } else {
                    expand();
                }
            }
            Callback.onClick_EXIT();
        }
    };

    /**
     * Animated collapse: applies the fading text shader and shows the view-more row that expands
     * the block again.
     */
    private void collapse() {
        mCollapsibleLinearLayout.collapse();
        mIsExpanded = false;
        mDescription.getPaint().setShader(mTextShader);
        mViewMoreLayout.setVisibility(VISIBLE);
    }

    /**
     * Same state changes as collapse, but uses the layout's non-animated collapse for the initial
     * setup.
     */
    private void collapseWithoutAnimation() {
        mCollapsibleLinearLayout.collapseWithoutAnimation();
        mIsExpanded = false;
        mDescription.getPaint().setShader(mTextShader);
        mViewMoreLayout.setVisibility(VISIBLE);
    }

    /**
     * Removes the fade shader so the full description renders in its normal color, and hides the
     * view-more row.
     */
    private void expand() {
        mCollapsibleLinearLayout.expand();
        mDescription.getPaint().setShader(null);
        mIsExpanded = true;
        mViewMoreLayout.setVisibility(GONE);

        if (mMedia != null) {
            // Only Season media sends the tracking event, with a label of the title and language
            // joined by "|".
            if (mMedia instanceof Season) {
                IllicoApplication.getDefaultTracker().send("Navigation", "Saison - Voir les détails",
                        mMedia.getTitle() + "|" + mMedia.getLang());
            }
        }
    }

    public void setActorNames(List<TextView> names) {
        setPersonNames(names, mActors, mActorsLayout);
    }

    public void setDirectorNames(List<TextView> names) {
        setPersonNames(names, mDirectors, mDirectorsLayout);
    }

    public void setAvailabilityVisibility(int visibility) {
        mAvailabilityLayout.setVisibility(visibility);
    }

    public void setAvailability(String availability) {
        mAvailability.setText(availability);
    }

    /**
     * Clears layoutToFill before adding, so repeated calls do not duplicate names, and adds each
     * TextView at wrap_content size. layoutToShow is made visible only for a non-empty list. For
     * null or empty input the container is left empty and layoutToShow's visibility stays as it
     * was.
     */
    private void setPersonNames(List<TextView> names, ViewGroup layoutToFill, ViewGroup layoutToShow) {
        layoutToFill.removeAllViews();
        if (names != null && !names.isEmpty()) {
            for (TextView name : names) {
                layoutToFill.addView(name, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            layoutToShow.setVisibility(VISIBLE);
        }
    }

    public void hideContentInfosContainer() {
        mContentInfosContainer.setVisibility(GONE);
    }

    /**
     * Exposes the spinner directly so callers can work with it beyond the setters above.
     */
    public Spinner getSeasonSpinner() {
        return mSeasonSpinner;
    }
}
