/*
 * Decides which action buttons a content or media screen shows, and what each one does when
 * tapped, from the Action list attached to a Content or Media. Most manage* methods look up one or
 * more action types with getAction, then show the view and attach a click listener when the action
 * exists, is allowed and usually passes an AccessUtils check; otherwise they set the view GONE.
 * Listeners build a MediaInfo and start playback, open the terminal list dialog for send-to-TV
 * actions, navigate to the action's link, or open recording and delete dialogs. Deletion ends in
 * deleteRecording, which sends an HTTP DELETE and reports the result on the default EventBus.
 * Composite methods call the per-button methods first and then read the visibilities those leave
 * to decide on containers and separators, so that call order matters.
 */
package com.calvalin.illico.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.AccessInfo;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.data.business.enp.RecordingParameters;
import com.calvalin.illico.eventbus.RecordingDialogFragmentShowLoadingEvent;
import com.calvalin.illico.eventbus.RecordingModificationEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.player.VideoPlayerManager;
import com.calvalin.illico.player.business.MediaInfo;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.dialog.RecordingDialogFragment;
import com.calvalin.illico.ui.dialog.TerminalListDialogFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Utility class to help when managing actions.
 */
public class ContentActionUtils
{
    /**
     * Passed as the last argument to IllicoOkHttpRequest.doDelete by deleteRecording.
     */
    private static final String DELETE_RECORDING = "DELETE_RECORDING";

    /**
     * Configures the send-to-TV and play-on-device buttons for a VOD media, then shows the
     * container only when the send-to-TV button ended up VISIBLE. Whether the play-on-device
     * button is shown has no effect on the container here. The two manage calls must come first
     * because the container decision reads the visibility they set.
     */
    public static void manageActionButtonsToPlayVOD(View seeTrailerElementsContainer, View sendToTvButton, View playOnDeviceButton, Media media, boolean isUserBingeWatching)
    {
        manageSendToTvVOD(sendToTvButton, media);
        managePlayOnDeviceVOD(playOnDeviceButton, media, isUserBingeWatching);

        if (sendToTvButton.getVisibility() == View.VISIBLE)
        {
            seeTrailerElementsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            seeTrailerElementsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Series variant: the container and the separator follow both buttons through
     * manageDivideVisibility. For example, when only play-on-device is visible, the container is
     * shown and the separator hidden.
     */
    public static void manageActionButtonsToPlaySeriesVOD(View seeTrailerElementsContainer, View sendToTvButton, View playOnDeviceButton, View separator, Media media, boolean isUserBingeWatching)
    {
        manageSendToTvVOD(sendToTvButton, media);
        managePlayOnDeviceVOD(playOnDeviceButton, media, isUserBingeWatching);

        manageDivideVisibility(seeTrailerElementsContainer, separator, sendToTvButton.getVisibility(), playOnDeviceButton.getVisibility());
    }

    /**
     * For a channel, the container is decided only from the SEND_TO_TV_CHANNEL action and play
     * access, before the buttons are configured. Play-on-device gets a null trailer separator, so
     * its blackout branch has no separator to hide.
     */
    public static void manageActionButtonsToPlayChannel(View seeTrailerElementsContainer, View sendToTvButton, View playOnDeviceButton, Content content, TextView blacklistMessage)
    {
        Action action = getAction(content, Action.ActionType.SEND_TO_TV_CHANNEL);

        if (isActionAllowedAndAccessPlay(content, action))
        {
            seeTrailerElementsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            seeTrailerElementsContainer.setVisibility(View.GONE);
        }

        manageSendToTvChannel(sendToTvButton, content);
        managePlayOnDeviceChannel(playOnDeviceButton, content, blacklistMessage, null);
    }

    /**
     * True only when the action exists, is allowed, and AccessUtils reports play access for the
     * content. A null action short-circuits, so isAllowed is never called on null.
     */
    public static boolean isActionAllowedAndAccessPlay(Content content, Action action)
    {
        return action != null && action.isAllowed() && AccessUtils.isAccessPlay(content);
    }

    /**
     * Keyed on ORDER_VOD_PLATFORM with play access. A listener is attached only in the visible
     * branch. The GONE branch does not clear a listener set by an earlier call, but the view is
     * not shown.
     */
    public static void managePlayOnDeviceVOD(View playOnDeviceSeparator, Media media, boolean isBingeWatching)
    {
        Action action = getAction(media, Action.ActionType.ORDER_VOD_PLATFORM);

        if (isActionAllowedAndAccessPlay(media, action))
        {
            playOnDeviceSeparator.setVisibility(View.VISIBLE);

            playOnDeviceSeparator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The tag is built at click time, not when the button is configured, so it
                    // uses the media state at the moment of the tap. The flag is false here and
                    // true in managePlayPreviewOnDevice, which plays the trailer. A null tag makes
                    // the tap do nothing.
                    MediaInfo vodTag = MediaInfo.getVsdTag(media, false, playOnDeviceSeparator.getContext());

                    if (vodTag == null)
                    {
                        return;
                    }

                    // The analytics play event is sent before playback starts. The label joins
                    // title and language with a pipe; a media titled "Film" in "fr" gives
                    // "Film|fr".
                    IllicoApplication.getDefaultTracker().sendPlayEvent(
                            "Vidéo", "Play - " + media.getAnalyticsActionSuffix(),
                            media.getTitle() + "|" + media.getLang(), media.getAnalyticsContextCustomDimension());

                    // The binge-watching flag passed to the manage method is forwarded unchanged
                    // to the player.
                    VideoPlayerManager.playContent(v.getContext(), vodTag, isBingeWatching);
                }
            });
        }
        else
        {
            playOnDeviceSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Keyed on SEND_TO_TV_VOD with play access. When shown, a tap opens the terminal list dialog
     * for this media and action.
     */
    public static void manageSendToTvVOD(View seeTrailerSeparator, Media media)
    {
        Action action = getAction(media, Action.ActionType.SEND_TO_TV_VOD);

        if (isActionAllowedAndAccessPlay(media, action))
        {
            seeTrailerSeparator.setVisibility(View.VISIBLE);
            addShowTerminalListDialogOnClickListener(seeTrailerSeparator.getContext(), seeTrailerSeparator, media, action);
        }
        else
        {
            seeTrailerSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Keyed on PLAY_CHANNEL_PLATFORM. When the action passes but the content's provider is in
     * blackout, the play button is hidden and the blackout message is shown instead, and
     * trailerSeparator is hidden too when it is not null. blacklistMessage may be null; the show
     * and hide helpers skip it then.
     */
    public static void managePlayOnDeviceChannel(View playOnDeviceSeparator, final Content content, TextView blacklistMessage, View trailerSeparator)
    {
        final Action action = getAction(content, Action.ActionType.PLAY_CHANNEL_PLATFORM);

        if (action != null && action.isAllowed() && AccessUtils.isAccessPlay(content))
        {
            if (content.isContentHasProviderInBlackout())
            {
                playOnDeviceSeparator.setVisibility(View.GONE);
                showBlackoutMessage(blacklistMessage, content);

                if (trailerSeparator != null)
                {
                    trailerSeparator.setVisibility(View.GONE);
                }
            }
            else
            {
                // Hiding the message before showing the button clears a message left visible by an
                // earlier blackout call on the same view.
                hideBlackoutMessage(blacklistMessage);

                playOnDeviceSeparator.setVisibility(View.VISIBLE);
                playOnDeviceSeparator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        MediaInfo mediaInfo;

                        // Only Linear and Provider contents yield a live tag. Any other Content
                        // type leaves mediaInfo null, and the tap does nothing.
                        if (content instanceof Linear || content instanceof Provider)
                        {
                            mediaInfo = MediaInfo.getLiveTag(content);
                        }
                        else
                        {
                            mediaInfo = null;
                        }

                        if (mediaInfo == null)
                        {
                            return;
                        }

                        IllicoApplication.getDefaultTracker().sendPlayEvent(
                                "Vidéo", "Play - Chaînes linéaires",
                                content.getTitle(), content.getAnalyticsContextCustomDimension());

                        VideoPlayerManager.playContent(v.getContext(), mediaInfo);
                    }
                });
            }
        }
        else
        {
            playOnDeviceSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * The text comes from the provider's orderable message: directly for a Provider, or through
     * the linear's provider for a Linear. When no message is found, or the content is of another
     * type, the view is still made VISIBLE with whatever text it already held.
     */
    private static void showBlackoutMessage(TextView blacklistMessage, Content content)
    {
        if (blacklistMessage != null)
        {
            if (content instanceof Provider)
            {
                Provider provider = (Provider)content;

                if (provider.getOrderable() != null)
                {
                    blacklistMessage.setText(provider.getOrderable().getMessage());
                }
            }
            else if (content instanceof Linear)
            {
                Linear linear = (Linear)content;

                if (linear.getProvider() != null && linear.getProvider().getOrderable() != null)
                {
                    blacklistMessage.setText(linear.getProvider().getOrderable().getMessage());
                }
            }

            blacklistMessage.setVisibility(View.VISIBLE);
        }
    }

    private static void hideBlackoutMessage(TextView blacklistMessage)
    {
        if (blacklistMessage != null)
        {
            blacklistMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Same shape as manageSendToTvVOD, but keyed on SEND_TO_TV_CHANNEL for a channel or linear
     * content.
     */
    public static void manageSendToTvChannel(View seeTrailerSeparator, Content content)
    {
        Action action = getAction(content, Action.ActionType.SEND_TO_TV_CHANNEL);

        if (action != null && action.isAllowed() && AccessUtils.isAccessPlay(content))
        {
            seeTrailerSeparator.setVisibility(View.VISIBLE);
            addShowTerminalListDialogOnClickListener(seeTrailerSeparator.getContext(), seeTrailerSeparator, content, action);
        }
        else
        {
            seeTrailerSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both an allowed PLAY_RECORDING with play access and an allowed DELETE_RECORDING. The
     * terminal dialog is opened with the PLAY_RECORDING action; the delete action only gates
     * visibility.
     */
    public static void manageSendRecordingToTv(View seeTrailerSeparator, Content content)
    {
        Action action = getAction(content, Action.ActionType.PLAY_RECORDING);
        Action deleteRecordingAction = getAction(content, Action.ActionType.DELETE_RECORDING);

        if (action != null && action.isAllowed() && AccessUtils.isAccessPlay(content)
                && deleteRecordingAction !=null && deleteRecordingAction.isAllowed())
        {
            seeTrailerSeparator.setVisibility(View.VISIBLE);
            addShowTerminalListDialogOnClickListener(seeTrailerSeparator.getContext(), seeTrailerSeparator, content, action);
        }
        else
        {
            seeTrailerSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Only presence and isAllowed of LINK_VOD matter; no AccessUtils check is made, unlike the
     * play buttons.
     */
    public static void manageLinearSeeOnDemandButton(View seeOnDemandButton, Content content)
    {
        Action action = getAction(content, Action.ActionType.LINK_VOD);

        if (action != null && action.isAllowed())
        {
            seeOnDemandButton.setVisibility(View.VISIBLE);
            addLinearSeeOnDemandButtonClickListener(seeOnDemandButton, action);
        }
        else
        {
            seeOnDemandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the button to hidden and the label to yellow with no icon. It then walks four
     * recording action types in a fixed priority order and configures the button for the first one
     * that exists, is allowed and has play access. For example, a media carrying both
     * STOP_RECORDING and DELETE_RECORDING gets the red stop label, because STOP comes earlier in
     * the array. If none qualifies, the button stays GONE.
     */
    public static void manageRecordOnTv(final View recordOnTvButton, final TextView recordActionTextView, final Media media)
    {
        // Resetting first stops the red colour or the icon from an earlier call from carrying over
        // when a different action wins this time.
        recordOnTvButton.setVisibility(View.GONE);
        recordActionTextView.setTextColor(ContextCompat.getColor(recordActionTextView.getContext(), R.color.yellow));
        recordActionTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

        for (Action.ActionType actionType : new Action.ActionType[] {Action.ActionType.SEND_RECORDING, Action.ActionType.STOP_RECORDING, Action.ActionType.MODIFY_RECORDING, Action.ActionType.DELETE_RECORDING})
        {
            Action recordingAction = ContentActionUtils.getAction(media, actionType);

            if (recordingAction != null && recordingAction.isAllowed() && AccessUtils.isAccessPlay(media))
            {
                // The label text always comes from the winning action's type, through
                // getTextForRecordingAction.
                recordActionTextView.setText(getTextForRecordingAction(recordingAction));

                if (Action.ActionType.STOP_RECORDING == recordingAction.getType())
                {
                    recordActionTextView.setTextColor(ContextCompat.getColor(recordActionTextView.getContext(), R.color.red));
                    addIcoRecording(recordActionTextView);
                    // Stopping goes through the terminal list dialog rather than the recording
                    // dialog used for starting and editing.
                    addShowTerminalListDialogOnClickListener(recordOnTvButton.getContext(), recordOnTvButton, media, recordingAction);
                }
                else if (Action.ActionType.SEND_RECORDING == recordingAction.getType())
                {
                    addIcoRecording(recordActionTextView);
                    // Copied into a final local so the anonymous listener can capture it.
                    final Action finalRecordingAction = recordingAction;
                    recordOnTvButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Precondition: the media must be a Linear whenever SEND_RECORDING is
                            // chosen, because the click casts it to build RecordingParameters.
                            RecordingDialogFragment.createRecordingDialogFragment(recordOnTvButton.getContext(), new RecordingParameters((Linear) media, finalRecordingAction), true);
                        }
                    });
                }
                else if (Action.ActionType.MODIFY_RECORDING == recordingAction.getType())
                {
                    addIcoRecording(recordActionTextView);
                    final Action finalRecordingAction = recordingAction;
                    recordOnTvButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Opens the same recording dialog as the start branch; only the action
                            // handed to RecordingParameters differs.
                            RecordingDialogFragment.createRecordingDialogFragment(recordOnTvButton.getContext(), new RecordingParameters((Linear) media, finalRecordingAction), true);
                        }
                    });
                }
                else if (Action.ActionType.DELETE_RECORDING == recordingAction.getType())
                {
                    // No icon is added for deletion, so the label keeps the drawable-free state
                    // set by the reset above.
                    final Action finalRecordingAction = recordingAction;
                    recordOnTvButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // A tap asks for confirmation first; the request is sent only from the
                            // dialog's confirm button.
                            ContentActionUtils.showConfirmDeleteDialog(finalRecordingAction, recordOnTvButton.getContext());
                        }
                    });
                }
                // Reached only for a qualifying action, so the button is visible exactly when one
                // of the four types passed.
                recordOnTvButton.setVisibility(View.VISIBLE);
                // Stops at the first qualifying type, so lower-priority types never overwrite the
                // label or the listener.
                break;
            }
        }
    }

    /**
     * Puts the recording icon at the start of the label. The padding is read as a float dimension
     * and truncated to whole pixels by the int cast.
     */
    private static void addIcoRecording(TextView recordActionTextView)
    {
        recordActionTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(recordActionTextView.getContext(), R.drawable.ico_recording),null,null,null);
        recordActionTextView.setCompoundDrawablePadding((int)IllicoApplication.getAppContext().getResources().getDimension(R.dimen.spacing_small));
    }

    /**
     * Shows the button whenever a STOP_RECORDING action exists, whatever its isAllowed or access
     * state. No listener is attached here.
     */
    public static void manageRecordStopAndDelete(final View deleteRecordingButton, final Media media)
    {
        Action action = getAction(media, Action.ActionType.STOP_RECORDING);

        if (action != null)
        {
            deleteRecordingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only when STOP_RECORDING exists and its parameters carry stopOnly equal to true. As in
     * manageRecordStopAndDelete, no listener is set.
     */
    public static void manageRecordStopAndSave(final View stopRecordingButton, final Media media)
    {
        Action action = getAction(media, Action.ActionType.STOP_RECORDING);

        if (action != null && action.getParameters().stopOnly == true)
        {
            stopRecordingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the button first, then scans every action on the media. Each DELETE_RECORDING entry
     * shows the button and sets its label and listener, so when several exist, the last one's
     * listener is the one kept. isAllowed and access are not checked here.
     */
    public static void manageDeleteButton(final View deleteRecordingButton, TextView textRecording, final Media media)
    {
        deleteRecordingButton.setVisibility(View.GONE);

        for (final Action action : media.getActions())
        {
            if (action.getType() == Action.ActionType.DELETE_RECORDING)
            {
                deleteRecordingButton.setVisibility(View.VISIBLE);
                textRecording.setText(deleteRecordingButton.getContext().getResources().getString(R.string.recording_delete));

                deleteRecordingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // A non-null skipOnly parameter offers the choice between deleting one or
                        // all. Otherwise a plain confirm dialog calls deleteRecording with both
                        // flags false.
                        if (action.getParameters().skipOnly != null)
                        {
                            showDeleteOptionsDialog(action, deleteRecordingButton.getContext());
                        }
                        else
                        {
                            showConfirmDeleteDialog(action, deleteRecordingButton.getContext());
                        }
                    }
                });
            }
        }
    }

    /**
     * Inflates a layout with two choices and shows it inside a cancel-only custom dialog. Each
     * choice dismisses that dialog itself, since the dialog's callback only handles cancel. The
     * "one" choice sends skipOnly=true; the "all" choice sends no parameters.
     */
    private static void showDeleteOptionsDialog(final Action action, final Context context)
    {
        LinearLayout deleteOptionLayout = (LinearLayout)View.inflate(context, R.layout.delete_options_dialog_layout, null);
        View deleteOneButton = deleteOptionLayout.findViewById(R.id.delete_recording_one_text_view);
        View deleteAllButton = deleteOptionLayout.findViewById(R.id.delete_recording_all_text_view);

        deleteOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                FragmentActivity fragmentActivity = ContextUnwrapper.getFragmentActivity(context);
                // When the context does not unwrap to a FragmentActivity, the tap does nothing at
                // all, not even the delete.
                if (fragmentActivity != null)
                {
                    // Finds the open dialog by the simple class name of CustomDialogFragment used
                    // as a tag. If no such fragment is found, the delete still goes ahead.
                    Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName());

                    if (fragment != null && fragment instanceof DialogFragment)
                    {
                        ((DialogFragment)fragment).dismiss();
                    }

                    // stopOnly false and skipOnly true, so the request carries only skipOnly=true.
                    ContentActionUtils.deleteRecording(context, action, false, true);
                    // Posted right after the request is started. The request's outcome is reported
                    // separately as a RecordingModificationEvent from deleteRecording.
                    EventBus.getDefault().post(new RecordingDialogFragmentShowLoadingEvent());
                }
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                FragmentActivity fragmentActivity = ContextUnwrapper.getFragmentActivity(context);
                if (fragmentActivity != null)
                {
                    Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName());

                    if (fragment != null && fragment instanceof DialogFragment)
                    {
                        ((DialogFragment)fragment).dismiss();
                    }

                    // Both flags are false, so the parameter map sent with the DELETE is empty.
                    ContentActionUtils.deleteRecording(context, action, false, false);
                    EventBus.getDefault().post(new RecordingDialogFragmentShowLoadingEvent());
                }
            }
        });

        // The cancel callback is empty: cancelling only closes the dialog, and no request is made.
        DialogUtils.displayCancelDialog(context,
                context.getResources().getString(R.string.recording_delete),
                context.getResources().getString(R.string.recording_delete_confirm_message),
                deleteOptionLayout,
                new CustomDialogFragment.CustomCancelDialogCallback() {
                    @Override
                    public void onButtonCancelClick()
                    {
                    }
                });
    }

    /**
     * Confirming deletes with both flags false and then posts the loading event; cancelling does
     * nothing.
     */
    private static void showConfirmDeleteDialog(final Action action, final Context context)
    {
        DialogUtils.displayCancelConfirmDialog(context,
                context.getResources().getString(R.string.recording_delete),
                context.getResources().getString(R.string.recording_delete_confirm_message),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.ok),
                null, new CustomDialogFragment.CustomCancelConfirmDialogCallback() {
                    @Override
                    public void onButtonConfirmClick()
                    {
                        ContentActionUtils.deleteRecording(context, action, false, false);
                        EventBus.getDefault().post(new RecordingDialogFragmentShowLoadingEvent());
                    }

                    @Override
                    public void onButtonCancelClick()
                    {
                    }
                });
    }

    /**
     * Keyed on ORDER_PREVIEW_PLATFORM with only presence and isAllowed checked, without the
     * AccessUtils play check that managePlayOnDeviceVOD applies.
     */
    public static void managePlayPreviewOnDevice(View playTrailerOnDeviceButton, final Media media)
    {
        final Action action = getAction(media, Action.ActionType.ORDER_PREVIEW_PLATFORM);

        if (action != null && action.isAllowed())
        {
            playTrailerOnDeviceButton.setVisibility(View.VISIBLE);
            playTrailerOnDeviceButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The true flag is what sets this tag apart from the one built for full
                    // playback. A null tag makes the tap do nothing.
                    MediaInfo trailerTag = MediaInfo.getVsdTag(media, true, playTrailerOnDeviceButton.getContext());

                    if (trailerTag == null)
                    {
                        return;
                    }

                    // The analytics label uses the same "title|language" shape as full playback,
                    // under a trailer action name.
                    IllicoApplication.getDefaultTracker().sendPlayEvent(
                            "Vidéo", "Play - bande-annonce", media.getTitle() + "|" + media.getLang(),
                            media.getAnalyticsContextCustomDimension());

                    VideoPlayerManager.playContent(v.getContext(), trailerTag);
                }
            });
        }
        else
        {
            playTrailerOnDeviceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden by default, and shown only when the content's access info lists
     * FOR_CHANNEL_SUBSCRIBER_ONLY. A null access info returns early with the button hidden.
     */
    public static void manageChannelSubscriberOnly(final Context context, View subscribeButton, final Content content)
    {
        subscribeButton.setVisibility(View.GONE);

        AccessInfo accessInfo = content.getAccessInfo();
        if (accessInfo == null)
        {
            return;
        }

        if (accessInfo.getAccessData().contains(AccessInfo.AccessData.FOR_CHANNEL_SUBSCRIBER_ONLY))
        {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The call option is offered only on devices that report the telephony system
                    // feature.
                    String telephonyActionButton = null;
                    if (hasTelephonyFeature(context))
                    {
                        telephonyActionButton = context.getString(R.string.channel_call_to_subscription);
                    }

                    Action sendToTvAction = getAction(content, Action.ActionType.SEND_TO_TV_VOD);
                    Action sendToTvActionChannel = getAction(content, Action.ActionType.SEND_TO_TV_CHANNEL);

                    // Prefers an allowed SEND_TO_TV_VOD. Otherwise it falls back to
                    // SEND_TO_TV_CHANNEL whether or not that one is allowed, so a present but
                    // disallowed VOD action is replaced by the channel action, which may itself be
                    // null.
                    Action action = sendToTvAction != null && sendToTvAction.isAllowed() ? sendToTvAction : sendToTvActionChannel;

                    String sendToTvActionButton = null;

                    if (action != null)
                    {
                        sendToTvActionButton = context.getString(R.string.channel_add_to_tv);
                    }

                    // If neither option applies, tapping the subscribe button shows nothing.
                    if (telephonyActionButton != null || sendToTvActionButton != null)
                    {
                        // Button 1 is send-to-TV, button 2 is calling and button 3 is cancel. A
                        // null label is passed for button 1 or 2 when that option does not apply.
                        DialogUtils.displayVerticalDialog(context,
                                context.getResources().getString(R.string.recording_edit_dialog_title),
                                null,
                                sendToTvActionButton,
                                telephonyActionButton,
                                context.getString(R.string.cancel),
                                new CustomDialogFragment.CustomVerticalDialogCallback() {
                                    @Override
                                    public void onButton1Click()
                                    {
										if (action != null)
										{
										    String prefix = "";

										    if (content instanceof Linear)
										    {
											    // The analytics title becomes "Channel | Title" for
											    // a Linear and just the title otherwise.
											    prefix = "" + ((Linear) content).getChannelName();
											    prefix = prefix + " | ";
										    }

										    String gaContentTitle = prefix + content.getTitle();

										    IllicoApplication.getDefaultTracker().send("Terminal", "Send to TV - abonnement", gaContentTitle);

										    FragmentActivity fragmentActivity = ContextUnwrapper.getFragmentActivity(context);
										    if (fragmentActivity != null)
										    {
										        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
										        // Opens the same terminal list dialog as
										        // addShowTerminalListDialogOnClickListener, with the
										        // fallback action chosen above.
										        TerminalListDialogFragment fragment = TerminalListDialogFragment.newInstance(content, action);
										        fragment.show(fragmentManager, TerminalListDialogFragment.class.getSimpleName());
										    }
										}
									}

                                    @Override
                                    public void onButton2Click()
                                    {
                                        // Button 2 is labelled only on devices with telephony, and
                                        // leads to the subscription call navigation.
                                        NavigationManager.navigateToSubscribeActionCall(context);
                                    }

                                    @Override
                                    public void onButton3Click()
                                    {
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Keyed on SUBSCRIBE_CLUB_ILLICO with no access check. A tap records the analytics event and
     * then navigates to the action's link.
     */
    public static void manageSubscribeClubIllico(View openCodeEntryButton, final Media media)
    {
        final Action action = ContentActionUtils.getAction(media, Action.ActionType.SUBSCRIBE_CLUB_ILLICO);

        if (action != null && action.isAllowed())
        {
            openCodeEntryButton.setVisibility(View.VISIBLE);
            openCodeEntryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    IllicoApplication.getDefaultTracker().send("Abonnement Club", "Boutons utilisés", IllicoApplication.getAppContext().getString(R.string.subscribe_club_button));
                    NavigationManager.navigateTo(v.getContext(), new NavigationLink(action.getLink()));
                }
            });
        }
        else
        {
            openCodeEntryButton.setVisibility(View.GONE);
        }
    }

    /***
     * rent Media VOD Action (on tv, external screen)
     * @param rentLayout
     * @param durationTextView
     * @param priceTextView
     * @param sendOnTv
     * @param playOnScreen
     * @param rentButtonsDivider
     * @param media
     */
    public static void manageRentVOD(ViewGroup rentLayout, TextView durationTextView, TextView priceTextView, View sendOnTv, View playOnScreen, View rentButtonsDivider, Media media)
    {
        // Both helpers always run, so each button gets its own visibility and listener before the
        // shared rental layout is decided. Their boolean results say whether each button was
        // shown.
        boolean onTv = manageRentVODOnTv(sendOnTv, media);
        boolean onScreen = manageRentVODOnDevice(playOnScreen, media);

        // There are three cases. With both buttons, the divider between them is shown.
        // With neither, the rental info is hidden. With exactly one, the rental info is shown but
        // the divider is not.
        if (onTv && onScreen)
        {
            rentLayout.setVisibility(View.VISIBLE);
            durationTextView.setVisibility(View.VISIBLE);

            if (rentButtonsDivider != null)
            {
                rentButtonsDivider.setVisibility(View.VISIBLE);
            }

            // The price and duration texts are written only when at least one rental button is
            // shown.
            setRentalPriceDurationInfoTexts(media, durationTextView, priceTextView, rentLayout);
        }
        else if (!onTv && !onScreen)
        {
            rentLayout.setVisibility(View.GONE);
            durationTextView.setVisibility(View.GONE);

            if (rentButtonsDivider != null)
            {
                rentButtonsDivider.setVisibility(View.GONE);
            }
        }
        else
        {
            rentLayout.setVisibility(View.VISIBLE);
            durationTextView.setVisibility(View.VISIBLE);

            if (rentButtonsDivider != null)
            {
                rentButtonsDivider.setVisibility(View.GONE);
            }

            setRentalPriceDurationInfoTexts(media, durationTextView, priceTextView, rentLayout);
        }
    }

    /**
     * The duration is formatted with the rent layout's context. The duration text is skipped when
     * either of its views is null, and the price text is skipped independently when priceTextView
     * is null.
     */
    private static void setRentalPriceDurationInfoTexts(Media media, TextView durationTextView, TextView priceTextView, ViewGroup rentLayout)
    {
        if (durationTextView != null && rentLayout != null)
        {
            // The duration, formatted with the layout's context, is the format argument of the
            // action_rent string, which is resolved through the application context.
            durationTextView.setText(IllicoApplication.getAppContext().getResources().getString(
                R.string.action_rent, DurationConverter.getStringDurationInDaysOrHoursAbbreviated(
                    rentLayout.getContext(), media.getRentalDuration())));
        }

        if (priceTextView != null)
        {
            // The media price is passed as the format argument of action_price; how it is rendered
            // depends on that resource's format.
            priceTextView.setText(IllicoApplication.getAppContext().getResources().getString(
                R.string.action_price, media.getPrice()));
        }
    }

    /***
     * Manage Rent VOD on Device
     * @param playOnDeviceButton
     * @param media
     * @return true if is allowed, false is not
     */
    public static boolean manageRentVODOnDevice(View playOnDeviceButton, final Media media)
    {
        // Uses the same ORDER_VOD_PLATFORM action as managePlayOnDeviceVOD, but gates on rental
        // access instead of play access, and a tap opens the order dialog instead of playing.
        Action action = getAction(media, Action.ActionType.ORDER_VOD_PLATFORM);

        if (action != null && action.isAllowed() && AccessUtils.isAccessRental(media))
        {
            playOnDeviceButton.setVisibility(View.VISIBLE);

            playOnDeviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    // The tag is built at tap time; a null tag aborts before any casting check or
                    // analytics.
                    MediaInfo vodTag = MediaInfo.getVsdTag(media, false, playOnDeviceButton.getContext());

                    if (vodTag == null)
                    {
                        return;
                    }

                    final Action sendToChromeCastAction = vodTag.getSendToChromecastAction();

                    // When a cast session is active and the tag's cast action exists but is
                    // disallowed, the reason is shown in a dialog and logged as an error event,
                    // and no order dialog opens. A null cast action, or no active cast connection,
                    // lets the order go ahead.
                    if (Utils.isConnectedToChromecast(playOnDeviceButton.getContext()) && sendToChromeCastAction != null && !sendToChromeCastAction.isAllowed())
                    {
                        DialogUtils.displayConfirmDialog(playOnDeviceButton.getContext(),
                                                         playOnDeviceButton.getContext().getResources().getString(R.string.casting_unallowed),
                                                         sendToChromeCastAction.getReason());
                        IllicoApplication.getDefaultTracker().send("Vidéo", "Error", sendToChromeCastAction.getReason());
                    } else
                    {

                        IllicoApplication.getDefaultTracker().sendPlayEvent(
                                "Vidéo", "Play - " + media.getAnalyticsActionSuffix(),
                                media.getTitle() + "|" + media.getLang(), media.getAnalyticsContextCustomDimension());

                        // The rental goes through the order dialog with the built tag rather than
                        // starting playback directly.
                        NavigationManager.displayOrderDialog(playOnDeviceButton.getContext(), vodTag);
                    }
                }
            });
            // The true result tells manageRentVOD that this button is visible.
            return true;
        }
        else
        {
            playOnDeviceButton.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Same SEND_TO_TV_VOD action as manageSendToTvVOD, but gated on rental access. The return
     * value feeds manageRentVOD's three-way layout decision.
     */
    public static boolean manageRentVODOnTv(View sendToTvSeparator, Media media)
    {
        Action action = getAction(media, Action.ActionType.SEND_TO_TV_VOD);

        if (action != null && action.isAllowed() && AccessUtils.isAccessRental(media))
        {
            sendToTvSeparator.setVisibility(View.VISIBLE);
            addShowTerminalListDialogOnClickListener(sendToTvSeparator.getContext(), sendToTvSeparator, media, action);
            return true;
        }

        sendToTvSeparator.setVisibility(View.GONE);
        return false;
    }

    /**
     * Keyed on SHOW_ON_EPG with play access; a tap navigates to the action's link.
     */
    public static void manageShowOnEPG(View seeTrailerButton, final Content content)
    {
        final Action action = getAction(content, Action.ActionType.SHOW_ON_EPG);

        if (action != null && action.isAllowed() && AccessUtils.isAccessPlay(content))
        {
            seeTrailerButton.setVisibility(View.VISIBLE);
            seeTrailerButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NavigationManager.navigateTo(v.getContext(), new NavigationLink(action.getLink()));
                }
            });
        }
        else
        {
            seeTrailerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Configures both channel buttons for a provider, then derives the separator, the container
     * and the availability label from the visibilities they leave. Both visible gives the
     * channel_available_on text and a separator. Exactly one gives channel_available_only_on. None
     * hides the container.
     */
    public static void manageChannelPopupActions(View seeTrailerElementsContainer,
        TextView textAvailableOnlyOn,
        View playOnDeviceSeparator,
        View separator,
        View sendToTvSeparator,
        TextView blackoutMessageView,
        Provider provider)
    {
        // A null trailer separator is passed, so blackout only hides the play button and shows the
        // message view.
        managePlayOnDeviceChannel(playOnDeviceSeparator, provider, blackoutMessageView, null);
        manageSendToTvChannel(sendToTvSeparator, provider);

        manageDivideVisibility(seeTrailerElementsContainer, separator, sendToTvSeparator.getVisibility(), playOnDeviceSeparator.getVisibility());

        if (playOnDeviceSeparator.getVisibility() == View.VISIBLE && sendToTvSeparator.getVisibility() == View.VISIBLE)
        {
            textAvailableOnlyOn.setText(IllicoApplication.getAppContext().getString(R.string.channel_available_on));
        }
        else
        {
            textAvailableOnlyOn.setText(IllicoApplication.getAppContext().getString(R.string.channel_available_only_on));
        }

        // Recomputes the container from the same two visibilities manageDivideVisibility just
        // used, so both give the same result.
        if (playOnDeviceSeparator.getVisibility() == View.VISIBLE || sendToTvSeparator.getVisibility() == View.VISIBLE)
        {
            seeTrailerElementsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            seeTrailerElementsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The two ints are View visibility constants read from two buttons. Only VISIBLE counts as
     * shown, so INVISIBLE and GONE are treated alike. Both shown makes separator and container
     * visible; neither hides both; exactly one shows the container and hides the separator.
     */
    private static void manageDivideVisibility(View seeTrailerElementsContainer, View separator, int vodNumber, int channelNumber)
    {
        boolean visibleVod = vodNumber == View.VISIBLE;
        boolean visibleChannel = channelNumber == View.VISIBLE;

        if (visibleVod && visibleChannel)
        {
            separator.setVisibility(View.VISIBLE);
            seeTrailerElementsContainer.setVisibility(View.VISIBLE);
        }
        else if (!visibleVod && !visibleChannel)
        {
            separator.setVisibility(View.GONE);
            seeTrailerElementsContainer.setVisibility(View.GONE);
        }
        else
        {
            separator.setVisibility(View.GONE);
            seeTrailerElementsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Driven by AccessUtils.isAccessLocked rather than by an action. In the locked case, the
     * telephone icon is hidden when the device lacks telephony, and this method never sets it
     * VISIBLE. The subscribe button is wired to the terminal list dialog with SEND_TO_TV_CHANNEL
     * when that action is allowed.
     */
    public static void manageLockedViewVisibility(Context context, View lockedViews, View subscribeButton, View telephoneIconMant, final Provider provider)
    {
        if (AccessUtils.isAccessLocked(provider))
        {
            lockedViews.setVisibility(View.VISIBLE);

            if (!hasTelephonyFeature(context))
            {
                telephoneIconMant.setVisibility(View.GONE);
            }

            final Action action = getAction(provider, Action.ActionType.SEND_TO_TV_CHANNEL);

            if (action != null && action.isAllowed())
            {
                subscribeButton.setVisibility(View.VISIBLE);
                addShowTerminalListDialogOnClickListener(subscribeButton.getContext(), subscribeButton, provider, action);
            } else
            {
                subscribeButton.setVisibility(View.GONE);
            }
        }
        else
        {
            lockedViews.setVisibility(View.GONE);
        }
    }

    /**
     * Visible only when the provider has play access and is in free preview.
     */
    public static void manageDescrambledViewVisibility(View descrambledViews, Provider provider)
    {
        if (AccessUtils.isAccessPlay(provider) && provider.isFreePreview())
        {
            descrambledViews.setVisibility(View.VISIBLE);
        }
        else
        {
            descrambledViews.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan that returns the first action whose type matches, so later duplicates are
     * ignored. Null content or a null action list yields null, which the callers here treat as
     * unavailable.
     */
    public static Action getAction(Content content, Action.ActionType actionType)
    {
        if (content != null && content.getActions() != null)
        {
            for (Action action : content.getActions())
            {
                if (actionType == action.getType())
                {
                    return action;
                }
            }
        }
        return null;
    }

    private static boolean hasTelephonyFeature(Context context)
    {
        // Asks the PackageManager whether the device declares the telephony feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Maps the four recording types to their labels. Any other type gives an empty string, which
     * manageRecordOnTv never reaches because it only passes those four.
     */
    private static String getTextForRecordingAction(Action action)
    {
        if (Action.ActionType.SEND_RECORDING == action.getType())
        {
            return IllicoApplication.getAppContext().getString(R.string.recording_start);
        }
        else if (Action.ActionType.STOP_RECORDING == action.getType())
        {
            return IllicoApplication.getAppContext().getString(R.string.recording_stop);
        }
        else if (Action.ActionType.MODIFY_RECORDING == action.getType())
        {
            return IllicoApplication.getAppContext().getString(R.string.recording_edit);
        }
        else if (Action.ActionType.DELETE_RECORDING == action.getType())
        {
            return IllicoApplication.getAppContext().getString(R.string.recording_delete);
        }

        return "";
    }

    /**
     * The analytics label is built at click time. For a Linear it reads "Channel | Title |
     * day-month | hour-minute" from the current start time; otherwise it is just the title. The
     * category is linear channels for Linear or Channel content, VSD when the action is allowed
     * with play access, and subscription otherwise.
     */
    private static void addShowTerminalListDialogOnClickListener(final Context context, View view, final Content content, final Action action)
    {
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String prefix = "";

                if (content instanceof Linear)
                {
                    prefix = "" + ((Linear) content).getChannelName();
                    prefix = prefix + " | ";
                }

                String gaContentTitle = prefix + content.getTitle();

                if (content instanceof Linear)
                {
                    gaContentTitle += " | ";
                    gaContentTitle += DateUtils.formatDateToDayMonth(((Linear) content).getCurrentStartTime());
                    gaContentTitle += " | ";
                    gaContentTitle += DateUtils.formatDateToHourMinutesofDay(((Linear) content).getCurrentStartTime());
                }

                String gaMedia = "";

                if (content instanceof Linear || content instanceof Channel)
                {
                    gaMedia = "Send To TV - Chaînes Linéaires";
                }
                else if (isActionAllowedAndAccessPlay(content, action))
                {
                    gaMedia = "Send To TV - VSDs";
                }
                else if (!isActionAllowedAndAccessPlay(content, action))
                {
                    gaMedia = "Send to TV - abonnement";
                }

                IllicoApplication.getDefaultTracker().send("Terminal", gaMedia, gaContentTitle);

                // Without a FragmentActivity behind the context, the analytics event is still sent
                // but no dialog appears.
                FragmentActivity fragmentActivity = ContextUnwrapper.getFragmentActivity(context);
                if (fragmentActivity != null)
                {
                    FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                    // The dialog receives both the content and the specific action, and is shown
                    // under its own simple class name as a tag.
                    TerminalListDialogFragment fragment = TerminalListDialogFragment.newInstance(content, action);
                    fragment.show(fragmentManager, TerminalListDialogFragment.class.getSimpleName());
                }
            }
        });
    }

    /**
     * The action and its link are checked again at tap time, so a missing link makes the tap do
     * nothing.
     */
    private static void addLinearSeeOnDemandButtonClickListener(View seeOnDemandButton, final Action action)
    {
        seeOnDemandButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (action != null && action.getLink() != null)
                {
                    NavigationManager.navigateTo(v.getContext(), new NavigationLink(action.getLink()));
                }
            }
        });
    }

    /**
     * Builds the query parameters from the flags, adding each key only when its flag is true;
     * stopOnly false with skipOnly true gives {skipOnly: "true"}. It then sends a DELETE to the
     * action's URI. A valid response code posts RecordingModificationEvent(true) and any other
     * posts (false). Callers in this class always pass stopOnly false.
     */
    public static void deleteRecording(final Context context, final Action action, boolean stopOnly, boolean skipOnly)
    {
        final Map<String, String> parameters = new HashMap<>();

        if (stopOnly)
        {
            parameters.put("stopOnly", String.valueOf(true));
        }
        if (skipOnly)
        {
            parameters.put("skipOnly", String.valueOf(true));
        }
        // The anonymous TypeToken subclass keeps the generic JsonResponse type available at
        // runtime for the callback's deserialisation.
        IllicoOkHttpRequest.doDelete(context, action.getUri(), parameters, new IllicoOkHttpCallBack(context, new TypeToken<JsonResponse<?>>()
        {
        }.getType())
        {
            @Override
            public void onValidResponseCode(JsonResponse<?> response)
            {
                EventBus.getDefault().post(new RecordingModificationEvent(true));
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> response, int responseCode, String responseText)
            {
                EventBus.getDefault().post(new RecordingModificationEvent(false));
            }
        }, ContentActionUtils.DELETE_RECORDING);
    }
}
