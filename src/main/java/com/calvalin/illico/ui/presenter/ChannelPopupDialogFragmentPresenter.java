/*
 * Loads one channel for a popup dialog, fills the dialog with it and keeps it current. The
 * overridden hooks give the base presenter the URI (taken from the fragment's navigation link),
 * the `JsonResponse<Channel>` type, the request tag, the main view and the callback. A successful
 * load fills the dialog on the UI thread, and an error response dismisses it. After each fill,
 * BlackoutManager calls back when a blackout starts or ends, and each call re-fetches the channel
 * through a second callback. onResume registers for network events and loads; onPause unregisters
 * and cancels the pending blackout timer and request.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.eventbus.NetworkStateChanged;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.dialog.ChannelPopupDialogFragment;
import com.calvalin.illico.utils.BlackoutManager;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelPopupDialogFragmentPresenter extends BasePresenter {
    /**
     * Five spaces are appended after the positions so the last of them can carry the HD icon span.
     */
    private static final String SIGNAGE_ICON_SPACING = "     ";      // 5 spaces for signage icon
    private ChannelPopupDialogFragment mChannelPopupDialogFragment;
    private Channel mChannel;
    private final BlackoutManager mBlackoutManager;

    public ChannelPopupDialogFragmentPresenter(ChannelPopupDialogFragment channelPopupDialogFragment) {
        mChannelPopupDialogFragment = channelPopupDialogFragment;
        mBlackoutManager = new BlackoutManager();
    }

    @Override
    public void initOrRefresh() {
        // The container stays hidden during the reload and reappears only when updateUi calls
        // showMainContainer, so stale content is not shown meanwhile.
        mChannelPopupDialogFragment.hideMainContainer();
        super.initOrRefresh();
    }

    @Override
    public String getRelativeUri() {
        return mChannelPopupDialogFragment.getNavigationLink().getUri();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<Channel>>(){}.getType();
    }

    @Override
    public Context getContext() {
        return mChannelPopupDialogFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return ChannelPopupDialogFragment.class.getSimpleName();
    }

    @Override
    public View getMainView() {
        return mChannelPopupDialogFragment.getDialogLayout();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        // The response is handled off the dialog's thread, so UI work is posted with runOnUiThread
        // and skipped once the fragment has no activity.
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                // This cast holds only because getJsonType declares Channel as the entity type.
                final Channel channel = (Channel) jsonResponse.getEntity();
                // mChannel is stored before the detached check, so getChannel returns the new data
                // even when the UI is not updated.
                mChannel = channel;
                if(mChannelPopupDialogFragment != null && mChannelPopupDialogFragment.getActivity() != null) {
                    mChannelPopupDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            updateUi(channel);
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String responseMessage) {
                if(mChannelPopupDialogFragment != null && mChannelPopupDialogFragment.getActivity() != null) {
                    mChannelPopupDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any non-success response closes the popup, and
                            // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                            // after state is saved.
                            mChannelPopupDialogFragment.dismissAllowingStateLoss();
                        }
                    });
                }
            }
        };
    }

    /**
     * This runs after the first load and again after every blackout or network refresh, so each
     * fragment setter must accept being called repeatedly. Its last step hands the channel to
     * BlackoutManager.
     */
    private void updateUi(Channel channel) {
        mChannelPopupDialogFragment.showMainContainer();
        mChannelPopupDialogFragment.setChannelName(channel.getTitle());
        mChannelPopupDialogFragment.setChannelLogo(channel.getImage());
        mChannelPopupDialogFragment.setChannelDescription(channel.getDescription());
        mChannelPopupDialogFragment.setSelectionView(channel);
        mChannelPopupDialogFragment.setChannelPosition(buildChannelPositionString(channel));
        mChannelPopupDialogFragment.setupActions(channel);
        mChannelPopupDialogFragment.manageLockedViewVisibility(channel);
        mChannelPopupDialogFragment.manageDescrambledViewVisibility(channel);
        mChannelPopupDialogFragment.setOpenProviderLandingButtonVisibility(getOpenProviderLandingButtonVisibility(channel));
        mChannelPopupDialogFragment.setActionCallSubscriptionClickListener();
        mChannelPopupDialogFragment.updateChromecastRelatedViewsToReflectChromecastState();
        if(channel.getLink() != null) {
            // The listener is set only when a link exists, which matches the visibility rule,
            // since that rule also requires a link.
            mChannelPopupDialogFragment.setOpenProviderLandingButtonClickListener(channel.getLink());
        }
        // A blackout start and a blackout end trigger the same re-fetch, so the dialog shows the
        // server's new state either way.
        mBlackoutManager.manageBlackout(channel, new BlackoutManager.BlackoutCallback() {
            @Override
            public void onBlackoutStarted() {
                performRequestForBlackout();
            }

            @Override
            public void onBlackoutEnded() {
                performRequestForBlackout();
            }
        });
    }

    /**
     * Build the channel position string with the HD icon if it's applicable
     */
    private SpannableStringBuilder buildChannelPositionString(Channel channel) {
        // For example, positions "12, 612" with an HD position become "12, 612" plus five spaces,
        // and the span covers only the final space, from length-1 to length, with no flags.
        SpannableStringBuilder publicIconSpannableStringBuilder = new SpannableStringBuilder();
        publicIconSpannableStringBuilder.append(channel.getProviderPositionsString());

        if(channel.hasHdPosition()) {
            publicIconSpannableStringBuilder.append(SIGNAGE_ICON_SPACING);
            publicIconSpannableStringBuilder.setSpan(
                    new ImageSpan(getContext(), R.drawable.fiche_detail_hd),
                    publicIconSpannableStringBuilder.length()-1,
                    publicIconSpannableStringBuilder.length(),
                    0);
        }
        return publicIconSpannableStringBuilder;
    }

    /**
     * We should show the open provider landing button if the channel has a link
     * and its either vod or linear content
     */
    private int getOpenProviderLandingButtonVisibility(Channel channel) {
        // A channel with a link but neither VOD content nor a linear feed gets GONE, and so does
        // any channel without a link.
        return channel.getLink() != null && (channel.hasVodContent() || channel.hasLinearFeed()) ? View.VISIBLE : View.GONE;
    }

    private void performRequestForBlackout() {
        // This uses the same URI and tag as the main load but a different callback, and it
        // bypasses initOrRefresh, so the main container is not hidden.
        IllicoOkHttpRequest.doGet(getContext(), getRelativeUri(), null, getBlackoutIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
    }

    private IllicoOkHttpCallBack getBlackoutIllicoOkHttpCallBack() {
        // This matches the main callback except that it does not call hideLoading before updating
        // the UI.
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(final JsonResponse<?> jsonResponse) {
                final Channel channel = (Channel) jsonResponse.getEntity();
                mChannel = channel;
                if(mChannelPopupDialogFragment != null && mChannelPopupDialogFragment.getActivity() != null) {
                    mChannelPopupDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUi(channel);
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int responseCode, String responseMessage) {
                if(mChannelPopupDialogFragment != null && mChannelPopupDialogFragment.getActivity() != null) {
                    mChannelPopupDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mChannelPopupDialogFragment.dismissAllowingStateLoss();
                        }
                    });
                }
            }
        };
    }

    public void onPause() {
        EventBus.getDefault().unregister(this);
        // The blackout handler is cancelled here so that no scheduled re-fetch fires while the
        // dialog is paused.
        mBlackoutManager.cancelHandler();
        cancelIllicoOkHttpRequestCall();
    }

    public void onResume() {
        // Registration comes before the load so that a network change during the load still
        // triggers a refresh.
        EventBus.getDefault().register(this);
        initOrRefresh();
    }

    @Subscribe
    public void onNetworkStateChanged(NetworkStateChanged networkStateChangedEvent) {
        // Every network state event triggers a re-fetch, whatever the new state is.
        performRequestForBlackout();
    }

    public Channel getChannel() {
        // This is null until the first successful response, and each refresh replaces it.
        return mChannel;
    }
}
