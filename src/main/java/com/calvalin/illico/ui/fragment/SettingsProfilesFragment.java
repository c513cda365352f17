/*
 * Shows the settings screen's user profiles in a two-column grid and lets the user switch the
 * grid's adapter in and out of edit mode. The presenter is built in onCreate, and onViewCreated
 * configures the RecyclerView and the edit label's click handler before calling the presenter's
 * onViewCreated. setProfilesFragmentGridAdapter installs the UserProfilesAdapter and must run only
 * after onViewCreated has looked up the RecyclerView. The navigation link given to newInstance
 * travels in the arguments bundle and is read back by getNavigationLink.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.UserProfilesAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.SettingsProfilesFragmentPresenter;

public class SettingsProfilesFragment extends RightPanelBaseFragment {
    /**
     * Profiles fill each row left to right, so five profiles take three rows and the last row
     * holds one item.
     */
    private static final int RECYCLER_VIEW_GRIDLAYOUT_NB_COLUMNS = 2;

    private RecyclerView mProfilesRecyclerView;
    private SettingsProfilesFragmentPresenter mSettingsProfilesFragmentPresenter;
    private TextView mEditProfilesTextView;

    public static SettingsProfilesFragment newInstance(NavigationLink navigationLink) {
        SettingsProfilesFragment settingsProfilesFragment = new SettingsProfilesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        settingsProfilesFragment.setArguments(bundle);
        return settingsProfilesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before onViewCreated calls into it and before the base
        // class asks getFragmentPresenter for it.
        mSettingsProfilesFragmentPresenter = new SettingsProfilesFragmentPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_profiles_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProfilesRecyclerView = (RecyclerView) view.findViewById(R.id.profiles_recycle_view);
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), RECYCLER_VIEW_GRIDLAYOUT_NB_COLUMNS, GridLayoutManager.VERTICAL, false);
        // Tells RecyclerView that adapter changes never resize the RecyclerView itself, so it can
        // skip relaying out its container.
        mProfilesRecyclerView.setHasFixedSize(true);
        mProfilesRecyclerView.setLayoutManager(layoutManager);
        mEditProfilesTextView = (TextView) view.findViewById(R.id.edit_profiles_textview);
        mEditProfilesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // Casts whatever adapter is installed, so a tap only works once
                // setProfilesFragmentGridAdapter has set a UserProfilesAdapter.
                boolean firstIsInEditMode = ((UserProfilesAdapter) mProfilesRecyclerView.getAdapter()).isInEditMode();
                ((UserProfilesAdapter) mProfilesRecyclerView.getAdapter()).setIsInEditMode(!firstIsInEditMode);
                // The label shows the new state: if edit mode was on and is now off, it reads edit
                // profiles again; if it was off and is now on, it reads ok.
                if (firstIsInEditMode) {
                    mEditProfilesTextView.setText(getString(R.string.edit_profiles));
                } else {
                    mEditProfilesTextView.setText(getString(R.string.ok));
                }
                // A full refresh rebinds every visible cell, so each one picks up the new edit
                // flag.
                mProfilesRecyclerView.getAdapter().notifyDataSetChanged();
                Callback.onClick_EXIT();
            }
        });
        // Called last, so the presenter sees the RecyclerView and its layout manager already in
        // place.
        mSettingsProfilesFragmentPresenter.onViewCreated();
    }

    /**
     * mProfilesRecyclerView stays null until onViewCreated runs, so calling this earlier throws.
     */
    public void setProfilesFragmentGridAdapter(UserProfilesAdapter userProfilesAdapter) {
        mProfilesRecyclerView.setAdapter(userProfilesAdapter);
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mSettingsProfilesFragmentPresenter;
    }

    public NavigationLink getNavigationLink() {
        // Reads the value newInstance stored under the same key.
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }
}
