/*
 * Holds the video preference switches for Wi-Fi quality, allowing mobile data, mobile quality and
 * autoplay, plus a layout whose visibility can be toggled. The views are looked up in
 * onCreateView. The presenter made in onCreate is then told onViewCreated, and from that point on
 * it sets the switch values, the listeners and the layout visibility through the public setters.
 * The navigation link given to newInstance is kept in the arguments bundle.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.SettingsVideoPreferencesFragmentPresenter;

public class SettingsVideoPreferencesFragment extends RightPanelBaseFragment {
    private SwitchCompat mWifiQualitySwitch;
    /**
     * The container whose visibility setMobileLayoutVisibility controls.
     */
    private LinearLayout mMobileLayout;
    private SwitchCompat mMobileAllowedSwitch;
    private SwitchCompat mMobileQualitySwitch;
    private SwitchCompat mAutoPlaySwitch;
    private SettingsVideoPreferencesFragmentPresenter mSettingsVideoPreferencesFragmentPresenter;

    public static SettingsVideoPreferencesFragment newInstance(NavigationLink navigationLink) {
        SettingsVideoPreferencesFragment settingsFragment = new SettingsVideoPreferencesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }


    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return null;
    }

    public NavigationLink getNavigationLink() {
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsVideoPreferencesFragmentPresenter = new SettingsVideoPreferencesFragmentPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are found here rather than in onViewCreated, so every field is set before the
        // presenter's onViewCreated runs.
        View view = inflater.inflate(R.layout.settings_video_preferences_fragment, container, false);
        mWifiQualitySwitch = (SwitchCompat) view.findViewById(R.id.settings_video_pref_wifi_quality);
        mMobileLayout = (LinearLayout) view.findViewById(R.id.settings_video_pref_mobile_layout);
        mMobileAllowedSwitch = (SwitchCompat) view.findViewById(R.id.settings_video_pref_mobile_allowed);
        mMobileQualitySwitch = (SwitchCompat) view.findViewById(R.id.settings_video_pref_mobile_quality);
        mAutoPlaySwitch = (SwitchCompat) view.findViewById(R.id.settings_video_switch_auto_play_allowed);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned all the switches, so setter calls the presenter
        // makes from here reach non-null views.
        mSettingsVideoPreferencesFragmentPresenter.onViewCreated();
    }

    /**
     * Each switch keeps one listener, and a later call replaces the earlier one.
     */
    public void setWifiQualityCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
        mWifiQualitySwitch.setOnCheckedChangeListener(checkChangeListener);
    }

    public void setMobileLayoutVisibility(int visibility) {
        mMobileLayout.setVisibility(visibility);
    }

    public void setMobileAllowedCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
        mMobileAllowedSwitch.setOnCheckedChangeListener(checkChangeListener);
    }

    public void setMobileQualityCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
        mMobileQualitySwitch.setOnCheckedChangeListener(checkChangeListener);
    }

    public void setAutoPlayCheckChangeListener(CompoundButton.OnCheckedChangeListener checkChangeListener) {
        mAutoPlaySwitch.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * CompoundButton.setChecked calls the attached listener when the state actually changes. So
     * setting a value after a listener is attached fires that listener, while setting it before
     * attaching does not.
     */
    public void setWifiQualityValue(boolean value) {
        mWifiQualitySwitch.setChecked(value);
    }

    public void setMobileAllowedValue(boolean value) {
        mMobileAllowedSwitch.setChecked(value);
    }
    public void setMobileQualityValue(boolean value){
        mMobileQualitySwitch.setChecked(value);
    }
    /**
     * Like the other value setters, this fires the autoplay listener only when the checked state
     * changes.
     */
    public void setAutoPlayValue(boolean value){
        mAutoPlaySwitch.setChecked(value);

    }
}
