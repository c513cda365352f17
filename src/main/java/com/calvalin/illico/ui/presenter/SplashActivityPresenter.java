/*
 * Shows the splash screen while an init request runs, then routes the user to the next screen.
 * onResume either runs initOrRefresh directly or first shows a dialog for editing the server base
 * path. getRelativeUri, getJsonType and getIllicoOkHttpCallBack describe that request: an init URL
 * tagged with device id and type, a JsonResponse of Init, and a callback. On success the callback
 * saves the Init preferences, reads any deep link from the launching intent, and opens the login,
 * user-profiles or main activity. On failure it calls showRefresh on the UI thread.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Init;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.activity.SplashActivity;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.GsonUtils;
import com.calvalin.illico.utils.PreferencesHelper;

import java.lang.reflect.Type;

public class SplashActivityPresenter extends BasePresenter {

    private SplashActivity mSplashActivity;
    private static final int SPLASH_TIME_OUT = 1500;

    public SplashActivityPresenter(SplashActivity splashActivity) {
        mSplashActivity = splashActivity;
    }

    /**
     * Picks the destination from two stored preference flags. Not authenticated goes to login.
     * Authenticated on the first authenticated launch goes to user profiles. Any other
     * authenticated launch goes to the main activity. The same navigation link, possibly null, is
     * passed to whichever screen is chosen.
     */
    private void launchNextActivity(final NavigationLink navigationLink) {
        if (!PreferencesHelper.isAuthenticated(mSplashActivity.getApplicationContext())) {
            startConnectionActivity(navigationLink);
        } else {
            if (PreferencesHelper.isFirstAuthenticatedLaunch(getContext())) {
                startUserProfilesActivity(navigationLink);
            } else {
                startMainActivity(navigationLink);
            }
        }
        // Finishing the splash activity after starting the next one keeps it off the back stack,
        // so Back never returns to it.
        mSplashActivity.finish();
    }

    private void startMainActivity(final NavigationLink navigationLink) {
        NavigationManager.navigateToMainActivity(mSplashActivity, navigationLink, false);
    }

    private void startConnectionActivity(final NavigationLink navigationLink) {
        NavigationManager.navigateToLoginActivity(mSplashActivity, navigationLink);
    }

    private void startUserProfilesActivity(final NavigationLink navigationLink) {
        NavigationManager.navigateToUserProfilesActivity(mSplashActivity, navigationLink);
    }

    /**
     * Pre-fills an EditText with the current base path and lets the user change it. Both buttons
     * end in initOrRefresh, so startup always continues. Only OK stores the edited text as the
     * custom server first. With a null context nothing is shown and initOrRefresh is never reached
     * from here.
     */
    private void displayDialogBasePath(final Context context, final String basePath) {
        if (context != null) {
            final EditText dialogBasePathEditText = new EditText(context);
            dialogBasePathEditText.setText(basePath);
            DialogUtils.displayCancelConfirmDialog(context,
                    "Informations du serveur actuel",
                    "Appuyer sur OK pour enregistrer les changements et poursuivre l'ouverture de l'application. \nAppuyer sur Annuler pour poursuivre l'ouverture de l'application sans enregistrer les changements.",
                    "Annuler", "OK",
                    dialogBasePathEditText,
                    new CustomDialogFragment.CustomCancelConfirmDialogCallback() {
                        @Override
                        public void onButtonConfirmClick() {
                            // The text is read when OK is clicked, so any edits made in the dialog
                            // are what gets saved.
                            String newBasePath = dialogBasePathEditText.getText().toString();
                            PreferencesHelper.saveCustomServer(getContext(), newBasePath);
                            initOrRefresh();
                        }

                        @Override
                        public void onButtonCancelClick() {
                            initOrRefresh();
                        }
                    });

        }
    }

    @Override
    public String getRelativeUri() {
        // Starts from the configured init URL and appends two query parameters. deviceType is
        // "TABLET" when the is_tablet boolean resource is true for the current configuration,
        // otherwise "MOBILE".
        IllicoUrl.IllicoUrlBuilder builder = new IllicoUrl.IllicoUrlBuilder(IllicoConfiguration.getInstance().getInitUrl());
        builder.addParameter("deviceId", PreferencesHelper.getDeviceId(getContext()));
        String deviceType = mSplashActivity.getResources().getBoolean(R.bool.is_tablet) ? "TABLET" : "MOBILE";
        builder.addParameter("deviceType", deviceType);
        IllicoUrl illicoUrl = builder.build();
        return illicoUrl.getUrl();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Init>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(mSplashActivity, getJsonType(), true, false) {

            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // The cast matches the type from getJsonType, TypeToken of JsonResponse of Init,
                // so the entity is expected to be an Init.
                Init init = (Init) jsonResponse.getEntity();
                PreferencesHelper.saveInitPrefs(mSplashActivity, init);
                // Clearing stale data must come before the deep-link parsing on the next line.
                // Otherwise a link from the original launch would be reopened when the app is
                // restarted from the recent-apps list.
                resetIntentDataOnActivityLaunchedFromHistory();
                NavigationLink navigationLink = getNavigationLinkFromDeepLinking();
                launchNextActivity(navigationLink);
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int jsonStatus, String errorMessage) {
                // The HTTP callback may run off the main thread, so the UI change is posted to the
                // activity's UI thread.
                mSplashActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRefresh();
                    }
                });
            }
        };
    }

    @Override
    public Context getContext() {
        return mSplashActivity;
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return SplashActivity.class.getSimpleName();
    }

    @Override
    public View getMainView() {
        return mSplashActivity.getMainView();
    }

    private String getBasePath() {
        return IllicoConfiguration.getInstance().getBasePath();
    }

    /**
     * When the custom-server option is on, the init call waits until the user answers the
     * base-path dialog.
     */
    public void onResume() {
        if (IllicoConfiguration.getInstance().getEnableCustomServer()) {
            displayDialogBasePath(getContext(), getBasePath());
        } else {
            initOrRefresh();
        }
    }

    /**
     * FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set when Android relaunches the task from recents
     * with the old intent. Nulling the data removes the deep link that came with that intent.
     */
    private void resetIntentDataOnActivityLaunchedFromHistory() {
        if (mSplashActivity.getIntent() != null &&
                (mSplashActivity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            mSplashActivity.getIntent().setData(null);
        }
    }

    private NavigationLink getNavigationLinkFromDeepLinking() {
        Link link = null;
        if (mSplashActivity.getIntent() != null) {
            String deepLinkUrl = mSplashActivity.getIntent().getDataString();
            if (deepLinkUrl != null) {
                deepLinkUrl = Uri.decode(deepLinkUrl);
                deepLinkUrl = deepLinkUrl.replaceAll("illico.tv://link=", "");
                try {
                    link = GsonUtils.getGsonFromGsonBuilder().fromJson(deepLinkUrl, Link.class);
                } catch (JsonParseException e) {
                    link = null;
                }
                // Both uri and template are required, so a link only partly filled in is dropped
                // rather than handed to NavigationLink.
                if (link != null && !TextUtils.isEmpty(link.getUri()) && link.getTemplate() != null) {
                    return new NavigationLink(link);
                }
            }
        }
        return null;
    }

}
