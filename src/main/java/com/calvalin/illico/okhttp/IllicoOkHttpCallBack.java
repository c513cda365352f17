/*
 * Base OkHttp callback that parses each reply into a JsonResponse of the given type and routes it
 * to one of two abstract hooks. onResponse first stores header data in preferences: user status,
 * device location, server time and its offset from the device clock. It may then redirect to
 * login, and calls onValidResponseCode for 200, 201 or 202 and onInvalidResponseCode otherwise,
 * after raising maintenance, update or error dialogs. Network failures report code 0, except
 * cancelled calls and closed sockets, which are silenced. The showDialogOnError flag gates only
 * dialogs raised through showDialogError.
 */
package com.calvalin.illico.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.dynatrace.android.callback.OkCallback;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.calvalin.illico.http.business.UserInfo;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.exception.MaintenanceModeException;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.AppUpdateManager;
import com.calvalin.illico.utils.ConnectionManager;
import com.calvalin.illico.utils.GsonUtils;
import com.calvalin.illico.utils.PreferencesHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Manage the JSON response
 */
public abstract class IllicoOkHttpCallBack implements Callback {
    private static final String LOG_TAG = IllicoOkHttpCallBack.class.getSimpleName();

    /**
     * Code passed to onInvalidResponseCode when no HTTP reply exists, either after a transport
     * failure or when offline.
     */
    private static final int ERROR_RESPONSE_CODE = 0;
    private static final String ERROR_RESPONSE_CODE_RESPONSE_MESSAGE = "";

    /**
     * Matched against exception toString, which includes class name and message, so cancelled
     * calls and closed sockets are recognised and not reported.
     */
    private static final String EXCEPTION_CANCEL = "Canceled";
    private static final String EXCEPTION_SOCKET = "SocketException";
    private static final String EXCEPTION_SOCKET_CLOSED = "Socket closed";

    /**
     * Handed to Gson. It must describe a JsonResponse, because the result is assigned to one and a
     * mismatch throws a ClassCastException into the generic catch.
     */
    private Type mType;
    private Context mContext;
    private boolean mShowDialogOnError;
    /**
     * When true, each parsed response is followed by an authentication check that can redirect to
     * login whatever the status code.
     */
    private boolean mRequiresValidAuthentication;

    public IllicoOkHttpCallBack(Context context, Type type) {
        this(context, type, true, true);
    }

    public IllicoOkHttpCallBack(Context context, Type type, boolean showDialogOnError) {
        this(context, type, showDialogOnError, true);
    }

    public IllicoOkHttpCallBack(Context context, Type type, boolean showDialogOnError, boolean requiresValidAuthentication) {
        mContext = context;
        mType = type;
        mShowDialogOnError = showDialogOnError;
        mRequiresValidAuthentication = requiresValidAuthentication;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        OkCallback.onFailure_ENTER(call, e);
        // A null context counts as connected, since the connectivity check needs one; the
        // exception is then filtered by handleFailureException.
        if (mContext == null || ConnectionManager.isConnectedToInternet(mContext)) {
            handleFailureException(e);
        } else {
            // This dialog ignores showDialogOnError, and the subclass is still notified with code
            // 0 and no parsed response.
            ConnectionManager.showNoConnectivityDialog(mContext);
            onInvalidResponseCode(null, ERROR_RESPONSE_CODE, ERROR_RESPONSE_CODE_RESPONSE_MESSAGE);
        }
        OkCallback.onFailure_EXIT();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        OkCallback.onResponse_ENTER(call, response);
        final int responseCode = response.code();

        try {
            // Parsed straight from the UTF-8 stream. An empty body gives a null jsonResponse,
            // while malformed JSON throws the JsonParseException handled below.
            JsonReader jsonReader = new JsonReader(new InputStreamReader(response.body().byteStream(), "UTF-8"));
            final JsonResponse jsonResponse = GsonUtils.getGsonWithTypeAdapters().fromJson(jsonReader, mType);

            // True whenever jsonResponse is non-null, because getHeader substitutes an empty
            // header. With no head key the stored now is 0 and the offset is minus the device
            // time.
            if (isJsonResponseAndHeaderValid(jsonResponse)) {
                if (isUserInfoAvailable(jsonResponse)) saveUserInformationToPreferences(jsonResponse.getHeader().getUserInfo());
                if (isUserDeviceAvailable(jsonResponse)) PreferencesHelper.saveUserDeviceInHomeValue(mContext, jsonResponse.getHeader().getUserDevice().isInHome());

                PreferencesHelper.saveNow(mContext, jsonResponse.getHeader().getNow());
                // Example: server now 1,000,500 ms and device clock 1,000,000 ms store an offset
                // of 500, which is positive when the server is ahead.
                PreferencesHelper.saveNowOffset(mContext, jsonResponse.getHeader().getNow() - System.currentTimeMillis());
            }

            // Runs after the header values are stored and before the status is examined, so an
            // error reply can trigger the redirect too; the hooks below still run.
            if (mRequiresValidAuthentication && !PreferencesHelper.isAuthenticated(mContext)) {
                NavigationManager.clearDataAndRedirectToLoginActivity(mContext);
            }

            if (isValidResponseCode(responseCode)) {
                onValidResponseCode(jsonResponse);

            } else {
                // Stays at the default for the 503, 406 and 412 branches and when nothing was
                // parsed; only the last branch replaces it with the server message.
                String responseMessage = ERROR_RESPONSE_CODE_RESPONSE_MESSAGE;
                if (503 == responseCode) {
                    // Since getError never returns null, the server message is used whenever
                    // jsonResponse is non-null.
                    showDialogError(jsonResponseHasError(jsonResponse) ? new MaintenanceModeException(jsonResponse.getError().getMessage()) : new MaintenanceModeException());

                } else if (406 == responseCode) {
                    // Hands the server message to the update flow without checking
                    // showDialogOnError.
                    AppUpdateManager.appUpdate(mContext, jsonResponse.getError().getMessage());

                } else if (412 == responseCode) {
                    // Only error code ICO-312 shows a dialog, whose confirm button returns to the
                    // main activity; other 412 codes show nothing.
                    if (isUpdateUiError(jsonResponse)) {
                        DialogUtils.displayErrorDialog(mContext, jsonResponse.getError().getMessage(), new CustomDialogFragment.CustomConfirmDialogCallback() {
                            @Override
                            public void onButtonConfirmClick() {
                                NavigationManager.navigateToMainActivity(mContext, null, true);
                            }
                        });
                    }

                } else if (!isResponseBodyByteStreamValid(response) || !jsonResponseHasError(jsonResponse)) {

                } else {
                    responseMessage = jsonResponse.getError().getMessage();
                    // ICO-305 and ICO-205 still pass the message on to the subclass but raise no
                    // dialog.
                    if (!isOutOfHomeError(jsonResponse))
                        showDialogError(new Exception(responseMessage));
                }

                // Reached by every non-success status, including the maintenance, update and 412
                // cases.
                onInvalidResponseCode(jsonResponse, responseCode, responseMessage);
            }
        } catch (JsonParseException exception) {
            String message = exception.getMessage();
            // A 503 still shows the maintenance dialog here but does not notify the subclass;
            // cancel and socket messages are silenced as in handleFailureException.
            if (503 == responseCode) {
                showDialogError(new MaintenanceModeException());

            } else if (!exception.toString().contains(EXCEPTION_SOCKET) && !exception.toString().contains(EXCEPTION_CANCEL) && !exception.toString().contains(EXCEPTION_SOCKET_CLOSED)) {
                onInvalidResponseCode(null, responseCode, message);
            }
        } catch (Exception exception) {
            // Covers a type mismatch with mType or a non-numeric user status; it is reported
            // without a parsed response and without a dialog.
            String message = exception.getMessage();
            onInvalidResponseCode(null, responseCode, message);
        } finally {
            // Closes the body even after an exception so the connection is released.
            response.body().close();
        }

        logCookies(response.headers("Set-Cookie"));
        OkCallback.onResponse_EXIT();
    }

    private boolean isUpdateUiError(JsonResponse jsonResponse) {
        return "ICO-312".equalsIgnoreCase(jsonResponse.getError().getCode());
    }

    private boolean isOutOfHomeError(JsonResponse jsonResponse) {
        return "ICO-305".equalsIgnoreCase(jsonResponse.getError().getCode()) || "ICO-205".equalsIgnoreCase(jsonResponse.getError().getCode());
    }

    boolean isJsonResponseAndHeaderValid(JsonResponse jsonResponse) {
        return jsonResponse != null && jsonResponse.getHeader() != null;
    }

    boolean isValidResponseCode(int resultCode) {
        // Only these three count as success; for example 204 or any 3xx reaches
        // onInvalidResponseCode.
        return (201 == resultCode
                || 202 == resultCode
                || 200 == resultCode);
    }

    boolean isUserInfoAvailable(JsonResponse jsonResponse) {
        // Callers must check isJsonResponseAndHeaderValid first, since a null jsonResponse throws
        // here.
        return jsonResponse.getHeader().getUserInfo() != null;
    }

    private void saveUserInformationToPreferences(UserInfo userInfo) {
        // A null or empty status leaves the saved value untouched; a non-numeric one throws
        // NumberFormatException out of onResponse's try block.
        final String userStatus = userInfo.getStatus();
        if (!TextUtils.isEmpty(userStatus)) {
            PreferencesHelper.saveUserAuthenticationStatus(mContext, Integer.valueOf(userStatus));
        }

        final UserInfo.ClubIllicoStatus clubIllicoStatus = userInfo.getClubIllicoStatus();
        if (clubIllicoStatus != null) {
            PreferencesHelper.saveClubIllicoStatus(mContext, clubIllicoStatus.name());
        }

        // Written on every call, unlike the two statuses above, which are skipped when absent.
        PreferencesHelper.saveUserInfoExternalClientValue(mContext, userInfo.isExternalClient());
        PreferencesHelper.setClientNumeric(mContext, userInfo.isClientNumeric());
    }

    boolean isUserDeviceAvailable(JsonResponse jsonResponse) {
        return jsonResponse.getHeader().getUserDevice() != null;
    }

    private boolean isResponseBodyByteStreamValid(Response response) {
        return response.body() != null && response.body().byteStream() != null;
    }

    private boolean jsonResponseHasError(JsonResponse jsonResponse) {
        // Effectively a null check on jsonResponse, because getError always returns an object.
        return jsonResponse != null && jsonResponse.getError() != null;
    }

    private void handleFailureException(IOException exception) {
        if (exception != null) {
            // A call cancelled, for example by cancelRequestsByTag, fails with a Canceled
            // IOException and gets no callback here.
            if (!exception.toString().contains(EXCEPTION_SOCKET) && !exception.toString().contains(EXCEPTION_CANCEL) && !exception.toString().contains(EXCEPTION_SOCKET_CLOSED))
                onInvalidResponseCode(null, ERROR_RESPONSE_CODE, ERROR_RESPONSE_CODE_RESPONSE_MESSAGE);
        }
    }

    private void showDialogError(Exception exception) {
        // The connectivity, update and ICO-312 dialogs do not go through this check.
        if (mShowDialogOnError) {
            DialogUtils.displayExceptionErrorDialog(mContext, exception);
        }
    }

    /**
     * The response may be null when the body held no JSON document.
     */
    public abstract void onValidResponseCode(JsonResponse<?> jsonResponse);

    /**
     * jsonResponse is null for transport failures, parse failures and unexpected exceptions;
     * responseCode is 0 when no HTTP reply arrived.
     */
    public abstract void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String exceptionDetailMessage);


    private void logCookies(List<String> cookies) {
    }
}
