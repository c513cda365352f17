/*
 * Reports the device's connection state and shows dialogs for airplane mode, no connection, or
 * video playback over the mobile network. The static flag isDialogAlreadyDisplayed is shared by
 * the three dialog builders, so only one of these dialogs is open at a time; their Settings,
 * Close, allow and deny handlers clear it again. Two broadcast receivers debounce connectivity
 * broadcasts by five seconds. One posts a NetworkStateChanged event on EventBus. The other
 * re-reads the connection state and either notifies the video player callback or opens one of the
 * dialogs.
 */
package com.calvalin.illico.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.eventbus.NetworkStateChanged;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;

import org.greenrobot.eventbus.EventBus;

public class ConnectionManager {
	/**
	 * Set just before a dialog is shown and cleared in its button handlers, so a request that
	 * arrives while a dialog is open is silently ignored, including its callback notification.
	 */
	public static boolean isDialogAlreadyDisplayed;

	/**
	 * Milliseconds both receivers wait after the latest broadcast before acting; every new
	 * broadcast restarts the wait.
	 */
	private static final int DELAY_BEFORE_FIRING_EVENT = 5000;

	/**
	 * String codes returned by getConnectionType.
	 */
	public static final String CONNECTION_TYPE_NONE = "NONE";
	public static final String CONNECTION_TYPE_WIFI = "WIFI";
	public static final String CONNECTION_TYPE_WIFI_HOME = "HOME";
	public static final String CONNECTION_TYPE_MOBILE = "MOBILE";

	/**
	 * True only when the Wi-Fi radio is enabled and the active network is a Wi-Fi network that is
	 * connected or connecting; with Wi-Fi enabled but mobile data active, this returns false.
	 */
	public static boolean isWifiConnected(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager.isWifiEnabled()) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
			boolean wifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

			return connected && wifi;
		} else {
			return false;
		}
	}

	/**
	 * No active network returns NONE before the home preference is read. A stored home flag then
	 * wins over the actual type, so a phone on mobile data still gets HOME. Network types other
	 * than Wi-Fi and mobile map to WIFI.
	 */
	public static String getConnectionType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		if (networkInfo == null) {
			return CONNECTION_TYPE_NONE;
		}

		// Verify User is in Home Wifi
		if (PreferencesHelper.getUserDeviceInHomeValue(IllicoApplication.getAppContext())) {
			return CONNECTION_TYPE_WIFI_HOME;
		}

		switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return CONNECTION_TYPE_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return CONNECTION_TYPE_MOBILE;
			default:
				return CONNECTION_TYPE_WIFI;
		}
	}

    /**
     * prompts dialog to the user.
     * 
     @param context
     *            : Application context.
     */
    public static void showNoConnectivityDialog(Context context) {

        // Airplane mode is checked first because it also means no connection but has its own
        // message; no callback is passed, so the buttons only open Settings or close.
        if (isAirPlaneModeEnabled(context)) {
	        createDialogForAirPlaneMode(context, null);
        } else {
	        createDialogForNoInternetConnection(context, null);
        }
    }
    
    /**
     * Counts a connecting network as available; it only checks for an active network, not whether
     * the internet is reachable.
     */
    public static boolean isConnectedToInternet(Context context) {

    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	return (activeNetworkInfo != null && (activeNetworkInfo.isConnectedOrConnecting()));
	}

	/**
	 * The callback, which may be null, is notified before the dialog appears, and only when no
	 * other dialog is already showing.
	 */
	public static void createDialogForAirPlaneMode(final Context context, final VideoPlayerConnectionManagerCallback callback) {
		if (!isDialogAlreadyDisplayed) {
			if (callback != null) {
				callback.onNetworkStateNoInternetConnection();
			}
			// Set before the dialog is displayed so that a call arriving during display is
			// rejected.
			isDialogAlreadyDisplayed = true;
			DialogUtils.displayVerticalDialog(context,
					context.getResources().getString(R.string.dialog_flight_mode_title),
					context.getResources().getString(R.string.dialog_flight_mode),
					context.getResources().getString(R.string.dialog_phone_settings),
					context.getResources().getString(R.string.close),
					null, new CustomDialogFragment.CustomVerticalDialogCallback() {
						@Override
						public void onButton1Click() {
							// Opens the general system Settings screen, then clears the flag so a
							// later loss of connection can prompt again.
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							context.startActivity(intent);
							isDialogAlreadyDisplayed = false;
						}

						@Override
						public void onButton2Click() {
							if (callback != null) {
								callback.onNetworkStateChangedVideoPlayer(false);
							}
							isDialogAlreadyDisplayed = false;
						}

						@Override
						public void onButton3Click() {

						}
					});
		}
	}

	/**
	 * Same flow as the airplane dialog, with a connection message that has an error code appended
	 * in brackets.
	 */
	public static void createDialogForNoInternetConnection(final Context context, final VideoPlayerConnectionManagerCallback callback) {
		if (!isDialogAlreadyDisplayed) {
			if (callback != null) {
				callback.onNetworkStateNoInternetConnection();
			}
			isDialogAlreadyDisplayed = true;
			DialogUtils.displayVerticalDialog(context,
					context.getResources().getString(R.string.dialog_internet_connected_title),
					context.getResources().getString(R.string.dialog_check_internet_connected) + " [" + context.getResources().getString(R.string.gus_error_code_004) + "]",
					context.getResources().getString(R.string.dialog_phone_settings),
					context.getResources().getString(R.string.close),
					null, new CustomDialogFragment.CustomVerticalDialogCallback() {
						@Override
						public void onButton1Click() {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							context.startActivity(intent);
							isDialogAlreadyDisplayed = false;
						}

						@Override
						public void onButton2Click() {
							if (callback != null) {
								callback.onNetworkStateChangedVideoPlayer(false);
							}
							isDialogAlreadyDisplayed = false;
						}

						@Override
						public void onButton3Click() {
						}
					});
		}
	}

	/**
	 * Asks the user whether video may be played over the mobile network.
	 * 
	 * @param context
	 * @param callback
	 */
	private static void createDialogFor3GConnected(final Context context, final VideoPlayerConnectionManagerCallback callback) {
		// Notifies onNetworkStateChanged rather than the no-connection event. Only the first
		// button stores a preference; the other two report playback as not allowed and store
		// nothing.
		if (!isDialogAlreadyDisplayed) {
			if (callback != null) {
				callback.onNetworkStateChanged();
			}
			isDialogAlreadyDisplayed = true;
			DialogUtils.displayVerticalDialog(context,
					context.getResources().getString(R.string.dialog_video_mobile_network_title),
					context.getResources().getString(R.string.dialog_video_mobile_network_description),
					context.getResources().getString(R.string.dialog_video_mobile_network_allow),
					context.getResources().getString(R.string.dialog_video_mobile_network_never_allow),
					context.getResources().getString(R.string.cancel),
					new CustomDialogFragment.CustomVerticalDialogCallback() {
						@Override
						public void onButton1Click() {
							// Persisting true makes the receiver's isMobileAllowed check pass
							// later, so later changes go straight to onNetworkStateChangedSDvsHD
							// without this dialog.
							PreferencesHelper.setMobileAllowed(context, true);
							if (callback != null) {
								callback.onNetworkStateChangedVideoPlayer(true);
							}
							isDialogAlreadyDisplayed = false;
						}

						@Override
						public void onButton2Click() {
							if (callback != null) {
								callback.onNetworkStateChangedVideoPlayer(false);
							}
							isDialogAlreadyDisplayed = false;
						}

						@Override
						public void onButton3Click() {
							if (callback != null) {
								callback.onNetworkStateChangedVideoPlayer(false);
							}
							isDialogAlreadyDisplayed = false;
						}
					});
		}
	}

	/**
	 * Reads AIRPLANE_MODE_ON with a default of 0 when the setting is absent; a value of 1 means
	 * enabled.
	 */
	public static Boolean isAirPlaneModeEnabled(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * Checks only that the device reports a mobile network type at all, whether or not it is
	 * connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMobileNetworkSupported(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
	}

	/**
	 * Collapses a burst of connectivity broadcasts into one NetworkStateChanged event posted five
	 * seconds after the last one.
	 */
	public static class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

		/**
		 * One handler per receiver instance, so debouncing applies per instance; it is bound to
		 * the looper of the thread that constructs the receiver.
		 */
		Handler mHandlerNetworkStateChanged = new Handler();

		@Override
		public void onReceive(final Context context, Intent intent) {
			if(intent != null) {
				// Skips the sticky broadcast replayed at registration, so registering the receiver
				// does not by itself trigger an event.
				if(!isInitialStickyBroadcast()) {
					// Drops any pending post so the delay restarts from this broadcast.
					mHandlerNetworkStateChanged.removeCallbacksAndMessages(null);
					mHandlerNetworkStateChanged.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							EventBus.getDefault().post(new NetworkStateChanged());						
						}
					}, DELAY_BEFORE_FIRING_EVENT);
					
				}
			}
		}
		

	}

	public interface VideoPlayerConnectionManagerCallback {
		/**
		 * Receives true only from the mobile-network dialog's allow button; close, deny and cancel
		 * pass false.
		 */
		public void onNetworkStateChangedVideoPlayer(boolean isAllowed);
		
		/**
		 * Event called before asking the user whether playback over the mobile network is allowed.
		 */
		public void onNetworkStateChanged();
		
		/**
		 * Event called when the connection changed and playback may continue
		 * (Wi-Fi connected or mobile network allowed).
		 */
		public void onNetworkStateChangedSDvsHD();

		/**
		 * Event called when no internet connection is available.
		 */
		public void onNetworkStateNoInternetConnection();
	}

	/**
	 * Re-evaluates the connection five seconds after the last broadcast and routes the result to
	 * the video player callback or to a dialog.
	 */
	public static class VideoPlayerWifiNetworkStateBroadcastReceiver extends BroadcastReceiver {

		Handler mHandlerNetworkStateChanged = new Handler();
		/**
		 * Must be non-null when a connected state is reached, because onNetworkStateChangedSDvsHD
		 * is called on it directly; the dialog builders accept null.
		 */
		VideoPlayerConnectionManagerCallback mCallback;

		public VideoPlayerWifiNetworkStateBroadcastReceiver(VideoPlayerConnectionManagerCallback callback) {
			mCallback = callback;
		}

		@Override
		public void onReceive(final Context context, Intent intent) {
			if(intent != null) {
					if(!isInitialStickyBroadcast()) {
						mHandlerNetworkStateChanged.removeCallbacksAndMessages(null);
						mHandlerNetworkStateChanged.postDelayed(new Runnable() {

							@Override
							public void run() {
								// State is read when the delayed task runs, not when the broadcast
								// arrived. For example, if Wi-Fi drops and mobile data connects
								// without permission, the permission dialog opens. Any other
								// connected case calls onNetworkStateChangedSDvsHD. With no
								// connection, the airplane or no-connection dialog opens.
								if (isConnectedToInternet(context)) {
									if (!isWifiConnected(context) && !PreferencesHelper.isMobileAllowed(context)) {
										createDialogFor3GConnected(context, mCallback);
									} else {
										mCallback.onNetworkStateChangedSDvsHD();
									}
								} else {
									if (isAirPlaneModeEnabled(context)) {
										createDialogForAirPlaneMode(context, mCallback);
									} else {
										createDialogForNoInternetConnection(context, mCallback);
									}
								}
							}
						}, DELAY_BEFORE_FIRING_EVENT);
					}
			}

		}
	}
}
