/*
 * A tappable pairing of an icon and a label whose image, text and target link are set separately
 * after construction. The stored context is used both to load the icon and to navigate. A click
 * handler is installed only once a non-null link is given.
 */
package com.calvalin.illico.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.PicassoHelper;

/**
 * LinearLayout composed of an icon (for exemple a '+') and a text (for exemple an 'ACTIVATE' text accompanied by the '+').
 * Clicking the view navigates to the link given to setLink.
 */
public class ExtraLabelActionButton extends LinearLayout {

    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Holds the constructor's context for the image helper and for navigation in the click
     * handler.
     */
    private Context mContext;

    public ExtraLabelActionButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ExtraLabelActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ExtraLabelActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Runs only on Lollipop and later, where the four-argument LinearLayout constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtraLabelActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * Called by every constructor after mContext is set, so both child views exist before any
     * setter runs.
     */
    private void init() {
        inflate(getContext(), R.layout.extra_label_action_button, this);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mTextView = (TextView) findViewById(R.id.text_view);
    }

    /**
     * Null or empty text is ignored, so the label keeps its previous or inflated text.
     */
    public void setActionButtonText(String actionButtonText) {
        if (!TextUtils.isEmpty(actionButtonText)) {
            mTextView.setText(actionButtonText);
        }
    }

    /**
     * Loads the image through the helper into mImageView, using the context given at construction.
     */
    public void setActionButtonImage(String actionButtonImage) {
        PicassoHelper.bindCustomImageSetVisibilityGoneOnError(mContext, mImageView, actionButtonImage);
    }

    /**
     * The NavigationLink is built once here and captured by the listener, so each tap reuses it. A
     * null link installs nothing and leaves any earlier listener in place.
     */
    public void setLink(Link link) {
        final NavigationLink navigationLink;
        if (link != null) {
            navigationLink = new NavigationLink(link);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Callback.onClick_ENTER(view);
                    NavigationManager.navigateTo(mContext, navigationLink);
                    Callback.onClick_EXIT();
                }
            });
        }
    }
}
