/*
 * Hosts a landing page as a vertical RecyclerView whose LandingAdapter is supplied from outside
 * through setAdapter, and keeps it current in response to app events. Between onResume and onPause
 * it listens on the default EventBus and, when Play Services is flagged as usable, to Cast state
 * changes. Both are added in onResume and removed in onPause, so they come in matched pairs.
 * Refreshes are scoped: a full reset and redownload on resume, on right panel close or when its
 * own tab is selected; a single row for profile changes; and a view-tree walk for selection
 * changes.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Theme;
import com.calvalin.illico.eventbus.MainMenuTabViewPagerPageSelectedEvent;
import com.calvalin.illico.eventbus.RightFragmentContainerClosedEvent;
import com.calvalin.illico.eventbus.SelectionUpdatedEvent;
import com.calvalin.illico.eventbus.ThemeSuggestionsSelectedEvent;
import com.calvalin.illico.eventbus.UserProfileUpdateEvent;
import com.calvalin.illico.okhttp.basepresenter.BaseFragment;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.LandingAdapter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.presenter.LandingTemplateFragmentPresenter;
import com.calvalin.illico.ui.view.SelectionView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LandingTemplateFragment extends BaseFragment {

    private LandingTemplateFragmentPresenter mLandingTemplateFragmentPresenter;

    private RecyclerView mRecyclerView;

    /**
     * Any Cast state change redraws every row through notifyDataSetChanged. The null check covers
     * changes that arrive before an adapter is set.
     */
    private CastStateListener mCastStateListener = new CastStateListener() {

        @Override
        public void onCastStateChanged(int newState) {
            if (LandingTemplateFragment.this.getAdapter() != null) {
                LandingTemplateFragment.this.getAdapter().notifyDataSetChanged();
            }
        }

    };

    public static LandingTemplateFragment newInstance(NavigationLink navigationLink) {
        LandingTemplateFragment landingTemplateFragment = new LandingTemplateFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        // The creation time in milliseconds, read back by getTimestampFragmentTag, lets two
        // instances built from the same link be told apart unless both were created in the same
        // millisecond.
        arguments.putLong("EXTRA_TIMESTAMP_TAG", System.currentTimeMillis());
        landingTemplateFragment.setArguments(arguments);
        return landingTemplateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLandingTemplateFragmentPresenter = new LandingTemplateFragmentPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_landing_template, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // Turning off change animations makes notifyItemChanged rebind a row in place instead of
        // cross-fading old and new content.
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // greenrobot EventBus throws if a subscriber registers twice, so this must stay paired
        // with the unregister in onPause.
        EventBus.getDefault().register(this);
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).addCastStateListener(mCastStateListener);
        }
        // If no adapter has been set yet, the guard in refreshWidgets makes this a no-op.
        // Otherwise every row is reset and redownloaded.
        refreshWidgets();
        mLandingTemplateFragmentPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).removeCastStateListener(mCastStateListener);
        }
        mLandingTemplateFragmentPresenter.onPause();
    }

    @Subscribe
    public void onSelectionUpdatedEvent(SelectionUpdatedEvent selectionUpdatedEvent) {
        // Every SelectionView in the current view tree recomputes its state, so all rows showing
        // the changed item update without rebinding the adapter.
        refreshSelectionViewsRecursive(getView());
        if(getNavigationLink() != null) {
            if(TemplateFactory.Template.LANDING == getNavigationLink().getTemplate()) {
                // Tracking fires only on the LANDING template and only when a Theme is being
                // selected, not unselected. For example, unselecting a theme sends nothing.
                if(selectionUpdatedEvent.getSelection() instanceof Theme && selectionUpdatedEvent.getSelection().isSelection()) {
                    IllicoApplication.getDefaultTracker().send("Mon illico", "Ajouter genre aux favoris", ((Theme) selectionUpdatedEvent.getSelection()).getTitle());
                }
            }
        }
    }

    @Subscribe
    public void onRightFragmentContainerClosedEvent(RightFragmentContainerClosedEvent rightFragmentContainerClosedEvent) {
        refreshWidgets();
    }

    @Subscribe
    public void onFragmentPageSelectedEvent(MainMenuTabViewPagerPageSelectedEvent mainMenuTabViewPagerPageSelectedEvent) {
        // Page selection events reach every registered instance, so only the one whose link URI
        // matches reloads.
        if (isCurrentSelectedFragment(mainMenuTabViewPagerPageSelectedEvent)) {
            refreshWidgets();
        }
    }

    private boolean isCurrentSelectedFragment(MainMenuTabViewPagerPageSelectedEvent mainMenuTabViewPagerPageSelectedEvent) {
        // TextUtils.isEmpty also returns true for null, so a link with no URI never matches any
        // page.
        return !TextUtils.isEmpty(getNavigationLink().getUri()) && getNavigationLink().getUri().equals(mainMenuTabViewPagerPageSelectedEvent.getSelectedPageNavigationLinkUri());
    }

    private void refreshWidgets() {
        // The view is absent before onViewCreated, and the adapter is absent until setAdapter has
        // been called.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            LandingAdapter landingAdapter = (LandingAdapter) mRecyclerView.getAdapter();
            landingAdapter.resetLandingRowItemsAndRedownloadDatas();
        }
    }


    @Subscribe
    public void onUserProfileUpdateEvent(UserProfileUpdateEvent userProfileUpdateEvent) {
        refreshMsgWelcomeUserWidget();
    }

    private void refreshMsgWelcomeUserWidget() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            // A negative position means the adapter has no welcome row, so -1 skips the update.
            // Otherwise only that one row rebinds.
            int msgWelcomeUserPositionInAdapter = getWelcomeUserPositionInAdapter();
            if (msgWelcomeUserPositionInAdapter >= 0) {
                mRecyclerView.getAdapter().notifyItemChanged(msgWelcomeUserPositionInAdapter);
            }
        }
    }

    private void refreshSelectionViewsRecursive(View view) {
        // getView() returns null before the view is created or after it is destroyed, which ends
        // the walk at once.
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = viewGroup.getChildAt(index);
                refreshSelectionViewsRecursive(child);
            }
        }
        // Children are visited before the view itself, and only views currently attached to the
        // hierarchy are reached.
        if (view instanceof SelectionView) {
            SelectionView selectionView = (SelectionView) view;
            selectionView.updateViewState();
        }
    }

    @Subscribe
    public void onThemeSuggestionsSelectedEvent(ThemeSuggestionsSelectedEvent themeSuggestionsSelectedEvent) {
        if (getThemeSuggestionsPositionInAdapter() >= 0) {
            // The scroll is posted through a Handler on the calling thread's looper, so it runs
            // after the current event dispatch returns. The position is looked up again when it
            // runs, and offset 0 puts that row at the top.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(getThemeSuggestionsPositionInAdapter(), 0);
                }
            });
        }
    }

    private int getThemeSuggestionsPositionInAdapter() {
        return getAdapter().getThemeSuggestionsPosition();
    }

    private int getWelcomeUserPositionInAdapter() {
        return getAdapter().getMsgWelcomeUserWidgetPosition();
    }

    public NavigationLink getNavigationLink() {
        // Read from the arguments on every call instead of cached, so it works as soon as
        // arguments are set.
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    public long getTimestampFragmentTag() {
        return getArguments().getLong("EXTRA_TIMESTAMP_TAG");
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mLandingTemplateFragmentPresenter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        // Adds to any listeners already attached, and earlier ones stay active; the VOD variant
        // clears them first.
        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public LandingAdapter getAdapter() {
        // Returns null until setAdapter runs, and the cast assumes the adapter passed there is a
        // LandingAdapter.
        return (LandingAdapter) mRecyclerView.getAdapter();
    }

}
