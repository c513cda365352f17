/*
 * Presents a landing page and keeps it fresh while it is on screen. It supplies the fragment's
 * navigation-link URI, a Page response type and a callback. A valid response builds a
 * LandingAdapter on the UI thread, hands it to the fragment and attaches a scroll listener that
 * starts row downloads when scrolling stops and halts them while dragging. Once an adapter exists,
 * a self-restarting 10-second timer asks it to refresh its basic-search rows. onPause stops the
 * timer and cancels every request sharing this presenter's tag prefix. Choosing a previous profile
 * posts to the current-profile endpoint and, on success, clears user data and reopens the main
 * activity.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.data.business.EmptyRequestBody;
import com.calvalin.illico.data.business.Message;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.LandingAdapter;
import com.calvalin.illico.ui.adapter.LandingAdapterDownloadManager;
import com.calvalin.illico.ui.fragment.LandingTemplateFragment;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.view.LandingWelcomeUserWidget;

import java.lang.reflect.Type;

public class LandingTemplateFragmentPresenter extends BaseFragmentPresenter implements LandingWelcomeUserWidget.PreviousProfileSelectionListener {

    private final LandingTemplateFragment mLandingTemplateFragment;
    /**
     * Stays null until the first valid response; onResume checks it before restarting the timer,
     * because the timer and the scroll listener both dereference it.
     */
    private LandingAdapter mLandingAdapter;
    /**
     * At most one live timer: startCountDownTimer cancels the current one before creating the
     * next.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Used as both the total duration and the tick interval, so each timer does its work once, in
     * onFinish, after 10 s.
     */
    private static final int COUNT_DOWN_INTERVAL_IN_MILLIS = 10000;

    public LandingTemplateFragmentPresenter(LandingTemplateFragment landingTemplateFragment){
        mLandingTemplateFragment = landingTemplateFragment;
    }

    @Override
    public String getRelativeUri() {
        return mLandingTemplateFragment.getNavigationLink().getUri();
    }

    @Override
    public Type getJsonType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can deserialize the
        // entity as a Page rather than an untyped map.
        return new TypeToken<JsonResponse<Page>>(){}.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()){

            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                // A response can arrive after the fragment has detached; getActivity is then null,
                // so the result is dropped instead of calling runOnUiThread on null.
                if (mLandingTemplateFragment == null || mLandingTemplateFragment.getActivity() == null){
                    return;
                }
                mLandingTemplateFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The cast holds only because the callback was built with getJsonType,
                        // which declares a Page entity.
                        updateLayout((Page) jsonResponse.getEntity());
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String errorMessage) {
                if (mLandingTemplateFragment == null || mLandingTemplateFragment.getActivity() == null){
                    return;
                }
                mLandingTemplateFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure the refresh control replaces the content, so the user can
                        // retry.
                        showRefresh();
                    }
                });
            }
        };
    }

    /**
     * Each valid response replaces the adapter and listener outright, so nothing from a previous
     * page survives a reload.
     */
    private void updateLayout(Page page){
        mLandingAdapter = new LandingAdapter(getContext(), page, getIllicoOkHttpRequestTag(), this);
        // The field is assigned on the line above before the timer starts, so a timer finishing
        // later never sees a stale or null adapter.
        startCountDownTimer();
        mLandingTemplateFragment.setAdapter(mLandingAdapter);
        mLandingTemplateFragment.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle and dragging states act; settling after a fling leaves downloads
                // as they are until the list goes idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    mLandingAdapter.getLandingAdapterDownloadManager().performSmartDownloads(getSmartDownloadsStartPosition());
                }else if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    mLandingAdapter.getLandingAdapterDownloadManager().stopDownloads();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * onFinish calls this method again, so the rows refresh every 10 s until cancelCountDownTimer
     * runs in onPause.
     */
    private void startCountDownTimer(){
        // Cancelling first means repeated calls from updateLayout and onResume never leave two
        // timers running.
        cancelCountDownTimer();
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_INTERVAL_IN_MILLIS, COUNT_DOWN_INTERVAL_IN_MILLIS) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                mLandingAdapter.notifyDatasetChangedBasicSearchLandingRowItems();
                startCountDownTimer();
            }
        }.start();
    }

    private int getSmartDownloadsStartPosition(){
        // The cast assumes the fragment's RecyclerView uses a LinearLayoutManager.
        int startPosition = ((LinearLayoutManager) mLandingTemplateFragment.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when nothing is
        // visible, for example an empty list; that is clamped to 0 so downloads start at the top.
        if (startPosition < 0){
            startPosition = 0;
        }
        return startPosition;
    }


    private void cancelCountDownTimer(){
        if (mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    /**
     * Stops the periodic refresh and all tagged requests, so no background work runs while the
     * fragment is paused.
     */
    public void onPause() {
        cancelCountDownTimer();
        cancelIllicoOkHttpRequestCall();
    }

    public void onResume() {
        // Before the first page arrives there is no adapter for onFinish to notify, so the timer
        // is only restarted once content exists.
        if (mLandingAdapter != null) {
            startCountDownTimer();
        }
    }


    @Override
    public Context getContext() {
        return mLandingTemplateFragment.getActivity();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // Appending the fragment's timestamp makes the tag distinct per fragment instance; the
        // adapter's download tags are built on top of it.
        return mLandingTemplateFragment.getTag() + mLandingTemplateFragment.getTimestampFragmentTag();
    }

    @Override
    public View getMainView() {
        return mLandingTemplateFragment.getView();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void cancelIllicoOkHttpRequestCall(){
        super.cancelIllicoOkHttpRequestCall();
        IllicoOkHttpRequest.cancelRequestsByTag(getIllicoOkHttpRequestTag() + LandingAdapterDownloadManager.REQUEST_TAG);
        IllicoOkHttpRequest.cancelRequestsByTag(getIllicoOkHttpRequestTag() + LandingAdapterDownloadManager.REQUEST_SELECTED_THEME_TAG);
        IllicoOkHttpRequest.cancelRequestsByTag(getIllicoOkHttpRequestTag() + LandingAdapterDownloadManager.REQUEST_BASIC_SEARCH_TAG);
    }

    @Override
    public void onSelectPreviousProfile(final String profileId) {
        // Both outcomes below hide this loading indicator; on success it is hidden after
        // navigation to the main activity has started.
        showLoading();
        // The request carries the presenter's tag, so onPause's cancelIllicoOkHttpRequestCall also
        // aborts a pending profile switch.
        IllicoOkHttpRequest.doPost(getContext(),
                IllicoConfiguration.getInstance().getCurrentProfileUrl() + "/" + profileId,
                null, new EmptyRequestBody(),
                new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<Message>>(){}.getType()){

                    @Override
                    public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                        if (mLandingTemplateFragment == null || mLandingTemplateFragment.getActivity() == null){
                            return;
                        }
                        mLandingTemplateFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // User data is cleared before navigating, so the main activity
                                // starts without the previous profile's data.
                                NavigationManager.clearUserDatas(getContext());
                                NavigationManager.navigateToMainActivity(getContext(), null, false);
                                hideLoading();
                            }
                        });


                    }

                    @Override
                    public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String errorMessage) {
                        if (mLandingTemplateFragment == null || mLandingTemplateFragment.getActivity() == null){
                            return;
                        }
                        mLandingTemplateFragment.getActivity().runOnUiThread(new Runnable() {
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
