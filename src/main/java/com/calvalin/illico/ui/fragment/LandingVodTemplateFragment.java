/*
 * Hosts a VOD landing page in a RecyclerView laid out by the SuperSLiM LayoutManager, with a
 * LandingVodAdapter supplied from outside through setAdapter. While resumed it subscribes to the
 * default EventBus and, when Play Services is flagged as usable, to Cast state changes. It adds
 * both in onResume and removes them in onPause. A Cast state change redraws every row, and a
 * profile update rebinds only the welcome message row.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.tonicartos.superslim.LayoutManager;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.eventbus.UserProfileUpdateEvent;
import com.calvalin.illico.okhttp.basepresenter.BaseFragment;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.LandingVodAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.LandingVodTemplateFragmentPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LandingVodTemplateFragment extends BaseFragment {

    private LandingVodTemplateFragmentPresenter mLandingVodTemplateFragmentPresenter;

    private RecyclerView mRecyclerView;

    /**
     * The null check covers Cast changes that arrive before an adapter has been set.
     */
    private CastStateListener mCastStateListener = new CastStateListener() {

        @Override
        public void onCastStateChanged(int newState) {
            if (LandingVodTemplateFragment.this.getAdapter() != null) {
                LandingVodTemplateFragment.this.getAdapter().notifyDataSetChanged();
            }
        }

    };

    public static LandingVodTemplateFragment newInstance(NavigationLink navigationLink) {
        LandingVodTemplateFragment landingVodTemplateFragment = new LandingVodTemplateFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        landingVodTemplateFragment.setArguments(arguments);
        return landingVodTemplateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLandingVodTemplateFragmentPresenter = new LandingVodTemplateFragmentPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_landing_vod_template, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The SuperSLiM LayoutManager takes the place of the LinearLayoutManager used by the plain
        // landing page, and no fixed-size or animator settings are applied here.
        mRecyclerView.setLayoutManager(new LayoutManager(getActivity()));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public NavigationLink getNavigationLink() {
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mLandingVodTemplateFragmentPresenter;
    }

    /**
     * The parameter is typed to LandingVodAdapter, which keeps the cast in getAdapter valid.
     */
    public void setAdapter(LandingVodAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public LandingVodAdapter getAdapter() {
        // Returns null until setAdapter has run.
        return (LandingVodAdapter) mRecyclerView.getAdapter();
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        // Clearing first removes every scroll listener, including any added elsewhere, so exactly
        // one listener remains after each call.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause, since greenrobot EventBus throws when
        // the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // The same flag is checked in onPause, so add and remove happen under the same condition,
        // and CastContext is only touched when the flag is set.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).addCastStateListener(mCastStateListener);
        }
        mLandingVodTemplateFragmentPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).removeCastStateListener(mCastStateListener);
        }
        mLandingVodTemplateFragmentPresenter.onPause();
    }

    @Subscribe
    public void onUserProfileUpdateEvent(UserProfileUpdateEvent userProfileUpdateEvent) {
        refreshMsgWelcomeUserWidget();
    }

    private void refreshMsgWelcomeUserWidget() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            int msgWelcomeUserPositionInAdapter = getWelcomeUserPositionInAdapter();
            // A negative position means no welcome row exists, so nothing is notified. Otherwise
            // only that one row rebinds and the rest of the list is left alone.
            if (msgWelcomeUserPositionInAdapter >= 0) {
                mRecyclerView.getAdapter().notifyItemChanged(msgWelcomeUserPositionInAdapter);
            }
        }
    }

    private int getWelcomeUserPositionInAdapter() {
        return getAdapter().getMsgWelcomeUserWidgetPosition();
    }

}
