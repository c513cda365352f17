/*
 * Wraps the app's default SharedPreferences in static getters and setters, each tied to a private
 * key constant and returning its own default when the key is absent. Almost every writer opens an
 * editor, puts one value and commits synchronously; the profile-to-tutorial map is the one write
 * that uses apply. Profiles and tutorials are stored as JSON text through GsonUtils and parsed
 * back on read. The Init settings are spread over separate string entries under literal keys,
 * which getPreference and getAnalyticUiValue read back. The class holds no state of its own, and
 * every access goes through getPrefs.
 */
package com.calvalin.illico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.Constants;
import com.calvalin.illico.data.business.Init;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.data.business.Tutorial;
import com.calvalin.illico.http.business.UserInfo;
import com.calvalin.illico.player.VideoPlayerActivity;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;

import java.util.HashMap;
import java.util.Map;

public final class PreferencesHelper {

	private static final String CUSTOM_SERVER_URL = "custom_server";

	private static final String AUTHENTICATION_STATUS = "auth_status";

	private static final String CLUB_ILLICO_STATUS = "club_status";

	private static final String USER_ID = "user_id";

	private static final String FULL_NAME = "FULL_NAME";
	
	private static final String CC = "CC";

	private static final String NOW = "now";

	private static final String NOW_OFFSET = "now_offset";

	private static final String DEVICE_ID = "device_id"; 

	private static final String FIRST_AUTHENTICATED_LAUNCH = "first_authenticated_launch";

	private static final String MOBILE_HD = "MOBILE_HD";

	private static final String WIFI_HD = "WIFI_HD";

	private static final String MOBILE_ALLOWED = "MOBILE_ALLOWED";

	private static final String AUTO_PLAY = "AUTO_PLAY";

	private static final String SELECTED_THEME_SUGGESTION_TAB_LINK_URI = "SELECTED_THEME_SUGGESTION_TAB_LINK_URI";

	private static final String SHOW_MOBILE_VIDEO_PREFERENCES_WARNING_DIALOG = "SHOW_MOBILE_VIDEO_PREFERENCES_WARNING_DIALOG";

	private static final String USER_INFO_EXTERNAL_CLIENT = "external_client";

	private static final String CURRENT_PROFILE = "CURRENT_PROFILE";

	private static final String PREVIOUS_PROFILE = "PREVIOUS_PROFILE";

	private static final String USER_INFO_CLIENT_NUMERIC = "USER_INFO_CLIENT_NUMERIC";

	private static final String CURRENT_TUTORIAL = "CURRENT_TUTORIAL";

	private static final String PROFILE_TUTORIAL_MAP = "PROFILE_TUTORIAL_MAP";

	private static final String USER_DEVICE_IN_HOME = "USER_DEVICE_IN_HOME";

	private static final String LAST_USER_INTERACTION_TIMESTAMP = "LAST_USER_INTERACTION_TIMESTAMP";

	private static final String VIDEO_PLAYER_LAUNCHED_FROM_CONTENT_DETAILS_ACTIVITY = "VIDEO_PLAYER_LAUNCHED_FROM_CONTENT_DETAILS_ACTIVITY";
	
	/**
	 * Every reader and writer here uses this one default preferences file, so a key written here
	 * is visible to any other code that reads the same file.
	 */
	static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Each call returns a fresh editor; nothing it holds is stored until commit or apply is called
	 * on it.
	 */
	static SharedPreferences.Editor getPrefsEdit(Context context) {
		return getPrefs(context).edit();
	}
	
	/**
	 * Defaults to true, so a fresh install counts as a first launch until
	 * setFirstAuthenticatedLaunchDone stores false.
	 */
	public static boolean isFirstAuthenticatedLaunch(Context context) {
		return getPrefs(context).getBoolean(FIRST_AUTHENTICATED_LAUNCH, true);
	}
	
	public static void setFirstAuthenticatedLaunchDone(Context context) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(FIRST_AUTHENTICATED_LAUNCH, false);
		editor.commit();
	}
	
	/**
	 * Storing true gives the same result as an unset key, so the next isFirstAuthenticatedLaunch
	 * returns true again.
	 */
	public static void resetFirstAuthenticatedLaunchValue(Context context) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(FIRST_AUTHENTICATED_LAUNCH, true);
		editor.commit();
	}
	
	public static boolean isAuthenticated(Context context) {
		// The Integer result unboxes to int here; when nothing was saved it is
		// USER_INFO_STATUS_NOT_AUTHENTICATED.
		int authStatus = getUserAuthenticationStatus(context);
		// Three status codes count as signed in; any other stored code, including the default,
		// gives false.
		return (authStatus == Constants.USER_INFO_STATUS_AUTHENTICATED || authStatus == Constants.USER_INFO_STATUS_RECOGNIZED || authStatus == Constants.USER_INFO_STATUS_AUTHENTICATED_SPECIAL_PROVIDER);
	}

	public static String getClubIllicoStatus(Context context) {
		// The default is the enum constant's name, so a caller comparing against ClubIllicoStatus
		// names gets NOT_CONNECTED before saveClubIllicoStatus has ever run.
		return getPrefs(context).getString(CLUB_ILLICO_STATUS, UserInfo.ClubIllicoStatus.NOT_CONNECTED.name());
	}

	public static void saveFullName (Context context, String fullName) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putString(FULL_NAME, fullName);
		editor.commit();
	}

	public static void setCcEnabled (Context context, boolean enabled) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(CC, enabled);
		editor.commit();
	}

	public static boolean isCcEnabled(Context context) {
		return getPrefs(context).getBoolean(CC, false);
	}

	public static void saveInitPrefs(Context context, Init init) {
		// Every Init field is first gathered into a temporary map under a literal key, then
		// written as its own string entry in a single commit.
		Map<String,String> mapInit = new HashMap<String,String>();
		mapInit.put("analyticUiValue", init.getAnalyticUiValue());
		mapInit.put("basePath", init.getBasePath());
		mapInit.put("baseImagePath", init.getBaseImagePath());
		mapInit.put("basePathSecure", init.getBasePathSecure());
		mapInit.put("epgGuidePath", init.getEpgGuidePath());
		mapInit.put("customImagePath", init.getCustomImagePath());
		// getHomePagePath() is dereferenced without a check, so Init must carry a home page link
		// or this throws before anything is written.
		mapInit.put("homePagePathUri", init.getHomePagePath().getUri());
		mapInit.put("homePagePathTemplate", init.getHomePagePath().getTemplate());
		mapInit.put("homePagePathTitle", init.getHomePagePath().getTitle());
		mapInit.put("hdImagePrefix", init.getHdImagePrefix());
		mapInit.put("helpPath", init.getHelpPath());
		mapInit.put("illicoGAAccount", init.getIllicoGAAccount());
		mapInit.put("illicoGAAccountID", init.getIllicoGAAccountID());
		mapInit.put("largeThumbsImagePath", init.getLargeThumbsImagePath());
		mapInit.put("mediaFxsServer", init.getMediaFxsServer());
		mapInit.put("menuImagePath", init.getMenuImagePath());
		mapInit.put("menuPath", init.getMenuPath());
		mapInit.put("playerImagePath", init.getPlayerImagePath());
		mapInit.put("profileChannelsPath", init.getProfileChannelsPath());
		mapInit.put("profileThemesPath", init.getProfileThemesPath());
		mapInit.put("providersLogoPath", init.getProvidersLogoPath());
		mapInit.put("sdMaxBitRate", init.getSdMaxBitRate());
		mapInit.put("sessionCheckPath", init.getSessionCheckPath());
		mapInit.put("terminalProxyURL", init.getTerminalProxyURL());
		mapInit.put("thumbsImagePath", init.getThumbsImagePath());
		mapInit.put("topBarPath", init.getTopBarPath());
		mapInit.put("tutorialPath", init.getTutorialPath());
		mapInit.put("twitterSufix", init.getTwitterSufix());
		mapInit.put("gpsTimeout", init.getGpsTimeout());
		// String.valueOf turns the time difference into text, so a difference of 3600 is stored as
		// "3600" and readers must parse it back.
		mapInit.put("timeDifferenceBetweenDeviceAndServer", String.valueOf(init.getTimeDifferenceBetweenDeviceAndServer()));
		mapInit.put("chromecastAppId", init.getChromecastAppId());
		mapInit.put("liveInactivityTime", init.getLiveInactivityTime());
		mapInit.put("liveInactivityPopupTime", init.getLiveInactivityPopupTime());
		// The search link is optional; when it is absent neither search key is written, so values
		// from an earlier save remain unless clearInitPrefs ran first.
		if (init.getSearchPageLink() != null) {
			mapInit.put("keySearchPageLinkUri", init.getSearchPageLink().getUri());
			if (init.getSearchPageLink().getTemplate() != null) {
				mapInit.put("keySearchPageLinkTemplate", init.getSearchPageLink().getTemplate().toString());
			}
		}
		SharedPreferences.Editor edit = getPrefsEdit(context);

		// A null getter value passed to putString removes that key rather than storing an empty
		// string.
		for (Map.Entry<String, String> entry : mapInit.entrySet()) {	
			edit.putString(entry.getKey(), entry.getValue());
		}
		edit.commit();
	}


	public static void clearInitPrefs(Context context) {
		// Each removed key afterwards reads as "" through getPreference, the same as a key never
		// saved.
		SharedPreferences.Editor edit = getPrefsEdit(context);
		edit.remove("analyticUiValue");
		edit.remove("basePath");
		edit.remove("baseImagePath");
		edit.remove("basePathSecure");
		edit.remove("epgGuidePath");
		edit.remove("customImagePath");
		edit.remove("homePagePathUri");
		edit.remove("homePagePathTemplate");
		edit.remove("homePagePathTitle");
		edit.remove("hdImagePrefix");
		edit.remove("illicoGAAccount");
		edit.remove("illicoGAAccountID");
		edit.remove("largeThumbsImagePath");
		edit.remove("mediaFxsServer");
		edit.remove("menuImagePath");
		edit.remove("menuPath");
		edit.remove("playerImagePath");
		edit.remove("profileChannelsPath");
		edit.remove("profileThemesPath");
		edit.remove("providersLogoPath");
		edit.remove("sdMaxBitRate");
		edit.remove("sessionCheckPath");
		edit.remove("terminalProxyURL");
		edit.remove("thumbsImagePath");
		edit.remove("topBarPath");
		edit.remove("tutorialPath");
		edit.remove("twitterSufix");
		edit.remove("gpsTimeout");
		edit.remove("timeDifferenceBetweenDeviceAndServer");
		edit.remove("keySearchPageLinkUri");
		edit.remove("keySearchPageLinkTemplate");
		edit.remove("chromecastAppId");
		edit.remove("liveInactivityTime");
		edit.remove("liveInactivityPopupTime");
		edit.commit();
	}

	/**
	 * Reads any of the init keys; a missing key gives "" rather than null, so a caller cannot tell
	 * an absent key from a stored empty value.
	 */
	public static String getPreference(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void saveUserName (Context context, String userName) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		// The user name is stored under the user_id key, which getUserName reads back.
		editor.putString(USER_ID, userName);
		editor.commit();
	}

	public static String getUserName(Context context) {
		// Null when no name was saved.
		return getPrefs(context).getString(USER_ID, null);
	}

	public static void saveUserAuthenticationStatus (Context context, int authenticationStatus) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putInt(AUTHENTICATION_STATUS, authenticationStatus);
		editor.commit();
	}

	public static Integer getUserAuthenticationStatus(Context context) {
		return getPrefs(context).getInt(AUTHENTICATION_STATUS, Constants.USER_INFO_STATUS_NOT_AUTHENTICATED);
	}
	
	public static void saveUserInfoExternalClientValue(Context context, boolean isExternalClient) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(USER_INFO_EXTERNAL_CLIENT, isExternalClient);
		editor.commit();
	}
	
	/**
	 * Get the external client value from UserInfo
	 */
	public static boolean getUserInfoExternalClientValue(Context context) {
		return getPrefs(context).getBoolean(USER_INFO_EXTERNAL_CLIENT, false);
	}

	public static void setClientNumeric(Context context, boolean isClientNumeric) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(USER_INFO_CLIENT_NUMERIC, isClientNumeric);
		editor.commit();
	}

	public static boolean isClientNumeric(Context context) {
		// Defaults to true, so a user counts as a numeric client until false is stored.
		return getPrefs(context).getBoolean(USER_INFO_CLIENT_NUMERIC, true);
	}

	public static void saveClubIllicoStatus (Context context, String clubIllicoStatus) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putString(CLUB_ILLICO_STATUS, clubIllicoStatus);
		editor.commit();
	}

	/**
	 * Saves the custom server base path.
	 */
	public static void saveCustomServer (Context context, String currentBasePath) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putString(CUSTOM_SERVER_URL, currentBasePath);
		editor.commit();
	}

	public static String getCustomServerBasePath(Context context) {
		// Null means no custom server path was saved.
		return getPrefs(context).getString(CUSTOM_SERVER_URL, null);
	}

	public static void saveNow(Context context, long now) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putLong(NOW, now);
		editor.commit();
	}

	public static long getNow(Context context) {
		// Zero when no value was saved.
		return getPrefs(context).getLong(NOW, 0L);
	}

	public static void saveNowOffset(Context context, long nowOffset) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putLong(NOW_OFFSET, nowOffset);
		editor.commit();
	}
	
	public static long getNowOffset(Context context) {
		// Zero when unset, so applying the offset then leaves a time unchanged.
		return getPrefs(context).getLong(NOW_OFFSET, 0L);
	}

	public static String getDeviceId(Context context) {
		// An unset id reads as "" rather than null.
		return getPrefs(context).getString(DEVICE_ID, "");
	}

	public static void setDeviceId(Context context, String deviceId) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putString(DEVICE_ID, deviceId);
		editor.commit();
	}

	public static boolean isMobileHD(Context context) {
		// Unlike WIFI_HD, mobile HD defaults to off until setMobileHD(true) is stored.
		return getPrefs(context).getBoolean(MOBILE_HD, false);
	}
	
	public static void setMobileHD(Context context, boolean enabled) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(MOBILE_HD, enabled);
		editor.commit();
	}

	public static void setIsAutoPlay(Context context, boolean enabled) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(AUTO_PLAY, enabled);
		editor.commit();
	}

	public static boolean isAutoPlay(Context context) {
		// Auto play, mobile use and Wi-Fi HD all default to true when never set.
		return getPrefs(context).getBoolean(AUTO_PLAY, true);
	}

	public static boolean isMobileAllowed(Context context) {
		return getPrefs(context).getBoolean(MOBILE_ALLOWED, true);
	}
	
	public static void setMobileAllowed(Context context, boolean enabled) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(MOBILE_ALLOWED, enabled);
		editor.commit();
	}
	
	public static boolean isWifiHD(Context context) {
		return getPrefs(context).getBoolean(WIFI_HD, true);
	}
	
	public static void setWifiHD(Context context, boolean enabled) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(WIFI_HD, enabled);
		editor.commit();
	}

	public static void setShowMobileVideoPreferencesWarningDialog(Context context,
			boolean show) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(SHOW_MOBILE_VIDEO_PREFERENCES_WARNING_DIALOG, show);
		editor.commit();
	}
	
	public static boolean isShowMobileVideoPreferencesWarningDialog(Context context) {
		// Defaults to true, so the warning is shown until false is stored.
		return getPrefs(context).getBoolean(SHOW_MOBILE_VIDEO_PREFERENCES_WARNING_DIALOG, true);
	}

	public static String getSelectedThemeSuggestionTabLinkUri(Context context) {
		return getPrefs(context).getString(SELECTED_THEME_SUGGESTION_TAB_LINK_URI, null);
	}
	
	public static void setSelectedThemeSuggestionTabLinkUri(Context context, String uri) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putString(SELECTED_THEME_SUGGESTION_TAB_LINK_URI, uri);
		editor.commit();
	}

	public static void savePreviousProfile(Context context, Profile previousProfile) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		// A null profile serializes to the JSON text null, which getPreviousProfile parses back to
		// null; ProfileManager relies on this to clear the previous profile.
		String previousProfileJsonString = GsonUtils.getGson().toJson(previousProfile);
		editor.putString(PREVIOUS_PROFILE, previousProfileJsonString);
		editor.commit();
	}
	
	public static Profile getPreviousProfile(Context context) {
		// An absent key gives a null string, and Gson returns null for null input, so an unset key
		// and a cleared profile both read as null.
		String previousProfile = getPrefs(context).getString(PREVIOUS_PROFILE, null);
		return GsonUtils.getGson().fromJson(previousProfile, Profile.class);
	}

	public static void saveCurrentProfile(Context context, Profile profile) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		String profileJsonString = GsonUtils.getGson().toJson(profile);
		editor.putString(CURRENT_PROFILE, profileJsonString);
		editor.commit();
	}
	
	public static Profile getCurrentProfile(Context context) {
		// Returns a new object parsed from the stored JSON on each call, so changing it does not
		// change what is stored until saveCurrentProfile runs.
		String currentProfile = getPrefs(context).getString(CURRENT_PROFILE, null);
		return GsonUtils.getGson().fromJson(currentProfile, Profile.class);
	}

	public static void saveCurrentTutorial(Context context, Tutorial tutorial) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		String tutorialJsonString = GsonUtils.getGson().toJson(tutorial);
		editor.putString(CURRENT_TUTORIAL, tutorialJsonString);
		editor.commit();
	}

	public static void clearCurrentTutorial(Context context) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		// Putting null removes the key, so getCurrentTutorial then returns null.
		editor.putString(CURRENT_TUTORIAL, null);
		editor.commit();
	}
	
	public static Tutorial getCurrentTutorial(Context context) {
		String currentTutorial = getPrefs(context).getString(CURRENT_TUTORIAL, null);
		return GsonUtils.getGson().fromJson(currentTutorial, Tutorial.class);
	}

	/**
	 * Saves the last seen information for the tutorial using a map key value pair with 
	 * the Profile id and the tutorial version.
	 */
	private static void saveProfileTutorialMap(Context context, HashMap<String, String> map) {
		SharedPreferences.Editor editor = getPrefsEdit(context);

		// A separate Gson is built on each save; with String keys the map is written as an
		// ordinary JSON object, which getProfileTutorialMap reads with a plain Gson.
		Gson gson = new GsonBuilder()
				.enableComplexMapKeySerialization()
				.setPrettyPrinting()
				.create();

		String mapJsonString = gson.toJson(map, new TypeToken<HashMap<String, String>>() {}.getType()); 
		editor.putString(PROFILE_TUTORIAL_MAP, mapJsonString);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following read in the same process already sees the new map.
		editor.apply();
	}

	/**
	 * Retrieves the currently saved tutorial information map mapping the profile id with the
	 * tutorial version value.
	 * @return the map containing the profile id and tutorial version
	 */
	private static HashMap<String, String> getProfileTutorialMap(Context context) {
		// Starts empty so a missing key, read as "", yields a mutable empty map that callers can
		// put into directly instead of null.
		HashMap<String, String> map = new HashMap<String, String>();
		String json = getPrefs(context).getString(PROFILE_TUTORIAL_MAP, "");
		if(!json.isEmpty()) {
			map = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
		}
		return map;
	}

	/**
	 * Updates the tutorial version for the provided profile id and saves to the preferences.
	 */
	public static void updateLastSeenTutorialVersionForProfile(Profile profile, String latestTutorialVersion, Context context) {
		// A null profile saves nothing. Otherwise the whole map is read, changed and rewritten;
		// for example {"p1":"2"} updated for profile p2 with version "3" becomes
		// {"p1":"2","p2":"3"}, and a second update for p1 replaces its "2".
		if(profile != null) {
			HashMap<String, String> map = getProfileTutorialMap(context);
			map.put(profile.getId(), latestTutorialVersion);
			saveProfileTutorialMap(context, map);
		}
	}

	/**
	 * Retrieves the last seen version for the provided profile.
	 * @return the tutorial version last seen for this profile, null if unavailable.
	 */
	public static String getProfileLastSeenTutorialVersion(Profile profile, Context context) {
		// Stays null when the profile is null or its id has no entry in the map.
		String tutorialVersion = null;
		if(profile != null) {
			HashMap<String, String> map = getProfileTutorialMap(context);
			tutorialVersion = map.get(profile.getId());
		}
		return tutorialVersion;
	}

	public static void saveUserDeviceInHomeValue(Context context, boolean userDeviceInHomeValue) {
		SharedPreferences.Editor editor = getPrefsEdit(context);
		editor.putBoolean(USER_DEVICE_IN_HOME, userDeviceInHomeValue);
		editor.commit();
	}

	/**
	 * Get the userDeviceInHome variable from UserInfo
	 */
	public static boolean getUserDeviceInHomeValue(Context context) {
		return getPrefs(context).getBoolean(USER_DEVICE_IN_HOME, false);
	}

	public static String getAnalyticUiValue(Context context) {
		// Reads one of the keys saveInitPrefs writes; "" when Init was never saved or has been
		// cleared.
		return getPrefs(context).getString("analyticUiValue", "");
	}

	public static void saveLastUserInteractionTimeStamp(Context context) {
		final SharedPreferences.Editor editor = getPrefsEdit(context);
		// The stored value is wall-clock time in milliseconds, taken at the moment of the call.
		editor.putLong(LAST_USER_INTERACTION_TIMESTAMP, System.currentTimeMillis());
		editor.commit();
	}

	public static long getLastUserInteractionTimeStamp(Context context) {
		// With nothing saved the default is the current time, so the time since the last
		// interaction comes out as about zero.
		return getPrefs(context).getLong(LAST_USER_INTERACTION_TIMESTAMP, System.currentTimeMillis());
	}

	public static boolean isVideoPlayerLaunchedFromContentDetailsActivity(Context c) {
		return getPrefs(c).getBoolean(VIDEO_PLAYER_LAUNCHED_FROM_CONTENT_DETAILS_ACTIVITY, false);
	}
	
	public static void setVideoPlayerLaunchedFromContentDetailsActivity(Context c) {
		//Nothing to save when called from the video player itself
		if(isCurrentContextVideoPlayerActivity(c)) {
			// Returning early keeps the value stored before the player opened, so calls made from
			// inside the player cannot overwrite it with false.
			return;
		}
		final SharedPreferences.Editor editor = getPrefsEdit(c);
		// True only when the caller's activity is ContentDetailsActivity; any other activity
		// stores false and replaces an earlier true.
		editor.putBoolean(VIDEO_PLAYER_LAUNCHED_FROM_CONTENT_DETAILS_ACTIVITY, isCurrentContextContentDetailsActivity(c));
		editor.commit();
	}

	private static boolean isCurrentContextVideoPlayerActivity(Context c) {
		// Compares simple class names of the activity that ContextUnwrapper.getActivity returns
		// for c; the result is dereferenced without a null check, and a same-named class in
		// another package would also match.
		return VideoPlayerActivity.class.getSimpleName()
				.equals(ContextUnwrapper.getActivity(c).getClass().getSimpleName());
	}
	
	private static boolean isCurrentContextContentDetailsActivity(Context c) {
		// Uses the same simple-name comparison as the video player check, with the same reliance
		// on getActivity returning an activity.
		return ContentDetailsActivity.class.getSimpleName()
				.equals(ContextUnwrapper.getActivity(c).getClass().getSimpleName());
	}

}
