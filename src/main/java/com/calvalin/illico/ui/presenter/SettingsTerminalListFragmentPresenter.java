/*
 * Shows the user's terminals: it fetches the terminal list from the configured URL, decodes it as
 * a TerminalList, and switches the fragment between a "no terminals" view and a list backed by an
 * adapter. Each row's power toggle calls toggleTerminalPower, which sends a request carrying the
 * terminal's MAC address with its own fresh callback. That callback only hides loading, so the
 * list is not reloaded after a toggle. All view changes are posted to the UI thread through the
 * fragment's activity.
 */
package com.calvalin.illico.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.data.business.TerminalList;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.SettingsTerminalListAdapter;
import com.calvalin.illico.ui.fragment.SettingsTerminalListFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SettingsTerminalListFragmentPresenter extends BaseFragmentPresenter {

    private SettingsTerminalListFragment mSettingsTerminalListFragment;

    public SettingsTerminalListFragmentPresenter(SettingsTerminalListFragment settingsTerminalListFragment) {
        mSettingsTerminalListFragment = settingsTerminalListFragment;
    }

    @Override
    public View getMainView() {
        return mSettingsTerminalListFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        // Unlike the profiles screen, the URI comes from the configuration singleton and not from
        // a navigation link.
        return IllicoConfiguration.getInstance().getTerminalsUrl();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<TerminalList>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {

                // The entity is read before the fragment check and may be null, which the runnable
                // handles below.
                final TerminalList terminalList = (TerminalList) jsonResponse.getEntity();
                if (mSettingsTerminalListFragment != null && mSettingsTerminalListFragment.getActivity() != null) {
                    mSettingsTerminalListFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null list and an empty terminal list both show the empty view; the
                            // short-circuit means getTerminals is never called on a null list.
                            if (terminalList == null || terminalList.getTerminals().isEmpty()) {
                                mSettingsTerminalListFragment.setNoTerminalsViewVisibility(View.VISIBLE);
                                mSettingsTerminalListFragment.setTerminalListVisibility(View.GONE);
                            } else {
                                mSettingsTerminalListFragment.setNoTerminalsViewVisibility(View.GONE);
                                mSettingsTerminalListFragment.setTerminalListVisibility(View.VISIBLE);
                                // A new adapter is built on every load, and its listener resolves
                                // the context at click time rather than when the adapter is built.
                                SettingsTerminalListAdapter adapter = new SettingsTerminalListAdapter(getContext(), terminalList.getTerminals(), new SettingsTerminalListAdapter.SettingsTerminalsListener() {
                                    @Override
                                    public void onToggleTerminalPower(String terminalMacAddress) {
                                        toggleTerminalPower(getContext(), terminalMacAddress);
                                    }
                                });
                                mSettingsTerminalListFragment.setAdapter(adapter);
                            }
                            // Loading is hidden after either branch, so both empty and non-empty
                            // results clear the indicator.
                            hideLoading();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {

                if (mSettingsTerminalListFragment != null && mSettingsTerminalListFragment.getActivity() != null) {
                    mSettingsTerminalListFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // A failed load hides loading and then calls showRefresh.
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    @Override
    public Context getContext() {
        // This presenter uses the fragment's getContext, while the profiles presenter uses
        // getActivity.
        return mSettingsTerminalListFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return SettingsTerminalListFragment.class.getSimpleName();
    }

    public void toggleTerminalPower(Context context, String macAddress) {
        showLoading();
        // A new callback is created for each toggle; the wildcard type is enough because the
        // response body is not read.
        IllicoOkHttpCallBack callBack = new IllicoOkHttpCallBack(context, new TypeToken<JsonResponse<?>>() {
        }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // The activity is looked up when the response arrives, so a fragment detached
                // during the request is skipped.
                Activity activity = mSettingsTerminalListFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {
                Activity activity = mSettingsTerminalListFragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        };

        // The MAC address travels as the single "macAddress" parameter; the request itself uses
        // getContext(), while the callback uses the context passed in by the caller.
        Map<String, String> params = new HashMap<>();
        params.put("macAddress", macAddress);
        IllicoOkHttpRequest.doGet(getContext(), IllicoConfiguration.getInstance().getTerminalPowerUrl(), params, callBack, getIllicoOkHttpRequestTag());
    }
}
