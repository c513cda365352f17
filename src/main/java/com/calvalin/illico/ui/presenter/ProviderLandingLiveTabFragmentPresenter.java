/*
 * Drives the live tab of a provider landing screen. It picks the provider whose schedule is shown,
 * fetches its on-air content plus upcoming items, and shows the item on air with a countdown to
 * its end, listing the rest as coming up. Resume, region changes, network changes and blackout
 * start or end all go through performRequestForBlackout. That method refreshes the provider's
 * orderable state from its link, when it has one, and then reloads the on-air contents. onResume
 * registers on the EventBus and starts loading, and onPause unregisters and cancels the blackout
 * handler, the timer and any pending request.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.data.business.content.provider.Network;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.data.business.content.provider.SponsorShip;
import com.calvalin.illico.eventbus.NetworkStateChanged;
import com.calvalin.illico.eventbus.RecordingModificationEvent;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.DetailedListAdapter;
import com.calvalin.illico.ui.adapter.NetworkRegionsSpinnerAdapter;
import com.calvalin.illico.ui.fragment.ProviderLandingLiveTabFragment;
import com.calvalin.illico.utils.BlackoutManager;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.DateUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProviderLandingLiveTabFragmentPresenter extends BaseFragmentPresenter {

    private static final String ON_AIR_UPCOMING_REQUEST_PARAM = "upcoming";
    private static final String NB_OF_UPCOMING_CONTENTS = "4";
    private static final int COUNT_DOWN_INTERVAL_IN_MILLIS = 10000; //10 secondes entre chaque check

    /**
     * Sentinel meaning no known end time for the on-air item; startCountDownTimer creates no timer
     * while mOnAirContentEndTimeInMillis holds it.
     */
    private static final int ON_AIR_CONTENT_END_TIME_IN_MILLIS_DEFAULT_VALUE = -1;
    private final BlackoutManager mBlackoutManager;
    private ProviderLandingLiveTabFragment mProviderLandingLiveTabFragment;
    private CountDownTimer mCountDownTimer;
    private Page mPage;
    /**
     * Provider whose on-air URL, link and blackout state drive every request; for a Network page
     * it is one of the network's channels rather than the page provider itself.
     */
    private Provider mCurrentProvider;
    /**
     * Set by updateUI each time an on-air item is found and read by startCountDownTimer; it keeps
     * its last value when a later response has no on-air item.
     */
    private long mOnAirContentEndTimeInMillis = ON_AIR_CONTENT_END_TIME_IN_MILLIS_DEFAULT_VALUE;

    public ProviderLandingLiveTabFragmentPresenter(ProviderLandingLiveTabFragment providerLandingLiveTabFragment, Page page, Provider currentProvider) {
        mProviderLandingLiveTabFragment = providerLandingLiveTabFragment;
        mPage = page;
        mBlackoutManager = new BlackoutManager();
        initCurrentProvider(currentProvider);
    }

    /**
     * An explicitly passed provider wins. Otherwise a Network page uses its default channel, and a
     * Channel or SponsorShip page uses itself. Any other provider type leaves mCurrentProvider
     * unset.
     */
    private void initCurrentProvider(Provider currentProvider) {
        if(currentProvider != null) {
            setCurrentProvider(currentProvider);
        } else {
            Provider pageProvider = mPage.getProvider();
            if(pageProvider instanceof Network) {
                setCurrentProvider(((Network)pageProvider).getDefaultChannelObject());
            } else if(pageProvider instanceof Channel || pageProvider instanceof SponsorShip) {
                setCurrentProvider(pageProvider);
            }
        }
    }

    public Provider getCurrentProvider() {
        return mCurrentProvider;
    }

    private void setCurrentProvider(Provider currentProvider) {
        mCurrentProvider = currentProvider;
    }

    /**
     * Fills the page-level views first and sets up the region spinner before the first load. Both
     * read mCurrentProvider, which the constructor has already set.
     */
    public void onViewCreated() {
        mProviderLandingLiveTabFragment.setBackgroundImage(mPage.getBackgroundURL());
        Provider mPageProvider = mPage.getProvider();
        mProviderLandingLiveTabFragment.setProviderLogo(mPageProvider.getProviderLogo());
        mProviderLandingLiveTabFragment.initPromoLogo(mPage.getPromoLogoUrl());
        mProviderLandingLiveTabFragment.initProviderSelectionView(mPageProvider);
        ContentActionUtils.manageShowOnEPG(mProviderLandingLiveTabFragment.getTvGuideTitleView(), mPageProvider);
        initNetworkRegionsSpinner(mPageProvider);
        initOrRefresh();
    }

    private void initNetworkRegionsSpinner(Provider pageProvider) {
        if (pageProvider instanceof Network) {
            NetworkRegionsSpinnerAdapter networkRegionsSpinnerAdapter = instantiateNetworkRegionsSpinnerAdapter();
            mProviderLandingLiveTabFragment.setNetworkRegionsSpinnerAdapter(networkRegionsSpinnerAdapter);
            // The cast relies on mCurrentProvider being a Channel, which initCurrentProvider
            // provides for a Network page unless another provider was passed to the constructor.
            mProviderLandingLiveTabFragment.setNetworkRegionsSpinnerPosition((Channel) mCurrentProvider);
            mProviderLandingLiveTabFragment.setNetworkRegionsSpinnerVisibility(View.VISIBLE);
        } else {
            mProviderLandingLiveTabFragment.setNetworkRegionsSpinnerVisibility(View.GONE);
        }
    }
    private NetworkRegionsSpinnerAdapter instantiateNetworkRegionsSpinnerAdapter() {
        List<Channel> channels = ((Network) mPage.getProvider()).getFilteredChannels();
        // A network with exactly one filtered channel gets the single-element layout; any other
        // count gets the many-element layout.
        int layoutId = channels.size() == 1 ? R.layout.regions_spinner_one_element_text_view : R.layout.regions_spinner_many_element_text_view;
        return new NetworkRegionsSpinnerAdapter(mProviderLandingLiveTabFragment.getActivity(), layoutId, channels);
    }

    /**
     * Switching region replaces the current provider, so the blackout state and on-air URL both
     * change. The reload therefore goes through the blackout path with the loading indicator
     * shown.
     */
    public void onNetworkRegionsSpinnerItemSelected(Channel channel) {
        mProviderLandingLiveTabFragment.scrollToTop();
        setCurrentProvider(channel);
        refreshBlackoutWithLoading();
    }

    /** Recharge les contenus en ondes sans afficher le chargement. */
    public void initOrRefreshWithtoutLoading() {
        // Unlike refreshBlackoutWithLoading, this shows no loading indicator, so it suits
        // background reloads from the timer and the blackout callbacks.
        IllicoOkHttpRequest.doGet(getContext(), getRelativeUri(), null,
                getIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
    }

    @Override
    public View getMainView() {
        return mProviderLandingLiveTabFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        // Example: the provider's on-air URL gets the query parameter upcoming with value 4
        // appended, so the request asks for upcoming items along with the current one.
        IllicoUrl.IllicoUrlBuilder illicoUrlBuilder = new IllicoUrl.IllicoUrlBuilder(mCurrentProvider.getContentOnAirUrl());
        illicoUrlBuilder.addParameter(ON_AIR_UPCOMING_REQUEST_PARAM, NB_OF_UPCOMING_CONTENTS);
        return illicoUrlBuilder.build().getUrl();
    }

    @Override
    public Type getJsonType() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can deserialize
        // the entity as a list of Content.
        return new TypeToken<JsonResponse<List<Content>>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                final List<Content> contents = (List<Content>) jsonResponse.getEntity();
                // The response can arrive after the fragment has lost its activity, so nothing is
                // updated then. When the activity is present, view work is posted to the UI thread
                // because the callback thread may not be it.
                if(mProviderLandingLiveTabFragment != null && mProviderLandingLiveTabFragment.getActivity()!=null){
                    mProviderLandingLiveTabFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProviderLandingLiveTabFragment.showOnAirContents();
                            updateUI(contents);
                            hideLoading();
                            hideRefresh();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int code, String message) {

                // On failure the on-air section is hidden and the retry layout shown; the retry
                // goes through the base presenter, not the blackout path.
                if(mProviderLandingLiveTabFragment != null && mProviderLandingLiveTabFragment.getActivity()!=null){
                    mProviderLandingLiveTabFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showRefresh();
                            mProviderLandingLiveTabFragment.hideOnAirContents();
                        }
                    });
                }
            }

        };
    }

    /**
     * Example: for [A on air, B, C, D, E], A fills the now-playing details, its end time starts
     * the countdown, and A is removed from the list. The coming-up list then shows B to E. With
     * nothing on air, the details container is hidden and every item is listed. The list passed in
     * is modified in place.
     */
    private void updateUI(List<Content> contents) {
        Content onAirContent = getOnAirContent(contents);
        if(onAirContent != null) {
            mProviderLandingLiveTabFragment.setNowPlayingProviderLandingLiveContentDetailsViewModel(getCurrentProvider(), (Media) onAirContent);
            mOnAirContentEndTimeInMillis = getOnAirContentEndTimeInMillis(onAirContent);
            startCountDownTimer();
            contents.remove(onAirContent);
        } else {
            mProviderLandingLiveTabFragment.hideContentInfosContainer();
        }
        // Re-arms blackout tracking for the current provider on every update. Whether a blackout
        // starts or ends, the callbacks re-run the blackout request, so the orderable state and
        // contents are refreshed.
        mBlackoutManager.manageBlackout(getCurrentProvider(), new BlackoutManager.BlackoutCallback() {
            @Override
            public void onBlackoutStarted() {
                performRequestForBlackout();
            }

            @Override
            public void onBlackoutEnded() {
                performRequestForBlackout();
            }
        });
        mProviderLandingLiveTabFragment.setComingUpContentsListViewAdapter(contents);
    }

    /**
     * Returns the first Linear item reporting itself on air, in response order; returns null for
     * an empty list or when none is on air.
     */
    private Content getOnAirContent(List<Content> contents) {
        for(Content content : contents)
        {
            if(content instanceof Linear && ((Linear) content).isOnAir())
            {
                return content;
            }
        }
        return null;
    }

    /**
     * Returns the Linear item's end time, or the sentinel when the item is not Linear or has no
     * end time, so no countdown is started.
     */
    private long getOnAirContentEndTimeInMillis(Content onAirContent) {
        long onAirContentEndTimeInMillis = ON_AIR_CONTENT_END_TIME_IN_MILLIS_DEFAULT_VALUE;
        if(onAirContent instanceof Linear) {
            Linear onAirLinear = (Linear)onAirContent;
            if(onAirLinear.getEndTimeInMillis()!= null) {
                onAirContentEndTimeInMillis = onAirLinear.getEndTimeInMillis();
            }
        }
        return onAirContentEndTimeInMillis;
    }

    @Override
    public Context getContext() {
        return mProviderLandingLiveTabFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return ProviderLandingLiveTabFragment.class.getSimpleName();
    }

    private void startCountDownTimer() {
            // Cancels any previous timer first, so only one countdown runs even though each
            // response starts a new one.
            cancelCountDownTimer();
            if(mOnAirContentEndTimeInMillis != ON_AIR_CONTENT_END_TIME_IN_MILLIS_DEFAULT_VALUE) {
                // Duration is end time minus now. Example: an end 30 minutes away gives 1,800,000
                // ms, ticking every 10 s. An end already passed gives a non-positive duration, for
                // which CountDownTimer calls onFinish at once and so triggers a reload.
                mCountDownTimer = new CountDownTimer(mOnAirContentEndTimeInMillis-  System.currentTimeMillis(),
                        COUNT_DOWN_INTERVAL_IN_MILLIS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String formattedProgramDuration = getFormattedProgramDuration(millisUntilFinished);
                        mProviderLandingLiveTabFragment.setProgramDuration(formattedProgramDuration);
                        // Rebinds the coming-up rows on every tick along with the remaining-time
                        // label.
                        refreshComingUpNextSection();
                    }

                    @Override
                    public void onFinish() {
                        // When the program ends, the contents are reloaded quietly so the next
                        // item becomes the on-air one.
                        initOrRefreshWithtoutLoading();
                    }
                }.start();
            }
    }

    private void refreshComingUpNextSection() {
        DetailedListAdapter detailedListAdapter = mProviderLandingLiveTabFragment.getComingUpNextAdapter();
        if(detailedListAdapter != null) {
            detailedListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty string when the fragment has no context, such as after it is detached.
     */
    private String getFormattedProgramDuration(long millisUntilFinished) {
        if(getContext() != null) {
            return getContext().getResources().getString(R.string.live_remaining,
                    DateUtils.formatDurationToHoursMinutes(millisUntilFinished));
        } else {
            return "";
        }
    }

    private void cancelCountDownTimer() {
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Registration must be matched by the unregister in onPause, since EventBus rejects
     * registering the same subscriber twice.
     */
    public void onResume() {
        EventBus.getDefault().register(this);
        refreshBlackoutWithLoading();
    }

    /**
     * Stops every source that could call back into the fragment while it is paused: events,
     * blackout callbacks, the countdown and the in-flight request.
     */
    public void onPause() {
        EventBus.getDefault().unregister(this);
        mBlackoutManager.cancelHandler();
        cancelCountDownTimer();
        cancelIllicoOkHttpRequestCall();
    }

    /**
     * Récupère le fournisseur courant à partir de son lien pour mettre à jour son état (orderable),
     * puis relance l'appel des contenus en ondes.
     */
    private void performRequestForBlackout() {
        // Clears any scheduled blackout callback before requesting; the reload's updateUI arms a
        // fresh one through manageBlackout.
        mBlackoutManager.cancelHandler();
        // Without a link URI orderable is not refreshed from here, and the contents are reloaded
        // directly.
        if(getCurrentProvider().getLink()!= null && !getCurrentProvider().getLink().getUri().isEmpty())
            IllicoOkHttpRequest.doGet(getContext(),getCurrentProvider().getLink().getUri() , null,
                        getBlackoutIllicoOkHttpCallBack(), getIllicoOkHttpRequestTag());
        else
            initOrRefreshWithtoutLoading();
    }

    /**
     * On success, only the orderable flag is copied onto the existing current provider object, and
     * then contents are reloaded on the UI thread. That copy happens before the fragment check.
     */
    private IllicoOkHttpCallBack getBlackoutIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonTypeBlackout()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                final Provider provider = (Provider) jsonResponse.getEntity();
                getCurrentProvider().setOrderable(provider.getOrderable());
                if(mProviderLandingLiveTabFragment != null && mProviderLandingLiveTabFragment.getActivity()!=null){
                    mProviderLandingLiveTabFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initOrRefreshWithtoutLoading();
                        }
                    });
                }
            }
            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int code, String message) {
                // On failure the retry layout is wired to the blackout path instead of a plain
                // reload, so the orderable state is retried too.
                if(mProviderLandingLiveTabFragment != null && mProviderLandingLiveTabFragment.getActivity()!=null){
                    mProviderLandingLiveTabFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showRefreshBlackout();
                            mProviderLandingLiveTabFragment.hideOnAirContents();
                        }
                    });
                }
            }
        };
    }
    /**
     * Does nothing when the main view or the refresh layout is absent; otherwise it shows the
     * layout and points its retry button to performRequestForBlackout.
     */
    private void showRefreshBlackout() {
        if(getMainView()!= null) {
            View mRefreshLayout = getMainView().findViewById(R.id.refresh_layout);
            if (mRefreshLayout != null) {
                mRefreshLayout.setVisibility(View.VISIBLE);
                Button retry = (Button) mRefreshLayout.findViewById(R.id.button_try_again);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performRequestForBlackout();
                    }
                });
            }
        }
    }
    public Type getJsonTypeBlackout() {
        return new TypeToken<JsonResponse<Provider>>() {
        }.getType();
    }

    /**
     * Hides any earlier retry layout, then shows loading before the blackout request and reload.
     */
    private void refreshBlackoutWithLoading() {
        hideRefresh();
        showLoading();
        performRequestForBlackout();
    }

    /**
     * Goes straight to the blackout path without showing loading, unlike onResume.
     */
    @Subscribe
    public void onNetworkStateChanged(NetworkStateChanged networkStateChanged)
    {
        //refresh blackout when the network state change
        performRequestForBlackout();
    }

    /** Refresh when a recording is modified */
    @Subscribe
    public void onRecordingModificationEvent(final RecordingModificationEvent recordingModificationEvent) {
        // Only successful recording changes trigger a reload, and that reload runs on the UI
        // thread through the base initOrRefresh.
        if(mProviderLandingLiveTabFragment != null) {
            mProviderLandingLiveTabFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recordingModificationEvent.isSuccessful())
                        initOrRefresh();
                }
            });
        }
    }
}
