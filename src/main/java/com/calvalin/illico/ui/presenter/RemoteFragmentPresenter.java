/*
 * Drives a TV remote-control screen: it loads the user's terminals, sends button actions to the
 * selected terminal, polls that terminal's state and lists favorite channels with what is playing
 * on each. Every network call goes through IllicoOkHttpRequest.doGet with one of four callbacks
 * built in the constructor. Each callback posts its work to the UI thread and drops it if the
 * fragment has lost its activity or context. Terminal-state responses update mTerminalState, which
 * later decides whether an action becomes power-on, what the record button shows and which channel
 * the guide opens on; transient states are re-polled every two seconds, up to five times.
 * Favorites form a chain: onResume fetches them, that response sorts and caps them and requests
 * their schedules, and that response redraws the list and arms a timer that refetches favorites
 * just after the earliest current program ends.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.ChannelSchedule;
import com.calvalin.illico.data.business.ChannelWithChannelSchedule;
import com.calvalin.illico.data.business.Terminal;
import com.calvalin.illico.data.business.TerminalList;
import com.calvalin.illico.data.business.TerminalState;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.media.LinearProgram;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.TerminalSpinnerAdapter;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.fragment.RemoteFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.view.FavoriteChannelView;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.DateUtils;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RemoteFragmentPresenter extends BaseFragmentPresenter {

    /**
     * Only the first 50 favorites are shown; the "maximum reached" label appears only when the
     * server returns more than 50.
     */
    private static final int FAVORITE_CHANNELS_MAX_COUNT = 50;
    /**
     * Tick interval for the favorites refresh timer; its ticks do nothing, so only the timer's
     * total length matters.
     */
    private static final int FAVORITE_CHANNEL_REFRESH_COUNT_DOWN_INTERVAL_IN_MILLIS = 10000;
    /**
     * Extra wait added after the earliest program's end time, so the refetch happens after that
     * program has ended rather than exactly at its end.
     */
    private static final long DELAY_MS_BEFORE_UPDATING_FAVORITE_CHANNELS_WHEN_TIMER_IS_UP = 3000;
    /**
     * One-shot delay before each re-poll of a transient terminal state.
     */
    private static final int DELAY_MS_FOR_GET_STATE_POLLING_TRANSIENT_STATE = 2000;
    /**
     * A transient state is re-polled while mTransientRetriesCount is below this, which gives five
     * retries in a row before polling stops.
     */
    private static final int TRANSIENT_MAX_RETRIES = 5;

    /**
     * Substring used to tell a send-to-TV action URL apart from other remote actions.
     */
    private static final String SEND_TO_TV_URL = "/terminal/send/channel/";

    /**
     * Outcome of classifying a terminal-state response; manageRequestRetry switches on it to
     * decide whether to stop, keep or give up polling.
     */
    public enum NowPlayingViewState {
        FIXED_STATE,
        TRANSIENT_STATE_RETRY_UNDER_LIMIT,
        TRANSIENT_STATE_RETRY_OVER_LIMIT
    }

    /**
     * The four callbacks are created once in initCallBacks and reused for every request of their
     * kind, so they never change after construction.
     */
    private IllicoOkHttpCallBack mFavoriteChannelsCallback;
    private IllicoOkHttpCallBack mNowPlayingLinearProgramsCallback;
    private IllicoOkHttpCallBack mClosedCaptionIllicoOkHttpCallBack;
    private IllicoOkHttpCallBack mGetTerminalStateCallBack;

    /**
     * Last terminal state received; it stays null until the first state response arrives, and
     * while it is null, actions are sent unchanged.
     */
    private TerminalState mTerminalState;
    /**
     * Terminal chosen in the spinner; remote actions, retries and the record button all read its
     * MAC address or its recorder flag.
     */
    private Terminal mCurrentTerminal;

    private CountDownTimer mFavoriteChannelsRefreshCountDownTimer;
    private CountDownTimer mRetryGetStateCountDownTimer;

    private RemoteFragment mRemoteFragment;

    // Send-to-TV action queued while the terminal was off.
    // It is sent once the next terminal state response is received.
    private String mQueuedActionUrl;

    /**
     * Favorite channels in display order, each paired with its schedule once the now-playing
     * response arrives; it is cleared and refilled on every favorites response.
     */
    private List<ChannelWithChannelSchedule> mChannelWithChannelScheduleList = new ArrayList<>();

    /**
     * Number of transient re-polls made since the last reset; incremented only when the retry
     * timer fires, and reset by every new user-driven request.
     */
    private int mTransientRetriesCount = 0;

    /**
     * Compares titles with a Canada-French Collator at PRIMARY strength, so only base letters
     * count: accents and letter case are ignored, and "Été" sorts as "ete". A new Collator is
     * built on each comparison.
     */
    private static Comparator<Channel> SORT_ORDER = new Comparator<Channel>() {
        @Override
        public int compare(Channel channel1, Channel channel2) {
            Collator collator = Collator.getInstance(Locale.CANADA_FRENCH);
            collator.setStrength(Collator.PRIMARY);

            return collator.compare(channel1.getTitle(), channel2.getTitle());
        }
    };


    public RemoteFragmentPresenter(RemoteFragment fragment) {
        // The fragment must be assigned before initCallBacks, because building each callback calls
        // getContext(), which reads mRemoteFragment.
        mRemoteFragment = fragment;
        initCallBacks();
    }

    public void onViewCreated() {
        // Shows zero until the favorites response supplies the real count.
        mRemoteFragment.setFavoriteChannelsCount(0);
    }

    /**
     * Starts the favorites chain: its response triggers the now-playing request, which in turn
     * arms the refresh timer.
     */
    public void onResume() {
        // get favorite channels
        IllicoOkHttpRequest.doGet(getContext(), IllicoConfiguration.getInstance().getFavoriteChannelsUrl(),
                null, mFavoriteChannelsCallback,
                RemoteFragment.class.getSimpleName());
    }

    public void onPause() {
        // Stops the pending favorites refetch so no request fires while the screen is paused;
        // onResume starts a fresh chain.
        cancelFavoriteChannelRefreshCountDownTimer();
        Fragment prev = mRemoteFragment.getActivity().getSupportFragmentManager()
                .findFragmentByTag(CustomDialogFragment.class.getSimpleName());

        // Dismisses any dialog shown under the CustomDialogFragment tag, such as the
        // closed-captions chooser, so it does not outlive the paused screen.
        if (prev != null && prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismiss();
        }
    }

    @Override
    public View getMainView() {
        return mRemoteFragment.getView();
    }

    @Override
    public String getRelativeUri() {
        // Supplies the terminals list URL to the base presenter, together with the response type
        // and callback below.
        return IllicoConfiguration.getInstance().getTerminalsUrl();
    }

    @Override
    public Type getJsonType() {
        // The anonymous TypeToken subclass keeps the generic type JsonResponse<TerminalList>,
        // which erasure would otherwise lose, so the body can be parsed into a TerminalList.
        return new TypeToken<JsonResponse<TerminalList>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        // Handles the terminals list: a non-empty list fills the spinner and hides the now-playing
        // panel, while an empty list shows the no-terminal view instead.
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // The entity is cast here, before the fragment checks, and is only read later
                // inside the UI-thread runnable.
                final TerminalList terminalList = (TerminalList) jsonResponse.getEntity();

                if (mRemoteFragment == null || mRemoteFragment.getActivity() == null) {
                    return;
                }

                // Views may only be changed on the UI thread, so the work is posted there; the
                // context is checked again inside because the fragment may detach before the
                // runnable runs.
                mRemoteFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            return;
                        }

                        mRemoteFragment.setTerminalSpinnerLoadingVisibility(View.GONE);
                        mRemoteFragment.setTerminalSpinnerVisibility(View.VISIBLE);

                        List<Terminal> terminals = terminalList.getTerminals();

                        if (terminals.isEmpty()) {
                            mRemoteFragment.getRemoteNowPlayingView().setNoTerminalView();
                            mRemoteFragment.getRemoteNowPlayingView().setVisibility(View.VISIBLE);
                        } else {
                            mRemoteFragment.setTerminalSpinnerAdapter(new TerminalSpinnerAdapter(
                                    getContext(), R.layout.spinner_item, terminals));
                            mRemoteFragment.getRemoteNowPlayingView().setVisibility(View.GONE);
                        }

                        // Manage spinner arrow and touch listener
                        manageTerminalSpinnerLayout(terminals);
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int code, String message) {
                 // On failure, show the no-terminal view
                 if (mRemoteFragment == null || mRemoteFragment.getActivity() == null) {
                     return;
                 }

                 // Posted to the UI thread for the same reason as the valid-response path; only
                 // the no-terminal view is shown.
                 mRemoteFragment.getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         mRemoteFragment.getRemoteNowPlayingView().setNoTerminalView();
                         mRemoteFragment.getRemoteNowPlayingView().setVisibility(View.VISIBLE);
                     }
                 });
            }
        };
    }

    @Override
    public Context getContext() {
        // Returns null once the fragment is detached, which is why each UI-thread runnable checks
        // it first.
        return mRemoteFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        // Every request in this presenter uses the same tag, RemoteFragment's simple name.
        return RemoteFragment.class.getSimpleName();
    }

    /**
     * With two or more terminals the spinner can be opened and shows its arrow; with zero or one
     * it is locked and the arrow hidden, since there is nothing to pick.
     */
    private void manageTerminalSpinnerLayout(List<Terminal> terminals) {
        // Manage spinner arrow
        if (terminals.size() > 1) {
            mRemoteFragment.terminalSpinnerEnableTouchListener(true);
            mRemoteFragment.setTerminalSpinnerArrowVisibility(View.VISIBLE);
        } else {
            mRemoteFragment.terminalSpinnerEnableTouchListener(false);
            mRemoteFragment.setTerminalSpinnerArrowVisibility(View.GONE);
        }
    }

    public void setCurrentTerminal(Terminal currentTerminal) {
        // The tracking event is sent before the terminal is stored and the default-terminal
        // request is made.
        IllicoApplication.getDefaultTracker().send("Télécommande", "Menu", "Terminal");
        mCurrentTerminal = currentTerminal;
        setDefaultTerminal(mCurrentTerminal);
    }

    /**
     * Marks the terminal as default on the server; the response goes through the terminal-state
     * callback, so it also refreshes mTerminalState and the record button. It does not change
     * mCurrentTerminal itself.
     */
    public void setDefaultTerminal(Terminal terminal) {
        // A new request starts a fresh polling episode, so any earlier retry count is discarded.
        resetRetryCount();
        Map<String, String> map = new HashMap<>();
        map.put("macAddress", terminal.getMacAddress());
        IllicoOkHttpRequest.doGet(getContext(), IllicoConfiguration.getInstance().getTerminalsSetDefaultTerminalUrl(),
                map, mGetTerminalStateCallBack, RemoteFragment.class.getSimpleName());
    }

    /**
     * Fetches the state of any terminal by MAC address and resets the retry count first, so a
     * transient reply gets the full five retries.
     */
    public void getTerminalStateForMacAddress(String macAddress) {
        resetRetryCount();
        Map<String, String> map = new HashMap<>();
        map.put("macAddress", macAddress);
        IllicoOkHttpRequest.doGet(getContext(), IllicoConfiguration.getInstance().getTerminalGetStateUrl(),
                map, mGetTerminalStateCallBack, RemoteFragment.class.getSimpleName());
    }

    private void manageTerminalState(TerminalState terminalState) {

        // Retry handling runs first and decides whether another poll is scheduled; the record
        // button is then updated from the same response.
        manageRequestRetry(terminalState);

        // Manage record button
        if (mTerminalState != null && mTerminalState.getLog() != null) {
            manageRecordButton(mTerminalState);
        }
    }


    /**
     * Manage retry state. Timers sets to properly poll the TV terminal state
     * and retry in case of failure
     *
     * @param terminalState The terminal state
     */
    private void manageRequestRetry(TerminalState terminalState) {
        // Example: five transient replies in a row see counts 0 to 4 and each schedules a retry;
        // the sixth sees a count of 5 and is over the limit, so polling stops.
        NowPlayingViewState nowPlayingViewRetryState = getNowPlayingViewRetryState(terminalState);
        switch (nowPlayingViewRetryState) {
            case FIXED_STATE:
                manageFixedState();
                break;
            case TRANSIENT_STATE_RETRY_UNDER_LIMIT:
                manageRetryUnderLimit();
                break;
            case TRANSIENT_STATE_RETRY_OVER_LIMIT:
                manageRetryOverLimit();
                break;
            default:
                break;
        }
    }

    private void manageFixedState() {
        // A stable state ends the polling episode, so the next transient state starts again from
        // zero retries.
        resetRetryCount();
    }

    private void manageRetryUnderLimit() {
        // if transient terminal state,
        // poll get terminal state and retry
        // right now, every 2 secondes
        startRetryGetStateCountDownTimer(DELAY_MS_FOR_GET_STATE_POLLING_TRANSIENT_STATE);
    }

    private void manageRetryOverLimit() {
        // No timer is started, so polling stops here; resetting lets a later transient reply begin
        // a new round of five.
        resetRetryCount();
    }

    private void resetRetryCount() {
        mTransientRetriesCount = 0;
    }

    private NowPlayingViewState getNowPlayingViewRetryState(TerminalState terminalState) {
        if (isTransientTerminalState(terminalState)) {
            if (isRetryCountUnderLimit()) {
                return NowPlayingViewState.TRANSIENT_STATE_RETRY_UNDER_LIMIT;
            } else {
                return NowPlayingViewState.TRANSIENT_STATE_RETRY_OVER_LIMIT;
            }
        } else {
            return NowPlayingViewState.FIXED_STATE;
        }
    }

    private boolean isRetryCountUnderLimit() {
        return (mTransientRetriesCount < TRANSIENT_MAX_RETRIES);
    }

    private boolean isPowerOn(TerminalState terminalState) {
        // A missing set-top-box section counts as powered off, so sendRemoteAction then sends
        // power-on instead of the requested action.
        return ((terminalState.getStb() != null) && (terminalState.getStb().isPowerOn()));
    }

    private boolean isTransientTerminalState(TerminalState terminalState) {
        return terminalState.isTransient();
    }

    /**
     * Recorder terminals get an enabled button, red with the end-recording label while a recording
     * runs and yellow with the start label otherwise; other terminals get a disabled grey button
     * with the start label.
     */
    private void manageRecordButton(TerminalState terminalState) {
        // If terminal is recorder, enable the record button
        if (mCurrentTerminal.isRecorder()) {
            mRemoteFragment.enableRecordTextView();
            if (terminalState.getLog() != null && terminalState.getLog().isRecording()) {
                mRemoteFragment
                        .setRecordingTextViewText(getContext().getResources().getString(R.string.recording_end));
                mRemoteFragment.setRecordingTextViewColor(ContextCompat.getColor(getContext(), R.color.red));
            } else {
                mRemoteFragment
                        .setRecordingTextViewText(getContext().getResources().getString(R.string.recording_start));
                mRemoteFragment.setRecordingTextViewColor(ContextCompat.getColor(getContext(), R.color.yellow));
            }
        } else {
            // If not, disable the button and set its color to grey
            mRemoteFragment.setRecordingTextViewText(getContext().getResources().getString(R.string.recording_start));
            mRemoteFragment.setRecordingTextViewColor(ContextCompat.getColor(getContext(), R.color.grey_light));
            mRemoteFragment.disableRecordTextView();
        }
    }

    public void onPowerClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Éteindre / Allumer");
        sendRemoteAction(IllicoConfiguration.getInstance().getTerminalPowerUrl());
    }

    public void onChannelUpClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Channel Up");
        sendRemoteAction(IllicoConfiguration.getInstance().getTerminalChannelUpUrl());
    }

    public void onChannelDownClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Channel Down");
        sendRemoteAction(IllicoConfiguration.getInstance().getTerminalChannelDownUrl());
    }

    public void onPlayPauseClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Play / Pause");
        sendRemoteAction(IllicoConfiguration.getInstance().getTerminalPlayPauseUrl());
    }

    public void onSkipBackClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Back");
        sendRemoteAction(IllicoConfiguration.getInstance().getTerminalSkipBackUrl());
    }

    public void onSkipForwardClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Forward");
        sendRemoteAction(IllicoConfiguration.getInstance().getTerminalSkipForwardUrl());
    }

    public void onRecordClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Record");
        sendRemoteAction(IllicoConfiguration.getInstance().getTerminalRecordUrl());

        // If a recording was in progress, the user stopped it: show the confirmation pop-up
        if (mTerminalState != null && mTerminalState.getLog() != null && mTerminalState.getLog().isRecording()) {
            showStopRecordingConfirmationDialog();
        }
    }

    public void onClosedCaptionsClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "CC");
        // The three buttons turn captions on, turn them off, or cancel; the first two send their
        // request with a callback that ignores the response.
        DialogUtils.displayVerticalDialogCancelable(mRemoteFragment.getActivity(),
                getContext().getString(R.string.closed_captions_title),
                null,
                getContext().getString(R.string.closed_captions_activate),
                getContext().getString(R.string.closed_captions_deactivate),
                getContext().getString(R.string.closed_captions_cancel), new CustomDialogFragment.CustomVerticalDialogCallback() {
                    @Override
                    public void onButton1Click() {
                        IllicoApplication.getDefaultTracker().send("Télécommande", "Menu", "Activate CC");
                        IllicoOkHttpRequest.doGet(getContext(), IllicoConfiguration.getInstance().getTerminalEnableCcUrl(),
                                null, mClosedCaptionIllicoOkHttpCallBack,
                                RemoteFragment.class.getSimpleName());
                    }

                    @Override
                    public void onButton2Click() {
                        IllicoApplication.getDefaultTracker().send("Télécommande", "Menu", "Deactivate CC");
                        IllicoOkHttpRequest.doGet(getContext(), IllicoConfiguration.getInstance().getTerminalDisableCcUrl(),
                                null, mClosedCaptionIllicoOkHttpCallBack,
                                RemoteFragment.class.getSimpleName());
                    }

                    @Override
                    public void onButton3Click() {
                        // Nothing
                    }
                });
    }

    public void onProgramGuideClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Guide");
        // Opens the TV guide tab, passing the channel id of the terminal's current channel when
        // the last state has one.
        final NavigationLink navigationLink = new NavigationLink(TemplateFactory.Template.TAB_EPG_RESULT,
                getContext().getResources().getString(R.string.provider_landing_provider_tv_guide_title),
                new IllicoUrl.IllicoUrlBuilder(IllicoConfiguration.getInstance().getEpgGuidePath())
                        .addParameter("channelId", getChannelIdString()).build().getUrl(), false);
        NavigationManager.navigateTo(getContext(), navigationLink);
    }

    /**
     * Returns the id of the channel in the last terminal state, or an empty string when there is
     * no state, no channel or no id.
     */
    private String getChannelIdString() {
        if (mTerminalState != null && mTerminalState.getChannel() != null
                && mTerminalState.getChannel().getId() != null) {
            return String.valueOf(mTerminalState.getChannel().getId());
        }
        return "";
    }

    public void showStopRecordingConfirmationDialog() {
        DialogUtils.displayConfirmDialog(mRemoteFragment.getContext(),
                getContext().getResources().getString(R.string.recording_title),
                getContext().getResources().getString(R.string.recording_stopped_and_saved_message));
    }

    /**
     * Method to send a remote action to the terminal.
     * @param actionUrl The url of the action to send
     */
    private void sendRemoteAction(String actionUrl) {
        // Requires a selected terminal with a non-empty MAC address; otherwise the action is
        // dropped without any feedback.
        if (mCurrentTerminal != null && !TextUtils.isEmpty(mCurrentTerminal.getMacAddress())) {
            // Example: with the TV off, tapping a favorite stores its send-to-TV URL and sends
            // power-on; the state callback then sends the stored URL. Any other action, such as
            // channel up, is replaced by power-on and dropped.
            if (mTerminalState != null && !isPowerOn(mTerminalState)) {
                // The power is off: a send-to-TV action is queued and power on is sent
                // instead. The queued action is sent once the terminal state is received.
                if (isActionSendToTv(actionUrl)) {
                    mQueuedActionUrl = actionUrl;
                }
                actionUrl = IllicoConfiguration.getInstance().getTerminalPowerUrl();
            }

            // The response comes back as a terminal state, so this starts a new polling episode if
            // that state is transient.
            resetRetryCount();
            Map<String, String> map = new HashMap<>();
            map.put("macAddress", mCurrentTerminal.getMacAddress());
            IllicoOkHttpRequest.doGet(getContext(), actionUrl, map, mGetTerminalStateCallBack,
                    RemoteFragment.class.getSimpleName());
        }
    }

    private boolean isActionSendToTv(String actionUrl) {
        // Plain substring match on the path segment held in SEND_TO_TV_URL.
        return actionUrl.contains(SEND_TO_TV_URL);
    }

    private void clearChannelWithNowPlayingProgramList() {
        mChannelWithChannelScheduleList.clear();
    }

    private void initCallBacks() {
        // Each action, default-terminal and polling request reports the terminal state through
        // this callback, which stores the state and then either sends a queued action or processes
        // the state.
        mGetTerminalStateCallBack = new IllicoOkHttpCallBack(getContext(),
                new TypeToken<JsonResponse<TerminalState>>() {
                }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {

                final TerminalState terminalState = (TerminalState)jsonResponse.getEntity();

                if (mRemoteFragment == null || mRemoteFragment.getActivity() == null) {
                    return;
                }

                mRemoteFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            return;
                        }

                        // Stored before the queued check, so the power check in sendRemoteAction
                        // and the guide channel see the newest state even when processing is
                        // deferred.
                        mTerminalState = terminalState;

                        // If there is a queued action (send to tv), do it once he get the state
                        // This occurs when we press send to tv while the terminal was off

                        if (!TextUtils.isEmpty(mQueuedActionUrl)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("macAddress", mCurrentTerminal.getMacAddress());
                            IllicoOkHttpRequest.doGet(getContext(), mQueuedActionUrl, map,
                                    mGetTerminalStateCallBack, RemoteFragment.class.getSimpleName());
                            mQueuedActionUrl = null;
                        } else {
                            // No queued action, proceed normally.
                            manageTerminalState(terminalState);
                        }
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int code, String message) {
                // Do nothing
            }
        };

        // Handles the favorites list: it sets the over-maximum label and count, sorts and caps the
        // channels, rebuilds the paired list and then requests their now-playing schedules.
        mFavoriteChannelsCallback = new IllicoOkHttpCallBack(getContext(),
                new TypeToken<JsonResponse<List<Channel>>>() {
                }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {

                if (mRemoteFragment == null || mRemoteFragment.getActivity() == null) {
                    return;
                }

                mRemoteFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            return;
                        }

                        // Read inside the runnable, after the context check, so nothing is parsed
                        // for a detached fragment.
                        List<Channel> channels = (List<Channel>)jsonResponse.getEntity();

                        // Uses the full list before capping, so the label shows only when more
                        // than 50 favorites exist.
                        int visibility = channels.size() > FAVORITE_CHANNELS_MAX_COUNT ? View.VISIBLE : View.GONE;
                        mRemoteFragment.setFavoriteChannelsMaximumTextViewVisibility(visibility);

                        // From here on, only the first 50 in server order are kept; sorting
                        // happens afterwards, so which channels survive does not depend on their
                        // titles.
                        channels = getLimitedSizeChannelList(channels);

                        // The total number of favorite channels is based on the channels filtered by max size.
                        mRemoteFragment.setFavoriteChannelsCount(countFavoriteChannels(channels));

                        // Displayed channels should be sorted alphabetically without the accents
                        sortChannelArrayAlphabeticallyWithoutAccent(channels);
                        // Cleared before adding so that a timer-driven refresh replaces the list
                        // instead of appending to it.
                        clearChannelWithNowPlayingProgramList();

                        addChannelsToChannelWithNowPlayingLinearProgramList(channels);

                        // We should now get all the information for the now playing programs for
                        // every user defined favorite channel
                        callForNowPlayingLinearPrograms(channels);
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int code, String message) {
                // Do nothing
            }
        };

        // Handles the schedules for the displayed favorites: each one is matched to its channel,
        // the refresh timer is armed, and the favorite views are rebuilt in sorted order.
        mNowPlayingLinearProgramsCallback = new IllicoOkHttpCallBack(getContext(),
                new TypeToken<JsonResponse<List<ChannelSchedule>>>() {
                }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {

                if (mRemoteFragment == null || mRemoteFragment.getActivity() == null) {
                    return;
                }

                mRemoteFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            return;
                        }

                        List<ChannelSchedule> channelScheduleList = (List<ChannelSchedule>)jsonResponse.getEntity();

                        addChannelScheduleToChannelWithNowPlayingLinearProgramList(channelScheduleList);

                        // Uses the server's "now" from the response header rather than the device
                        // clock, so remaining times are measured against the same clock as the
                        // program end times.
                        manageFavoriteChannelsRefreshTimer(channelScheduleList, jsonResponse.getHeader().getNow());

                        // The list of channels with their NowPlayingLinearProgram
                        // Can now be added to the FavoriteChannels view
                        mRemoteFragment.clearFavoriteChannelsView();

                        for (ChannelWithChannelSchedule channel : mChannelWithChannelScheduleList) {
                            mRemoteFragment.addFavoriteChannelsViewToLayout(new FavoriteChannelView(
                                    getContext(), channel));
                        }
                    }
                });
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int code, String message) {

            }
        };

        // Closed-caption requests are sent with this callback, and both of its handlers ignore the
        // outcome.
        mClosedCaptionIllicoOkHttpCallBack = new IllicoOkHttpCallBack(getContext(),
                new TypeToken<JsonResponse<TerminalState>>() {
                }.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                // Do nothing
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int code, String message) {
                // Do nothing
            }
        };
    }

    /**
     * Lists shorter than 50 are returned unchanged; 50 or more yield a subList view of the first
     * 50, so sorting it reorders that part of the original list.
     */
    private List<Channel> getLimitedSizeChannelList(List<Channel> channels) {
        if (channels.size() < FAVORITE_CHANNELS_MAX_COUNT) {
            return channels;
        } else {
            return channels.subList(0, FAVORITE_CHANNELS_MAX_COUNT);
        }
    }

    private void sortChannelArrayAlphabeticallyWithoutAccent(List<Channel> channels) {
        Collections.sort(channels, SORT_ORDER);
    }

    /**
     * An empty schedule list, or one where every current program has ended, gives no timer, so
     * favorites are not refreshed again until onResume runs.
     */
    private void manageFavoriteChannelsRefreshTimer(List<ChannelSchedule> channelScheduleList, long nowInMillis) {
        // We compute the refresh timer with the minimum ending time among the scheduled programs of the channels.
        if (!channelScheduleList.isEmpty()) {
            long minRemainingTimeInMs = getMinimumRemainingTimeInMs(channelScheduleList, nowInMillis);
            if (minRemainingTimeInMs >= 0) {
                startFavoriteChannelsRefreshCountDownTimer(minRemainingTimeInMs);
            }
        }
    }

    /**
     * Example: if the earliest current program ends 60,000 ms after the server's now, the timer
     * runs 63,000 ms and then refetches favorites, which restarts the chain.
     */
    private void startFavoriteChannelsRefreshCountDownTimer(long millisUntilFinished) {
        // Only one refresh timer is pending at any time; a new schedules response replaces the old
        // countdown.
        cancelFavoriteChannelRefreshCountDownTimer();
        mFavoriteChannelsRefreshCountDownTimer = new CountDownTimer(
                millisUntilFinished + DELAY_MS_BEFORE_UPDATING_FAVORITE_CHANNELS_WHEN_TIMER_IS_UP,
                FAVORITE_CHANNEL_REFRESH_COUNT_DOWN_INTERVAL_IN_MILLIS) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                IllicoOkHttpRequest.doGet(getContext(), IllicoConfiguration.getInstance().getFavoriteChannelsUrl(),
                        null, mFavoriteChannelsCallback,
                        RemoteFragment.class.getSimpleName());
            }
        }.start();
    }

    private void cancelFavoriteChannelRefreshCountDownTimer() {
        if (mFavoriteChannelsRefreshCountDownTimer != null) {
            mFavoriteChannelsRefreshCountDownTimer.cancel();
        }
    }

    private void startRetryGetStateCountDownTimer(long millisUntilFinished) {
        cancelRetryGetStateCountDownTimer();
        // The interval equals the duration, so this acts as a single delay; only onFinish does any
        // work.
        mRetryGetStateCountDownTimer = new CountDownTimer(millisUntilFinished, millisUntilFinished) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The count rises before the request is made; with no terminal or MAC, nothing is
                // sent and polling ends without a reset.
                if (mCurrentTerminal != null && mCurrentTerminal.getMacAddress() != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("macAddress", mCurrentTerminal.getMacAddress());
                    mTransientRetriesCount++;
                    IllicoOkHttpRequest.doGet(getContext(), IllicoConfiguration.getInstance().getTerminalGetStateUrl(),
                            map, mGetTerminalStateCallBack,
                            RemoteFragment.class.getSimpleName());
                }
            }
        }.start();
    }

    private void cancelRetryGetStateCountDownTimer() {
        if (mRetryGetStateCountDownTimer != null) {
            mRetryGetStateCountDownTimer.cancel();
        }
    }

    /**
     * Takes the first program of each schedule as the one now playing and returns the shortest
     * time until any of them ends. Example: ends at now+120,000 and now+30,000 give 30,000; with
     * no usable program it returns -1.
     */
    private long getMinimumRemainingTimeInMs(List<ChannelSchedule> channelScheduleList, long nowInMillis) {
        Long minimum = null;
        for (ChannelSchedule channelSchedule : channelScheduleList) {
            LinearProgram nowPlayingLinearProgram = getNowPlayingProgramFromChannelSchedule(channelSchedule);
            if (nowPlayingLinearProgram != null) {
                // Programs already ended are ignored.
                long linearProgramEndTimeMs = getLinearProgramEndTime(nowPlayingLinearProgram);
                // A program ending exactly now counts, with 0 remaining, so the refresh timer
                // fires after only the 3,000 ms delay.
                if (linearProgramEndTimeMs >= nowInMillis) {
                    long remainingTime = linearProgramEndTimeMs - nowInMillis;
                    if (isMinimumTime(minimum, remainingTime)) {
                        minimum = remainingTime;
                    }
                }
            }
        }

        return minimum == null ? -1 : minimum;
    }

    private boolean isMinimumTime(Long minOfRemainingTime, long remainingTime) {
        // A null minimum means no candidate has been seen yet, so the first remaining time always
        // becomes the minimum.
        return minOfRemainingTime == null || remainingTime < minOfRemainingTime;
    }

    /**
     * Returns the first program of the schedule, or null when its program list is missing or
     * empty; such channels are skipped when computing the refresh time.
     */
    private LinearProgram getNowPlayingProgramFromChannelSchedule(ChannelSchedule channelSchedule) {
        if (channelSchedule.getPrograms() != null && channelSchedule.getPrograms().size() > 0) {
            return channelSchedule.getPrograms().get(0);
        } else {
            return null;
        }
    }

    private long getLinearProgramEndTime(LinearProgram nowPlayingLinearProgram) {
        // The result is compared directly with the response header's now value, so both must be
        // milliseconds on the same scale.
        return DateUtils.getDateInMillis(nowPlayingLinearProgram.getEndTime());
    }

    private int countFavoriteChannels(List<Channel> channelList) {
        // Adds one for each element, so after capping the result equals the list size, at most 50.
        int favChannelsCount = 0;
        for (Channel channel : channelList) {
            channel.isSelection();
            favChannelsCount++;
        }

        return favChannelsCount;
    }

    private void addChannelScheduleToChannelWithNowPlayingLinearProgramList(List<ChannelSchedule> channelScheduleList) {
        // The number of channels with now playing program list and the channelScheduleList should be the same
        for (int j = 0; j < channelScheduleList.size(); j++) {
            ChannelSchedule channelSchedule = channelScheduleList.get(j);
            // Brute force is needed since we cannot be sure we will receive the same order
            // as we sent it in the request
            for (int i = 0; i < mChannelWithChannelScheduleList.size(); i++) {
                ChannelWithChannelSchedule channelWithChannelSchedule = mChannelWithChannelScheduleList.get(i);
                if (channelSchedule.getChannelId() == channelWithChannelSchedule.getChannel().getId()) {
                    channelWithChannelSchedule.setChannelSchedule(channelSchedule);
                    break;
                }
            }
        }
    }

    /**
     * Adds one wrapper per channel, in the already-sorted order, which is the order the views are
     * later drawn in.
     */
    private void addChannelsToChannelWithNowPlayingLinearProgramList(List<Channel> channels) {
        for (Channel channel : channels) {
            mChannelWithChannelScheduleList.add(new ChannelWithChannelSchedule(channel));
        }
    }

    /**
     * Builds one request carrying the ids of all displayed favorites; channels without an id are
     * left out of the request, so they never receive a schedule.
     */
    private void callForNowPlayingLinearPrograms(List<Channel> channels) {
        IllicoUrl.IllicoUrlBuilder illicoUrlBuilder =
                new IllicoUrl.IllicoUrlBuilder(IllicoConfiguration.getInstance().getNowPlayingLinearPrograms());

        for (Channel channel : channels) {
            if (channel.getId() != null) {
                illicoUrlBuilder.addId(channel.getId().toString());
            }
        }

        // Send the request to the call back
        IllicoOkHttpRequest.doGet(getContext(), illicoUrlBuilder.build().getUrl(),
                null, mNowPlayingLinearProgramsCallback, RemoteFragment.class.getSimpleName());
    }

    /**
     * Re-reads the current terminal's state when a state-change notification arrives; that request
     * resets the retry count.
     */
    public void onTerminalStateChangedNotificationEvent() {
        if (mCurrentTerminal != null) {
            getTerminalStateForMacAddress(mCurrentTerminal.getMacAddress());
        }
    }

    public void onFavoriteChannelClicked(Channel channel) {
        // Only the tracking event is guarded by this null check; the action lookup below still
        // runs with a null channel.
        if (channel != null) {
            IllicoApplication.getDefaultTracker().send("Télécommande", "Favoris", channel.getTitle());
        }
        final Action action = ContentActionUtils.getAction(channel, Action.ActionType.SEND_TO_TV_CHANNEL);
        // Nothing happens without a selected terminal or a send-to-TV action; an action that is
        // not allowed shows the unavailable dialog instead of being sent.
        if (mCurrentTerminal != null && action != null) {
            if (action.isAllowed()) {
                // Goes through sendRemoteAction, so the action is queued behind power-on when the
                // last known state shows the TV off.
                sendRemoteAction(action.getUri());
            } else {
                showChannelNotAvailableDialog();
            }
        }

    }

    private void showChannelNotAvailableDialog() {
        DialogUtils.displayConfirmDialog(mRemoteFragment.getContext(),
                getContext().getResources().getString(R.string.channel_not_available_dialog_title),
                getContext().getResources().getString(R.string.channel_not_available_dialog_description));
    }

    public void onModifyFavoriteChannelsClicked() {
        IllicoApplication.getDefaultTracker().send("Télécommande", "Bouton", "Modifier mes chaînes favorites");
        String channelsUrl = IllicoConfiguration.getInstance().getProfileChannelsPath();
        // Navigation happens only when the profile channels path is configured; otherwise the
        // button does nothing.
        if (!TextUtils.isEmpty(channelsUrl)) {
            final NavigationLink navigationLink = new NavigationLink(TemplateFactory.Template.PROVIDER_SELECTIONS,
                    getContext().getResources().getString(R.string.favorite_channels_title),
                    channelsUrl, false);
            NavigationManager.navigateTo(getContext(), navigationLink);
        }
    }
}
