/*
 * Lists the entries of one settings menu in a vertical list under a top-bar title taken from the
 * menu label. newInstance serializes the menu into the arguments with SaveStateUtils, and onCreate
 * restores it so onViewCreated can set the title after preparing the RecyclerView.
 * onActivityCreated, which runs after onViewCreated, restores the menu again to build a
 * SettingsFragmentPresenter. The list content arrives later through setSettingsAdapter.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Menu;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.SettingsAdapter;
import com.calvalin.illico.ui.presenter.SettingsFragmentPresenter;
import com.calvalin.illico.utils.SaveStateUtils;

public class SettingsFragment extends RightPanelBaseFragment{

    /**
     * Argument key shared by newInstance, onCreate and onActivityCreated; all three must use it
     * for the menu to round-trip through the bundle.
     */
    private static final String EXTRA_MENU = "EXTRA_MENU";
    private Menu mMenu;
    private RecyclerView mSettingsItemsRecyclerView;

    /**
     * Creates new SettingsFragment.
     * @param menu the settings menu to display
     * @return the new fragment
     */
    public static SettingsFragment newInstance(final Menu menu) {
        final SettingsFragment fragment = new SettingsFragment();
        final Bundle args = new Bundle();
        SaveStateUtils.serializeIntoBundle(menu, args, EXTRA_MENU);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMenu = SaveStateUtils.restoreFromBundle(this.getArguments(), EXTRA_MENU, Menu.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // mMenu is set in onCreate, which runs before onViewCreated, so the label is available
        // here.
        setTopBarTitleTextView(mMenu.getLabel());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate, so the RecyclerView prepared by initViews already
        // exists when the presenter is constructed.
        new SettingsFragmentPresenter(this, SaveStateUtils.restoreFromBundle(getArguments(), EXTRA_MENU, Menu.class));
    }

    /**
     * Only the layout manager and the fixed-size flag are set; the list stays empty until
     * setSettingsAdapter installs an adapter.
     */
    private void initViews(View view){
        mSettingsItemsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mSettingsItemsRecyclerView.setHasFixedSize(true);
        mSettingsItemsRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Must be called after onViewCreated, since mSettingsItemsRecyclerView is still null before
     * initViews runs.
     */
    public void setSettingsAdapter(SettingsAdapter settingsAdapter){
        mSettingsItemsRecyclerView.setAdapter(settingsAdapter);
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return null;
    }
}
