/*
 * Loads the user's profile list into a fragment and posts the choice of one profile. The
 * BaseFragmentPresenter overrides supply the main view, relative URI, Gson response type,
 * callback, context and request tag. Response callbacks switch to the UI thread through the
 * fragment's activity and do nothing if the fragment has no activity. selectUserProfile shows
 * loading, POSTs to the current-profile URL with the id appended, and on success broadcasts a
 * UserProfileSelectedEvent on the default EventBus.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.eventbus.UserProfileSelectedEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.fragment.UserProfilesFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserProfilesFragmentPresenter extends BaseFragmentPresenter {

    //region instance variables

    private UserProfilesFragment mUserProfilesFragment;
    private NavigationLink mNavigationLink;

    //endregion

    //region constructor

    public UserProfilesFragmentPresenter(UserProfilesFragment userProfilesFragment, NavigationLink navigationLink) {
        mUserProfilesFragment = userProfilesFragment;
        mNavigationLink = navigationLink;
    }

    //endregion

    //region implemented methods

    @Override
    public View getMainView() {
        return mUserProfilesFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        // A navigation link's URI takes precedence; the configured profile URL is the fallback
        // when there is no link.
        if (mNavigationLink != null) {
            return mNavigationLink.getUri();
        }
        return IllicoConfiguration.getInstance().getProfileUrl();
    }

    @Override
    public Type getJsonType() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can deserialise
        // the entity as a list of Profile objects.
        return  new TypeToken<JsonResponse<List<Profile>>>(){}.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {

        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> response) {

                // This unchecked cast relies on the callback having been built with getJsonType,
                // which declares a List<Profile> entity.
                final List<Profile> profiles = (List<Profile>) response.getEntity();

                // When the fragment has no activity the response is dropped and loading is not
                // hidden.
                if (mUserProfilesFragment.getActivity() != null) {

                    mUserProfilesFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideLoading();

                            // The activity is checked again because it may have gone between
                            // posting the runnable and running it.
                            if (profiles != null && mUserProfilesFragment.getActivity() != null) {
                                mUserProfilesFragment.setAdapter(profiles);
                            }

                        }
                    });
                }

            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int responseCode, String message) {

                if (mUserProfilesFragment.getActivity() != null) {
                    mUserProfilesFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideLoading();
                            // On an error status the loading state is replaced by the refresh
                            // affordance.
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    @Override
    public Context getContext() {
        return mUserProfilesFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // Both the list request and the selection request use this same tag, the fragment's simple
        // class name.
        return UserProfilesFragment.class.getSimpleName();
    }

    //endregion

    //region methods

    public void selectUserProfile(String profileId) {

        showLoading();
        // The wildcard response type is used because only the success or failure outcome matters;
        // the entity is never read.
        final IllicoOkHttpCallBack illicoOkHttpCallBack = new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<?>>() {}.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> response) {

                if (mUserProfilesFragment.getActivity() != null) {
                    mUserProfilesFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideLoading();
                            // The event is posted on the UI thread after loading is hidden, so
                            // subscribers react to the completed selection.
                            EventBus.getDefault().post(new UserProfileSelectedEvent());
                        }
                    });
                }

            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int responseCode, String message) {
                // A failed selection only hides loading; it shows no refresh and posts no event.
                if (mUserProfilesFragment.getActivity() != null) {
                    mUserProfilesFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideLoading();

                        }
                    });
                }
            }
        };

        // For example, an id of "42" gives "<current profile URL>/42". A null id is concatenated
        // as the text "null".
        String url = IllicoConfiguration.getInstance().getCurrentProfileUrl() + "/" + profileId;

        // The POST carries an empty Object as its body and passes null for the third argument.
        IllicoOkHttpRequest.doPost(getContext(), url, null, new Object(), illicoOkHttpCallBack, getIllicoOkHttpRequestTag());
    }

    //endregion
}
