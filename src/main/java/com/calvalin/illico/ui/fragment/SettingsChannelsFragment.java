/*
 * Displays channels in a three-column vertical grid inside a settings panel. onCreate builds the
 * presenter with this fragment, and onViewCreated finds the RecyclerView before telling the
 * presenter the view exists. setChannelList takes the subscribed and non-subscribed channel lists
 * plus a section title, wraps them in an adapter and installs it with a grid layout manager. The
 * RecyclerView lookup must happen before the presenter is notified, since setChannelList writes to
 * that field.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.SettingsChannelsAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.SettingsChannelsFragmentPresenter;

import java.util.List;

public class SettingsChannelsFragment extends RightPanelBaseFragment {

    /**
     * Span count of the grid; full-width rows return this same value from the span lookup so that
     * they fill an entire row.
     */
    private static final int NB_GRIDVIEW_COLUMNS = 3;
    private SettingsChannelsFragmentPresenter mSettingsChannelsFragmentPresenter;
    private RecyclerView mSettingsChannelsRecyclerView;

    public static SettingsChannelsFragment newInstance(NavigationLink navigationLink){
        final SettingsChannelsFragment settingsChannelsFragment = new SettingsChannelsFragment();
        final Bundle args = new Bundle();
        args.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        settingsChannelsFragment.setArguments(args);
        return settingsChannelsFragment;
    }

    public NavigationLink getNavigationLink(){
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsChannelsFragmentPresenter = new SettingsChannelsFragmentPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_channels_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mSettingsChannelsRecyclerView = (RecyclerView) v.findViewById(R.id.settings_channels_recycler_view);
        // Comes after the RecyclerView lookup so that a setChannelList call made in response finds
        // a view to fill.
        mSettingsChannelsFragmentPresenter.onViewCreated();
    }


    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mSettingsChannelsFragmentPresenter;
    }

    public void setChannelList(final List<Channel> channelList, List<Channel> nonSubscribedChannels, Page.Section channelsSectionTitle) {
        // Each call builds a fresh adapter and layout manager, replacing whatever the grid showed
        // before.
        final SettingsChannelsAdapter adapter = new SettingsChannelsAdapter(getActivity(), channelList, nonSubscribedChannels, channelsSectionTitle);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), NB_GRIDVIEW_COLUMNS, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {


            // Span sizes decide the layout: a position whose view type is 0 or 3 takes all 3
            // columns, and any other type takes 1. For view types 0, 1, 1, 1, 1 the first item
            // fills row one, the next three share row two and the last starts row three.
            @Override
            public int getSpanSize(int position) {
                // View types 0 and 3 take the full row width
                switch(adapter.getItemViewType(position)){
                    case 0:
                    case 3:
                        return NB_GRIDVIEW_COLUMNS;
                    default:
                        return 1;
                }
            }
        });

        // Tells the RecyclerView that adapter content changes do not alter its own size, so it can
        // skip relaying itself out on each change.
        mSettingsChannelsRecyclerView.setHasFixedSize(true);
        mSettingsChannelsRecyclerView.setLayoutManager(layoutManager);
        mSettingsChannelsRecyclerView.setAdapter(adapter);
    }
}
