/*
 * Shows a recording-options dialog with content details and spinners for terminal, quality, time
 * extension, repeat mode and save duration. A presenter, created in onCreateDialog, fills the
 * views through the public setters, and each spinner selection is passed back to it. The static
 * factory uses the builder to serialize the parameters into the fragment arguments, replaces any
 * dialog already shown under the class-name tag, and shows the new one. Touch flags make sure only
 * a selection that follows a touch asks the presenter to re-evaluate the record button. Event bus
 * events show the progress dialog, then hide it and close this dialog when a modification
 * succeeds.
 */
package com.calvalin.illico.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.enp.EnpRecordOption;
import com.calvalin.illico.data.business.enp.EnpRepeatMode;
import com.calvalin.illico.data.business.enp.EnpSaveMode;
import com.calvalin.illico.data.business.enp.EnpTimeExtension;
import com.calvalin.illico.data.business.enp.RecordingDialogParameters;
import com.calvalin.illico.data.business.enp.RecordingParameters;
import com.calvalin.illico.eventbus.RecordingDialogFragmentShowLoadingEvent;
import com.calvalin.illico.eventbus.RecordingModificationEvent;
import com.calvalin.illico.ui.adapter.EnpSpinnerAdapter;
import com.calvalin.illico.ui.adapter.TerminalSpinnerAdapter;
import com.calvalin.illico.ui.presenter.RecordingDialogFragmentPresenter;
import com.calvalin.illico.utils.ContextUnwrapper;
import com.calvalin.illico.utils.PicassoHelper;
import com.calvalin.illico.utils.SaveStateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordingDialogFragment extends DialogFragment {
    /**
     * The builder writes the parameters under this key and onCreateDialog reads them back with it,
     * so both sides must keep using the same value.
     */
    public static String EXTRA_RECORDING_DIALOG_PARAMETER = "EXTRA_RECORDING_DIALOG_PARAMETER";

    public Button mCancelButton;

    public Button mRecordButton;

    public TextView mTitle;

    public TextView mChannelName;

    public TextView mDate;

    public ImageView mChannelImage;

    public TextView mTerminalTextView;

    public Spinner mTerminalSpinner;

    public TextView mQualityTextView;

    public Spinner mQualitySpinner;

    public TextView mRepeatTextView;

    public Spinner mRepeatSpinner;

    public Spinner mSaveRecordingUntilSpinner;

    public LinearLayout mDeleteRecordingLayout;

    public TextView mDeleteRecordingTextView;

    public Spinner mTimeExtensionSpinner;

    private ProgressDialog mProgressDialog;

    /**
     * Each of these three flags is set by its spinner's touch listener and cleared by that
     * spinner's selection listener. A selection made by setSelection during setup leaves the flag
     * false and so only updates the presenter's value.
     */
    private boolean mIsSaveRecordingUntilSpinnerHumanInteraction = false;

    private boolean mIsTimeExtensionSpinnerHumanInteraction = false;

    private boolean mIsRepeatSpinnerHumanInteraction = false;

    /**
     * Restored from the fragment arguments in onCreateDialog; it supplies both the cancelable flag
     * and the parameters handed to the presenter.
     */
    private RecordingDialogParameters mRecordingDialogParameters;

    /**
     * Built in onCreateDialog only after findViews and setListeners, so the view fields are
     * already assigned when init runs.
     */
    private RecordingDialogFragmentPresenter mRecordingDialogFragmentPresenter;

    private AdapterView.OnItemSelectedListener onTerminalSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int item, long id) {
            Callback.onItemSelected_ENTER(view, item);
            // The terminal object comes from the adapter at the selected position, not from the
            // parent or view arguments.
            mRecordingDialogFragmentPresenter.
                    setCurrentTerminal(((TerminalSpinnerAdapter) mTerminalSpinner.getAdapter()).getItem(item));
            Callback.onItemSelected_EXIT();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private AdapterView.OnItemSelectedListener onQualitySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int item, long id) {
            Callback.onItemSelected_ENTER(view, item);
            // The quality adapter holds display strings, so the selected label is turned back into
            // a definition value before it reaches the presenter.
            String selectedDefinition = (String) mQualitySpinner.getAdapter().getItem(item);
            mRecordingDialogFragmentPresenter.setCurrentDefinition(EnpRecordOption.Definition.toDefinition(selectedDefinition));
            Callback.onItemSelected_EXIT();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private View.OnTouchListener onTimeExtensionSpinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mIsTimeExtensionSpinnerHumanInteraction = true;
            // Returning false leaves the touch unconsumed, so the spinner still handles it and
            // opens its dropdown.
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener onTimeExtensionSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int item, long id) {
            Callback.onItemSelected_ENTER(view, item);
            // The value is always forwarded, even for programmatic selections. The button toggle
            // happens only after a touch, and the flag is reset so the next programmatic selection
            // won't toggle it again.
            mRecordingDialogFragmentPresenter.setCurrentTimeExtension((EnpTimeExtension) ((EnpSpinnerAdapter) mTimeExtensionSpinner.getAdapter()).getItem(item));
            if (mIsTimeExtensionSpinnerHumanInteraction) {
                mRecordingDialogFragmentPresenter.toggleRecordButtonStateInRecordingMode();
                mIsTimeExtensionSpinnerHumanInteraction = false;
            }
            Callback.onItemSelected_EXIT();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private View.OnTouchListener onRepeatSelectedSpinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mIsRepeatSpinnerHumanInteraction = true;
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener onRepeatSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int item, long id) {
            Callback.onItemSelected_ENTER(view, item);
            // The selected repeat mode is read from the adapter by position. The touch-flag
            // handling below follows the same rule as the time extension spinner.
            EnpRepeatMode repeatMode = (EnpRepeatMode) ((EnpSpinnerAdapter) mRepeatSpinner.getAdapter()).getItem(item);
            mRecordingDialogFragmentPresenter.setCurrentRepeatMode(repeatMode);
            if (mIsRepeatSpinnerHumanInteraction) {
                mRecordingDialogFragmentPresenter.toggleRecordButtonStateInRecordingMode();
                mIsRepeatSpinnerHumanInteraction = false;
            }
            Callback.onItemSelected_EXIT();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private View.OnTouchListener onSaveRecordingUntilSelectedTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mIsSaveRecordingUntilSpinnerHumanInteraction = true;
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener onSaveRecordingUntilSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int item, long id) {
            Callback.onItemSelected_ENTER(view, item);
            // The save mode is forwarded every time, and the record button is re-evaluated only
            // when the selection followed a touch.
            mRecordingDialogFragmentPresenter.setCurrentSaveMode((EnpSaveMode) ((EnpSpinnerAdapter) mSaveRecordingUntilSpinner.getAdapter()).getItem(item));
            if (mIsSaveRecordingUntilSpinnerHumanInteraction) {
                mRecordingDialogFragmentPresenter.toggleRecordButtonStateInRecordingMode();
                mIsSaveRecordingUntilSpinnerHumanInteraction = false;
            }
            Callback.onItemSelected_EXIT();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private View.OnClickListener onCloseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            // getDialog can return null when the fragment holds no dialog, so the dismiss call is
            // guarded.
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            Callback.onClick_EXIT();
        }
    };

    private View.OnClickListener onRecordButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            // The record action is left entirely to the presenter; this listener adds no logic of
            // its own.
            mRecordingDialogFragmentPresenter.onRecordButtonClick();
            Callback.onClick_EXIT();
        }
    };

    /**
     * Builds the fragment from the parameters and shows it in the FragmentActivity unwrapped from
     * the context. If the context doesn't resolve to one, nothing is shown and no screen view is
     * sent.
     */
    public static void createRecordingDialogFragment(Context context, RecordingParameters recordingParameters, boolean isDialogCancelable) {
        RecordingDialogFragment recordingDialogFragment = new RecordingDialogFragmentBuilder()
                .setRecordingParameters(recordingParameters)
                .setDialogCancelable(isDialogCancelable)
                .buildFragment();
        try {
            FragmentActivity fragmentActivity = ContextUnwrapper.getFragmentActivity(context);
            if (fragmentActivity != null) {
                FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

                // An earlier dialog found under the same tag is removed in the same transaction
                // that shows the new one, so repeated calls replace the dialog instead of stacking
                // another.
                Fragment prev = supportFragmentManager.findFragmentByTag(RecordingDialogFragment.class.getSimpleName());
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }
                recordingDialogFragment.show(fragmentTransaction, RecordingDialogFragment.class.getSimpleName());
                // The screen view is sent only after show has been called, so a failed transaction
                // or a missing activity never records it.
                IllicoApplication.getDefaultTracker().sendScreenView(context.getString(R.string.recording_dialog_title));
            }
        } catch (IllegalStateException exception) {
            // The dialog is simply not shown when the transaction can't be performed.
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Only when is_tablet is false does the window fill the screen with a dark background;
        // tablets keep the default dialog size. This runs after super.onStart so the dialog
        // already exists.
        if (dialog != null && !getResources().getBoolean(R.bool.is_tablet)) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.grey_darkest)));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        // This registration pairs with the unregister in onDestroy. Both subscriber methods move
        // their work onto the UI thread before touching views.
        EventBus.getDefault().register(this);
        View dialogView = this.getActivity().getLayoutInflater().inflate(R.layout.recording_dialog_layout, null, false);
        // Reads back the object the builder serialized; its cancelable flag then replaces the
        // false set at the top of this method.
        mRecordingDialogParameters = SaveStateUtils.restoreFromBundle(getArguments(), EXTRA_RECORDING_DIALOG_PARAMETER, RecordingDialogParameters.class);
        setCancelable(mRecordingDialogParameters.isDialogCancelable());
        // The order matters: views are found and button listeners attached before the presenter is
        // created and initialised with this fragment.
        findViews(dialogView);
        setListeners();
        mRecordingDialogFragmentPresenter = new RecordingDialogFragmentPresenter(this, mRecordingDialogParameters);
        mRecordingDialogFragmentPresenter.init();
        // The inflated layout is the dialog's whole content; the cancel and record buttons belong
        // to that layout and are not AlertDialog buttons.
        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    private void findViews(View rootView) {
        mCancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        mRecordButton = (Button) rootView.findViewById(R.id.record_button);
        mChannelImage = (ImageView) rootView.findViewById(R.id.channel_logo);
        mTitle = (TextView) rootView.findViewById(R.id.title_text_view);
        mChannelName = (TextView) rootView.findViewById(R.id.channel_text_view);
        mDate = (TextView) rootView.findViewById(R.id.date_text_view);
        mTerminalTextView = (TextView) rootView.findViewById(R.id.terminal_text_view);
        mTerminalSpinner = (Spinner) rootView.findViewById(R.id.terminal_spinner);
        mQualityTextView = (TextView) rootView.findViewById(R.id.quality_text_view);
        mQualitySpinner = (Spinner) rootView.findViewById(R.id.quality_spinner);
        mTimeExtensionSpinner = (Spinner) rootView.findViewById(R.id.time_extension_spinner);
        mRepeatTextView = (TextView) rootView.findViewById(R.id.repeat_text_view);
        mRepeatSpinner = (Spinner) rootView.findViewById(R.id.repeat_spinner);
        mSaveRecordingUntilSpinner = (Spinner) rootView.findViewById(R.id.save_recording_until_spinner);
        mDeleteRecordingLayout = (LinearLayout) rootView.findViewById(R.id.action_delete_recording);
        mDeleteRecordingTextView = (TextView) rootView.findViewById(R.id.action_delete_recording_text);
    }

    private void setListeners() {
        // Only the two buttons get listeners here. Each spinner gets its listeners later, when its
        // adapter is supplied through the setters below.
        mRecordButton.setOnClickListener(onRecordButtonClickListener);
        mCancelButton.setOnClickListener(onCloseButtonClickListener);
    }

    @Override
    public void onPause() {
        // Pausing closes this dialog, the progress dialog and any DialogFragment found under the
        // CustomDialogFragment tag, so none of them stays open over a paused activity.
        if (getDialog() != null) {
            dismiss();
        }
        hideProgressDialog();
        Fragment customDialogFragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag(CustomDialogFragment.class.getSimpleName());
        if (customDialogFragment != null && customDialogFragment instanceof DialogFragment) {
            ((DialogFragment) customDialogFragment).dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void showProgressDialog() {
        // An instance that hasn't been dismissed is shown again rather than rebuilt. The dismiss
        // listener clears the field, so the next call after a dismissal creates a new progress
        // dialog.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.loading));
            mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress));
            // Not cancelable, so it stays until hideProgressDialog runs, either from onPause or
            // from a modification event.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProgressDialog = null;
                }
            });
        } else {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Dismissing triggers the listener set in showProgressDialog, which sets the field
            // back to null.
            mProgressDialog.dismiss();
        }
    }

    public void setContentImage(String logoUrl) {
        // Loading the logo into the channel image view is delegated to the helper.
        PicassoHelper.bindProviderLogo(getActivity(), mChannelImage, logoUrl);
    }

    public void setContentTitle(String contentTitle) {
        mTitle.setText(contentTitle);
    }

    public void setChannelName(String providerName) {
        mChannelName.setText(providerName);
    }

    public void setContentDate(String formattedStartDate) {
        mDate.setText(formattedStartDate);
    }

    public void disableTerminalLayout() {
        // The terminal label is greyed and the spinner's background and input removed together, so
        // the row reads as fixed rather than selectable.
        mTerminalTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_lightest));
        mTerminalSpinner.setBackground(null);
        mTerminalSpinner.setEnabled(false);
    }

    public void disableQualityLayout() {
        mQualityTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_lightest));
        mQualitySpinner.setBackground(null);
        mQualitySpinner.setEnabled(false);
    }

    public void disableRecordButton() {
        // The record button's color and enabled state always change together: grey when disabled,
        // yellow when enabled.
        mRecordButton.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_lightest));
        mRecordButton.setEnabled(false);
    }

    public void enableRecordButton() {
        mRecordButton.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
        mRecordButton.setEnabled(true);
    }

    public LinearLayout getDeleteRecordingLayout() {
        // Handed out so callers can fill and control the delete section; this class attaches no
        // listener to it.
        return mDeleteRecordingLayout;
    }

    public TextView getDeleteRecordingTextView() {
        return mDeleteRecordingTextView;
    }

    public void setTerminalSpinnerAdapter(TerminalSpinnerAdapter terminalSpinnerAdapter) {
        mTerminalSpinner.setAdapter(terminalSpinnerAdapter);
        // The selection listener is attached before the count check, so it stays set even when the
        // spinner is then disabled.
        mTerminalSpinner.setOnItemSelectedListener(onTerminalSelectedListener);

        // With zero or one terminal there is nothing to choose, so the row is disabled. For
        // example, a count of 1 disables it, while a count of 2 keeps it active.
        if (terminalSpinnerAdapter.getCount() <= 1) {
            disableTerminalLayout();
        }
    }

    public void setQualitySpinnerAdapter(ArrayAdapter<String> qualitySpinnerAdapter) {
        mQualitySpinner.setAdapter(qualitySpinnerAdapter);
        mQualitySpinner.setOnItemSelectedListener(onQualitySelectedListener);

        // Same rule as for terminals: one quality or none disables the quality row.
        if (qualitySpinnerAdapter.getCount() <= 1) {
            disableQualityLayout();
        }
    }

    public void setTerminalSpinnerPosition(int terminalIndex) {
        // When the position changes, the platform reports it through the terminal selection
        // listener, which forwards the terminal to the presenter.
        mTerminalSpinner.setSelection(terminalIndex);
    }

    public void setQualitySpinnerAdapterDefaultValue(String definition) {
        ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) mQualitySpinner.getAdapter();
        // ArrayAdapter.getPosition compares strings with equals and returns -1 when the definition
        // is not among the adapter's items.
        int positionToSelect = spinnerAdapter.getPosition(definition);

        mQualitySpinner.setSelection(positionToSelect);
    }

    public void timeExtensionSpinnerInitSequence(EnpSpinnerAdapter enpSpinnerAdapter) {
        // The touch listener and adapter are set before the selection listener. Since no touch has
        // happened yet, the initial selection only sets the presenter's value.
        mTimeExtensionSpinner.setOnTouchListener(onTimeExtensionSpinnerTouchListener);
        mTimeExtensionSpinner.setAdapter(enpSpinnerAdapter);
        mTimeExtensionSpinner.setOnItemSelectedListener(onTimeExtensionSelectedListener);
    }

    public void setTimeExtensionSpinnerDefaultValue(EnpTimeExtension enpTimeExtension) {
        EnpSpinnerAdapter spinnerAdapter = (EnpSpinnerAdapter) mTimeExtensionSpinner.getAdapter();
        // The position is found by value in the adapter, and setSelection then goes through the
        // listener without toggling the record button, because the touch flag is still false.
        int positionToSelect = spinnerAdapter.getPosition(enpTimeExtension);
        mTimeExtensionSpinner.setSelection(positionToSelect);
    }

    public void repeatSpinnerInitSequence(EnpSpinnerAdapter enpSpinnerAdapter) {
        // Same setup order as the time extension spinner, so initial and default selections don't
        // re-evaluate the record button.
        mRepeatSpinner.setOnTouchListener(onRepeatSelectedSpinnerTouchListener);
        mRepeatSpinner.setAdapter(enpSpinnerAdapter);
        mRepeatSpinner.setOnItemSelectedListener(onRepeatSelectedListener);
    }

    public void setRepeatSpinnerDefaultValue(EnpRepeatMode enpRepeatMode) {
        EnpSpinnerAdapter spinnerAdapter = (EnpSpinnerAdapter) mRepeatSpinner.getAdapter();
        // Looks up the repeat mode's position in the adapter and selects it. Because no touch
        // preceded it, only the presenter's current repeat mode is updated.
        int positionToSelect = spinnerAdapter.getPosition(enpRepeatMode);

        mRepeatSpinner.setSelection(positionToSelect);
    }

    public void disableRepeatSpinner() {
        // Unlike the terminal and quality rows, this greys the label by disabling it rather than
        // by setting a text color.
        mRepeatSpinner.setEnabled(false);
        mRepeatSpinner.setBackground(null);
        mRepeatTextView.setEnabled(false);
    }

    public void saveRecordingUntilSpinnerInitSequence(EnpSpinnerAdapter enpSpinnerAdapter) {
        // Wired in the same order as the other option spinners: touch flag, adapter, then
        // selection listener.
        mSaveRecordingUntilSpinner.setOnTouchListener(onSaveRecordingUntilSelectedTouchListener);
        mSaveRecordingUntilSpinner.setAdapter(enpSpinnerAdapter);
        mSaveRecordingUntilSpinner.setOnItemSelectedListener(onSaveRecordingUntilSelectedListener);
    }

    public void setSaveRecordingUntilSpinnerDefaultValue(EnpSaveMode enpSaveMode) {
        EnpSpinnerAdapter spinnerAdapter = (EnpSpinnerAdapter) mSaveRecordingUntilSpinner.getAdapter();
        // Looks up the save mode's position in the adapter; the resulting selection only updates
        // the presenter's current save mode.
        int positionToSelect = spinnerAdapter.getPosition(enpSaveMode);

        mSaveRecordingUntilSpinner.setSelection(positionToSelect);
    }


    /**
     * May be delivered on a background thread, so the work is posted to the UI thread. A null
     * activity means the fragment is detached, and the event is then ignored.
     */
    @Subscribe
    public void onRecordingModificationEvent(final RecordingModificationEvent recordingModificationEvent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is hidden on every outcome, but this dialog closes only
                    // when the event reports success; on failure it stays open with its current
                    // choices.
                    hideProgressDialog();
                    if (recordingModificationEvent.isSuccessful()) {
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onShowLoadingEvent(final RecordingDialogFragmentShowLoadingEvent showLoadingEvent) {
        // Same detached-fragment guard; the progress dialog is created or re-shown on the UI
        // thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
        }
    }

    /**
     * The builder defaults to a non-cancelable dialog and null recording parameters until the
     * setters are called.
     */
    public static class RecordingDialogFragmentBuilder {
        private boolean mIsDialogCancelable = false;

        private RecordingParameters mRecordingParameters;

        public RecordingDialogFragmentBuilder setDialogCancelable(boolean isDialogCancelable) {
            mIsDialogCancelable = isDialogCancelable;
            return this;
        }

        public RecordingDialogFragmentBuilder setRecordingParameters(RecordingParameters recordingParameters) {
            mRecordingParameters = recordingParameters;
            return this;
        }

        public RecordingDialogFragment buildFragment() {
            RecordingDialogFragment recordingDialogFragment = new RecordingDialogFragment();
            Bundle args = new Bundle();
            // Both values are wrapped into one parameters object and stored in the arguments,
            // which the fragment keeps when it is recreated and which onCreateDialog reads back.
            SaveStateUtils.serializeIntoBundle(new RecordingDialogParameters(mIsDialogCancelable, mRecordingParameters),
                    args, EXTRA_RECORDING_DIALOG_PARAMETER);

            recordingDialogFragment.setArguments(args);
            return recordingDialogFragment;
        }
    }
}
