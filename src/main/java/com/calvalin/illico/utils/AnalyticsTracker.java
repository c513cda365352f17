/*
 * Sends analytics events, screen views and timings through one injected Tracker, stamping event
 * and screen hits with client type, connectivity and UI value dimensions. Those values are read
 * from stored preferences and the live connection at send time, so each hit reflects the state
 * when it is sent. The static helpers store a context dimension string on content objects, a
 * string sendPlayEvent can take as its last argument.
 */
package com.calvalin.illico.utils;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvalin.illico.Constants;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.business.UserInfo;

import java.util.List;

public class AnalyticsTracker {

	private Tracker mTracker;
	
	public AnalyticsTracker(Tracker tracker) {
		mTracker = tracker;
	}

	/**
	 * Events with a null action are dropped silently and never reach the tracker.
	 */
	public void send(String category, String action, String label) {
		if (action != null) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_TYPE_DE_CLIENT, getClientTypeString())
					.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_CONNECTIVITE, getConnectivityType())
					.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_UI_VALUE, getUiValue())
					.build());
		}
	}

	public void send(String category, String action) {
		if (action != null) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_TYPE_DE_CLIENT, getClientTypeString())
					.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_CONNECTIVITE, getConnectivityType())
					.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_UI_VALUE, getUiValue())
					.build());
		}
	}

	/**
	 * The screen name is set on the tracker itself, so it stays on later hits sent through the
	 * same tracker until it is changed.
	 */
	public void sendScreenView(String screenName) {
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_TYPE_DE_CLIENT, getClientTypeString())
				.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_CONNECTIVITE, getConnectivityType())
				.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_UI_VALUE, getUiValue())
				.build());
	}

    /**
     * Play events are skipped while a Chromecast session is connected or connecting, so no play
     * hit is sent during casting. They also carry the closed caption state, and they carry the
     * context dimension only when a non-empty value is given.
     */
    public void sendPlayEvent(String category, String action, String label, String customDimension5Value) {
        if (action != null && !(Utils.isConnectedToChromecast(IllicoApplication.getAppContext()) || Utils.isConnectingToChromecast(IllicoApplication.getAppContext()))) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_TYPE_DE_CLIENT, getClientTypeString())
                    .setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_CONNECTIVITE, getConnectivityType())
                    .setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_UI_VALUE, getUiValue())
                    .setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_CLOSED_CAPTION, getCloseCaptionDimensionValue());
			if (!TextUtils.isEmpty(customDimension5Value)) {
				eventBuilder.setCustomDimension(Constants.TRACKING_CUSTOM_DIMENSION_CONTEXT, customDimension5Value);
			}
            mTracker.send(eventBuilder.build());
        }
    }

	/**
	 * Timing hits are sent unconditionally and without the custom dimensions the other hit types
	 * carry.
	 */
	public void sendUserTiming(String category, String variableName, long responseTime, String label) {
		mTracker.send(new HitBuilders.TimingBuilder()
						.setCategory(category)
						.setVariable(variableName)
						.setValue(responseTime)
						.setLabel(label)
						.build()
		);
	}


	/**
	 * The order matters. A user who is not authenticated is reported as not logged in even if the
	 * external-client flag is still stored. The mobile subscription is checked only for
	 * authenticated, non-external users, and everyone else gets the last label.
	 */
	private String getClientTypeString() {
		if (isNotAuthenticated()) {
			return "Not logged in";
		}
		if (isExternalClient()) {
			return "Club illico";
		} else if(isMobileSubscribedClient()) {
		    return "Club illico mobile";
        } else {
			return "Example Telecom";
		}
	}

	private boolean isNotAuthenticated() {
		// status 3: user not authenticated
		return PreferencesHelper.getUserAuthenticationStatus(IllicoApplication.getAppContext()).intValue() == Constants.USER_INFO_STATUS_NOT_AUTHENTICATED;
	}

	private boolean isExternalClient() {
		return PreferencesHelper.getUserInfoExternalClientValue(IllicoApplication.getAppContext());
	}

	private boolean isMobileSubscribedClient() {
		return UserInfo.ClubIllicoStatus.MOBILE_SUBSCRIBED.name().equals(
				PreferencesHelper.getClubIllicoStatus(IllicoApplication.getAppContext()));
	}

    /**
     * The in-home preference wins over the live network check. Otherwise, no Wi-Fi means mobile,
     * and Wi-Fi outside the home is the remaining case.
     */
    private String getConnectivityType() {
		if (PreferencesHelper.getUserDeviceInHomeValue(IllicoApplication.getAppContext())) {
			return "WiFi in-home";
		} else if (!ConnectionManager.isWifiConnected(IllicoApplication.getAppContext())) {
            return "Mobile";
        }
        return "WiFi out-of-home";
    }
	
	private String getUiValue() {
		return PreferencesHelper.getAnalyticUiValue(IllicoApplication.getAppContext());
	}

	/**
	 * Captions count as on when either the system captioning setting or the app's own preference
	 * is enabled.
	 */
	public String getCloseCaptionDimensionValue() {
		return ClosedCaptionUtils.isClosedCaptionEnabledInSettingsOrPrefs()
				? "CC - sous-titrage Activ\u00e9"
				: "CC - sous-titrage D\u00e9sactiv\u00e9";
	}

	public static void setAnalyticsContextCustomDimensionOnContent(Content content, String analyticsContextCustomDimension) {
		if (content != null) {
			content.setAnalyticsContextCustomDimension(analyticsContextCustomDimension);
		}
	}

	/**
	 * A null list is ignored, but each element is dereferenced directly, so the list must hold no
	 * null entries.
	 */
	public static void setAnalyticsContextCustomDimensionOnContentList(List<Content> contentList, String analyticsContextCustomDimension) {
		if (contentList != null) {
			for (Content content : contentList) {
				content.setAnalyticsContextCustomDimension(analyticsContextCustomDimension);
			}
		}
	}
}
