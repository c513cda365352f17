/*
 * Bridge object exposed to page JavaScript in a WebView: the page asks it to show or hide a
 * loading spinner, navigate to an in-app link, confirm a club sign-up or report that it has
 * initialized. showSpinner, dismissSpinner, link and clubSignUpSuccess post their work to the main
 * looper, so those actions run in the order the page called them, and the single mProgressDialog
 * field is only read and written there. The optional callback is how the hosting screen learns
 * about init.
 */
package com.calvalin.illico.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EnpJavascriptInterface {

    private static final String JS_LINK_CALLED_LOG_MESSAGE = "javascriptInterface link called";
    private static final String LOG_TAG = "EnpJavascriptInterface";
    private static final String LINK_OBJECT_TAG = "link";
    private Context mContext;
    private EnpJavascriptCallback mCallback;
    /**
     * Null when no spinner is showing; dismissSpinner checks it, so a dismiss without a prior show
     * does nothing.
     */
    private ProgressDialog mProgressDialog;
    /** Page script calls the bridge on a WebView thread; dialogs and navigation run on the UI thread, in call order. */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public EnpJavascriptInterface(Context c) {
        mContext = c;
    }

    /**
     * With this constructor init() forwards to the callback; the one-argument constructor leaves
     * it null and init() then does nothing.
     */
    public EnpJavascriptInterface(Context c, EnpJavascriptCallback callback) {
        mContext = c;
        mCallback = callback;
    }

    @JavascriptInterface
    public void showSpinner() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading), true, false);
                mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress));
            }
        });
    }

    @JavascriptInterface
    public void dismissSpinner() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    @JavascriptInterface
    public void link(String params, String callbackParam) {
        // extract the link json object from the string representing the parameters
        Link link = null;
        try {
            JSONObject the_json_obj = new JSONObject(params);
            // Only the "link" member of params is handed to Gson, serialized back to a JSON
            // string; a missing member or malformed params throws JSONException, and that or a
            // NullPointerException leaves link null.
            link = GsonUtils.getGsonFromGsonBuilder().fromJson(the_json_obj.get(LINK_OBJECT_TAG).toString(), Link.class);
        } catch (JSONException | NullPointerException e) {
        }

        if (link != null) {
            final Link target = link;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Connectivity is checked when the runnable runs on the UI thread, not when
                    // the page called; offline, a no-connectivity dialog replaces navigation.
                    if (ConnectionManager.isConnectedToInternet(mContext)) {
                        NavigationManager.navigateTo(mContext, new NavigationLink(target));
                    } else {
                        ConnectionManager.showNoConnectivityDialog(mContext);
                    }
                }
            });
        }

        // the spinner is always dismissed once the link has been handled
        dismissSpinner();
    }

    @JavascriptInterface
    public void clubSignUpSuccess() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.displayCancelConfirmDialog(mContext, mContext.getResources().getString(R.string.update_package_club_illico_popup_title), mContext.getResources().getString(R.string.update_package_club_illico_popup_message),
                        mContext.getResources().getString(R.string.update_package_club_illico_popup_btn_negative), mContext.getResources().getString(R.string.update_package_club_illico_popup_btn_positive), null,
                        new CustomDialogFragment.CustomCancelConfirmDialogCallback() {
                            @Override
                            public void onButtonConfirmClick() {
                                // Only the positive button acts, clearing app data and redirecting
                                // to the login screen; the cancel callback does nothing here.
                                NavigationManager.clearDataAndRedirectToLoginActivity(mContext);
                            }

                            @Override
                            public void onButtonCancelClick() {
                                // do nothing
                            }
                        });
            }
        });
    }


    @JavascriptInterface
    public void init(String params, String callbackParam) {
        if (mCallback != null) {
            // Runs on the calling WebView thread rather than being posted, and passes on only
            // callbackParam; params is ignored.
            mCallback.initCalled(callbackParam);
        }
    }


    public interface EnpJavascriptCallback {
        void initCalled(String callbackParameter);
    }
}
