/*
 * Lists the terminals in settings, with a separate no-terminal text view that can be shown instead
 * of the list. The fragment only owns the views; the presenter made in onCreate drives them
 * through setAdapter and the two visibility setters. Those setters need onViewCreated to have
 * looked up the views first. The navigation link given to newInstance is kept in the arguments and
 * supplies the top bar title.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.SettingsTerminalListAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.SettingsTerminalListFragmentPresenter;

public class SettingsTerminalListFragment extends RightPanelBaseFragment {
    private ListView mSettingsTerminalsListView;
    private TextView mSettingsNoTerminalView;
    private SettingsTerminalListFragmentPresenter mSettingsTerminalListFragmentPresenter;

    public static SettingsTerminalListFragment newInstance(NavigationLink navigationLink) {
        SettingsTerminalListFragment settingsTerminalListFragment = new SettingsTerminalListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        settingsTerminalListFragment.setArguments(bundle);
        return settingsTerminalListFragment;
    }

    public NavigationLink getNavigationLink() {
        // Uses the key newInstance writes.
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsTerminalListFragmentPresenter = new SettingsTerminalListFragmentPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_terminal_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title comes from the arguments, so the fragment must be created through newInstance
        // with a link that has a title.
        setTopBarTitleTextView(getNavigationLink().getTitle());
        mSettingsTerminalsListView = (ListView) view.findViewById(R.id.settings_terminals_listView);
        mSettingsNoTerminalView = (TextView) view.findViewById(R.id.settings_terminals_no_terminal);
    }


    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mSettingsTerminalListFragmentPresenter;
    }

    /**
     * The ListView takes its rows from this adapter; before onViewCreated the field is null.
     */
    public void setAdapter(SettingsTerminalListAdapter adapter) {
        mSettingsTerminalsListView.setAdapter(adapter);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE. It and
     * setNoTerminalsViewVisibility are independent, so the caller must show one view and hide the
     * other itself.
     */
    public void setTerminalListVisibility(int visibility) {
        mSettingsTerminalsListView.setVisibility(visibility);
    }

    public void setNoTerminalsViewVisibility(int visibility) {
        mSettingsNoTerminalView.setVisibility(visibility);
    }
}
