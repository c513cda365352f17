/*
 * Renames a terminal: text changes in the fragment enable or disable its submit button, and
 * renameTerminal sends the new name and the MAC address to the rename URL. On success loading is
 * hidden and the activity goes back one screen; on failure loading is only hidden and the screen
 * stays. initOrRefresh is overridden to do nothing, so the only request this presenter issues is
 * the rename.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.fragment.SettingsTerminalNameFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SettingsTerminalNameFragmentPresenter extends BaseFragmentPresenter {

    private SettingsTerminalNameFragment mSettingsTerminalNameFragment;

    /**
     * Threshold for enabling submit; with a value of 1, any non-empty name enables the button.
     */
    public static final int MINIMUM_CHARACTERS = 1;

    public SettingsTerminalNameFragmentPresenter(SettingsTerminalNameFragment settingsTerminalNameFragment) {
        mSettingsTerminalNameFragment = settingsTerminalNameFragment;
    }

    @Override
    public void initOrRefresh() {

    }

    @Override
    public View getMainView() {
        return mSettingsTerminalNameFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        return IllicoConfiguration.getInstance().getTerminalRenameUrl();
    }

    @Override
    public Type getJsonType() {
        // The rename response body is never read, so a wildcard type is used.
        return new TypeToken<JsonResponse<?>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {

                if (mSettingsTerminalNameFragment != null && mSettingsTerminalNameFragment.getActivity() != null) {
                    mSettingsTerminalNameFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Loading is hidden before going back, so the indicator is cleared
                            // while this fragment is still showing.
                            hideLoading();
                            // return to the previous screen
                            mSettingsTerminalNameFragment.getActivity().onBackPressed();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {

                if (mSettingsTerminalNameFragment != null && mSettingsTerminalNameFragment.getActivity() != null) {
                    mSettingsTerminalNameFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        };
    }

    @Override
    public Context getContext() {
        return mSettingsTerminalNameFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return SettingsTerminalNameFragment.class.getSimpleName();
    }

    /**
     * Each call builds a new callback; for example, name "Salon" and a MAC address are sent as the
     * "name" and "macAddress" parameters.
     */
    public void renameTerminal(String terminalName, String macAddress) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("name", terminalName);
        params.put("macAddress", macAddress);
        IllicoOkHttpRequest.doGet(getContext(), getRelativeUri(), params, getIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
    }

    private boolean doEditTextContainMinimumCharacters(String typedName) {
        // Counts raw characters, so a name made only of spaces passes; a null string throws
        // NullPointerException.
        return typedName.length() >= MINIMUM_CHARACTERS;
    }

    public void onTerminalNameTextChanged(String s) {
        // The setter is called only when the state must change: "" to "a" enables the button, "a"
        // to "ab" makes no call, and "a" to "" disables it.
        if (doEditTextContainMinimumCharacters(s) && !mSettingsTerminalNameFragment.isSubmitButtonEnabled()) {
            mSettingsTerminalNameFragment.setSubmitButtonEnable(true);
        } else if (!doEditTextContainMinimumCharacters(s) && mSettingsTerminalNameFragment.isSubmitButtonEnabled()) {
            mSettingsTerminalNameFragment.setSubmitButtonEnable(false);
        }
    }
}
