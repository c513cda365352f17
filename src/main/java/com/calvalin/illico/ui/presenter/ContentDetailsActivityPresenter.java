/*
 * Presents the content details screen. It loads one Content entity from the relative URI in the
 * activity's navigation link, using the request hooks it overrides from BasePresenter. On a good
 * response it binds a blurred background, a banner and a template fragment, then schedules
 * blackout checks. It listens on EventBus from onCreate to onDestroy for recording,
 * navigation-link, loading and network events. onResume registers a connectivity receiver and
 * reloads, and onPause undoes both and cancels pending work.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dynatrace.android.callback.Callback;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.eventbus.NetworkStateChanged;
import com.calvalin.illico.eventbus.RecordingDialogFragmentShowLoadingEvent;
import com.calvalin.illico.eventbus.RecordingModificationEvent;
import com.calvalin.illico.eventbus.RefreshWithNewNavigationLinkEvent;
import com.calvalin.illico.eventbus.UpdateContentDetailsActivityNavigationLinkEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.utils.AuthentificationManager;
import com.calvalin.illico.utils.BlackoutManager;
import com.calvalin.illico.utils.ConnectionManager;
import com.calvalin.illico.utils.PicassoHelper;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContentDetailsActivityPresenter extends BasePresenter {

    /**
     * The single source of context, main view, navigation link and fragment manager. The response
     * callbacks null-check it, but nothing here ever clears it.
     */
    private ContentDetailsActivity mContentActivity;

    private final BlackoutManager mBlackoutManager;
    /**
     * Built once so that the same instance is registered in onResume and unregistered in onPause.
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * so onPause must follow an onResume.
     */
    private final ConnectionManager.NetworkStateChangedBroadcastReceiver mNetworkStateChangedBroadcastReceiver;

    public ContentDetailsActivityPresenter(ContentDetailsActivity contentActivity) {
        this.mContentActivity = contentActivity;
        this.mBlackoutManager = new BlackoutManager();
        this.mNetworkStateChangedBroadcastReceiver = getNetworkStateChangedBroadcastReceiver();
    }

    /**
     * Read fresh on each call, so a link replaced by an event takes effect on the next request
     * without rebuilding the presenter.
     */
    @Override public String getRelativeUri() {
        return mContentActivity.getNavigationLink().getUri();
    }

    @Override public Type getJsonType() {
        // The anonymous TypeToken subclass keeps the generic type JsonResponse<Content>, so Gson
        // can deserialize the entity as Content despite erasure.
        return new TypeToken<JsonResponse<Content>>() {}.getType();
    }

    @Override public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        // A new callback object is built on each call, so every request, including blackout
        // re-requests, gets its own instance.
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                if (mContentActivity != null) {
                    // Views and fragment transactions must be touched on the UI thread, so the
                    // response handling is posted there.
                    mContentActivity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideLoading();
                            hideRefresh();

                            Content content = (Content) jsonResponse.getEntity();
                            if (content != null) {
                                setBackgroundImage(content);
                                mContentActivity.showBanner((Media) content);

                                // If the activity was destroyed while the request was in flight,
                                // the fragment commit and blackout scheduling are skipped; the
                                // background and banner above are still applied.
                                if (!mContentActivity.isDestroyed()) {
                                    addFragment(content);

                                    // The blackout start and the blackout end both re-fetch the
                                    // same URI, so the screen reflects the new availability. That
                                    // response calls manageBlackout again and schedules the next
                                    // transition.
                                    mBlackoutManager.manageBlackout(content, new BlackoutManager.BlackoutCallback() {
                                        @Override public void onBlackoutStarted() {
                                            performRequestForBlackout();
                                        }

                                        @Override public void onBlackoutEnded() {
                                            performRequestForBlackout();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }

            // On a failed response the loading view is hidden and the try-again view is shown,
            // while the current fragment stays as it is.
            @Override public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String message) {
                if (mContentActivity != null) {
                    mContentActivity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            hideLoading();
                            showRefresh();
                        }
                    });
                }
            }
        };
    }

    @Override public Context getContext() {
        return mContentActivity;
    }

    @Override public String getIllicoOkHttpRequestTag() {
        // The tag joins the class name with this presenter's identity hash, for example
        // "ContentDetailsActivity" plus 12345. Cancelling by this tag therefore reaches only this
        // presenter's requests, not those of another open details screen.
        return ContentDetailsActivity.class.getSimpleName() + System.identityHashCode(this);
    }

    @Override public View getMainView() {
        return mContentActivity.getMainView();
    }


    public void setBackgroundImage(Content content) {
        // Uses the activity both as context and as owner of the target ImageView. The base path
        // comes from the global configuration and the image from the content.
        PicassoHelper.bindBlurImage(mContentActivity, mContentActivity.getBackGroundImageView(),
                    IllicoConfiguration.getInstance().getPlayerImagePath(),
                    content.getImage());
    }

    public void onCreate() {
        // Must be paired with onDestroy; otherwise the bus keeps this presenter, and through it
        // the activity, alive.
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe public void onRecordingModificationEvent(final RecordingModificationEvent recordingModificationEvent) {
        // Subscribers without a thread mode run on the poster's thread, so the handling is moved
        // to the UI thread before finishing or reloading.
        mContentActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // For example, a URI such as "/recorded/42" with a successful event shows the
                // success toast and closes the screen. Any other case reloads the content in
                // place.
                if (shouldExitActivity(recordingModificationEvent)) {
                    if (getContext() != null)
                        Toast.makeText(getContext(), getContext().getString(R.string.recording_modification_success), Toast.LENGTH_LONG).show();
                    mContentActivity.finish();
                } else {
                    initOrRefresh();
                }

            }
        });
    }

    @Subscribe public void onUpdateNavigationLinkEvent(UpdateContentDetailsActivityNavigationLinkEvent updateContentDetailsActivityNavigationLinkEvent) {
        // Only stores the new link; nothing is reloaded until the next request.
        mContentActivity.setNavigationLink(updateContentDetailsActivityNavigationLinkEvent.getNavigationLink());
    }

    @Subscribe public void onRefreshWithNewNavigationLinkEvent(RefreshWithNewNavigationLinkEvent refreshWithNewNavigationLinkEvent) {
        mContentActivity.setNavigationLink(refreshWithNewNavigationLinkEvent.getNavigationLink());
        initOrRefresh();
    }

    /**
     * Finds the fragment by the same class-name tag that addFragment uses; when none is found, the
     * transaction is simply not committed.
     */
    private void removeCurrentFragment() {
        FragmentManager fragmentManager = mContentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment currentFragment = fragmentManager.findFragmentByTag(ContentDetailsActivity.class.getSimpleName());
        if (currentFragment != null) {
            fragmentTransaction.remove(currentFragment);
            // commitAllowingStateLoss avoids an exception when this runs after
            // onSaveInstanceState, at the cost of the removal possibly not surviving a state
            // restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void addFragment(Content content) {
        FragmentManager fragmentManager = mContentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment currentFragment = fragmentManager.findFragmentByTag(ContentDetailsActivity.class.getSimpleName());
        // After removeCurrentFragment in initOrRefresh, the add branch is normal. The replace
        // branch covers responses reached without that removal, such as blackout or network
        // re-requests.
        if (currentFragment == null) //First time, init fragment
            fragmentTransaction.add(R.id.fragment_container,
                    TemplateFactory.getFragmentByContentObjectType(content), ContentDetailsActivity.class.getSimpleName());
        else //Already added, replace current fragment
            fragmentTransaction.replace(R.id.fragment_container,
                    TemplateFactory.getFragmentByContentObjectType(content), ContentDetailsActivity.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Subscribe public void onShowLoadingEvent(RecordingDialogFragmentShowLoadingEvent recordingDialogFragmentShowLoadingEvent) {
        // Posted to the UI thread because the event may be delivered from any thread.
        mContentActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                showLoading();
            }
        });
    }

    private boolean shouldExitActivity(RecordingModificationEvent recordingModificationEvent) {
        // Case-sensitive substring test on the URI; an empty or null URI never exits.
        return !TextUtils.isEmpty(getRelativeUri())
                && getRelativeUri().contains("recorded")
                && recordingModificationEvent.isSuccessful();
    }

    private void performRequestForBlackout() {
        // Cancels the pending blackout timer before re-requesting, so an earlier schedule cannot
        // fire a duplicate fetch; the new response sets a fresh one.
        mBlackoutManager.cancelHandler();
        IllicoOkHttpRequest.doGet(getContext(), getRelativeUri(),
                null, getIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
    }

    public void onPause() {
        // Stops connectivity updates, blackout timers and in-flight requests while paused, so that
        // no callback works on a hidden screen.
        mContentActivity.unregisterReceiver(mNetworkStateChangedBroadcastReceiver);
        mBlackoutManager.cancelHandler();
        cancelIllicoOkHttpRequestCall();
    }

    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION broadcasts reach the receiver, which leads to the
        // NetworkStateChanged event handled below.
        mContentActivity.registerReceiver(mNetworkStateChangedBroadcastReceiver, intentFilter);
        initOrRefresh();
    }

    @Override public void initOrRefresh() {
        // Removes the old fragment before the base reload, so stale content is not shown while
        // loading and the next response takes the add path.
        removeCurrentFragment();
        super.initOrRefresh();
    }

    private ConnectionManager.NetworkStateChangedBroadcastReceiver getNetworkStateChangedBroadcastReceiver() {
        return new ConnectionManager.NetworkStateChangedBroadcastReceiver();
    }

    @Subscribe public void onNetworkStateChanged(NetworkStateChanged networkStateChanged) {
        // A network change re-fetches directly instead of calling initOrRefresh, so the current
        // fragment stays visible until the new response replaces it.
        performRequestForBlackout();
    }

    @Override public void cancelIllicoOkHttpRequestCall() {
        super.cancelIllicoOkHttpRequestCall();
        // Also cancels requests tagged by AuthentificationManager, which the per-presenter tag
        // above would not catch.
        IllicoOkHttpRequest.cancelRequestsByTag(AuthentificationManager.REQUEST_TAG);
    }

    @Override public void showLoading() {
        if (getMainView() != null) {
            // Looked up on each call; a missing main view or layout makes the call a silent no-op.
            View loadingView = getMainView().findViewById(R.id.loading_layout_content_layout);
            if (loadingView != null)
                loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override public void hideLoading() {
        if (getMainView() != null) {
            View loadingView = getMainView().findViewById(R.id.loading_layout_content_layout);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
        }
    }

    @Override public void showRefresh() {
        if (getMainView() != null) {
            View refreshView = getMainView().findViewById(R.id.refresh_layout_content_layout);
            if (refreshView != null) {
                refreshView.setVisibility(View.VISIBLE);
                Button refreshButton = (Button) refreshView.findViewById(R.id.button_try_again);
                // setOnClickListener replaces any earlier listener, so showing the view repeatedly
                // does not stack handlers. The Callback calls bracket the reload for click
                // monitoring.
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Callback.onClick_ENTER(v);
                        initOrRefresh();
                        Callback.onClick_EXIT();
                    }
                });
            }
        }
    }

    @Override public void hideRefresh() {
        if (getMainView() != null) {
            View refreshView = getMainView().findViewById(R.id.refresh_layout_content_layout);
            if (refreshView != null)
                refreshView.setVisibility(View.GONE);
        }
    }
}
