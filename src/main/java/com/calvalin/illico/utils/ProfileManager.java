/*
 * Fetches the user's profile list from the configured profile URL, keeps it in static fields and
 * records the current and previous profiles through PreferencesHelper. In requestCurrentProfile, a
 * valid response stores the list, picks the profile marked current, updates the previous profile,
 * saves the current one and then calls the listener; an invalid response is passed straight to the
 * listener. getProfiles and hasMoreThanTwoProfiles read static state that only this callback
 * fills, so before any response they give an empty list and false.
 */
package com.calvalin.illico.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ProfileManager {

	private static List<Profile> mProfiles;
	private static boolean mHasMoreThanTwoProfiles;

	public static Profile getCurrentProfile(Context context) {
		return PreferencesHelper.getCurrentProfile(context);
	}

	public static Profile getPreviousProfile(Context context) {
		return PreferencesHelper.getPreviousProfile(context);
	}

	public static boolean hasMoreThanTwoProfiles() {
		return mHasMoreThanTwoProfiles;
	}

	public static List<Profile> getProfiles() {
		// Returns the cached list itself when there is one, and a new empty list when nothing has
		// been received.
		if(mProfiles == null) {
			return new ArrayList<Profile>();
		} else {
			return mProfiles;
		}
	}

	public static void requestCurrentProfile(final Context context, final OnProfileListener listener, String tag) {
		IllicoOkHttpRequest.doGet(context, IllicoConfiguration.getInstance().getProfileUrl(), null, new IllicoOkHttpCallBack(context, new TypeToken<JsonResponse<List<Profile>>>(){}.getType()) {

			@Override
			public void onValidResponseCode(JsonResponse<?> jsonResponse) {
				// Unchecked cast that relies on the TypeToken given to the callback describing a
				// list of profiles.
				mProfiles = (List<Profile>) jsonResponse.getEntity();

				Profile currentProfile = null;
				// A null or empty list skips the count and previous-profile update, and null is
				// saved and reported as the current profile.
				if(mProfiles!= null && !mProfiles.isEmpty()) {
					mHasMoreThanTwoProfiles = mProfiles.size() > 2;
					for(Profile profile : mProfiles) {
						// When no profile is marked current, currentProfile stays null; when
						// several are, the last one in the list wins.
						if(profile.isCurrentProfile()) {
							currentProfile = profile;
						}
					}
					// This must run before saveCurrentProfile below, because it compares against
					// the current profile saved on the previous request.
					ProfileManager.savePreviousProfile(mProfiles, currentProfile, context);
				}
				PreferencesHelper.saveCurrentProfile(context, currentProfile);
				listener.onCurrentProfile(currentProfile);
			}

			@Override
			public void onInvalidResponseCode(
					JsonResponse<?> jsonResponseError, int responseCode,
					String responseMessage) {
				listener.onInvalidResponseCode(jsonResponseError, responseCode, responseMessage);
			}
		}, tag);
	}

	private static void savePreviousProfile(List<Profile> mProfiles, Profile currentProfile, Context context) {
		// Read before the caller saves the new current profile, so it still holds the profile that
		// was current on the previous request.
		Profile savedCurrentProfile = PreferencesHelper.getCurrentProfile(context);
		if(mProfiles.size() > 1) {
			// contains and indexOf depend on Profile's equals. With no stored previous profile, or
			// one no longer in the list, the first profile not marked current becomes the previous
			// one.
			if(PreferencesHelper.getPreviousProfile(context) == null
					|| !mProfiles.contains(PreferencesHelper.getPreviousProfile(context))) {
				for(Profile profile : mProfiles) {
					if(!profile.isCurrentProfile()) {
						PreferencesHelper.savePreviousProfile(context, profile);
						break;
					}
				}
			} else if(savedCurrentProfile != null && currentProfile != null && !savedCurrentProfile.getId().equals(currentProfile.getId())) {
				PreferencesHelper.savePreviousProfile(context, savedCurrentProfile);
			} else {
				// When nothing changed, the matching entry from the fresh list is stored again,
				// which refreshes the stored copy's data.
				PreferencesHelper.savePreviousProfile(context, mProfiles.get(mProfiles.indexOf(PreferencesHelper.getPreviousProfile(context))));
			}
		} else {
			// With one profile there is no other to return to, so the previous profile is cleared.
			PreferencesHelper.savePreviousProfile(context, null);
		}
	}

	public interface OnProfileListener {
		void onCurrentProfile(Profile currentProfile);
		void onInvalidResponseCode(JsonResponse<?> jsonResponseError, int responseCode, String responseMessage);
	}

}
