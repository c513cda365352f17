/*
 * Drives the add-or-modify profile screen for one Profile. setProfile must run before
 * onViewCreated or any other method, since they all read mProfile, and a profile with an empty id
 * counts as new. Avatar, adult-content and name edits change mProfile in place and flip
 * mIsSaveEnabled, which gates onSaveButtonClick; save sends POST for a new profile or PUT for an
 * existing one, and delete sends DELETE after a confirmation dialog. On success each path
 * re-requests the current profile, then on the UI thread hides loading and either restarts the
 * main activity or posts UserProfileUpdateEvent and goes back. Every request carries one tag, so
 * onDestroy cancels them all.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.Constants;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Message;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.eventbus.UserProfileUpdateEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.fragment.AddModifyProfileFragment;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.ProfileManager;
import com.calvalin.illico.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class AddModifyProfileFragmentPresenter {

    /**
     * Changed only through enableSaveButton and disableSaveButton, so it matches the fragment's
     * button state; onSaveButtonClick ignores clicks while it is false.
     */
    private boolean mIsSaveEnabled;
    /**
     * Edited in place by the setters below and sent as the request body on save.
     */
    private Profile mProfile;

    private AddModifyProfileFragment mAddModifyProfileFragment;
    /**
     * Looked up again on every show or hide, so it follows the fragment's current view.
     */
    private View mLoadingLayout;
    /**
     * Adult-content flag captured in setProfile; after a save it is compared with the edited value
     * to choose between restarting and going back.
     */
    private boolean mShowAdultContentSwitchInitialValue;

    public AddModifyProfileFragmentPresenter(AddModifyProfileFragment addModifyProfileFragment) {
        mAddModifyProfileFragment = addModifyProfileFragment;
    }

    /**
     * Fragment.getContext returns null once the fragment is detached, so callers reached after a
     * request returns may get null here.
     */
    private Context getContext() {
        return mAddModifyProfileFragment.getContext();
    }

    /**
     * A new profile gets the delete button hidden; an existing one fills initials, name, adult
     * switch and the save label. Both paths then colour the avatar from PROFILE_AVATAR_COLOR_MAP
     * and select the matching grid item by clicking it in code.
     */
    public void onViewCreated() {

        if (isNewProfile()) {
            mAddModifyProfileFragment.setTopBarTitleTextView(mAddModifyProfileFragment.getString(R.string.create_profile));
            mAddModifyProfileFragment.hideDeleteButton();
        } else {
            mAddModifyProfileFragment.setTopBarTitleTextView(mAddModifyProfileFragment.getString(R.string.create_profile));
            mAddModifyProfileFragment.setInitials(Utils.getInitials(mProfile.getName()));
            mAddModifyProfileFragment.setUserName(mProfile.getName());
            mAddModifyProfileFragment.setShowAdultContentSwitch(mProfile.isShowAdultContent());
            mAddModifyProfileFragment.setRightButtonText(getContext().getString(R.string.save_profile_button));
        }
        mAddModifyProfileFragment.setAvatarColor(Constants.PROFILE_AVATAR_COLOR_MAP.get(mProfile.getAvatar()));
        mAddModifyProfileFragment.performGridViewItemClick(mProfile.getAvatar());
    }

    /**
     * For an existing profile any avatar change enables save; for a new profile, save stays tied
     * to the name length through onUserNameTextChanged.
     */
    public void updateCurrentProfileAvatar(String avatarName) {

        mProfile.setAvatar(avatarName);
        if (!isNewProfile()) {
            enableSaveButton();
        }
    }

    public void onDeleteButtonClick() {
        // The DELETE request starts only from the confirm callback; cancel leaves the screen
        // unchanged.
        DialogUtils.displayCancelConfirmDialog(getContext(), null,
                getContext().getString(R.string.delete_profile_confirmation_message),
                getContext().getString(R.string.cancel), getContext().getString(R.string.delete_profile), null,
                new CustomDialogFragment.CustomCancelConfirmDialogCallback() {
                    @Override
                    public void onButtonConfirmClick() {
                        showLoading();
                        // The URL is the profile base URL plus "/" plus the id, so id "42" targets
                        // ".../42"; the request body is null.
                        IllicoOkHttpRequest.doDelete(mAddModifyProfileFragment.getContext(),
                                IllicoConfiguration.getInstance().getProfileUrl() + "/" + mProfile.getId(), null,
                                getDeleteIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());

                    }

                    @Override
                    public void onButtonCancelClick() {
                        // do nothing
                    }
                });
    }

    /**
     * The isLocked argument is stored directly as the showAdultContent value.
     */
    public void setShowAdultContent(boolean isLocked) {

        mProfile.setShowAdultContent(isLocked);
        if (!isNewProfile()) {
            // "Si modification de profile" then enabling/disabling of "Enable/Disable Save profile" button is
            // dependent of the Adult Content Switch
            enableSaveButton();
        }
    }

    /**
     * Must be called before onViewCreated; it also records the starting adult-content value used
     * after a save.
     */
    public void setProfile(Profile profile) {
        mProfile = profile;
        mShowAdultContentSwitchInitialValue = mProfile.isShowAdultContent();
    }

    /**
     * The typed name reaches mProfile only here, at click time. Both branches use the same base
     * URL; the choice between POST and PUT depends only on whether the id is empty.
     */
    public void onSaveButtonClick() {
        if (mIsSaveEnabled) {
            mProfile.setName(mAddModifyProfileFragment.getUserNameText());
            showLoading();
            if (isNewProfile()) {
                IllicoOkHttpRequest.doPost(mAddModifyProfileFragment.getContext(), IllicoConfiguration.getInstance().getProfileUrl(), null, mProfile,
                        getSaveProfileIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
            } else {
                IllicoOkHttpRequest.doPut(mAddModifyProfileFragment.getContext(), IllicoConfiguration.getInstance().getProfileUrl(), null, mProfile,
                        getSaveProfileIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
            }
        }
    }

    /**
     * On a valid response the current profile is fetched again before the screen closes, so the
     * restart check and listeners see fresh data.
     */
    private IllicoOkHttpCallBack getSaveProfileIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<Message>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> response) {

                // If the fragment has lost its activity, nothing else runs and the loading layout
                // stays as it is.
                if (mAddModifyProfileFragment != null && mAddModifyProfileFragment.getActivity() != null) {
                    ProfileManager.requestCurrentProfile(getContext(), new ProfileManager.OnProfileListener() {
                        @Override
                        public void onCurrentProfile(final Profile profile) {

                            if (mAddModifyProfileFragment != null && mAddModifyProfileFragment.getActivity() != null) {
                                // The UI work is posted to the main thread through runOnUiThread.
                                mAddModifyProfileFragment.getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();
                                        // The app restarts only when the adult flag differs from
                                        // its value at setProfile and the edited profile is the
                                        // current one. Example: the switch starts false and is
                                        // turned on while editing the current profile, so
                                        // navigateToMainActivity is called instead of going back.
                                        if (mShowAdultContentSwitchInitialValue != mProfile.isShowAdultContent()
                                                && ProfileManager.getCurrentProfile(getContext()).getId().equals(mProfile.getId())) {
                                            // current profile modified so restarting too show adult content
                                            NavigationManager.navigateToMainActivity(getContext(), null, false);
                                        } else {
                                            // Otherwise subscribers are told profiles changed, and
                                            // the fragment is popped with onBackPressed.
                                            EventBus.getDefault().post(new UserProfileUpdateEvent());
                                            mAddModifyProfileFragment.getActivity().onBackPressed();
                                        }
                                    }
                                });
                            }

                            // Sent whether or not the fragment is still attached, with the total
                            // number of profiles from ProfileManager.
                            IllicoApplication.getDefaultTracker().send(
                                    "Profils et pr\u00e9f\u00e9rences",
                                    "Ajout de profil (finalisation)",
                                    "Nombre de profils total: " + ProfileManager.getProfiles().size());
                        }

                        // A failed current-profile refresh only hides loading; the saved change
                        // stays on the server.
                        @Override
                        public void onInvalidResponseCode(JsonResponse<?> errorResponse, int errorCode, String message) {
                            if (mAddModifyProfileFragment != null && mAddModifyProfileFragment.getActivity() != null) {
                                mAddModifyProfileFragment.getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                            }
                        }
                    }, getIllicoOkHttpRequestTag());
                }
            }

            // A failed save only hides loading; mProfile keeps the new name and save stays
            // enabled, so the user can retry.
            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int errorCode, String message) {
                if (mAddModifyProfileFragment != null && mAddModifyProfileFragment.getActivity() != null) {
                    mAddModifyProfileFragment.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        };
    }

    /**
     * Same flow as the save callback, except that success always posts the update event and goes
     * back, with no restart branch.
     */
    private IllicoOkHttpCallBack getDeleteIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<Message>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> response) {
                if (mAddModifyProfileFragment != null && mAddModifyProfileFragment.getActivity() != null) {
                    ProfileManager.requestCurrentProfile(getContext(), new ProfileManager.OnProfileListener() {
                        @Override
                        public void onCurrentProfile(final Profile profile) {

                            if (mAddModifyProfileFragment != null && mAddModifyProfileFragment.getActivity() != null) {
                                mAddModifyProfileFragment.getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();
                                        EventBus.getDefault().post(new UserProfileUpdateEvent());
                                        mAddModifyProfileFragment.getActivity().onBackPressed();
                                    }
                                });
                            }
                            // Tracking is sent even if the fragment has detached.
                            IllicoApplication.getDefaultTracker().send(
                                    "Profils et pr\u00e9f\u00e9rences",
                                    "Suppression de profil");
                        }

                        @Override
                        public void onInvalidResponseCode(JsonResponse<?> errorResponse, int errorCode, String message) {

                            if (mAddModifyProfileFragment != null && mAddModifyProfileFragment.getActivity() != null) {
                                mAddModifyProfileFragment.getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideLoading();
                                    }
                                });
                            }
                        }
                    }, getIllicoOkHttpRequestTag());
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int errorCode, String message) {
                if (mAddModifyProfileFragment != null && mAddModifyProfileFragment.getActivity() != null) {
                    mAddModifyProfileFragment.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        };
    }

    /**
     * Does nothing when the fragment has no view or the view has no loading_layout.
     */
    public void showLoading() {

        if (mAddModifyProfileFragment.getView() != null) {
            mLoadingLayout = mAddModifyProfileFragment.getView().findViewById(R.id.loading_layout);
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same lookup as showLoading, but sets GONE.
     */
    public void hideLoading() {
        if (mAddModifyProfileFragment.getView() != null) {
            mLoadingLayout = mAddModifyProfileFragment.getView().findViewById(R.id.loading_layout);
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a profile without an id is new.
     */
    private boolean isNewProfile() {

        boolean isNewProfile = false;
        if (TextUtils.isEmpty(mProfile.getId())) {
            isNewProfile = true;
        }
        return isNewProfile;
    }

    /**
     * The fragment's simple class name is shared by every request here, which lets onDestroy
     * cancel all of them with one call.
     */
    public String getIllicoOkHttpRequestTag() {
        return AddModifyProfileFragment.class.getSimpleName();
    }

    public void onDestroy() {
        IllicoOkHttpRequest.cancelRequestsByTag(getIllicoOkHttpRequestTag());
    }

    /**
     * Any length above zero enables save; clearing the field to 0 characters disables it.
     */
    public void onUserNameTextChanged(int userNameLength) {
        if (userNameLength > 0) {
            enableSaveButton();
        } else {
            disableSaveButton();
        }
    }

    private void enableSaveButton() {

        mIsSaveEnabled = true;
        mAddModifyProfileFragment.enableSaveButton();
    }

    private void disableSaveButton() {
        mIsSaveEnabled = false;
        mAddModifyProfileFragment.disableSaveButton();
    }
}
