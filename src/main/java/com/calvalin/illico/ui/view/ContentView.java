/*
 * Shows one content item as a tile with up to three text lines, a background image, a play button
 * and an optional selection view, and makes the whole tile navigate to the item's link when
 * tapped. Every constructor inflates the layout and looks up the child widgets. setValues then
 * fills them and installs the click handler, all inside a runnable posted to the host activity's
 * UI thread. Visibility is decided last, from the text that actually landed in each line. The
 * blank methods let a recycled tile be cleared between bindings.
 */
package com.calvalin.illico.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.ui.ContentViewPlayButton;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.ContentViewLabelUtils;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.PicassoHelper;

/**
 * RelativeLayout containing the widgets needed to display content informations (first line, second line, play buttons, and background image....) and an onClick listener redirecting to the link of the content passed to the setValues method
 */
public class ContentView extends RelativeLayout {

    private TextView mFirstLine;
    private TextView mSecondLine;
    private TextView mThirdLine;
    private ImageView mBackgroundImage;
    private ContentViewPlayButton mContentViewPlayButton;
    /**
     * May be null when the inflated layout has no view with id selection_view, so every use is
     * guarded.
     */
    private SelectionView mSelectionView;

    /**
     * Read inside the posted runnable, so the quality must be set before setValues is called or
     * the call binds standard quality.
     */
    private BackgroundImageQuality mBackgroundImageQuality = BackgroundImageQuality.SD;

    public ContentView(Context context) {
        super(context);
        init();
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so all widget fields are assigned before any public method can
     * be called.
     */
    private void init() {
        inflate(getContext(), R.layout.content_view, this);

        mBackgroundImage = (ImageView) findViewById(R.id.background_image);
        mContentViewPlayButton = (ContentViewPlayButton) findViewById(R.id.content_view_play_button);
        mFirstLine = (TextView) findViewById(R.id.content_view_line_1);
        mSecondLine = (TextView) findViewById(R.id.content_view_line_2);
        mThirdLine = (TextView) findViewById(R.id.content_view_line_3);
        mSelectionView = (SelectionView) findViewById(R.id.selection_view);
    }

    /**
     * Does nothing when the context does not unwrap to an Activity. Otherwise all widget work
     * happens in runOnUiThread, which runs at once when already on the UI thread and is queued
     * when not. A caller off the UI thread therefore returns before the views change.
     */
    public void setValues(final Content content) {
        Activity hostActivity = ContextUnwrapper.getActivity(getContext());
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Tablets ask the label helper for variant 1 of the first two lines and phones
                    // for variant 0, so the same content can read differently by device.
                    boolean isTablet = getContext().getResources().getBoolean(R.bool.is_tablet);
                    mContentViewPlayButton.init(content);

                    mFirstLine.setText(ContentViewLabelUtils.getFirstLine(getContext(), content,
                            isTablet ? 1 : 0));

                    mSecondLine.setText(ContentViewLabelUtils.getSecondLine(getContext(), content,
                            isTablet ? 1 : 0));

                    mThirdLine.setText(ContentViewLabelUtils.getThirdLine(getContext(), content));

                    // Action-image content uses the custom image binding and ignores
                    // mBackgroundImageQuality. All other types use the large thumbnail in HD or
                    // standard quality.
                    if (content.getObjectType() == Content.ObjectType.ACTIONIMAGE) {
                        PicassoHelper.bindCustomImage(getContext(), mBackgroundImage, content.getImage());
                    } else {
                        if (mBackgroundImageQuality == BackgroundImageQuality.HD) {
                            PicassoHelper.bindLargeThumbsImageHD(getContext(), mBackgroundImage, content.getImage());
                        } else {
                            PicassoHelper.bindLargeThumbsImage(getContext(), mBackgroundImage, content.getImage());
                        }
                    }

                    if (mSelectionView != null) {
                        mSelectionView.setSelection(content);
                        mSelectionView.refreshProgressBarDisplay();
                        mSelectionView.updateViewState();
                    }

                    // Replaces any earlier listener, so rebinding a tile never leaves a stale
                    // target. When the link is null a tap does nothing except the enter and exit
                    // callbacks.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Callback.onClick_ENTER(view);
                            if (content.getLink() != null) {
                                Context context = getContext();
                                Activity activity = ContextUnwrapper.getActivity(context);
                                if (activity instanceof MainActivity) {
                                    MainActivity mainActivity = (MainActivity) activity;
                                    // Analytics are sent only when the host is MainActivity. The
                                    // label joins the selected section and the content title, so
                                    // section "Films" and title "Alien" give "Films | Alien".
                                    String selectedSectionLabel = mainActivity.getSelectedSectionLabel() + " | " +
                                            content.getTitle();
                                    IllicoApplication.getDefaultTracker().send("Navigation",
                                            "Click contenu - 1er niveau",
                                            selectedSectionLabel);
                                }
                                // Navigation happens whether or not the host is MainActivity; only
                                // the tracking event depends on it.
                                NavigationManager.navigateTo(getContext(), new NavigationLink(content.getLink()));
                            }
                            Callback.onClick_EXIT();
                        }
                    });
                    // Must run after the lines are filled, because it reads each TextView's
                    // current text rather than the content.
                    manageViewsVisibility(content);
                }
            });

        }
    }

    private void manageViewsVisibility(Content content) {
        if (!TextUtils.isEmpty(mFirstLine.getText())) {
            mFirstLine.setVisibility(View.VISIBLE);
        } else {
            mFirstLine.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mSecondLine.getText())) {
            mSecondLine.setVisibility(View.VISIBLE);
        } else {
            mSecondLine.setVisibility(View.GONE);
        }

        // On tablets the third line is always hidden, even when it has text.
        if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
            mThirdLine.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mThirdLine.getText())) {
                mThirdLine.setVisibility(View.VISIBLE);
            } else {
                mThirdLine.setVisibility(View.GONE);
            }
        }

        // The image is hidden when the content has no image string, whatever the binding above
        // did.
        if (TextUtils.isEmpty(content.getImage())) {
            mBackgroundImage.setVisibility(View.GONE);
        } else {
            mBackgroundImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the image; a later setValues makes it visible again when the content has an image.
     */
    public void blankImageView() {
        mBackgroundImage.setImageDrawable(null);
        mBackgroundImage.setVisibility(View.GONE);
    }

    public void blankContentViewPlayButton() {
        // setValues does not set this button's visibility itself, only calls init on it.
        mContentViewPlayButton.setVisibility(View.GONE);
    }

    public void blankText() {
        // Only the text is cleared; visibility stays as it was until the next setValues recomputes
        // it.
        mFirstLine.setText("");
        mSecondLine.setText("");
        mThirdLine.setText("");
    }

    public void blankClickListener() {
        // Removes the navigation handler so a blanked tile does nothing on tap.
        setOnClickListener(null);
    }

    public void blankSelection() {
        if (mSelectionView != null) {
            mSelectionView.blankSelection();
        }
    }

    public void setBackgroundImageQuality(BackgroundImageQuality backgroundImageQuality) {
        this.mBackgroundImageQuality = backgroundImageQuality;
    }

    public enum BackgroundImageQuality {
        SD,
        HD;
    }
}
