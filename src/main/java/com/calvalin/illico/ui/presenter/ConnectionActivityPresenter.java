/*
 * Drives the login screen. It enables the connection button once both fields reach the minimum
 * length and runs AuthentificationManager.authenticate with a callback. That callback shows
 * loading, then either navigates onward and finishes the activity, or clears the password after a
 * failure. A flag blocks the connection-problem button from the moment authentication starts until
 * it fails. The presenter makes no content request of its own: its URI, JSON type and callback
 * hooks return null, and cancelling also cancels the authentication requests by their own tag.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.AuthentificationCallback;
import com.calvalin.illico.utils.AuthentificationManager;
import com.calvalin.illico.utils.PreferencesHelper;

import java.lang.reflect.Type;

public class ConnectionActivityPresenter extends BasePresenter {

    /**
     * This minimum applies to each field separately: "ab" and "cd" enable the button, but "a" and
     * "cdef" do not.
     */
    private static final int MINIMUM_CHARACTERS = 2;
    private ConnectionActivity mConnectionActivity;
    /**
     * This starts true, becomes false when authentication starts and on success, and becomes true
     * again only on failure.
     */
    private boolean mIsConnectionProblemButtonEnabled = true;

    /**
     * Constructor of Connection Activity Presenter
     */
    public ConnectionActivityPresenter(ConnectionActivity connectionActivity) {
        mConnectionActivity = connectionActivity;
    }

    public void onConnectionButtonClicked(String userName, String password) {
        // The callbacks may arrive off the UI thread, so the flag is written directly but every
        // view change is posted with runOnUiThread.
        AuthentificationManager.authenticate(mConnectionActivity, userName, password, new AuthentificationCallback() {
            @Override
            protected void onAuthenticationStarted() {
                mIsConnectionProblemButtonEnabled = false;
                if(mConnectionActivity != null) {
                    mConnectionActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });
                }
            }

            @Override
            protected void onAuthentificationSuccess() {
                mIsConnectionProblemButtonEnabled = false;
                if(mConnectionActivity != null) {
                    mConnectionActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A navigation link passed in the launching intent is forwarded to the
                            // next screen; otherwise null is passed.
                            Intent intent = mConnectionActivity.getIntent();
                            NavigationLink navigationLink = null;
                            if (intent != null && intent.getParcelableExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK") != null) {
                                navigationLink = intent.getParcelableExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK");
                            }
                            NavigationManager.clearUserDatas(getContext());
                            // On the first authenticated launch the user goes to profile
                            // selection; otherwise the user goes to the main activity with the
                            // boolean argument set to true.
                            if(PreferencesHelper.isFirstAuthenticatedLaunch(getContext())) {
                                NavigationManager.navigateToUserProfilesActivity(mConnectionActivity, navigationLink);
                            } else {
                                NavigationManager.navigateToMainActivity(mConnectionActivity, navigationLink, true);
                            }
                            hideLoading();
                            // The login activity is finished after navigating, so it does not stay
                            // behind the next screen.
                            mConnectionActivity.finish();
                        }
                    });
                }
            }

            @Override
            protected void onAuthentificationFailure() {
                mIsConnectionProblemButtonEnabled = true;
                if(mConnectionActivity != null) {
                    mConnectionActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // Only the password is cleared and unfocused, and the user name is
                            // kept for the next try.
                            mConnectionActivity.passwordEditTextRemoveText();
                            mConnectionActivity.passwordEditTextRemoveFocus();
                        }
                    });
                }
            }
        });
    }

    public void onUserNameOrPasswordTextChanged(String userName, String password) {
        // The button state is set only when it would change. Both fields at two or more characters
        // enable a disabled button, a short field disables an enabled one, and every other case
        // makes no call.
        if (doBothEditTextContainMinimumCharacters(userName,password) && !mConnectionActivity.isConnectionButtonEnabled()) {
            mConnectionActivity.setConnectionButtonStateEnable(true);
        } else if (!doBothEditTextContainMinimumCharacters(userName,password) && mConnectionActivity.isConnectionButtonEnabled()){
            mConnectionActivity.setConnectionButtonStateEnable(false);
        }
    }

    private boolean doBothEditTextContainMinimumCharacters(String userName, String password) {
        return userName.length() >= MINIMUM_CHARACTERS && password.length() >= MINIMUM_CHARACTERS;
    }

    @Override
    public String getRelativeUri() {
        // This presenter never loads content itself, so these hooks return null.
        return null;
    }

    @Override
    public Type getJsonType() {
        return null;
    }

    @Override
    public View getMainView() {
        return mConnectionActivity.getMainView();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return null;
    }

    @Override
    public Context getContext() {
        return mConnectionActivity;
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return ConnectionActivity.class.getSimpleName();
    }

    @Override
    public void cancelIllicoOkHttpRequestCall() {
        super.cancelIllicoOkHttpRequestCall();
        // Authentication requests use AuthentificationManager's own tag, so the base cancel would
        // not stop them.
        IllicoOkHttpRequest.cancelRequestsByTag(AuthentificationManager.REQUEST_TAG);
    }

    public void onConnectionProblemClicked() {
        // Clicks are ignored while authentication is running or after it succeeds. Otherwise a
        // "Connexion" tracker event is sent with the help text before opening help.
        if(mIsConnectionProblemButtonEnabled) {
            IllicoApplication.getDefaultTracker()
                    .send("Connexion", IllicoApplication.getAppContext().getString(R.string.connection_problem_text));
            NavigationManager.navigateToHelp(mConnectionActivity);
        }
    }
}
