/*
 * Loads the user's profiles from the URI in the fragment's navigation link, decodes the response
 * as a list of Profile, and fills the fragment's grid with an adapter whose listener handles
 * selecting, adding and modifying profiles. Selecting a profile posts its id through a callback
 * built once in the constructor; on success the stored user data is cleared and the main activity
 * is reopened. Adding and modifying post an AddModifyProfileFragment on the EventBus. Every
 * callback moves its view work onto the UI thread through the fragment's activity and does nothing
 * when the fragment or its activity is gone.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.data.business.EmptyRequestBody;
import com.calvalin.illico.data.business.Message;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.eventbus.AddFragmentToRightFragmentContainerEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.UserProfilesAdapter;
import com.calvalin.illico.ui.fragment.AddModifyProfileFragment;
import com.calvalin.illico.ui.fragment.SettingsProfilesFragment;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.ProfileManager;
import com.calvalin.illico.utils.Utils;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsProfilesFragmentPresenter extends BaseFragmentPresenter {

    private SettingsProfilesFragment mSettingsProfilesFragment;
    /**
     * Callback for the select-profile request, created once and reused for every selection,
     * whereas the list callback is rebuilt on each call to getIllicoOkHttpCallBack.
     */
    private IllicoOkHttpCallBack mSetCurrentProfileCallBack;

    public SettingsProfilesFragmentPresenter(SettingsProfilesFragment settingsProfilesFragment) {
        mSettingsProfilesFragment = settingsProfilesFragment;
        // Built here so that setCurrentProfileOnServer always has a callback ready; the callback
        // receives whatever getContext() returns at construction time.
        initListeners();
    }

    private void initListeners() {
        // The anonymous TypeToken subclass keeps the generic type JsonResponse<Message> at runtime
        // so the body can be decoded; the decoded entity is never read.
        mSetCurrentProfileCallBack = new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<Message>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // The response may arrive off the main thread, so the view work is posted to the
                // UI thread, and it is skipped entirely when the fragment has been detached.
                if (mSettingsProfilesFragment != null && mSettingsProfilesFragment.getActivity() != null) {
                    mSettingsProfilesFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful selection leaves this screen: user data is cleared
                            // first, then the main activity is opened, and loading is hidden last.
                            NavigationManager.clearUserDatas(getContext());
                            NavigationManager.navigateToMainActivity(getContext(), null, false);
                            hideLoading();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {
                if (mSettingsProfilesFragment != null && mSettingsProfilesFragment.getActivity() != null) {
                    mSettingsProfilesFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed selection only hides loading and offers no refresh, so the
                            // current grid stays as it is.
                            hideLoading();
                        }
                    });
                }
            }
        };
    }

    /**
     * The id is appended as a path segment, e.g. id 42 posts an empty body to the current-profile
     * URL followed by "/42".
     */
    public void setCurrentProfileOnServer(Long id) {
        showLoading();
        IllicoOkHttpRequest.doPost(getContext(), IllicoConfiguration.getInstance().getCurrentProfileUrl() + "/" + id, null, new EmptyRequestBody(), mSetCurrentProfileCallBack, getIllicoOkHttpRequestTag());
    }

    @Override
    public String getRelativeUri() {
        // The list URI comes from the fragment's navigation link rather than from
        // IllicoConfiguration.
        return mSettingsProfilesFragment.getNavigationLink().getUri();
    }

    @Override
    public Type getJsonType() {
        // Declares the response as a list of profiles, which is what lets the callback cast the
        // entity to List<Profile>.
        return new TypeToken<JsonResponse<List<Profile>>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {

                if (mSettingsProfilesFragment != null && mSettingsProfilesFragment.getActivity() != null) {
                    // The cast is unchecked and holds only because getJsonType declares
                    // List<Profile>; the list is read before posting so the runnable can capture
                    // it as final.
                    final List<Profile> profiles = (List<Profile>) jsonResponse.getEntity();
                    mSettingsProfilesFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserProfilesAdapter userProfilesAdapter = new UserProfilesAdapter(getContext(), profiles, new UserProfilesAdapter.UserProfileAdapterListener() {
                                @Override
                                public void onSelectUserProfile(String profileId) {
                                    // The adapter hands the id over as a String; Long.valueOf
                                    // throws NumberFormatException if it is not numeric.
                                    setCurrentProfileOnServer(Long.valueOf(profileId));
                                    // analytics
                                    IllicoApplication.getDefaultTracker().send("Profils et préférences", "Sélection de profil", "Gestion des profils");
                                }

                                @Override
                                public void onAddUserProfile() {
                                    // A new, empty profile with the default avatar is opened in
                                    // the add/modify screen, with true as the second argument.
                                    Profile profile = new Profile();
                                    profile.setAvatar(Utils.getDefaultAvatar());
                                    EventBus.getDefault().post(new AddFragmentToRightFragmentContainerEvent(AddModifyProfileFragment.newInstance(profile, true)));
                                    // analytics
                                    IllicoApplication.getDefaultTracker().send("Profils et préférences", "Ajout de profil (initialisation)");
                                }

                                @Override
                                public void onModifyUserProfile(Profile p) {
                                    // The second argument is true only when more than one profile
                                    // exists and p is not the current profile; with A current and
                                    // B also present, modifying B passes true and modifying A
                                    // passes false, and with a single profile it is always false.
                                    AddModifyProfileFragment addModifyProfileFragment = AddModifyProfileFragment.newInstance(p, profiles.size() > 1 && !p.getId().equals(ProfileManager.getCurrentProfile(getContext()).getId()));
                                    EventBus.getDefault().post(new AddFragmentToRightFragmentContainerEvent(addModifyProfileFragment));
                                }
                            });
                            // Each successful load replaces the adapter wholesale rather than
                            // updating the old one.
                            mSettingsProfilesFragment.setProfilesFragmentGridAdapter(userProfilesAdapter);
                            hideLoading();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {

                if (mSettingsProfilesFragment != null && mSettingsProfilesFragment.getActivity() != null) {
                    mSettingsProfilesFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Failure hides loading and then calls showRefresh.
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    @Override
    public Context getContext() {
        // The context is the fragment's activity, so it is null while the fragment is detached.
        return mSettingsProfilesFragment.getActivity();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // A single tag, the fragment's simple class name, is used for both the list and the
        // selection requests.
        return SettingsProfilesFragment.class.getSimpleName();
    }

    @Override
    public View getMainView() {
        return mSettingsProfilesFragment.getView();
    }

    public void onViewCreated() {

        // The top bar title comes from the same navigation link that supplies the URI.
        mSettingsProfilesFragment.setTopBarTitleTextView(mSettingsProfilesFragment.getNavigationLink().getTitle());
    }
}
