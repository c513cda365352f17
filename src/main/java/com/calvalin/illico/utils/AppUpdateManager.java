/*
 * Requests update details from the configured app-update URL, then shows a forced-update error
 * dialog with the caller's message on both valid and invalid responses. A valid response adds the
 * download URL from the AppUpdate entity when one is present. An invalid response shows the dialog
 * without a URL. The request completes asynchronously, so the dialog appears from the callback
 * after appUpdate has returned.
 */
package com.calvalin.illico.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.http.business.AppUpdate;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.exception.ForcedUpdateException;
import com.calvalin.illico.ui.dialog.DialogUtils;

public class AppUpdateManager {

    public static final String REQUEST_TAG = "AppUpdateManager";

    public static void appUpdate(final Context context, final String message) {

        String url = IllicoConfiguration.getInstance().getAppUpdateUrl();

        IllicoOkHttpRequest.doGet(context, url, null, getAppUpdateIllicoOkHttpCallback(context, message), REQUEST_TAG);
    }

    private static IllicoOkHttpCallBack getAppUpdateIllicoOkHttpCallback(final Context context, final String message) {
        return new IllicoOkHttpCallBack(context, new TypeToken<JsonResponse<AppUpdate>>() {
        }.getType(), true, false) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // The dialog is skipped when no Context was given; a missing entity still produces
                // the dialog, only with a null download URL.
                if (context != null) {
                    DialogUtils.displayExceptionErrorDialog(context, new ForcedUpdateException(message, jsonResponse.getEntity() != null ? ((AppUpdate) jsonResponse.getEntity()).getDownloadURL() : null));
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String errorMessage) {
                if (context != null) {
                    DialogUtils.displayExceptionErrorDialog(context, new ForcedUpdateException(message, null));
                }
            }
        };
    }

}
