/*
 * Builds a provider's landing screen: a toolbar with back and info actions, an optional Cast
 * button and mini controller, a subscription banner, a free-preview banner and a tabbed ViewPager.
 * onCreate binds the views, then creates ProviderLandingPresenter from the navigation link. The
 * public methods let callers set the banners, the tab bar visibility, the title and the pager's
 * fragments. initViewPagerAdapter must run before setupAnalyticsTrackingForViewPager, because the
 * tracking reads the adapter that the first one installs. Resume and pause are forwarded to the
 * presenter, and every lifecycle step is reported to the monitoring callback before super runs.
 */
package com.calvalin.illico.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.adapter.ProviderLandingTabsAdapter;
import com.calvalin.illico.ui.fragment.ProviderLandingTabFragment;
import com.calvalin.illico.ui.presenter.ProviderLandingPresenter;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;

import java.util.List;

public class ProviderLandingActivity extends NavigationBaseActivity {

    /**
     * Null until onCreate creates it; getPresenter returns this field to the base class.
     */
    private ProviderLandingPresenter mProviderLandingPresenter;

    /**
     * Channel-subscriber-only banner; ContentActionUtils decides its state from the provider.
     */
    private RelativeLayout          mUnsubscribedView;
    private RelativeLayout          mBannerFreePreviewView;
    private ViewPager               mViewPager;
    private TabLayout               mTabLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        com.dynatrace.android.callback.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_landing);

        initActionBar();
        initViews();
        // The presenter is created after initActionBar and initViews, so the toolbar and views it
        // may update are already bound.
        mProviderLandingPresenter = new ProviderLandingPresenter(this, getNavigationLink());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_provider_landing, menu);

        // The Cast button is only wired when Play Services is available; otherwise the inflated
        // menu item is left as it is.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.cast_menu_item);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        com.dynatrace.android.callback.Callback.onOptionsItemSelected_ENTER(item);
        int id = item.getItemId();

        // Each handled branch calls the EXIT hook before returning, so every ENTER report gets a
        // matching EXIT.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                com.dynatrace.android.callback.Callback.onOptionsItemSelected_EXIT();
                return true;
            case R.id.action_provider_infos:
                mProviderLandingPresenter.onInfosButtonClick();
                com.dynatrace.android.callback.Callback.onOptionsItemSelected_EXIT();
                return true;
            default:
        }

        // Items not matched above, including any added by the base class, fall through to the
        // parent handler.
        boolean handled = super.onOptionsItemSelected(item);
        com.dynatrace.android.callback.Callback.onOptionsItemSelected_EXIT();
        return handled;
    }

    @Override
    public BasePresenter getPresenter() {
        return mProviderLandingPresenter;
    }

    private void initViews() {
        mUnsubscribedView = (RelativeLayout) findViewById(R.id.action_channel_subscriber_only);
        mBannerFreePreviewView = (RelativeLayout) findViewById(R.id.banner_free_preview);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // The Cast mini controller stub is inflated only with Play Services present; otherwise it
        // stays an empty stub.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            final ViewStub viewStub = (ViewStub) findViewById(R.id.cast_mini_controller_view_stub);
            viewStub.inflate();
        }
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is set by the line before, so these calls find the toolbar just
        // installed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
    }

    public void setTabLayoutVisibility(final int visibility) {
        mTabLayout.setVisibility(visibility);
    }

    public void manageChannelSubscriptionBanner(final Provider provider) {
        ContentActionUtils.manageChannelSubscriberOnly(this, mUnsubscribedView, provider);
    }

    public void manageFreePreviewBanner(final Provider provider){
        AccessUtils.manageFreePreview(mBannerFreePreviewView, provider);
    }

    /**
     * setupWithViewPager creates one tab per adapter page; the loop then replaces each default tab
     * with the adapter's custom view.
     */
    public void initViewPagerAdapter(final List<ProviderLandingTabFragment> tabsFragments) {
        final ProviderLandingTabsAdapter adapter = new ProviderLandingTabsAdapter(getSupportFragmentManager(),
                                                                                  tabsFragments, this);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        //Set custom view as a tab item in one for all loop
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View customTabView = adapter.getTabCustomView(i);

            // getSelectedTabPosition returns -1 when no tab is selected. For example, with three
            // fragments and tab 0 selected, only tab 0's custom view starts in the selected state.
            if (mTabLayout.getSelectedTabPosition() != -1 && i == mTabLayout.getSelectedTabPosition()) {
                customTabView.setSelected(true);
            }

            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // Tabs or custom views that come back null keep the default tab look.
            if(tab != null) {
                if(customTabView != null) {
                    tab.setCustomView(customTabView);
                }
            }
        }
    }

    public void setupAnalyticsTrackingForViewPager() {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sendAnalyticForSelectedTab(position);
            }
        });
        // The listener only reports later page changes, so the page showing now is reported
        // directly, once.
        sendAnalyticForSelectedTab(mViewPager.getCurrentItem());
    }

    private void sendAnalyticForSelectedTab(final int pSelectedTabIndex) {
        // The bounds check skips indexes past the last page, so with three tabs an index of 3
        // sends nothing. The cast relies on the adapter set in initViewPagerAdapter.
        if(mViewPager.getAdapter().getCount() > pSelectedTabIndex) {
            ((ProviderLandingTabsAdapter)mViewPager.getAdapter()).getItem(pSelectedTabIndex).sendAnalyticsTracking();
        }
    }

    public void setTootlbarTitle(final String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onResume() {
        com.dynatrace.android.callback.Callback.onResume(this);
        super.onResume();
        // The presenter resumes after the activity's own resume has completed.
        mProviderLandingPresenter.onResume();
    }

    @Override
    protected void onPause() {
        com.dynatrace.android.callback.Callback.onPause(this);
        super.onPause();
        mProviderLandingPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        com.dynatrace.android.callback.Callback.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        com.dynatrace.android.callback.Callback.onPostCreate(this);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        com.dynatrace.android.callback.Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        com.dynatrace.android.callback.Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onStart() {
        com.dynatrace.android.callback.Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        com.dynatrace.android.callback.Callback.onStop(this);
        super.onStop();
    }
}
