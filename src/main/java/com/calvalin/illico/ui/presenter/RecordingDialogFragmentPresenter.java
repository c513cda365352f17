/*
 * Drives the recording dialog: init fills the content header, the five option spinners and the
 * delete button from RecordingDialogParameters, while the terminal list arrives later from an
 * asynchronous GET. The dialog reports user choices through the setCurrent* setters, which the
 * presenter keeps in its mCurrent* fields. onRecordButtonClick then packs those fields into an
 * option envelope and sends it with the action's own HTTP method and URI. In modify mode (action
 * type MODIFY_RECORDING) the terminal, quality and record controls start disabled and spinners are
 * preset from the existing options. Network callbacks switch to the UI thread before touching the
 * fragment.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Terminal;
import com.calvalin.illico.data.business.TerminalList;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.media.Recordable;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.data.business.enp.EnpRecordOption;
import com.calvalin.illico.data.business.enp.EnpRecordOptionEnvelope;
import com.calvalin.illico.data.business.enp.EnpRecordingConflictResponse;
import com.calvalin.illico.data.business.enp.EnpRepeatMode;
import com.calvalin.illico.data.business.enp.EnpSaveMode;
import com.calvalin.illico.data.business.enp.EnpTimeExtension;
import com.calvalin.illico.data.business.enp.RecordingDialogParameters;
import com.calvalin.illico.data.business.enp.RecordingParameters;
import com.calvalin.illico.eventbus.RecordingModificationEvent;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.adapter.EnpSpinnerAdapter;
import com.calvalin.illico.ui.adapter.TerminalSpinnerAdapter;
import com.calvalin.illico.ui.dialog.RecordingDialogFragment;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecordingDialogFragmentPresenter {

    private RecordingDialogParameters mRecordingDialogParameters;
    private RecordingDialogFragment mRecordingDialogFragment;
    /**
     * Read once at construction, so the fragment must already be attached when the presenter is
     * built; a detached fragment returns a null context, and that null would reach the
     * terminal-list request.
     */
    private Context mContext;

    /**
     * Current selections. initDefaultRepeatMode and setTimeExtensionSpinnerDefaultValue seed some
     * of them from the existing record options, and the public setters overwrite them.
     * mCurrentDefinition and mCurrentTerminal are filled only by the setters. onRecordButtonClick
     * reads all five to build the request.
     */
    private EnpRepeatMode mCurrentRepeatMode;
    private EnpRecordOption.Definition mCurrentDefinition;
    private EnpTimeExtension mCurrentTimeExtension;
    private EnpSaveMode mCurrentSaveMode;
    private Terminal mCurrentTerminal;

    public RecordingDialogFragmentPresenter(RecordingDialogFragment recordingDialogFragment, RecordingDialogParameters recordingDialogParameters) {
        this.mRecordingDialogFragment = recordingDialogFragment;
        this.mRecordingDialogParameters = recordingDialogParameters;
        this.mContext = mRecordingDialogFragment.getContext();
    }

    /**
     * Single entry point that populates every section of the dialog; calling it again rebuilds the
     * adapters and reissues the terminal request.
     */
    public void init() {
        initViews();
    }

    private void initViews() {
        // content info section
        initRecordableInfoSection();

        // Terminal and quality cannot change when modifying an existing recording; the record
        // button stays off until toggleRecordButtonStateInRecordingMode enables it.
        if (isModifyRecordingMode()) {
            mRecordingDialogFragment.disableTerminalLayout();
            mRecordingDialogFragment.disableQualityLayout();
            mRecordingDialogFragment.disableRecordButton();
        }

        initSpinners();
        manageDeleteButton();
    }

    /**
     * Any null along recording parameters, action or action type gives false, which means the
     * dialog is treated as a new recording.
     */
    public boolean isModifyRecordingMode() {
        return mRecordingDialogParameters.getRecordingParameters() != null && mRecordingDialogParameters.getRecordingParameters().getAction() != null &&
                mRecordingDialogParameters.getRecordingParameters().getAction().getType() != null ?
                mRecordingDialogParameters.getRecordingParameters().getAction().getType().equals(Action.ActionType.MODIFY_RECORDING) : false;
    }

    private void initRecordableInfoSection() {

        Recordable recordableContent = getRecordableContent(mRecordingDialogParameters);
        if (recordableContent != null) {
            if (recordableContent.getProvider() != null) {
                mRecordingDialogFragment.setContentImage(recordableContent.getProvider().getImage());
            }
            mRecordingDialogFragment.setContentTitle(recordableContent.getTitle());
            mRecordingDialogFragment.setChannelName(recordableContent.getChannelName());
            // The airing date needs both the start time and the length, so without a length the
            // date label is left untouched.
            if (recordableContent.getLengthInMinutes() != null) {
                mRecordingDialogFragment
                        .setContentDate(DateUtils.getAiringDateTime(mRecordingDialogFragment.getActivity(),
                                recordableContent.getCurrentStartTime(), recordableContent.getLengthInMinutes()));
            }
        }
    }

    private void initSpinners() {

        // Must run before the repeat and save-until spinners, because both read mCurrentRepeatMode
        // and mCurrentSaveMode set here. The terminal spinner is only requested here and is filled
        // later by the callback.
        initDefaultRepeatMode();

        initTerminalsSpinner();

        initQualitySpinner();

        initTimeExtensionSpinner();

        initRepeatSpinner();

        initSaveRecordingUntilSpinner();
    }

    private void manageDeleteButton() {
        if (getRecordableContent(mRecordingDialogParameters) != null) {
            // The content passed here is the same object getRecordableContent returned, which the
            // null check above has confirmed is present.
            ContentActionUtils.manageDeleteButton(mRecordingDialogFragment.getDeleteRecordingLayout(), mRecordingDialogFragment.getDeleteRecordingTextView(),
                    mRecordingDialogParameters.getRecordingParameters().getRecordableContent());
        }
    }

    private Recordable getRecordableContent(RecordingDialogParameters recordingDialogParameters) {
        if (recordingDialogParameters.getRecordingParameters() != null && recordingDialogParameters.getRecordingParameters().getRecordableContent() != null) {
            return recordingDialogParameters.getRecordingParameters().getRecordableContent();
        }
        return null;
    }

    private void initDefaultRepeatMode() {
        EnpRecordOption enpRecordOption = getEnpRecordOption(mRecordingDialogParameters);
        if (enpRecordOption != null) {
            // A missing repeat flag is treated as false, so it resolves to the one-shot mode. The
            // save mode is then looked up in the set that matches that mode. With no options at
            // all, both fields stay null.
            mCurrentRepeatMode = (EnpRepeatMode) EnpRepeatMode.findRepeatModeFromValue(enpRecordOption.repeat != null ? enpRecordOption.repeat : false);
            if (mCurrentRepeatMode.repeat) {
                mCurrentSaveMode = (EnpSaveMode) EnpSaveMode.findRepeatSaveModeFromString(enpRecordOption.saveMode);
            } else {
                mCurrentSaveMode = (EnpSaveMode) EnpSaveMode.findOneShotSaveModeFromString(enpRecordOption.saveMode);
            }
        }
    }

    private EnpRecordOption getEnpRecordOption(RecordingDialogParameters recordingDialogParameters) {
        // Every caller passes mRecordingDialogParameters, so the argument checked here and the
        // field read below are the same object.
        if (recordingDialogParameters.getRecordingParameters() != null && recordingDialogParameters.getRecordingParameters().getAction() != null &&
                mRecordingDialogParameters.getRecordingParameters().getAction().getParameters() != null) {
            return mRecordingDialogParameters.getRecordingParameters().getAction().getParameters();
        }
        return null;
    }

    private void initTerminalsSpinner() {
        // No request parameters; the fragment's simple class name is passed as the tag. The result
        // is handled in getOnTerminalListCallBack.
        IllicoOkHttpRequest.doGet(mContext,
                IllicoConfiguration.getInstance().getTerminalsRecordersUrl(),
                null,
                getOnTerminalListCallBack(),
                RecordingDialogFragment.class.getSimpleName());
    }

    private void initQualitySpinner() {
        setQualitySpinnerAdapter();

        // A preset is applied only when modifying a recording. If the stored definition is null,
        // the spinner keeps the adapter's own initial choice.
        if (isModifyRecordingMode()) {
            setQualitySpinnerValue();
        }

    }

    private void setQualitySpinnerAdapter() {
        List<String> list = getDescendingDefinitionList();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mRecordingDialogFragment.getActivity(), R.layout.enp_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.enp_spinner_dropdown_item);

        mRecordingDialogFragment.setQualitySpinnerAdapter(dataAdapter);
    }


    private void setQualitySpinnerValue() {
        String currentRecordingDefinition = getCurrentRecordingDefinition();
        if (currentRecordingDefinition != null) {
            mRecordingDialogFragment.setQualitySpinnerAdapterDefaultValue(currentRecordingDefinition);
        }
    }

    /**
     * Entries are added from highest to lowest definition, and only those the provider offers.
     * Example: a provider with HD and SD positions but no UHD gives ["HD", "SD"]. With no content
     * or no provider the list is empty.
     */
    private List<String> getDescendingDefinitionList() {
        List<String> list = new ArrayList<>();
        Recordable content = getRecordableContent(mRecordingDialogParameters);

        if (content != null && content.getProvider() != null) {
            Provider provider = content.getProvider();

            if (provider.hasUhdPosition()) {
                list.add(EnpRecordOption.Definition.UHD.toString());
            }

            if (provider.hasHdPosition()) {
                list.add(EnpRecordOption.Definition.HD.toString());
            }

            if (provider.hasSdPosition()) {
                list.add(EnpRecordOption.Definition.SD.toString());
            }
        }

        return list;
    }

    private void initTimeExtensionSpinner() {
        timeExtensionSpinnerInitSequence();

        setTimeExtensionSpinnerDefaultValue();
    }

    private void timeExtensionSpinnerInitSequence() {
        // The static list is copied into a new ArrayList, so the adapter never holds the shared
        // constant itself.
        mRecordingDialogFragment.timeExtensionSpinnerInitSequence(new EnpSpinnerAdapter(mRecordingDialogFragment.getActivity(), new ArrayList<>(EnpTimeExtension.TIME_EXTENSIONS), false));
    }

    private void setTimeExtensionSpinnerDefaultValue() {
        // The field is reset from the stored options here; a null result leaves the spinner
        // without a preset.
        mCurrentTimeExtension = getCurrentTimeExtension();
        if (mCurrentTimeExtension != null) {
            mRecordingDialogFragment.setTimeExtensionSpinnerDefaultValue(mCurrentTimeExtension);
        }
    }

    private EnpTimeExtension getCurrentTimeExtension() {
        EnpRecordOption enpRecordOption = getEnpRecordOption(mRecordingDialogParameters);
        // The raw stored value is only mapped when present; otherwise null is returned so no
        // preset is applied.
        return enpRecordOption != null && enpRecordOption.timeExtension != null ?
                (EnpTimeExtension) EnpTimeExtension.findTimeExtensionFromValue(enpRecordOption.timeExtension)
                : null;
    }

    /**
     * Used by the terminal callback in modify mode to select the terminal whose MAC address the
     * existing recording stores as terminalId; it returns null when there are no options.
     */
    public String getCurrentRecordingTerminalMacAddress() {
        EnpRecordOption enpRecordOption = getEnpRecordOption(mRecordingDialogParameters);

        return enpRecordOption != null && enpRecordOption.terminalId != null ? enpRecordOption.terminalId : null;
    }

    private String getCurrentRecordingDefinition() {
        EnpRecordOption enpRecordOption = getEnpRecordOption(mRecordingDialogParameters);

        return enpRecordOption != null && enpRecordOption.definition != null ? enpRecordOption.definition.toString()
                : null;
    }

    private void initRepeatSpinner() {
        repeatSpinnerInitSequence();
        setRepeatSpinnerDefaultValue();
        setRepeatSpinnerState();
    }

    private void repeatSpinnerInitSequence() {
        mRecordingDialogFragment.repeatSpinnerInitSequence(new EnpSpinnerAdapter(mRecordingDialogFragment.getActivity(),
                new ArrayList<>(EnpRepeatMode.REPEAT_MODES), false));
    }

    private void setRepeatSpinnerDefaultValue() {
        // mCurrentRepeatMode is null here when initDefaultRepeatMode found no options.
        mRecordingDialogFragment.setRepeatSpinnerDefaultValue(mCurrentRepeatMode);
    }

    private void setRepeatSpinnerState() {
        EnpRecordOption option = getEnpRecordOption(mRecordingDialogParameters);
        // Without stored options or a stored repeat flag, the user cannot switch between one-shot
        // and repeat.
        if (option == null || option.repeat == null) {
            mRecordingDialogFragment.disableRepeatSpinner();
        }
    }

    private void initSaveRecordingUntilSpinner() {
        saveRecordingUntilSpinnerInitSequence();
        setSaveRecordingUntilSpinnerDefaultValue();
    }

    private void saveRecordingUntilSpinnerInitSequence() {
        EnpSpinnerAdapter adapter = getSaveRecordingUntilArrayAdapter();
        mRecordingDialogFragment.saveRecordingUntilSpinnerInitSequence(adapter);
    }

    private void setSaveRecordingUntilSpinnerDefaultValue() {
        mRecordingDialogFragment.setSaveRecordingUntilSpinnerDefaultValue(mCurrentSaveMode);
    }

    private EnpSpinnerAdapter getSaveRecordingUntilArrayAdapter() {
        // Falls back to the one-shot set when initDefaultRepeatMode found no options to read
        // mCurrentRepeatMode from.
        if (mCurrentRepeatMode != null && mCurrentRepeatMode.repeat) {
            return new EnpSpinnerAdapter(mRecordingDialogFragment.getActivity(), new ArrayList<>(EnpSaveMode.REPEAT_SAVE_MODES),
                    true);
        }
        return new EnpSpinnerAdapter(mRecordingDialogFragment.getActivity(), new ArrayList<>(EnpSaveMode.ONE_SHOT_SAVE_MODES),
                false);
    }

    public void onRecordButtonClick() {
        // Nothing happens until the dialog has reported a terminal through setCurrentTerminal, and
        // the recording parameters must exist. The progress dialog shown here is hidden by both
        // branches of the confirm callback.
        if(mCurrentTerminal != null) {
            RecordingParameters recordingParameters = mRecordingDialogParameters.getRecordingParameters();
            if (recordingParameters != null) {
                mRecordingDialogFragment.showProgressDialog();

                EnpRecordOptionEnvelope envelope = getEnpRecordOptionEnvelope(recordingParameters);
                // The action supplies the HTTP verb and the endpoint, so which server operation
                // runs depends on the action passed in. getAction is used without a null check, so
                // it must be present.
                String method = recordingParameters.getAction().getMethod().name();
                String url = recordingParameters.getAction().getUri();

                IllicoOkHttpRequest.doSpecificCall(mRecordingDialogFragment.getActivity(),
                        method,
                        url,
                        null,
                        envelope,
                        getConfirmIllicoOkHttpCallBack(),
                        RecordingDialogFragment.class.getSimpleName());
            }
        }
    }

    private EnpRecordOptionEnvelope getEnpRecordOptionEnvelope(RecordingParameters recordingParameters) {
        EnpRecordOptionEnvelope optionEnveloppe = new EnpRecordOptionEnvelope();

        optionEnveloppe.options = getEnpRecordOption(recordingParameters);

        return optionEnveloppe;
    }

    private EnpRecordOption getEnpRecordOption(RecordingParameters recordingParameters) {
        // mCurrentTerminal is non-null here because onRecordButtonClick checked it. programId is
        // copied from the action's original parameters, which must therefore be non-null. The
        // definition goes to the Builder constructor and to definition() as well.
        return new EnpRecordOption.Builder(mCurrentTerminal.getMacAddress(), mCurrentRepeatMode, mCurrentDefinition).automatedBuilder()
                .saveMode(mCurrentSaveMode)
                .programId(recordingParameters.getAction().getParameters().programId)
                .timeExtension(mCurrentTimeExtension)
                .definition(mCurrentDefinition)
                .build();
    }

    public void setCurrentTerminal(Terminal currentTerminal) {
        this.mCurrentTerminal = currentTerminal;
    }

    public void setCurrentDefinition(EnpRecordOption.Definition currentDefinition) {
        this.mCurrentDefinition = currentDefinition;
    }

    public void setCurrentTimeExtension(EnpTimeExtension currentTimeExtension) {
        this.mCurrentTimeExtension = currentTimeExtension;
    }

    public void setCurrentSaveMode(EnpSaveMode currentSaveMode) {
        this.mCurrentSaveMode = currentSaveMode;
    }

    /**
     * Changing the repeat mode rebuilds the save-until spinner with the matching set of save
     * modes. mCurrentSaveMode must be non-null, since its toString is used for the lookup.
     */
    public void setCurrentRepeatMode(EnpRepeatMode currentRepeatMode) {
        this.mCurrentRepeatMode = currentRepeatMode;

        EnpSpinnerAdapter adapter;
        boolean setKeepAsDefaultValue;
        if (mCurrentRepeatMode.repeat) {
            adapter = new EnpSpinnerAdapter(mRecordingDialogFragment.getActivity(), new ArrayList<>(EnpSaveMode.REPEAT_SAVE_MODES), true);
            setKeepAsDefaultValue = EnpSaveMode.findRepeatSaveModeFromString(mCurrentSaveMode.toString()) == null;
        } else {
            adapter = new EnpSpinnerAdapter(mRecordingDialogFragment.getActivity(), new ArrayList<>(EnpSaveMode.ONE_SHOT_SAVE_MODES), false);
            setKeepAsDefaultValue = EnpSaveMode.findOneShotSaveModeFromString(mCurrentSaveMode.toString()) == null;
        }

        mRecordingDialogFragment.saveRecordingUntilSpinnerInitSequence(adapter);

        // If the current save mode does not exist in the newly chosen set, the lookup returns null
        // and KEEP is shown instead. Example: a save mode found only in the one-shot set, after
        // switching to repeat, gives null and so displays KEEP. Either way, only the spinner
        // changes here; mCurrentSaveMode keeps its value until setCurrentSaveMode is called.
        if (setKeepAsDefaultValue) {
            mRecordingDialogFragment.setSaveRecordingUntilSpinnerDefaultValue(EnpSaveMode.KEEP);
        } else {
            mRecordingDialogFragment.setSaveRecordingUntilSpinnerDefaultValue(mCurrentSaveMode);
        }
    }

    public void toggleRecordButtonStateInRecordingMode() {
        // The record button starts disabled in modify mode, so this enables it; for a new
        // recording the call does nothing.
        if (isModifyRecordingMode()) {
            mRecordingDialogFragment.enableRecordButton();
        }
    }

    /*
    CallBack
     */

    private IllicoOkHttpCallBack getOnTerminalListCallBack() {
        // The TypeToken makes the body parse as JsonResponse<TerminalList>, which is why the
        // entity can be cast below.
        return new IllicoOkHttpCallBack(mRecordingDialogFragment.getActivity(), new TypeToken<JsonResponse<TerminalList>>() {
        }.getType()) {

            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                final List<Terminal> terminals = ((TerminalList) jsonResponse.getEntity()).getTerminals();
                // The adapter is built on the UI thread through runOnUiThread. If the fragment has
                // lost its activity by then, the result is dropped.
                if (mRecordingDialogFragment.getActivity() != null) {
                    mRecordingDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TerminalSpinnerAdapter adapter = new TerminalSpinnerAdapter(mRecordingDialogFragment.getActivity(), R.layout.spinner_item, terminals);
                            mRecordingDialogFragment.setTerminalSpinnerAdapter(adapter);
                            if (isModifyRecordingMode()) {
                                // In modify mode, the spinner moves to the terminal whose MAC
                                // address matches the one stored in the existing recording's
                                // options.
                                int terminalPositionInAdapterForMacAddress = adapter.getTerminalPositionInAdapterForMacAddress(getCurrentRecordingTerminalMacAddress());
                                mRecordingDialogFragment.setTerminalSpinnerPosition(terminalPositionInAdapterForMacAddress);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int errorCode, String errorMessage) {

            }
        };
    }

    private IllicoOkHttpCallBack getConfirmIllicoOkHttpCallBack() {
        // The body is typed as EnpRecordingConflictResponse, but the success branch reads only the
        // dialog's own parameters and not the entity.
        return new IllicoOkHttpCallBack(mRecordingDialogFragment.getActivity(), new TypeToken<JsonResponse<EnpRecordingConflictResponse>>() {}.getType()) {
            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                if (mRecordingDialogParameters != null && mRecordingDialogParameters.getRecordingParameters() != null &&
                        mRecordingDialogParameters.getRecordingParameters().getRecordableContent() != null) {
                    Recordable recordableContent = mRecordingDialogParameters.getRecordingParameters().getRecordableContent();
                    // The analytics label joins channel, title, start day-month and start
                    // hour-minute with " | ".
                    String recordDescription = recordableContent.getChannelName() + " | " + recordableContent.getTitle() +
                            " | " + DateUtils.formatDateToDayMonth(recordableContent.getCurrentStartTime()) +
                            " | " + DateUtils.formatDateToHourMinutesofDay(recordableContent.getCurrentStartTime());
                    IllicoApplication.getDefaultTracker().send("Terminal", "Enregistrer - Succ\u00e8s", recordDescription);
                }

                if (mRecordingDialogFragment.getActivity() != null) {
                    mRecordingDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordingDialogFragment.hideProgressDialog();
                            // The order matters: the progress dialog is hidden first, then the
                            // modification event is posted with true, and only then is the dialog
                            // dismissed.
                            EventBus.getDefault().post(new RecordingModificationEvent(true));
                            mRecordingDialogFragment.getDialog().dismiss();
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int errorCode, String errorMessage) {
                // On failure only the progress dialog is hidden; the recording dialog stays open
                // with its current selections.
                if (mRecordingDialogFragment.getActivity() != null) {
                    mRecordingDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordingDialogFragment.hideProgressDialog();
                        }
                    });

                }
            }
        };
    }

}
