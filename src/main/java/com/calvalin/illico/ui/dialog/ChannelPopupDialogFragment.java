/*
 * Shows a channel's details in a popup dialog: onCreateDialog creates the presenter, inflates the
 * layout and binds every view before wrapping the layout in an AlertDialog. Public setters then
 * fill the logo, name, position, selection, description, actions and lock or descramble
 * indicators, and getNavigationLink hands back the link passed to newInstance. Long descriptions
 * are cut to a few lines with a tap-to-toggle, decided once the text has been laid out. While the
 * fragment is resumed, and Play Services are flagged available, a cast-state listener recolors the
 * open-live-channel button whenever the Chromecast state changes.
 */
package com.calvalin.illico.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.presenter.ChannelPopupDialogFragmentPresenter;
import com.calvalin.illico.ui.view.SelectionView;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.PicassoHelper;
import com.calvalin.illico.utils.Utils;

public class ChannelPopupDialogFragment extends DialogFragment {

    // User Interface Components
    private ScrollView mMainContainer;
    /**
     * View references are filled only by initViews, so they stay null until onCreateDialog has
     * run.
     */
    private ImageView mChannelLogo;
    private TextView mChannelName;
    private TextView mChannelPosition;
    private SelectionView mSelectionView;
    private TextView mDescription;
    private TextView mViewMoreTextView;
    private LinearLayout mActionsContainer;
    private LinearLayout mActionOpenLiveChannelButton;
    private TextView mActionOpenLiveChannelButtonTextView;
    private LinearLayout mActionSendToTvButton;
    private Button mOpenProviderLandingButton;
    private ImageView mLockedView;
    private ImageView mDescrambledView;
    private TextView mBlackoutLabel;
    private LinearLayout mLockedActionsContainer;
    private LinearLayout mActionSendToTvAndSubscription;
    private LinearLayout mActionCallSubscription;
    private TextView mWatchOnLabel;
    private LinearLayout mActionPlayDividerLayout;

    // Constant Values
    private final int DESCRIPTION_NB_LINES_TO_DISPLAY_WHEN_COLLAPSED = 4;
    private final int DESCRIPTION_NB_LINES_THRESHOLD_FOR_COLLAPSING = 12;

    // Other Values
    private ChannelPopupDialogFragmentPresenter mChannelPopupDialogFragmentPresenter;
    private View mDialogLayout;
    /**
     * Both listeners are built once in the constructor so the same cast listener instance can be
     * added in onResume and removed in onPause.
     */
    private View.OnClickListener mCollapsedDescriptionClickListener;
    private CastStateListener mCastStateListener;


    /**
     * The state is read from the rendered line count rather than a flag: a description capped by
     * collapseDescription reports exactly 4 lines.
     */
    private boolean isDescriptionCollapsed() {
        return mDescription.getLineCount() == DESCRIPTION_NB_LINES_TO_DISPLAY_WHEN_COLLAPSED;
    }

    private void collapseDescription() {
        mDescription.setMaxLines(DESCRIPTION_NB_LINES_TO_DISPLAY_WHEN_COLLAPSED);
        mViewMoreTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Integer.MAX_VALUE lifts the line cap entirely.
     */
    private void expandDescription() {
        mDescription.setMaxLines(Integer.MAX_VALUE);
        mViewMoreTextView.setVisibility(View.GONE);
    }

    /**
     * Toggle example: after collapsing, getLineCount is 4, so a click expands; once expanded to,
     * say, 15 lines, the next click collapses again.
     */
    public ChannelPopupDialogFragment() {
        mCollapsedDescriptionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDescriptionCollapsed()) {
                    expandDescription();
                }
                else {
                    collapseDescription();
                }
            }
        };
        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                updateChromecastRelatedViewsToReflectChromecastState();
            }
        };
    }

    /**
     * The link goes into the arguments bundle so the framework restores it with the fragment;
     * getNavigationLink reads it back under the same key.
     */
    public static ChannelPopupDialogFragment newInstance(NavigationLink navigationLink) {
        ChannelPopupDialogFragment channelPopupDialogFragment = new ChannelPopupDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        channelPopupDialogFragment.setArguments(args);

        return channelPopupDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The presenter receives this fragment before any view exists.
        mChannelPopupDialogFragmentPresenter = new ChannelPopupDialogFragmentPresenter(this);

        // Inflated with a null root because AlertDialog attaches it through setView; the reference
        // is kept for getDialogLayout.
        mDialogLayout = inflateDialogLayout();
        initViews(mDialogLayout);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(mDialogLayout);
        return dialogBuilder.create();
    }

    private View inflateDialogLayout() {
        return getActivity().getLayoutInflater().inflate(R.layout.channel_popup_dialog_fragment, null,
                false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is already non-null here because DialogFragment builds the dialog in
        // onCreateDialog before onCreateView; the dialog content itself comes from setView, not
        // from this return value.
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is applied after super.onStart, once the dialog window exists, so this width
        // replaces the window's default layout.
        setDialogWidth();
    }

    @SuppressWarnings("ConstantConditions")
    private void setDialogWidth() {
        int dialogWidth;
        // Example: a tablet 1080 px wide gets a 648 px dialog; a phone uses the full width.
        if (getResources().getBoolean(R.bool.is_tablet)) {   // 3/5 of the screen on tablet
            dialogWidth = getThreeFifthOfScreenWidthInPixels();
        }
        else {
            dialogWidth = getResources().getDisplayMetrics().widthPixels;
        }
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    private int getThreeFifthOfScreenWidthInPixels() {
        // Multiplying before dividing keeps precision: 1004 px gives 3012 / 5 = 602, whereas
        // dividing first would give 200 * 3 = 600.
        return (getResources().getDisplayMetrics().widthPixels) * 3 / 5;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment already registered under the same tag suppresses the new one, so calling show
        // twice with one tag leaves a single dialog.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    /**
     * Must run on the inflated layout before any setter below, as every setter dereferences these
     * fields.
     */
    public void initViews(View dialogLayout) {
        mMainContainer = (ScrollView) dialogLayout.findViewById(R.id.channel_popup_dialog_main_container);
        mChannelLogo = (ImageView) dialogLayout.findViewById(R.id.channel_logo);
        mChannelName = (TextView) dialogLayout.findViewById(R.id.channel_name);
        mChannelPosition = (TextView) dialogLayout.findViewById(R.id.channel_position);
        mSelectionView = (SelectionView) dialogLayout.findViewById(R.id.selection_view);
        mDescription = (TextView) dialogLayout.findViewById(R.id.description);
        mViewMoreTextView = (TextView) dialogLayout.findViewById(R.id.view_more_text_view);
        mActionsContainer = (LinearLayout) dialogLayout.findViewById(R.id.channel_popup_actions_container);
        mActionOpenLiveChannelButton = (LinearLayout) dialogLayout.findViewById(R.id.action_open_live_channel_button);
        mActionOpenLiveChannelButtonTextView = (TextView) dialogLayout.findViewById(R.id.action_open_live_channel_button_text_view);
        mActionSendToTvButton = (LinearLayout) dialogLayout.findViewById(R.id.action_send_to_tv_button);
        mOpenProviderLandingButton = (Button) dialogLayout.findViewById(R.id.open_provider_landing_button);
        mLockedView = (ImageView) dialogLayout.findViewById(R.id.locked_view);
        mDescrambledView = (ImageView) dialogLayout.findViewById(R.id.descrambled_view);
        mBlackoutLabel = (TextView) dialogLayout.findViewById(R.id.blackout_label);
        mLockedActionsContainer = (LinearLayout) dialogLayout.findViewById(R.id.locked_actions_container);
        mActionCallSubscription = (LinearLayout) dialogLayout.findViewById(R.id.action_call_subscription);
        mActionSendToTvAndSubscription = (LinearLayout) dialogLayout.findViewById(R.id.action_send_to_tv_and_subscription);
        mWatchOnLabel = (TextView) dialogLayout.findViewById(R.id.watch_on_label);
        mActionPlayDividerLayout = (LinearLayout) dialogLayout.findViewById(R.id.action_play_divider);
    }

    public void showMainContainer() {
        mMainContainer.setVisibility(View.VISIBLE);
    }

    public void hideMainContainer() {
        mMainContainer.setVisibility(View.GONE);
    }

    public boolean isMainContainerVisible() {
        return mMainContainer.getVisibility() == View.VISIBLE;
    }

    public void setChannelLogo(String logoURL) {
        PicassoHelper.bindProviderLogo(getContext(), mChannelLogo, logoURL);
    }

    public void setChannelName(String providerName) {
        mChannelName.setText(providerName);
    }

    public void setChannelPosition(SpannableStringBuilder text) {
        mChannelPosition.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * The selection is assigned first so the progress bar refresh and view state update work on
     * this channel.
     */
    public void setSelectionView(Channel channel) {
        mSelectionView.setSelection(channel);
        mSelectionView.refreshProgressBarDisplay();
        mSelectionView.updateViewState();
    }

    /**
     * Line count is only known after layout, so the check waits for the next pre-draw; note each
     * call adds another one-shot listener.
     */
    public void setChannelDescription(String channelDescription) {
        mDescription.setText(channelDescription);

        mDescription.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run once even though the collapse below
                // triggers another layout pass.
                mDescription.getViewTreeObserver().removeOnPreDrawListener(this);
                if (shouldCollapseDescription()) {
                    collapseDescription();
                    // Click listeners are attached only when collapsing, so short descriptions
                    // never toggle.
                    mViewMoreTextView.setOnClickListener(mCollapsedDescriptionClickListener);
                    mDescription.setOnClickListener(mCollapsedDescriptionClickListener);
                }
                // Returning false cancels this frame, so the view is redrawn with the new line cap
                // instead of flashing the full text.
                return false;
            }
        });
    }

    private boolean shouldCollapseDescription() {
        return mDescription.getLineCount() > DESCRIPTION_NB_LINES_THRESHOLD_FOR_COLLAPSING;
    }

    /**
     * Which actions and labels appear is decided entirely by ContentActionUtils from the channel.
     */
    public void setupActions(Channel channel) {
        ContentActionUtils.manageChannelPopupActions(
                mActionsContainer, mWatchOnLabel, mActionOpenLiveChannelButton, mActionPlayDividerLayout, mActionSendToTvButton, mBlackoutLabel,
                channel);
    }

    public void setOpenProviderLandingButtonVisibility(int visibility) {
        mOpenProviderLandingButton.setVisibility(visibility);
    }

    /**
     * Each click builds a fresh NavigationLink from the captured Link.
     */
    public void setOpenProviderLandingButtonClickListener(final Link link) {
        mOpenProviderLandingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationManager.navigateTo(getContext(), new NavigationLink(link));
            }
        });
    }

    public void setActionCallSubscriptionClickListener() {
        mActionCallSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationManager.navigateToSubscribeActionCall(getContext());
            }
        });
    }

    /**
     * Visibility of the locked actions, including the send-to-TV and subscription call buttons, is
     * decided by ContentActionUtils from the channel.
     */
    public void manageLockedViewVisibility(Channel channel) {
        ContentActionUtils.manageLockedViewVisibility(getContext(), mLockedActionsContainer,
                mActionSendToTvAndSubscription, mActionCallSubscription, channel);
    }

    public void manageDescrambledViewVisibility(Channel channel) {
        ContentActionUtils.manageDescrambledViewVisibility(mDescrambledView, channel);
    }

    public NavigationLink getNavigationLink() {
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    public View getDialogLayout() {
        return mDialogLayout;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Listener removal below mirrors onResume and uses the same Play Services flag, so add and
        // remove stay paired.
        mChannelPopupDialogFragmentPresenter.onPause();

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).removeCastStateListener(mCastStateListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mChannelPopupDialogFragmentPresenter.onResume();

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(getContext()).addCastStateListener(mCastStateListener);
        }
    }

    /**
     * Returns early when the fragment is detached or the presenter has no channel yet, since
     * colors need a Context and the actions come from the channel.
     */
    public void updateChromecastRelatedViewsToReflectChromecastState() {
        if (getContext() == null || mChannelPopupDialogFragmentPresenter.getChannel() == null) {
            return;
        }

        Action openChannelOnChromecastAction = ContentActionUtils.getAction(mChannelPopupDialogFragmentPresenter.getChannel(), Action.ActionType.SEND_TO_CHROMECAST);
        // Because && binds tighter than ||, the button is yellow when the Chromecast action exists
        // and is allowed, or when no Chromecast is connected; it turns grey only while connected
        // and the action is missing or not allowed.
        if (openChannelOnChromecastAction != null && openChannelOnChromecastAction.isAllowed() || !Utils.isConnectedToChromecast(getContext())) {
            mActionOpenLiveChannelButtonTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
            mActionOpenLiveChannelButtonTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fiche_played_yellow, 0, 0, 0);
        }
        else {
            mActionOpenLiveChannelButtonTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_lighter));
            mActionOpenLiveChannelButtonTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_fiche_played_grey, 0, 0, 0);
        }
    }
}
