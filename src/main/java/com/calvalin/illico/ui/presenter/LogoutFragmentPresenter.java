/*
 * Runs the logout screen: initOrRefresh shows the current profile's name when the user is
 * authenticated, and onViewCreated sets the top-bar title from the navigation link. logOut shows
 * loading and posts an AuthenticateBody to the configured logout URL. It reuses this presenter's
 * callback, whose success path clears data and opens the login activity and whose failure path
 * only hides loading. There is no page URI, so the logout post is the only request issued here.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.data.business.Profile;
import com.calvalin.illico.http.business.AuthenticateBody;
import com.calvalin.illico.http.business.Authentication;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.fragment.LogoutFragment;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.PreferencesHelper;
import com.calvalin.illico.utils.ProfileManager;

import java.lang.reflect.Type;

public class LogoutFragmentPresenter extends BaseFragmentPresenter {

    private LogoutFragment mLogoutFragment;

    public LogoutFragmentPresenter(LogoutFragment logoutFragment){
        mLogoutFragment = logoutFragment;
    }

    @Override
    public View getMainView() {
        return mLogoutFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        // No page is loaded for this screen; the only network call is the one made by logOut.
        return null;
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Authentication>>(){}.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType(), true, false) {

            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                if (mLogoutFragment == null || mLogoutFragment.getActivity() == null){
                    return;
                }
                mLogoutFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Loading is hidden first, then stored data is cleared and the login
                        // activity is opened.
                        NavigationManager.clearDataAndRedirectToLoginActivity(getContext());
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String errorMessage) {
                if (mLogoutFragment == null || mLogoutFragment.getActivity() == null){
                    return;
                }
                mLogoutFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed logout only removes the indicator; the user stays on this
                        // screen.
                        hideLoading();
                    }
                });
            }
        };

    }

    @Override
    public Context getContext() {
        return mLogoutFragment.getActivity();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // A fixed class-name tag, so every instance of this presenter shares the same tag.
        return LogoutFragment.class.getSimpleName();
    }

    private void refreshUserName(){
        // The name is set only for an authenticated user with a non-null current profile;
        // otherwise the view keeps whatever text it had.
        if (PreferencesHelper.isAuthenticated(getContext())) {
           Profile currentProfile = ProfileManager.getCurrentProfile(getContext());
           if (currentProfile != null){
               mLogoutFragment.setUserName(currentProfile.getName());
           }
        }
    }

    /**
     * initOrRefresh here only refreshes the displayed name and issues no request.
     */
    @Override
    public void initOrRefresh() {
        refreshUserName();
    }

    public void logOut(){
        showLoading();
        // The third argument is null and the body is a fresh AuthenticateBody; the callback
        // expects an Authentication entity.
        IllicoOkHttpRequest.doPost(getContext(), IllicoConfiguration.getInstance().getLogOutUrl(), null,
                new AuthenticateBody(), getIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
    }

    public void onViewCreated() {
        // Assumes the fragment has a navigation link; a null link would throw here.
        mLogoutFragment.setTopBarTitleTextView(mLogoutFragment.getNavigationLink().getTitle());
    }
}
