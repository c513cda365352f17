/*
 * Drives the remote-control screen: it inflates the layout, looks up its buttons and panels, and
 * forwards every click, spinner choice and terminal-state event to a RemoteFragmentPresenter
 * created in onCreate. The presenter uses the public setters here to fill the terminal spinner,
 * show loading and visibility states, list favorite channel views and update the record control.
 * Setup order matters. onCreate builds the presenter and gets the vibrator. onViewCreated then
 * finds the views, builds listeners that capture the vibrator, attaches them, sets the title, and
 * only then tells the presenter the view exists. EventBus registration lasts only from onResume to
 * onPause.
 */
package com.calvalin.illico.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.eventbus.TerminalStateChangedNotificationEvent;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.adapter.TerminalSpinnerAdapter;
import com.calvalin.illico.ui.presenter.RemoteFragmentPresenter;
import com.calvalin.illico.ui.view.FavoriteChannelView;
import com.calvalin.illico.ui.view.RemoteNowPlayingView;
import com.calvalin.illico.utils.OnVibrationClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Contains all Views and sets/handles all Views for {@link RemoteFragment}
 *
 **/
public class RemoteFragment extends RightPanelBaseFragment {
    /**
     * Created in onCreate with this fragment and returned by getFragmentPresenter; every listener
     * below calls into it, so it must exist before onViewCreated runs.
     */
    private RemoteFragmentPresenter mRemoteFragmentPresenter;

    /**
     * Fetched in onCreate from the activity's system services and handed to each
     * OnVibrationClickListener; initListeners reads it, so it must be set before that method runs.
     */
    private Vibrator mVibrator;
    private ImageButton mRemoteChannelUpButton;
    private ImageButton mRemoteChannelDownButton;
    private RemoteNowPlayingView mRemoteNowPlayingView;
    private ImageButton mRemotePlayPauseImageButton;
    private ImageView mRecordingIcon;
    private TextView mRecordTextView;
    private Button mCcTextView;
    private TextView mProgramGuideTextView;
    private ImageButton mRemoteForwardImageButton;
    private ImageButton mRemoteRewindImageButton;
    private Spinner mTerminalSpinner;
    private Button mModifyFavoriteChannelsButton;
    private ImageView mTerminalPowerImageView;
    private TextView mFavoriteChannelsCountTextView;
    private TextView mFavoriteChannelsMaximumTextView;
    private LinearLayout mFavoriteChannelsLinearLayout;
    private LinearLayout mTerminalSpinnerLoadingLayout;

    /**
     * Built in initListeners and attached in setListeners; they stay null until initListeners
     * runs, so running setListeners first would attach no listeners at all.
     */
    private OnVibrationClickListener mOnPowerClickListener;
    private OnVibrationClickListener mOnChannelUpClickListener;
    private OnVibrationClickListener mOnChannelDownClickListener;
    private OnVibrationClickListener mOnPlayPauseClickListener;
    private OnVibrationClickListener mOnForwardClickListener;
    private OnVibrationClickListener mOnRewindClickListener;
    private OnVibrationClickListener mOnRecordClickListener;
    private OnVibrationClickListener mOnClosedCaptionsClickListener;
    private OnVibrationClickListener mOnProgramGuideClickListener;

    public static RemoteFragment newInstance() {
        return new RemoteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRemoteFragmentPresenter = new RemoteFragmentPresenter(this);
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_remote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once view is created, initialize, set listeners and call presenter method
        initViews(view);
        // initListeners needs initViews to have run, because it sets a listener directly on the
        // modify-favorites button; setListeners then needs both the view fields and the listener
        // fields filled.
        initListeners();
        setListeners();
        // The title can only be set after super.onViewCreated, which looks up the top bar title
        // view this call writes to.
        setTopBarTitleTextView(getContext().getResources().getString(R.string.remote_fragment_title));
        // Called last so the presenter finds every view and listener in place when it starts
        // filling the screen.
        mRemoteFragmentPresenter.onViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter resumes before EventBus registration, so terminal-state events arrive only
        // after it has resumed; onPause undoes both steps.
        mRemoteFragmentPresenter.onResume();
        // Register EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRemoteFragmentPresenter.onPause();
        // Unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mRemoteFragmentPresenter;
    }

    /**
     * Each looked-up view is cast to its widget type; an id whose view has another type in the
     * layout would throw ClassCastException here.
     */
    private void initViews(View view) {
        mTerminalSpinnerLoadingLayout = (LinearLayout) view
                .findViewById(R.id.terminal_spinner_loading_layout);
        mTerminalSpinner = (Spinner) view.findViewById(R.id.terminal_spinner);
        mTerminalPowerImageView = (ImageView) view.findViewById(R.id.terminal_power_image_view);
        mRemoteNowPlayingView = (RemoteNowPlayingView) view.findViewById(R.id.remote_now_playing_view);
        mRemoteRewindImageButton = (ImageButton) view.findViewById(R.id.remote_rewind_image_button);
        mRemotePlayPauseImageButton = (ImageButton) view.findViewById(R.id.remote_play_image_button);
        mRemoteForwardImageButton = (ImageButton) view.findViewById(R.id.remote_forward_image_button);
        mRemoteChannelUpButton = (ImageButton) view.findViewById(R.id.channel_up_image_button);
        mRemoteChannelDownButton = (ImageButton) view.findViewById(R.id.channel_down_image_button);
        mRecordingIcon = (ImageView) view.findViewById(R.id.recording_icon);
        mRecordTextView = (TextView) view.findViewById(R.id.record_text_view);
        mCcTextView = (Button) view.findViewById(R.id.cc_text_view);
        mFavoriteChannelsCountTextView = (TextView) view.findViewById(R.id.favorite_channels_text_view);
        mProgramGuideTextView = (TextView) view.findViewById(R.id.program_guide_text_view);
        mFavoriteChannelsLinearLayout = (LinearLayout) view.findViewById(R.id.favorite_channel_linear_layout);
        mFavoriteChannelsMaximumTextView = (TextView) view.findViewById(R.id.favorite_channel_maximum_channels_text_view);
        mModifyFavoriteChannelsButton = (Button) view.findViewById(R.id.modify_favorite_channels_button);
    }

    private void initListeners() {
        // Each of the nine listeners calls the presenter first and then the base
        // OnVibrationClickListener.onClick, which was given mVibrator at construction.
        mOnPowerClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onPowerClicked();
                super.onClick(view);
            }
        };

        mOnChannelUpClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onChannelUpClicked();
                super.onClick(view);
            }
        };

        mOnChannelDownClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onChannelDownClicked();
                super.onClick(view);
            }
        };

        mOnPlayPauseClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onPlayPauseClicked();
                super.onClick(view);
            }
        };

        mOnForwardClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onSkipForwardClicked();
                super.onClick(view);
            }
        };

        mOnRewindClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onSkipBackClicked();
                super.onClick(view);
            }
        };

        mOnRecordClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onRecordClicked();
                super.onClick(view);
            }
        };

        mOnClosedCaptionsClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onClosedCaptionsClicked();
                super.onClick(view);
            }
        };

        mOnProgramGuideClickListener = new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter.onProgramGuideClicked();
                super.onClick(view);
            }
        };

        // Unlike the others, this button gets a plain listener with no vibrator, wrapped in
        // Callback enter and exit calls, and is attached here rather than in setListeners.
        mModifyFavoriteChannelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mRemoteFragmentPresenter.onModifyFavoriteChannelsClicked();
                Callback.onClick_EXIT();
            }
        });
    }

    private void setListeners() {
        mTerminalPowerImageView.setOnClickListener(mOnPowerClickListener);
        // This listener is a field initialized when the fragment is constructed, so it already
        // exists here even though it is declared at the bottom of the class.
        mTerminalSpinner.setOnItemSelectedListener(mOnTerminalSpinnerItemSelectedListener);
        mRemoteChannelUpButton.setOnClickListener(mOnChannelUpClickListener);
        mRemoteChannelDownButton.setOnClickListener(mOnChannelDownClickListener);
        mRemoteForwardImageButton.setOnClickListener(mOnForwardClickListener);
        mRemoteRewindImageButton.setOnClickListener(mOnRewindClickListener);
        mRemotePlayPauseImageButton.setOnClickListener(mOnPlayPauseClickListener);
        mRecordTextView.setOnClickListener(mOnRecordClickListener);
        mCcTextView.setOnClickListener(mOnClosedCaptionsClickListener);
        mProgramGuideTextView.setOnClickListener(mOnProgramGuideClickListener);
    }

    /**
     * Sets {@link #mTerminalSpinner} adapter.
     */
    public void setTerminalSpinnerAdapter(TerminalSpinnerAdapter terminalSpinnerAdapter) {
        mTerminalSpinner.setAdapter(terminalSpinnerAdapter);
    }

    /**
     * Removes the drop down arrow of {@link #mTerminalSpinner} when the given visibility is GONE
     */
    public void setTerminalSpinnerArrowVisibility(int terminalSpinnerArrowVisibility) {
        // Only GONE has an effect: it clears the background that draws the arrow. Any other value
        // leaves the current background alone, so this method never brings a cleared arrow back.
        if (View.GONE == terminalSpinnerArrowVisibility) {
            mTerminalSpinner.setBackground(null);
        }
    }

    /**
     * Sets the visibility of {@link #mTerminalSpinner}
     */
    public void setTerminalSpinnerVisibility(int terminalSpinnerArrowVisibility) {
        // Applies the given visibility constant to the whole spinner, not just its arrow.
        mTerminalSpinner.setVisibility(terminalSpinnerArrowVisibility);
    }

    /**
     *  Controls the visibility of {@link #mTerminalSpinnerLoadingLayout}
     */
    public void setTerminalSpinnerLoadingVisibility(int visibility) {
        mTerminalSpinnerLoadingLayout.setVisibility(visibility);
    }

    /**
     * Sets visibility of {@link #mFavoriteChannelsMaximumTextView}
     */
    public void setFavoriteChannelsMaximumTextViewVisibility(int visibility) {
        mFavoriteChannelsMaximumTextView.setVisibility(visibility);
    }

    /**
     * Returns {@link #mRemoteNowPlayingView}
     */
    public RemoteNowPlayingView getRemoteNowPlayingView() {
        // Returns the view itself, so callers update the now-playing area directly instead of
        // through a setter here.
        return mRemoteNowPlayingView;
    }


    /**
     * Controls the touch listener of {@link #mTerminalSpinner}
     */
    public void terminalSpinnerEnableTouchListener(boolean enable){
        // Each call replaces the spinner's touch listener. When enabled, the listener reports the
        // touch through the application's default tracker and returns false, so the spinner still
        // handles the touch and opens its list. When disabled, it returns true and consumes every
        // touch, so the list cannot open.
        if(enable){
            mTerminalSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    IllicoApplication.getDefaultTracker().send("Télécommande",
                            "Bouton", "Terminal");
                    return false;
                }
            });

        }else {
            mTerminalSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Sets the current favorite channels count in
     * {@link #mFavoriteChannelsCountTextView}
     */
    public void setFavoriteChannelsCount(int count) {
        // The count is passed as a format argument to the string resource, so a count of 3 appears
        // wherever that resource's placeholder sits.
        String favoriteChannelsString = getContext().getResources().getString(
                R.string.remote_fragment_favorite_channels, count);
        mFavoriteChannelsCountTextView.setText(favoriteChannelsString);
    }

    /**
     * Removes all views from {@link #mFavoriteChannelsLinearLayout}
     */
    public void clearFavoriteChannelsView() {
        // Empties the layout so that a fresh set can be added with
        // addFavoriteChannelsViewToLayout; a view still attached to a parent cannot be added
        // again.
        mFavoriteChannelsLinearLayout.removeAllViews();
    }

    /**
     * Adds the given {@link FavoriteChannelView} to
     * {@link #mFavoriteChannelsLinearLayout}
     */
    public void addFavoriteChannelsViewToLayout(final FavoriteChannelView favoriteChannelView) {
        // The channel is read from the captured view at click time, so the presenter gets whatever
        // channel the view holds when tapped, not when it was added.
        favoriteChannelView.setOnClickListener(new OnVibrationClickListener(mVibrator) {
            @Override
            public void onClick(View view) {
                mRemoteFragmentPresenter
                        .onFavoriteChannelClicked(favoriteChannelView.getChannel());
                super.onClick(view);
            }
        });
        mFavoriteChannelsLinearLayout.addView(favoriteChannelView);
    }

    /**
     * Sets text of {@link #mRecordTextView}
     */
    public void setRecordingTextViewText(String recordingTextViewText) {
        mRecordTextView.setText(recordingTextViewText);
    }

    /**
     * Changes color of {@link #mRecordTextView} text
     */
    public void setRecordingTextViewColor(int textColor) {
        mRecordTextView.setTextColor(textColor);
    }

    /**
     * Enables {@link #mRecordTextView}
     */
    public void enableRecordTextView() {
        // Enabling and disabling only change whether the record view accepts clicks; its text and
        // color are set separately by the two methods above.
        mRecordTextView.setEnabled(true);
    }

    /**
     * Disables {@link #mRecordTextView}.
     */
    public void disableRecordTextView() {
        mRecordTextView.setEnabled(false);
    }

    /**
     * Handles a notification event ({@link TerminalStateChangedNotificationEvent})
     */
    @Subscribe
    public void onTerminalStateChangedNotificationEvent(TerminalStateChangedNotificationEvent event) {
        // The event's contents are not read; the presenter is only told that a terminal state
        // changed. This runs only between onResume and onPause, while the fragment is registered.
        mRemoteFragmentPresenter.onTerminalStateChangedNotificationEvent();
    }

    /**
     * TerminalSpinner OnItemSelected Listener
     * {@link #mTerminalSpinner}
     */
    private AdapterView.OnItemSelectedListener mOnTerminalSpinnerItemSelectedListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Callback.onItemSelected_ENTER(view, position);
            // A spinner can report a selection as soon as an adapter with items is attached, not
            // only when the user picks one. So the adapter and the item at this position are
            // checked first, and a null item is skipped without notifying the presenter.
            if (mTerminalSpinner != null
                    && mTerminalSpinner.getAdapter() != null
                    && ((TerminalSpinnerAdapter) mTerminalSpinner.getAdapter()).getItem(position) != null) {
                mRemoteFragmentPresenter.setCurrentTerminal(
                        ((TerminalSpinnerAdapter) mTerminalSpinner.getAdapter()).getItem(position));
            }
            Callback.onItemSelected_EXIT();
        }

        // Losing the selection needs no action, so the presenter's current terminal stays as it
        // was.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
