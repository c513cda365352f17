/*
 * Renders one channel search result as a square tile with its logo, its channel positions and an
 * HD badge, and opens the channel's link when tapped. Only the constructor that takes a Channel
 * sets the analytics strings and binds data. The other constructors only inflate, so their callers
 * must call setValues themselves, and taps on such views navigate without a tracker event, because
 * the emptiness check skips the send while those fields are null.
 */
package com.calvalin.illico.ui.view.search;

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
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.PicassoHelper;

public class SearchChannelView extends RelativeLayout {

	private ImageView mBackgroundImage;
	private TextView  mChannelPosition;
	private ImageView mChannelHdImage;
	private String    mAnalyticsCategory;
	private String    mAnalyticsAction;

	public SearchChannelView(Context context, Channel channel) {
		super(context);
		// init has to come before setValues, because setValues writes into the child views that
		// init looks up.
		init();
		mAnalyticsCategory = "Recherche";
		mAnalyticsAction = "Click sur résultats";
		setValues(channel);
	}

	public SearchChannelView(Context context) {
		super(context);
		init();
	}

	public SearchChannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	
	/**
	 * Following layout will be displayed
	 * 
	 * ***********************************
	 * *                                 *
	 * *                                 *
	 * *                                 *
	 * *             Logo                *
	 * *                                 *
	 * ***********************************
	 * *             Position            *  
	 * ***********************************
	 */
	private void init(){
		inflate(getContext(), R.layout.search_channel_view, this);
		mBackgroundImage =  (ImageView) findViewById(R.id.channel_background_image);
		mChannelPosition =  (TextView) findViewById(R.id.channel_position);
		mChannelHdImage = (ImageView) findViewById(R.id.channel_hd_image);
	}
	
	/**
	 * Initialize views for channel
	 * @param channel
	 */
	public void setValues(final Provider channel){
		// The logo is loaded through the shared Picasso helper from the provider's image value.
		PicassoHelper.bindProviderLogo(getContext(), mBackgroundImage, channel.getImage());
		mChannelPosition.setText(channel.getProviderPositionsString());
		// The badge is removed from layout (GONE) rather than hidden, so a channel without an HD
		// position leaves no blank space.
		if (channel.hasHdPosition()) {
			mChannelHdImage.setVisibility(View.VISIBLE);
		} else {
			mChannelHdImage.setVisibility(View.GONE);
		}
		// Each call replaces the previous listener, so a view rebound to another provider
		// navigates to the newest one's link.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The monitoring Callback brackets the whole handler, and EXIT also runs when
				// there is no link and nothing else happens.
				Callback.onClick_ENTER(v);
				if(channel.getLink() != null) {
					if (!TextUtils.isEmpty(mAnalyticsCategory) && !TextUtils.isEmpty(mAnalyticsAction)) {
						IllicoApplication.getDefaultTracker().send(mAnalyticsCategory, mAnalyticsAction, channel.getTitle());
					}
					// The link is read at tap time, so the navigation uses whatever link the
					// provider holds then.
					NavigationManager.navigateTo(getContext(), new NavigationLink(channel.getLink()));
				}
				Callback.onClick_EXIT();
			}
		});
	}

	// Square view: the width spec is used for both dimensions
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, an exact width spec of 240px makes the tile and its children measure as 240
		// by 240, whatever height the parent offered.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
