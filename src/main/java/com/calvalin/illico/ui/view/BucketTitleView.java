/*
 * A header for a content bucket that shows either a provider logo or the upper-cased title, next
 * to a "view all" button. setValues binds a section: one click listener goes on both the button
 * and the title, and the image or text is shown. hideViewAllButton and showViewAllButton switch
 * the button's visibility, which also decides whether clicks do anything. resetBucketTitleView
 * clears the view so it can be reused for another section.
 */
package com.calvalin.illico.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.PicassoHelper;

public class BucketTitleView extends RelativeLayout {
    private ImageView mBucketImage;
    private TextView mBucketTitle;
    private Button mViewAllButton;

    public BucketTitleView(Context context) {
        super(context);
        init();
    }

    public BucketTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BucketTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor; a subclass that overrides it must still inflate a layout
     * holding these three ids.
     */
    protected void init() {
        inflate(getContext(), R.layout.bucket_title_view, this);
        mBucketImage = (ImageView) findViewById(R.id.bucket_image);
        mBucketTitle = (TextView) findViewById(R.id.bucket_title);
        mViewAllButton = (Button) findViewById(R.id.view_all_button);
    }

    protected void setValues(final Page.Section subSection) {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);

                // Title taps share this listener, so a tap does nothing while the button is hidden
                // (INVISIBLE after hide or reset).
                if (mViewAllButton.getVisibility() == VISIBLE) {
                    // Send Button View All analytics
                    if (ContextUnwrapper.getActivity(getContext()) instanceof MainActivity &&
                        mBucketTitle != null) {
                        // The analytics label is "<selected section> | <title>". It is sent only
                        // when the unwrapped activity is MainActivity.
                        String section = ((MainActivity) ContextUnwrapper.getActivity(getContext())).getSelectedSectionLabel();
                        String bundleTitle = " | " + mBucketTitle.getText();
                        IllicoApplication.getDefaultTracker().send("Navigation", "Lien \"Tout voir\"", section + bundleTitle);
                    }
                    // The section's own link is preferred, with the title label's link as
                    // fallback. With neither, analytics is still sent but no navigation happens.
                    if (subSection.getLink() != null) {
                        NavigationManager.navigateTo(getContext(), new NavigationLink(subSection.getLink()));
                    } else if (subSection.getTitleLabel() != null && subSection.getTitleLabel().getLink() != null) {
                        NavigationManager.navigateTo(getContext(),
                                new NavigationLink(subSection.getTitleLabel().getLink()));
                    }
                }
                Callback.onClick_EXIT();
            }
        };

        mViewAllButton.setOnClickListener(onClickListener);
        mBucketTitle.setOnClickListener(onClickListener);

        // UI changes are posted through runOnUiThread, so setValues may be called off the main
        // thread. If no activity can be unwrapped, the listeners are still set but the title and
        // image stay unchanged.
        Activity activity = ContextUnwrapper.getActivity(getContext());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title and image must be non-null, or this runnable throws.
                    mBucketTitle.setText(subSection.getTitle().toUpperCase());
                    // A non-empty image URL shows the logo and hides the title with GONE. An empty
                    // one does the reverse.
                    if (!subSection.getImage().isEmpty()) {
                        PicassoHelper.bindProviderLogo(getContext(), mBucketImage, subSection.getImage());
                        mBucketImage.setVisibility(VISIBLE);
                        mBucketTitle.setVisibility(GONE);
                    } else {
                        mBucketImage.setVisibility(GONE);
                        mBucketTitle.setVisibility(VISIBLE);
                    }
                }
            });
        }
    }

    public void hideViewAllButton() {
        Activity activity = ContextUnwrapper.getActivity(getContext());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE keeps the button's layout space and also disables clicks through
                    // the visibility check in the listener.
                    mViewAllButton.setVisibility(INVISIBLE);
                }
            });
        }
    }

    public void showViewAllButton() {
        Activity activity = ContextUnwrapper.getActivity(getContext());
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViewAllButton.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Unlike the other methods this runs directly on the caller's thread, so call it on the main
     * thread. It does not change the image's or title's visibility.
     */
    public void resetBucketTitleView() {
        mBucketImage.setImageDrawable(null);
        mBucketTitle.setText(null);
        mViewAllButton.setVisibility(INVISIBLE);
    }
}
