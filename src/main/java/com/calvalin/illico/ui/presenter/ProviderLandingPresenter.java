/*
 * Loads a provider landing page from the navigation link's URI as soon as it is constructed, and
 * builds the activity's tabs from it. A live tab is added when the provider has a linear feed and
 * an on-demand tab when it has VOD content; the tab strip shows only when there is more than one
 * tab. It also sets the toolbar title, keeps a connectivity receiver registered between onResume
 * and onPause, and shows the provider description on request. The loaded page is kept in mPage for
 * onInfosButtonClick.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.activity.ProviderLandingActivity;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.fragment.ProviderLandingLiveTabFragment;
import com.calvalin.illico.ui.fragment.ProviderLandingOnDemandTabFragment;
import com.calvalin.illico.ui.fragment.ProviderLandingTabFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.utils.ConnectionManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProviderLandingPresenter extends BasePresenter {

    private ProviderLandingActivity mProviderLandingActivity;
    private NavigationLink mNavigationLink;
    private Page mPage;
    /**
     * Created once so the same receiver instance is registered in onResume and unregistered in
     * onPause.
     */
    private final ConnectionManager.NetworkStateChangedBroadcastReceiver mNetworkStateChangedBroadcastReceiver;

    /**
     * The title is set and the request started inside the constructor, so the activity must
     * already be able to provide its context and main view.
     */
    public ProviderLandingPresenter(ProviderLandingActivity mProviderLandingActivity, NavigationLink navigationLink) {
        this.mProviderLandingActivity = mProviderLandingActivity;
        this.mNavigationLink = navigationLink;
        this.mProviderLandingActivity.setTootlbarTitle(this.mNavigationLink.getTitle());
        mNetworkStateChangedBroadcastReceiver = getNetworkStateChangedBroadcastReceiver();
        initOrRefresh();
    }

    @Override
    public View getMainView() {
        return mProviderLandingActivity.getMainView();
    }

    @Override
    public String getRelativeUri() {
        return mNavigationLink.getUri();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Page>>(){}.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // mPage is set on the callback thread before the UI update; until the first
                // successful response it stays null and the info button does nothing.
                final Page page = (Page) jsonResponse.getEntity();
                mPage = page;
                if(mProviderLandingActivity  != null ) {
                    mProviderLandingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            updateUi(page);
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int code, String message) {
                // On failure no tabs are built; loading is hidden and the retry layout shown.
                if(mProviderLandingActivity  != null ) {
                    mProviderLandingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    /**
     * The pager adapter is set before analytics tracking and tab visibility, which both act on
     * that pager. The banners use the page provider, not a chosen channel.
     */
    private void updateUi(Page page) {
        List<ProviderLandingTabFragment> fragmentList = getFragmentList(page);
        mProviderLandingActivity.initViewPagerAdapter(fragmentList);
        mProviderLandingActivity.setupAnalyticsTrackingForViewPager();
        mProviderLandingActivity.setTabLayoutVisibility(getTabLayoutVisibility(fragmentList.size()));
        mProviderLandingActivity.manageChannelSubscriptionBanner(page.getProvider());
        mProviderLandingActivity.manageFreePreviewBanner(page.getProvider());
    }

    /**
     * Example: a valid provider with both a linear feed and VOD content gives [live, on demand],
     * in that order. A page without a valid provider gives an empty list, and the tab strip stays
     * hidden.
     */
    private List<ProviderLandingTabFragment> getFragmentList(Page page) {
        List<ProviderLandingTabFragment> mProviderLandingTabFragmentList = new ArrayList<>();
        if(page.hasValidProvider())
        {
            if(page.getProvider().hasLinearFeed())
                mProviderLandingTabFragmentList.add(ProviderLandingLiveTabFragment.newInstance(page, getProviderLandingLiveTabTitle()));
            if(page.getProvider().hasVodContent())
                mProviderLandingTabFragmentList.add(ProviderLandingOnDemandTabFragment.newInstance(page, getProviderLandingOnDemandTabTitle()));
        }
    return mProviderLandingTabFragmentList;
    }

    private String getProviderLandingLiveTabTitle() {
        return mProviderLandingActivity.getResources().getString(R.string.provider_landing_tab_live);
    }

    private String getProviderLandingOnDemandTabTitle() {
        return mProviderLandingActivity.getResources().getString(R.string.provider_landing_tab_on_demand);
    }


    @Override
    public Context getContext() {
        return mProviderLandingActivity;
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return ProviderLandingActivity.class.getSimpleName();
    }

    /**
     * The receiver must be registered here before onPause unregisters it, since unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mProviderLandingActivity.registerReceiver(mNetworkStateChangedBroadcastReceiver,intentFilter);
    }

    public void onPause() {
        mProviderLandingActivity.unregisterReceiver(mNetworkStateChangedBroadcastReceiver);
    }

    private ConnectionManager.NetworkStateChangedBroadcastReceiver getNetworkStateChangedBroadcastReceiver() {
        return new ConnectionManager.NetworkStateChangedBroadcastReceiver();
    }

    /**
     * The dialog opens only once a page is loaded and its provider has a non-empty description;
     * otherwise the click is ignored.
     */
    public void onInfosButtonClick() {
        if(mPage != null && mPage.getProvider() != null && !TextUtils.isEmpty(mPage.getProvider().getDescription())) {
            DialogUtils.displayConfirmDialog(getContext(), null, mPage.getProvider().getDescription());
        }
    }

    /**
     * Example: 2 tabs give VISIBLE; 1 or 0 tabs give GONE.
     */
    private int getTabLayoutVisibility(int fragmentListNumber) {
       return fragmentListNumber > 1 ? View.VISIBLE : View.GONE;
    }
}
