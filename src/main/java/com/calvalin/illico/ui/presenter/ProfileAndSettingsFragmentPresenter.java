/*
 * Supplies BaseFragmentPresenter with what it needs to load the profile and settings menu: the
 * fragment's view and context, the top-bar path, the Gson type JsonResponse<Menu> and a request
 * tag. Its callback builds a ProfileAndSettingsAdapter from the top menu's submenus on a valid
 * response, or hides the loading state and shows the refresh control on an invalid one. Both
 * outcomes are applied on the UI thread, and only while the fragment still has an activity.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.ProfileAndSettingsAdapter;
import com.calvalin.illico.ui.fragment.ProfileAndSettingsFragment;

import java.lang.reflect.Type;
import java.util.List;

public class ProfileAndSettingsFragmentPresenter extends BaseFragmentPresenter {
    private ProfileAndSettingsFragment mProfileAndSettingsFragment;

    public ProfileAndSettingsFragmentPresenter(ProfileAndSettingsFragment profileAndSettingsFragment) {
        this.mProfileAndSettingsFragment = profileAndSettingsFragment;
    }

    @Override
    public View getMainView() {
        return mProfileAndSettingsFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        return  IllicoConfiguration.getInstance().getTopBarPath();
    }

    @Override
    public Type getJsonType() {
        // The anonymous TypeToken subclass keeps the generic JsonResponse<Menu> type at runtime so
        // the entity can be read as a Menu.
        return new TypeToken<JsonResponse<Menu>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                // A fragment that is no longer attached to an activity drops the response without
                // touching any view.
                if (mProfileAndSettingsFragment != null && mProfileAndSettingsFragment.getActivity() != null) {
                    // Posted to the UI thread because the views are updated and the callback does
                    // not guarantee which thread it runs on.
                    mProfileAndSettingsFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProfileAndSettingsFragmentPresenter.this.hideLoading();
                            // The entity is cast to Menu to match getJsonType, and its submenus
                            // become the adapter's items.
                            Menu menu = (Menu) jsonResponse.getEntity();
                            List<Menu> menus = menu.getSubmenus();
                            ProfileAndSettingsAdapter adapter = new ProfileAndSettingsAdapter(ProfileAndSettingsFragmentPresenter.this.getContext(), menus);
                            mProfileAndSettingsFragment.setSettingsAdapter(adapter);
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, final int code, String message) {
                if (mProfileAndSettingsFragment != null && mProfileAndSettingsFragment.getActivity() != null) {
                    mProfileAndSettingsFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProfileAndSettingsFragmentPresenter.this.hideLoading();
                            ProfileAndSettingsFragmentPresenter.this.showRefresh();
                        }
                    });
                }
            }
        };
    }

    @Override
    public Context getContext() {
        // Depends on the fragment, so it returns null while the fragment is detached.
        return mProfileAndSettingsFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return ProfileAndSettingsFragment.class.getSimpleName();
    }
}
