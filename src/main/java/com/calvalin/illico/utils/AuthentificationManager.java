/*
 * Logs a user in by posting the login and password to the configured authentication URL and
 * reporting progress through an AuthentificationCallback. The started hook runs synchronously
 * before the request is sent, and success or failure arrives later from the HTTP callback. On
 * success, the user's display name and id are written to preferences before the success hook runs,
 * so listeners can read them right away.
 */
package com.calvalin.illico.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.http.business.AuthenticateBody;
import com.calvalin.illico.http.business.Authentication;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;

public class AuthentificationManager {

    public static final String REQUEST_TAG = "AuthentificationManager";

    public static void authenticate(final Context context, String login, String pwd, final AuthentificationCallback authentificationSuccessCallback) {

        AuthenticateBody body = new AuthenticateBody();
        body.userId = login;
        body.password = pwd;

        authentificationSuccessCallback.onAuthenticationStarted();

        IllicoOkHttpRequest.doPost(context, IllicoConfiguration.getInstance().getAuthenticationUrl(), null, body, getAuthentificationIllicoOkHttpCallback(context, authentificationSuccessCallback), REQUEST_TAG);
    }

    private static IllicoOkHttpCallBack getAuthentificationIllicoOkHttpCallback(final Context context, final AuthentificationCallback authentificationCallback) {
        return new IllicoOkHttpCallBack(context, new TypeToken<JsonResponse<Authentication>>() {
        }.getType(), true, false) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                saveAuthInfoToPreferences(context, (Authentication) jsonResponse.getEntity());
                authentificationCallback.onAuthentificationSuccess();
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String errorMessage) {
                authentificationCallback.onAuthentificationFailure();
            }
        };
    }

    private static void saveAuthInfoToPreferences(Context context, Authentication authentication) {
        // The full name is the first and last name joined by one space; for example, Ana and Roy
        // give Ana Roy.
        PreferencesHelper.saveFullName(context, authentication.getFirstName() + " " + authentication.getLastName());
        PreferencesHelper.saveUserName(context, authentication.getUserId());
    }

}
