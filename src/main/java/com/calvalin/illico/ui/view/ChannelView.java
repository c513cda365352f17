/*
 * Shows one channel tile: its logo, a live-feed badge, and either a plus image or a selection view
 * depending on play access and selection URL. setValues binds everything from a Provider and
 * installs a click listener that navigates to the channel's link and sends a tracking event.
 */
package com.calvalin.illico.ui.view;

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
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.PicassoHelper;

public class ChannelView extends RelativeLayout {

    private ImageView mBackgroundImage;
    private TextView mChannelLiveFeed;
    private SelectionView mSelectionView;
    private ImageView mChannelPlusImage;

    public ChannelView(Context context) {
        super(context);
        init();
    }

    public ChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.channel_view, this);
        mBackgroundImage = (ImageView) findViewById(R.id.channel_background_image);
        mChannelLiveFeed = (TextView) findViewById(R.id.channel_live_feed);
        mSelectionView = (SelectionView) findViewById(R.id.channel_selection_view);
        mChannelPlusImage = (ImageView) findViewById(R.id.channel_plus_image);
    }

    /**
     * channel must not be null. The plus image and the selection view are exclusive: without play
     * access only the plus image shows, and with access the selection view appears only for a
     * non-empty selection URL.
     */
    public void setValues(final Provider channel) {
        PicassoHelper.bindProviderLogo(getContext(), mBackgroundImage, channel.getImage());
        mChannelLiveFeed.setVisibility(channel.hasLinearFeed() ? VISIBLE : GONE);
        if (!AccessUtils.isAccessPlay(channel)) {
            mChannelPlusImage.setVisibility(VISIBLE);
            mSelectionView.setVisibility(GONE);
        } else {
            mChannelPlusImage.setVisibility(GONE);
            if (!TextUtils.isEmpty(channel.getSelectionUrl())) {
                mSelectionView.setVisibility(VISIBLE);
                setupSelectionView(channel);
            } else {
                mSelectionView.setVisibility(GONE);
            }
        }
        // Replaces any earlier listener, so rebinding the tile to another channel changes where a
        // click goes.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // Without a link, a click does nothing beyond the Callback enter/exit pair, and no
                // event is sent.
                if (channel.getLink() != null) {
                    NavigationManager.navigateTo(getContext(), new NavigationLink(channel.getLink()));
                    // Free-preview channels are tracked under a different action, with the channel
                    // title as label.
                    if (channel.isFreePreview()) {
                        IllicoApplication.getDefaultTracker().send("Mon illico", "Sélectionner une chaîne débrouillée", channel.getTitle());
                    } else {
                        IllicoApplication.getDefaultTracker().send("Mon illico", "Sélectionner une chaîne", channel.getTitle());
                    }
                }
                Callback.onClick_EXIT();
            }
        });
    }

    private void setupSelectionView(Provider channel) {
        // The selection is set before the progress bar and view state are refreshed.
        mSelectionView.setSelection(channel);
        mSelectionView.refreshProgressBarDisplay();
        mSelectionView.updateViewState();
    }
}
