/*
 * Checks connectivity through ConnectivityManager and TelephonyManager and opens HTTP(S)
 * connections with shared 100000 ms timeouts. getContentLength sends a HEAD request and parses
 * content-length. getHttpConnectionForDownload requests the content from a byte offset and sets
 * rangeAllowed when the server answers 206. rangeAllowed is never reset, so one 206 keeps
 * getRangeAllowedIndicator true for the object's lifetime.
 */
package com.obteria.media;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dynatrace.android.callback.Callback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class NetworkOperator {
	int connectTimeoutMillis;
	int readTimeoutMillis;
	boolean rangeAllowed = false;

	public NetworkOperator() {
		connectTimeoutMillis = 100000;
		readTimeoutMillis = 100000;
	}

	/**
	 * Mobile data is checked first; Wi-Fi is queried only when mobile reports false.
	 */
	boolean hasConnectivity(Application app) {
		// check for mobile
		boolean result = isMobileDataConnected(app);

		// check for wifi
		if (!result) {
			result = isWifiConnected(app);
		}
		return result;
	}

	boolean isWifiConnected(Application app) {
		boolean wifiConnected = false;
		NetworkInfo networkInfo;

		ConnectivityManager connManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
      networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  	
		// getNetworkInfo returns null when the device does not support the Wi-Fi type, which
		// counts as not connected.
		if(networkInfo != null)
			wifiConnected = networkInfo.isConnected();
		return wifiConnected;
	}

	/**
	 * Checks whether mobile data is connected with a ready SIM card.
	 */
	boolean isMobileDataConnected(Application app) {
		// True only with a TelephonyManager, a SIM in SIM_STATE_READY and DATA_CONNECTED; an
		// absent or locked SIM gives false.
		boolean mobileConnected = false;
		// check for mobile connectivity
		TelephonyManager mgr = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			int simState = mgr.getSimState();
			int netType = mgr.getNetworkType();

			// check to make sure the sim card is ready
			if (simState != TelephonyManager.SIM_STATE_ABSENT) {
				int dataState = mgr.getDataState();
				// check for mobile data service
				if (simState == TelephonyManager.SIM_STATE_READY && dataState == TelephonyManager.DATA_CONNECTED) {
					mobileConnected = true;
				}
			}
		}
		return mobileConnected;
	}

	/**
	 * Sets WIFI as the preferred connectivity type
	 */
	void preferWifi(Application app) {
		ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Opens a URL connection to the given address.
	 */
	public HttpURLConnection  getConnection(String downloadURL) throws Exception {

		// Both branches open the same way, and https URLs yield HttpsURLConnection so the cast
		// holds. The connection is returned unconnected.
		HttpURLConnection  conn;
		URL videoURL = new URL(downloadURL);
		if (downloadURL.startsWith("https:")) {
			URLConnection urlConnection = videoURL.openConnection();
			Callback.openConnection(urlConnection);
			conn = (HttpsURLConnection) urlConnection;
		} else {
			URLConnection urlConnection = videoURL.openConnection();
			Callback.openConnection(urlConnection);
			conn = (HttpURLConnection) urlConnection;
		}
		return conn;
	}

	/**
	 * get the content length of urlLocation
	 */
	public long getContentLength(String urlLocation) throws Exception {
		long contentLength;
		HttpURLConnection conn = getConnection(urlLocation);
		conn.setDoInput(true);
		conn.setConnectTimeout(connectTimeoutMillis);
		conn.setReadTimeout(readTimeoutMillis);
		conn.setRequestMethod("HEAD");
		// Fetching the input stream is what sends the HEAD request. A missing content-length
		// header makes parseLong(null) throw NumberFormatException, and the finally block
		// disconnects in either case.
		Callback.getInputStream(conn);

		try {
			contentLength = Long.parseLong(conn.getHeaderField("content-length"));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return contentLength;
	}

	/**
	 * Opens a connection requesting the content from the given byte offset onwards
	 */
	public HttpURLConnection getHttpConnectionForDownload(String urlLocation, long mark, boolean discardBody) throws Exception {

		URL videoURL = new URL(urlLocation);
		HttpURLConnection  conn = getConnection(urlLocation);
		// Open-ended range: mark 1048576 sends "bytes=1048576-".
		conn.setRequestProperty("Range", "bytes=" + mark + "-");
		if (discardBody) {
			conn.setRequestProperty("Connection", "close");
		}
		conn.setDoInput(true);
		conn.setConnectTimeout(connectTimeoutMillis);
		conn.setReadTimeout(readTimeoutMillis);
		conn.connect();
		int responseCode = Callback.getResponseCode(conn);
		// A 200 response leaves the flag unchanged and carries the whole body from byte 0.
		if (responseCode == HttpURLConnection.HTTP_PARTIAL) 
			this.rangeAllowed = true;

		return conn;
	}


	public boolean getRangeAllowedIndicator() {
		return rangeAllowed;
	}

}
