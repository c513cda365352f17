/*
 * Binds the video preference switches to values stored through PreferencesHelper; there is no
 * network request. onViewCreated first loads the stored values into the switches and only then
 * attaches the listeners, so the listeners react only to changes made after loading. Two of the
 * listeners keep the mobile switches consistent: turning mobile video off also turns mobile HD
 * off, and turning mobile HD on also turns mobile video on. Each listener writes its new value at
 * once, and the autoplay listener also sends an analytics event.
 */
package com.calvalin.illico.ui.presenter;

import android.view.View;
import android.widget.CompoundButton;

import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.ui.fragment.SettingsVideoPreferencesFragment;
import com.calvalin.illico.utils.ConnectionManager;
import com.calvalin.illico.utils.PreferencesHelper;

public class SettingsVideoPreferencesFragmentPresenter {

    private SettingsVideoPreferencesFragment mSettingsVideoPreferencesFragment;

    public SettingsVideoPreferencesFragmentPresenter(SettingsVideoPreferencesFragment settingsVideoPreferencesFragment) {
        mSettingsVideoPreferencesFragment = settingsVideoPreferencesFragment;
    }

    public void onViewCreated() {
        setDefaultValue();
        setCheckChangeListeners();
        setMobileContainerVisibility();
        mSettingsVideoPreferencesFragment.setTopBarTitleTextView(mSettingsVideoPreferencesFragment.getNavigationLink().getTitle());
    }

    private void setMobileContainerVisibility() {
        // The mobile layout is hidden only when mobile network is unsupported; nothing here makes
        // it visible again.
        if (!ConnectionManager.isMobileNetworkSupported(mSettingsVideoPreferencesFragment.getActivity())) {
            mSettingsVideoPreferencesFragment.setMobileLayoutVisibility(View.GONE);
        }
    }

    private void setDefaultValue() {
        // Every stored value is read with the fragment's activity as context, so this must run
        // while the fragment is attached.
        mSettingsVideoPreferencesFragment.setWifiQualityValue(PreferencesHelper.isWifiHD(mSettingsVideoPreferencesFragment.getActivity()));
        mSettingsVideoPreferencesFragment.setMobileAllowedValue(PreferencesHelper.isMobileAllowed(mSettingsVideoPreferencesFragment.getActivity()));
        mSettingsVideoPreferencesFragment.setMobileQualityValue(PreferencesHelper.isMobileHD(mSettingsVideoPreferencesFragment.getActivity()));
        mSettingsVideoPreferencesFragment.setAutoPlayValue(PreferencesHelper.isAutoPlay(mSettingsVideoPreferencesFragment.getActivity()));
    }

    private void setCheckChangeListeners() {
        mSettingsVideoPreferencesFragment.setWifiQualityCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                PreferencesHelper.setWifiHD(mSettingsVideoPreferencesFragment.getActivity(), value);
            }
        });

        mSettingsVideoPreferencesFragment.setMobileAllowedCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                PreferencesHelper.setMobileAllowed(mSettingsVideoPreferencesFragment.getActivity(), value);

                // force the mobile high definition video to OFF if mobile video are not allowed
                if(!value){
                    // Disabling mobile video switches the HD toggle off in the view and sets the
                    // warning-dialog flag to show.
                    mSettingsVideoPreferencesFragment.setMobileQualityValue(false);
                    PreferencesHelper.setShowMobileVideoPreferencesWarningDialog(mSettingsVideoPreferencesFragment.getActivity(), true);
                }
            }
        });

        mSettingsVideoPreferencesFragment.setMobileQualityCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                PreferencesHelper.setMobileHD(mSettingsVideoPreferencesFragment.getActivity(), value);
                // force the mobile video to ON if HD Mobile toggle is ON
                if (value) {
                    // Enabling mobile HD switches the mobile-allowed toggle on in the view as
                    // well.
                    mSettingsVideoPreferencesFragment.setMobileAllowedValue(true);
                }
                // show the warning dialog only while HD mobile video is off
                PreferencesHelper.setShowMobileVideoPreferencesWarningDialog(mSettingsVideoPreferencesFragment.getActivity(), !value);
            }
        });

        mSettingsVideoPreferencesFragment.setAutoPlayCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                // The autoplay value is stored first, then one analytics event is sent, with
                // different text for enabling and for disabling.
                PreferencesHelper.setIsAutoPlay(mSettingsVideoPreferencesFragment.getActivity(), value);

                // analytics -------------------------------------------------------------------------------------------------------------------------------------
                if (value)
                    IllicoApplication.getDefaultTracker().send("Profils et préférences", "Activer Autoplay des paramètres");
                else
                    IllicoApplication.getDefaultTracker().send("Profils et préférences", "Désactiver Autoplay des paramètres");
            }
        });
    }
}
