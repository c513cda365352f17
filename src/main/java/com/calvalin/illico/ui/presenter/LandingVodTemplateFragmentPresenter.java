/*
 * Presents a sectioned VOD landing page and decides between a full reload and a lighter bucket
 * refresh. A valid Page response installs a new LandingVodAdapter with a scroll listener that
 * starts or stops bucket downloads, and stamps mLastRefreshTimestamp. onResume registers with the
 * default EventBus and runs manageRefresh. manageRefresh reloads everything once the data is a day
 * old, or if the clock ran backwards; otherwise it refreshes buckets when SelectionsCache reports
 * them out of sync. Bus events scroll to the menu-tab section, refresh buckets when the right-hand
 * container closes, and rerun manageRefresh when this fragment's page is selected. onPause
 * unregisters and cancels tagged requests.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.tonicartos.superslim.LayoutManager;
import com.calvalin.illico.Constants;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.data.business.EmptyRequestBody;
import com.calvalin.illico.data.business.Message;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.eventbus.MainMenuTabViewPagerPageSelectedEvent;
import com.calvalin.illico.eventbus.MenuTabSelectedEvent;
import com.calvalin.illico.eventbus.RightFragmentContainerClosedEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.LandingVodAdapter;
import com.calvalin.illico.ui.adapter.LandingVodBucketsDownloadManager;
import com.calvalin.illico.ui.fragment.LandingVodTemplateFragment;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.view.CarrouselViewPager;
import com.calvalin.illico.ui.view.LandingWelcomeUserWidget;
import com.calvalin.illico.utils.SelectionsCache;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LandingVodTemplateFragmentPresenter extends BaseFragmentPresenter implements LandingWelcomeUserWidget.PreviousProfileSelectionListener {

    private final LandingVodTemplateFragment mLandingVodTemplateFragment;
    /**
     * Starts at construction time, so the one-day expiry is counted from presenter creation until
     * the first valid response resets it.
     */
    private long mLastRefreshTimestamp = System.currentTimeMillis();

    public LandingVodTemplateFragmentPresenter(LandingVodTemplateFragment landingVodTemplateFragment){
        mLandingVodTemplateFragment = landingVodTemplateFragment;
    }

    @Override
    public String getRelativeUri() {
        return mLandingVodTemplateFragment.getNavigationLink().getUri();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Page>>(){}.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()){

            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                if (mLandingVodTemplateFragment == null || mLandingVodTemplateFragment.getActivity() == null){
                    return;
                }
                mLandingVodTemplateFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateLayout((Page) jsonResponse.getEntity());
                        // Stamped only after the layout update succeeds; a failed request leaves
                        // the old timestamp, so expiry still triggers later.
                        mLastRefreshTimestamp = System.currentTimeMillis();
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String errorMessage) {
                if (mLandingVodTemplateFragment == null || mLandingVodTemplateFragment.getActivity() == null){
                    return;
                }
                mLandingVodTemplateFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showRefresh();
                    }
                });
            }
        };
    }

    private void updateLayout(Page page){
        // The listener captures this local adapter; other methods reach the current adapter
        // through the fragment's getAdapter instead.
        final LandingVodAdapter landingVodAdapter = new LandingVodAdapter(getContext(), page, getIllicoOkHttpRequestTag(), this);
        mLandingVodTemplateFragment.setAdapter(landingVodAdapter);
        mLandingVodTemplateFragment.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The cast assumes the superslim LayoutManager; here the first visible
                    // position is passed as returned, without clamping.
                    landingVodAdapter.getRowItemListManager().performSmartDownloadForBuckets(((LayoutManager)mLandingVodTemplateFragment.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition());
                }else if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    landingVodAdapter.getRowItemListManager().stopBucketsDownload();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public Context getContext() {
        return mLandingVodTemplateFragment.getActivity();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // The plain fragment tag is also what onMenuTabSelectedEvent compares event tags against.
        return mLandingVodTemplateFragment.getTag();
    }

    @Override
    public View getMainView() {
        return mLandingVodTemplateFragment.getView();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void cancelIllicoOkHttpRequestCall(){
        super.cancelIllicoOkHttpRequestCall();
        // Besides the page request, cancels carousel, menu-tab-item and bucket requests, each
        // tagged with the fragment tag plus a suffix.
        IllicoOkHttpRequest.cancelRequestsByTag(getIllicoOkHttpRequestTag() + CarrouselViewPager.CALL_CARROUSEL_TAG);
        IllicoOkHttpRequest.cancelRequestsByTag(getIllicoOkHttpRequestTag() + "CALL_MENU_TAB_ITEM_TAG");
        IllicoOkHttpRequest.cancelRequestsByTag(getIllicoOkHttpRequestTag() + LandingVodBucketsDownloadManager.CALL_BUCKET_ITEMS_TAG);
    }

    private int getMenuTabViewPositionInAdapter(){
        // Assumes the fragment already holds an adapter; it is only called from the menu-tab
        // handler.
        return mLandingVodTemplateFragment.getAdapter().getSectionFirstPositionForMenuTab();
    }

    public void onResume() {
        // Must alternate with the unregister in onPause: greenrobot EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
        manageRefresh();
    }

    /**
     * Example: last refresh 25 hours ago gives a full reload; 2 hours ago refreshes buckets only
     * if the selections cache flag is set, and otherwise does nothing.
     */
    private void manageRefresh(){
        if (isDataExpired()){
           clearAllAndRedownloadPage();
        }else{
            refreshBucketsIfNeeded();
        }
    }

    // expired after 24 hours, or if the clock went backwards
    private boolean isDataExpired(){
        long currentTimestamp = System.currentTimeMillis();
        // The comparison is strict, so a gap exactly equal to one day is not yet expired; a
        // timestamp later than now yields a negative gap and forces a reload.
        return currentTimestamp - mLastRefreshTimestamp > Constants.ONE_DAY_IN_MILLIS
               || ((currentTimestamp - mLastRefreshTimestamp) < 0);
    }

    private void clearAllAndRedownloadPage(){
        // With no adapter yet, nothing is cleared and no reload is started here.
        if (mLandingVodTemplateFragment.getAdapter() != null) {
            //hard refresh - consider empty
            mLandingVodTemplateFragment.getAdapter().clearCachedPageAndRowItems();
            mLandingVodTemplateFragment.getAdapter().getLandingVodRowItems().clear();
            // The RecyclerView is told the rows are gone before the reload, so it does not keep
            // positions for cleared items.
            mLandingVodTemplateFragment.getAdapter().notifyDataSetChanged();

            initOrRefresh();
        }
    }

    private void refreshBucketsIfNeeded(){
        if (SelectionsCache.isLandingVodOutOfSyncWithCache()) {
            // The flag is reset before the adapter check, so the pending refresh is consumed even
            // when no adapter exists.
            SelectionsCache.setLandingVodOutOfSyncWithCache(false);
            if (mLandingVodTemplateFragment.getAdapter() != null) {
                mLandingVodTemplateFragment.getAdapter().refreshBuckets();
            }
        }
    }

    public void onPause() {
        EventBus.getDefault().unregister(this);
        cancelIllicoOkHttpRequestCall();
    }

    @Subscribe
    public void onMenuTabSelectedEvent(MenuTabSelectedEvent menuTabSelectedEvent) {
        // Menu-tab events carry a request tag; only the presenter whose fragment tag matches,
        // ignoring case, reacts.
        if (getIllicoOkHttpRequestTag().equalsIgnoreCase(menuTabSelectedEvent.getIllicoOkHttpRequestTag())){
            // The Handler posts to the current thread's looper, deferring the scroll until after
            // this event delivery returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // When the carousel is the first visible item the list is at its top, and no
                    // scroll is made.
                    if (!(((LayoutManager)mLandingVodTemplateFragment.getRecyclerView().getLayoutManager()).findFirstVisibleItem() instanceof CarrouselViewPager)){
                        mLandingVodTemplateFragment.getRecyclerView().scrollToPosition(getMenuTabViewPositionInAdapter());
                    }
                }
            });
        }
    }

    @Subscribe
    public void onRightFragmentContainerClosedEvent(RightFragmentContainerClosedEvent rightFragmentContainerClosedEvent){
        // Closing the right-hand container only triggers work if the selections cache marked the
        // VOD landing out of sync.
        refreshBucketsIfNeeded();
    }

    @Subscribe
    public void onFragmentPageSelectedEvent(MainMenuTabViewPagerPageSelectedEvent mainMenuTabViewPagerPageSelectedEvent){
        if (isCurrentSelectedFragment(mainMenuTabViewPagerPageSelectedEvent)) {
            manageRefresh();
        }
    }

    private boolean isCurrentSelectedFragment(MainMenuTabViewPagerPageSelectedEvent mainMenuTabViewPagerPageSelectedEvent){
        // A missing navigation link or URI yields false; a null URI in the event also yields false
        // through equals.
        return mLandingVodTemplateFragment.getNavigationLink() != null &&
               mLandingVodTemplateFragment.getNavigationLink().getUri() != null &&
               mLandingVodTemplateFragment.getNavigationLink().getUri()
               .equals(mainMenuTabViewPagerPageSelectedEvent.getSelectedPageNavigationLinkUri());
    }

    @Override
    public void onSelectPreviousProfile(final String profileId) {
        // Hidden again in either callback; on success it is hidden after navigation to the main
        // activity has begun.
        showLoading();
        // Tagged with the fragment tag, so onPause's cancel also aborts a pending profile switch.
        IllicoOkHttpRequest.doPost(getContext(),
                IllicoConfiguration.getInstance().getCurrentProfileUrl() + "/" + profileId,
                null, new EmptyRequestBody(),
                new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<Message>>(){}.getType()){

                    @Override
                    public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                        if (mLandingVodTemplateFragment == null || mLandingVodTemplateFragment.getActivity() == null){
                            return;
                        }

                        mLandingVodTemplateFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NavigationManager.clearUserDatas(getContext());
                                NavigationManager.navigateToMainActivity(getContext(), null, false);
                                hideLoading();
                            }
                        });


                    }

                    @Override
                    public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String errorMessage) {
                        if (mLandingVodTemplateFragment == null || mLandingVodTemplateFragment.getActivity() == null){
                            return;
                        }

                        mLandingVodTemplateFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showRefresh();
                            }
                        });
                    }
                }, getIllicoOkHttpRequestTag());
    }

}
