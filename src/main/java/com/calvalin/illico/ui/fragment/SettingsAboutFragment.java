/*
 * Shows this app's own build number and version name in a settings panel whose title comes from
 * the navigation link. newInstance stores the link in the arguments and getNavigationLink reads it
 * back. onViewCreated sets the title, finds both text views and fills them from the package
 * manager's record of this app.
 */
package com.calvalin.illico.ui.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.navigation.NavigationLink;

public class SettingsAboutFragment extends RightPanelBaseFragment {

    private TextView mAppBuild;
    private TextView mAppVersion;

    public static SettingsAboutFragment newInstance(NavigationLink navigationLink){
        final SettingsAboutFragment settingsAboutFragment = new SettingsAboutFragment();
        final Bundle args = new Bundle();
        args.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        settingsAboutFragment.setArguments(args);
        return settingsAboutFragment;
    }

    /**
     * Reads the link that newInstance stored under the same key; getArguments is null if the
     * fragment was built any other way, so this call would then throw.
     */
    public NavigationLink getNavigationLink(){
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_about_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTopBarTitleTextView(getNavigationLink().getTitle());
        mAppBuild = (TextView) view.findViewById(R.id.about_app_build);
        mAppVersion = (TextView) view.findViewById(R.id.about_app_version);

        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package with no extra flags. versionCode is an int, so it is
            // turned into text before display, e.g. 42 becomes "42", while versionName is shown as
            // is.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            final int versionCode = pInfo.versionCode;
            final String versionName = pInfo.versionName;

            mAppBuild.setText(Integer.toString(versionCode));
            mAppVersion.setText(versionName);

        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure only the stack trace is printed, and both text views keep whatever
            // text the layout gave them.
            e.printStackTrace();
        }
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        // No presenter is held by this fragment, so callers get null.
        return null;
    }
}
