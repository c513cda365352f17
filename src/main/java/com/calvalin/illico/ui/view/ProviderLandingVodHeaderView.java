/*
 * Builds the header of a provider's VOD landing page: a background image, the provider logo, an
 * optional promo logo, a provider selection control and a rotating flipper of featured items.
 * updateUi is the entry point. It picks one section of the Page, downloads that section's content
 * over HTTP and, back on the UI thread, replaces the flipper's children. Rotation starts only when
 * there are two or more items. The flipper is filled only while it has no children, so later
 * updateUi calls refresh the logos, background and selection but keep the first set of flipper
 * items. The flipper's height is set once, before the first draw, to 16:9 of its measured width.
 */
package com.calvalin.illico.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.ActionImage;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.PicassoHelper;

import java.util.ArrayList;
import java.util.List;

public class ProviderLandingVodHeaderView extends RelativeLayout implements ProviderLandingViewFlipper.OnViewFlipperItemInvalidSizeListener {

    /**
     * Delay between flips in milliseconds, the unit taken by setFlipInterval, so items change
     * every four seconds.
     */
    private static final int VIEW_FLIPPER_FLIP_INTERVAL = 4000;
    private ProviderLandingViewFlipper mProviderLandingViewFlipper;
    private ImageView mProviderLandingVodBackgroundImage;
    private ImageView mProviderLogo;
    private ProviderPromoLogo mProviderPromoLogo;
    private SelectionView mProviderSelectionView;
    private TextView mProviderSelectionViewLabel;
    /**
     * Tag passed with every content request made by this view. It stays empty unless
     * setIllicoOkHttpRequestTag is called before updateUi starts the downloads.
     */
    private String mIllicoOkHttpRequestTag = "";

    public ProviderLandingVodHeaderView(Context context) {
        super(context);
        init();
    }

    public ProviderLandingVodHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProviderLandingVodHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setIllicoOkHttpRequestTag(String illicoOkHttpRequestTag) {
        mIllicoOkHttpRequestTag = illicoOkHttpRequestTag;
    }

    /**
     * The layout must be inflated before initViews looks up its children, and the flipper must be
     * found before the pre-draw listener is attached to it.
     */
    private void init() {
        inflate(getContext(), R.layout.provider_landing_vod_header_view, this);
        initViews();
        setViewsListeners();
        setViewFlipperLayoutParams();
    }

    private void initViews() {
        mProviderLandingViewFlipper = (ProviderLandingViewFlipper) findViewById(R.id.provider_landing_adapter_view_flipper);
        // Registers this view so the flipper can report an item of invalid size, which lands in
        // onViewFlipperItemInvalidSize below.
        mProviderLandingViewFlipper.setViewFlipperItemInvalidSizeListener(this);
        mProviderLandingViewFlipper.setInAnimation(getContext(), android.R.anim.fade_in);
        mProviderLandingViewFlipper.setOutAnimation(getContext(), android.R.anim.fade_out);
        mProviderLandingVodBackgroundImage = (ImageView) findViewById(R.id.provider_landing_vod_background_image);
        mProviderLogo = (ImageView) findViewById(R.id.provider_logo);
        mProviderPromoLogo = (ProviderPromoLogo) findViewById(R.id.provider_promo_logo);
        mProviderSelectionView = (SelectionView) findViewById(R.id.provider_selection_view);

        // The label is looked up only on tablets, so this field stays null on phones and any use
        // of it must repeat this check.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mProviderSelectionViewLabel = (TextView) findViewById(R.id.provider_selection_view_label);
        }
    }

    private void setViewsListeners() {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // Tapping the label acts as a tap on the selection control itself, which reuses that
            // control's click handling.
            mProviderSelectionViewLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Callback.onClick_ENTER(view);
                    mProviderSelectionView.getMainSelectionView().performClick();
                    Callback.onClick_EXIT();
                }
            });
        }
    }

    /**
     * The provider is handed over as the Selection, so setSelection must run first for the
     * progress and image refreshes to read it. A null provider makes both refreshes do nothing.
     */
    public void initProviderSelectionView(final Provider currentProvider) {
        mProviderSelectionView.setSelection(currentProvider);
        mProviderSelectionView.refreshProgressBarDisplay();
        mProviderSelectionView.updateViewState();
    }

    public void setViewFlipperLayoutParams() {

        // The width is zero until layout has run, so the height is computed in a pre-draw callback
        // rather than here.
        mProviderLandingViewFlipper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the size is computed only once and not again on every later
                // frame.
                mProviderLandingViewFlipper.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = mProviderLandingViewFlipper.getWidth();
                // 16:9 height for the current width
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (width / 1.7777777777777777));
                mProviderLandingViewFlipper.setLayoutParams(layoutParams);
                // Returning true lets the current draw go ahead; the new params take effect on the
                // next layout pass.
                return true;
            }
        });
    }

    /**
     * Each step reads a different part of the page. The flipper step may start an asynchronous
     * download and return before its items appear.
     */
    public void updateUi(final Page page) {
        initViewFlipper(page);
        setProviderLogoAndPromoLogo(page);
        setBackgroundImage(page.getBackgroundURL());
        initProviderSelectionView(page.getProvider());
    }

    public void setBackgroundImage(String backgroundUrl) {
        PicassoHelper.bindCustomImage(getContext(), mProviderLandingVodBackgroundImage, backgroundUrl);
    }

    public void setProviderLogoAndPromoLogo(Page page) {

        // Without a provider the logo keeps whatever it showed before, but the promo logo is still
        // handled.
        if (page.getProvider() != null) {
            setProviderLogo(page.getProvider().getProviderLogo());
        }
        initPromoLogo(page.getPromoLogoUrl());
    }

    private void setProviderLogo(String providerLogoUrl) {
        PicassoHelper.bindProviderLogo(getContext(), mProviderLogo, providerLogoUrl);
    }

    private void initPromoLogo(String promoLogoUrl) {
        // Fetches only for a non-empty URL and only while the promo view has no drawable, so a
        // promo logo that is already bound is not downloaded again.
        if (!TextUtils.isEmpty(promoLogoUrl) && mProviderPromoLogo.getDrawable() == null) {
            mProviderPromoLogo.fetchPromoLogoAndUpdateUI(promoLogoUrl);
        }
    }

    public void initViewFlipper(final Page page) {

        // This guard makes the flipper load once: a flipper already filled by an earlier call is
        // left untouched.
        if (mProviderLandingViewFlipper.getChildCount() <= 0) {

            List<Page.Section> listSection = page.getSections();
            if (listSection != null) {
                Page.Section carrouselSection = null;
                Page.Section oldNewSection = null;
                Page.Section playerSection = null;

                // When several sections share a type, the last one in the list wins, because each
                // match overwrites the variable.
                for (Page.Section section : listSection) {

                    if (Page.WidgetType.PLAYER.equals(section.getWidgetType())) {
                        playerSection = section;
                    }

                    if (Page.WidgetType.CARROUSEL.equals(section.getWidgetType())) {
                        carrouselSection = section;
                    }

                    if (Page.WidgetType.BASIC.equals(section.getWidgetType()) && section.isUseContentForPlayerDisplay()) {
                        oldNewSection = section;
                    }
                }

                // Priority is a carrousel section first, then a basic section flagged for player
                // display, then a player section. With none of these the flipper stays empty.
                if (null != carrouselSection) {
                    initBySection(carrouselSection);
                } else if (null != oldNewSection) {
                    initBySection(oldNewSection);
                } else if (null != playerSection) {
                    initVideoPlayerBySection(playerSection);
                }
            }
        }
    }

    /**
     * Downloads a list of Content from the section's URL and turns it into flipper items. An error
     * response is ignored and leaves the flipper as it was.
     */
    public void initBySection(Page.Section section) {

        IllicoOkHttpCallBack illicoOkHttpCallBack = new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<List<Content>>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                final List<Content> listContents = (List<Content>) jsonResponse.getEntity();

                // Views are changed only through the hosting Activity's UI thread. If the context
                // does not unwrap to an Activity, the result is dropped.
                Activity activity = ContextUnwrapper.getActivity(ProviderLandingVodHeaderView.this.getContext());
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (listContents != null) {
                                addContentViewsToViewFlipper(listContents);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {
            }
        };
        IllicoOkHttpRequest.doGet(getContext(), section.getContentDownloadURL(), null, illicoOkHttpCallBack, mIllicoOkHttpRequestTag);
    }

    /**
     * Builds one clickable item per content entry, then swaps the items into the flipper in list
     * order. An empty list leaves the flipper empty, so a later updateUi will request the content
     * again.
     */
    private void addContentViewsToViewFlipper(final List<Content> listContents) {

        final List<FlipperItemView> flipperItems = new ArrayList<FlipperItemView>();

        for (final Content content : listContents) {
            FlipperItemView flipperItemView = new FlipperItemView(getContext());

            ImageView flipperItemImageView = flipperItemView.getFlipperItemImageView();
            flipperItemImageView.setAdjustViewBounds(true);
            // Action images go through the custom image binding; all other content goes through
            // the HD large-thumbnail binding.
            if (content instanceof ActionImage) {
                PicassoHelper.bindCustomImage(getContext(), flipperItemImageView, content.getImage());
            } else {
                PicassoHelper.bindLargeThumbsImageHD(getContext(), flipperItemImageView, content.getImage());
            }

            // Each listener captures its own content, so a tap navigates to that item's link.
            flipperItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Callback.onClick_ENTER(view);
                    NavigationManager.navigateTo(getContext(), new NavigationLink(content.getLink()));
                    Callback.onClick_EXIT();
                }
            });

            flipperItemView.setFlipperItemTitle(content.getTitle());
            flipperItemView.setFlipperItemChannelAndGenre(buildSourceAndGenreString(content));

            flipperItems.add(flipperItemView);
        }

        addFlipperItemViewListToFlipperView(flipperItems);
        // The count comes from the built list, so flipping is decided only after the children are
        // in place.
        manageViewFlipperStartFlipping(flipperItems.size());
    }

    private void addFlipperItemViewListToFlipperView(List<FlipperItemView> flipperItems) {
        // Clears any earlier children so that repeated calls replace the items rather than append
        // to them.
        mProviderLandingViewFlipper.removeAllViews();
        for (FlipperItemView flipperItem : flipperItems) {
            mProviderLandingViewFlipper.addView(flipperItem);
        }
        forceRedrawToFixBugWithViewFlipper();
    }

    private void manageViewFlipperStartFlipping(int flipperViewCount) {
        // With zero or one child the flipper is never started, so a single item stays still.
        if (flipperViewCount > 1) {
            mProviderLandingViewFlipper.setFlipInterval(VIEW_FLIPPER_FLIP_INTERVAL);
            mProviderLandingViewFlipper.startFlipping();
        }
    }

    /**
     * Joins the source and genre of Media content with a comma. Example: source "Channel" and
     * genre "Drama" give "Channel, Drama". With only one of them set there is no separator, and
     * non-Media content gives an empty string.
     */
    private String buildSourceAndGenreString(Content content) {
        String genre = "";
        String contentSource = "";
        if (content instanceof Media) {
            Media media = (Media) content;
            contentSource = media.getSource(getContext());
            genre = media.getGenre();
        }

        String sourceAndGenre = "";
        sourceAndGenre = sourceAndGenre.concat(contentSource);
        if (!TextUtils.isEmpty(contentSource) && !TextUtils.isEmpty(genre)) {
            sourceAndGenre = sourceAndGenre.concat(", ");
        }
        sourceAndGenre = sourceAndGenre.concat(genre);
        return sourceAndGenre;
    }

    /**
     * Follows the same flow as initBySection, but reads the response as ActionImage entries and
     * shows only the first one, as a still image with no click action.
     */
    private void initVideoPlayerBySection(Page.Section section) {

        IllicoOkHttpCallBack illicoOkHttpCallBack = new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<List<ActionImage>>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                Activity activity = ContextUnwrapper.getActivity(ProviderLandingVodHeaderView.this.getContext());
                if (activity != null) {
                    final List<ActionImage> listOfImages = (List<ActionImage>) jsonResponse.getEntity();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null list leaves the flipper empty.
                            if (listOfImages != null && !listOfImages.isEmpty()) {
                                addVideoImageViewFlipper(listOfImages.get(0));
                            }
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {
            }
        };
        IllicoOkHttpRequest.doGet(getContext(), section.getContentDownloadURL(), null, illicoOkHttpCallBack, mIllicoOkHttpRequestTag);
    }

    private void addVideoImageViewFlipper(ActionImage actionImage) {
        List<ImageView> imageViews = new ArrayList<>();
        ImageView videoImageView = new ImageView(getContext());
        videoImageView.setAdjustViewBounds(true);
        PicassoHelper.bindCustomImage(getContext(), videoImageView, actionImage.getImage());
        imageViews.add(videoImageView);
        // Only one view is added, and this path never starts rotation.
        addViewsToViewFlipper(imageViews);
    }

    private void addViewsToViewFlipper(List<ImageView> imageViews) {
        mProviderLandingViewFlipper.removeAllViews();
        for (ImageView view : imageViews) {
            mProviderLandingViewFlipper.addView(view);
        }
        forceRedrawToFixBugWithViewFlipper();
    }

    /**
     * Invalidates and requests layout on the whole header, not only the flipper, so the header is
     * measured again around the flipper's current children.
     */
    public void forceRedrawToFixBugWithViewFlipper() {
        invalidate();
        requestLayout();
    }

    @Override
    public void onViewFlipperItemInvalidSize() {
        forceRedrawToFixBugWithViewFlipper();
    }
}
