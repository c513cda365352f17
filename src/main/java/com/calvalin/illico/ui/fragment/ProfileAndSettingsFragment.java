/*
 * Shows the profile and settings entries as a vertical list in the right-hand panel, with the
 * panel title taken from a string resource. The presenter is created in onCreate and the
 * RecyclerView and its layout manager are set up in onViewCreated. The adapter is attached later
 * through setSettingsAdapter.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.ProfileAndSettingsAdapter;
import com.calvalin.illico.ui.presenter.ProfileAndSettingsFragmentPresenter;

public class ProfileAndSettingsFragment extends RightPanelBaseFragment {

    private ProfileAndSettingsFragmentPresenter mProfileAndSettingsFragmentPresenter;

    private RecyclerView mSettingsItemsRecyclerView;

    /**
     * No arguments are set, so no navigation link is available to this fragment.
     */
    public static ProfileAndSettingsFragment newInstance() {

        return new ProfileAndSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfileAndSettingsFragmentPresenter = new ProfileAndSettingsFragmentPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // setTopBarTitleTextView comes from the base class, and getString needs the fragment to be
        // attached, which holds during onViewCreated.
        setTopBarTitleTextView(getString(R.string.profile_settings_parameter_title));
    }

    private void initViews(View view) {
        mSettingsItemsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager LayoutManager =
                new LinearLayoutManager(getContext(),
                        LinearLayoutManager.VERTICAL,
                        false);
        // A fixed size lets RecyclerView skip relaying out itself when items change, as long as
        // adapter changes never alter its own size.
        mSettingsItemsRecyclerView.setHasFixedSize(true);
        mSettingsItemsRecyclerView.setLayoutManager(LayoutManager);
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mProfileAndSettingsFragmentPresenter;
    }

    public void setSettingsAdapter(ProfileAndSettingsAdapter settingsAdapter) {
        // Must be called after onViewCreated, since mSettingsItemsRecyclerView is null before
        // then.
        mSettingsItemsRecyclerView.setAdapter(settingsAdapter);
    }
}
