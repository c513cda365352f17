/*
 * Shows or hides a play button for a content item and picks its icon from the cast connection
 * state. init hides the view, stores the content and sets the icon. It then hands Linear content
 * to the channel play helper and Media content to the rent or VOD helpers, which receive this
 * view; any other content stays hidden. Linear content is hidden afterward if its remaining-time
 * label is empty. Each time the view becomes visible, the icon is rechecked against the stored
 * content.
 */
package com.calvalin.illico.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.ContentViewLabelUtils;
import com.calvalin.illico.utils.DateUtils;
import com.calvalin.illico.utils.PreferencesHelper;
import com.calvalin.illico.utils.Utils;

/**
 * Custom View to manage the Play button
 */
public class ContentViewPlayButton extends LinearLayout {

    private ImageView imageView;
    private Content mContent;

    /**** Constructors ****/
    {
        initLayout();
    }

    public ContentViewPlayButton(Context context) {
        super(context);
    }

    public ContentViewPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentViewPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContentViewPlayButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**** Template Methods ****/

    private void initLayout() {
        inflate(getContext(), R.layout.content_view_play_button, this);

        imageView = (ImageView) findViewById(R.id.image_view);
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ico_play_selector));
    }

    public void init(Content content) {
        // The view starts hidden; the helpers below may make it visible, and null or unsupported
        // content leaves it hidden.
        setVisibility(GONE);

        if (content != null) {
            // Kept for onVisibilityChanged; a null content skips this assignment and leaves any
            // previously stored content in place.
            mContent = content;

            updateImageToReflectChromecastState();
            if (content instanceof Linear) {
                managePlayButtonForLinearContent((Linear) content);
            } else if (content instanceof Media) {
                managePlayButtonForMediaContent((Media) content);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // when this view becomes visible again, we have to check if a Chromecast has been connected in background
        if (visibility == VISIBLE && mContent != null) {
            updateImageToReflectChromecastState();
        }
    }

    private void updateImageToReflectChromecastState() {
        // Looks up the send-to-cast action. When it is missing or not allowed and a cast device is
        // connected, the grey icon is shown. When no device is connected, the normal selector icon
        // is used whatever the action.
        Action primaryAction = ContentActionUtils.getAction(mContent, Action.ActionType.SEND_TO_CHROMECAST);

        // grey out the "Play" image when connected to a Chromecast that may not receive this content
        if ((primaryAction == null || !primaryAction.isAllowed()) && Utils.isConnectedToChromecast(getContext())) {
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ico_play_grey));
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ico_play_selector));
        }
    }

    private void managePlayButtonForLinearContent(Linear linearContent) {
        ContentActionUtils.managePlayOnDeviceChannel(this, linearContent, null, null);

        // Runs after the channel helper, so it only hides a button that the helper left visible.
        hidePlayButtonIfPastAvailableDate(linearContent);
    }

    private void hidePlayButtonIfPastAvailableDate(Linear linearContent) {
        if (getVisibility() == VISIBLE) {
            // Now is the system clock shifted by the stored offset preference. getRemainingTime
            // gets the remaining seconds, the start time in millis and the length in minutes; an
            // empty label from it hides the button.
            if (TextUtils.isEmpty(ContentViewLabelUtils.getRemainingTime(linearContent.getRemainingSeconds(), DateUtils.getDateInMillis(linearContent.getCurrentStartTime()), linearContent.getLengthInMinutes(), System.currentTimeMillis() + PreferencesHelper.getNowOffset(IllicoApplication.getAppContext())))) {
                setVisibility(GONE);
            }
        }
    }

    private void managePlayButtonForMediaContent(Media content) {
        managePlayButton(content);
    }

    private void managePlayButton(Media content) {
        // Renting is checked before playing, so media that is both rentable and playable on the
        // device gets the rent behavior; media that is neither hides the button.
        if(AccessUtils.isMediaRentableOnDevice(content)) {
            ContentActionUtils.manageRentVODOnDevice(this, content);
        }else if(AccessUtils.isMediaPlayableOnDevice(content)) {
            ContentActionUtils.managePlayOnDeviceVOD(this, content, false);

        }else {
            setVisibility(View.GONE);
        }
    }
}
