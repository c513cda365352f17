/*
 * Shows the on-demand tab of a provider landing screen as a vertical list built by
 * ProviderLandingOnDemandTabAdapter from the page stored, serialized, in the fragment arguments. A
 * scroll listener stops bucket downloads when the user starts dragging and starts them again from
 * the first visible position once scrolling stops. The adapter is given this class's simple name,
 * the same string onDestroy uses as a tag to cancel requests, alone and with the bucket-items tag
 * appended. While resumed, cast state changes rebind the list.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.adapter.LandingVodBucketsDownloadManager;
import com.calvalin.illico.ui.adapter.ProviderLandingOnDemandTabAdapter;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.utils.SaveStateUtils;

/**
 * Provider landing on demand tab fragment
 */

public class ProviderLandingOnDemandTabFragment extends ProviderLandingTabFragment {

    private RecyclerView mRecyclerView;

    public static ProviderLandingOnDemandTabFragment newInstance(Page page, String title) {

        ProviderLandingOnDemandTabFragment providerLandingVodTabFragment = new ProviderLandingOnDemandTabFragment();

        Bundle args = new Bundle();
        SaveStateUtils.serializeIntoBundle(page, args, "EXTRA_PAGE");
        args.putString("EXTRA_TITLE", title);
        providerLandingVodTabFragment.setArguments(args);

        return providerLandingVodTabFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.provider_landing_on_demand_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // initViews must run first because setAdapter uses mRecyclerView and the
        // LinearLayoutManager set there.
        setAdapter();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {

            CastContext.getSharedInstance(getContext()).addCastStateListener(mCastStateListener);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {

            CastContext.getSharedInstance(getContext()).removeCastStateListener(mCastStateListener);
        }
    }

    private CastStateListener mCastStateListener = new CastStateListener() {

        @Override
        public void onCastStateChanged(int i) {

            // Any cast state change triggers a rebind of the bound rows. The null checks cover a
            // callback before the view or adapter exists.
            if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {

                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    private void initViews(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setAdapter() {

        Page page = (Page) SaveStateUtils.deserializeObject((String) getArguments().get("EXTRA_PAGE"), new TypeToken<Page>() {
        }.getType());

        // The class simple name given here matches the request tag cancelled in onDestroy.
        final ProviderLandingOnDemandTabAdapter mLandingVodAdapter = new ProviderLandingOnDemandTabAdapter(getContext(),page,
                ProviderLandingOnDemandTabFragment.class.getSimpleName());

        mRecyclerView.setAdapter(mLandingVodAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // IDLE starts downloads and DRAGGING stops them. SETTLING, during a fling, changes
                // nothing, so downloads already stopped by the drag stay stopped until the list
                // comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // The cast holds because initViews installs a LinearLayoutManager. The first
                    // visible adapter position is where smart downloading starts.
                    mLandingVodAdapter.getRowItemListManager().performSmartDownloadForBuckets(
                            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition());

                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                    mLandingVodAdapter.getRowItemListManager().stopBucketsDownload();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    @Override
    public String getTitle() {
        return (String) getArguments().get("EXTRA_TITLE");
    }

    @Override
    public int getTabDrawable() {
        // This returns 0, which is never a valid resource id, in place of a drawable.
        return 0;
    }

    @Override
    public void sendAnalyticsTracking() {

        Page page = (Page) SaveStateUtils.deserializeObject((String) getArguments().get("EXTRA_PAGE"), new TypeToken<Page>() {}.getType());

        if (page != null && page.getProvider() != null){

            // The event label depends on the page template: the sort template and the filter
            // template each send their own label, and any other template sends nothing.
            if (TemplateFactory.Template.TAB_PROVIDER_LANDING_SORT.equals(page.getTemplate())) {
                IllicoApplication.getDefaultTracker().send("Types de fiches", "Voir environnement de chaîne - VSD", page.getProvider().getTitle());
            } else if (TemplateFactory.Template.TAB_PROVIDER_LANDING_FILTER.equals(page.getTemplate())) {
                IllicoApplication.getDefaultTracker().send("Types de fiches", "Voir environnement de commandite", page.getProvider().getTitle());
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Requests are cancelled under two tags: the class simple name alone and the name with the
        // bucket-items tag appended.
        IllicoOkHttpRequest.cancelRequestsByTag(ProviderLandingOnDemandTabFragment.class.getSimpleName());
        IllicoOkHttpRequest.cancelRequestsByTag(ProviderLandingOnDemandTabFragment.class.getSimpleName() + LandingVodBucketsDownloadManager.CALL_BUCKET_ITEMS_TAG);
    }
}
