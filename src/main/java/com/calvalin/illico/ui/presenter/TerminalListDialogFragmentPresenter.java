/*
 * Drives a dialog that sends a content action to one of the user's terminals, or handles stopping
 * a recording. The presenter supplies the terminals URL, the TerminalList JSON type and a
 * callback. When the list arrives, a send-to-TV action with exactly one terminal is sent at once.
 * Otherwise the dialog shows a title, a cancel button, an optional terminal list and, for
 * STOP_RECORDING, stop options. A tapped row or the direct send calls sendActionToTerminal, which
 * issues a GET carrying the terminal's MAC address and dismisses the dialog when it answers.
 * stopButtonClicked deletes the recording instead.
 */
package com.calvalin.illico.ui.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.google.gson.reflect.TypeToken;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Terminal;
import com.calvalin.illico.data.business.TerminalList;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.http.IllicoUrl;
import com.calvalin.illico.http.json.JsonResponse;
import com.calvalin.illico.okhttp.IllicoOkHttpCallBack;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.dialog.CustomDialogFragment;
import com.calvalin.illico.ui.dialog.DialogUtils;
import com.calvalin.illico.ui.dialog.TerminalListDialogFragment;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.utils.AccessUtils;
import com.calvalin.illico.utils.ContentActionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TerminalListDialogFragmentPresenter extends BaseFragmentPresenter {

    private TerminalListDialogFragment mTerminalListDialogFragment;
    private Content mContent;
    private Action mAction;
    private String mTitle;
    private String mTerminalPrefix;
    /**
     * Assigned only when the terminal list is shown. The item click listener reads from it, and
     * that listener is attached at the same moment, so clicks never see it unset.
     */
    private TerminalListAdapter mTerminalListAdapter;

    /**
     * The direct-send path takes index 0 only after shouldSendDirectlyToTv has checked the list
     * holds exactly one terminal.
     */
    private static final int FIRST_TERMINAL = 0;

    /**
     * Title and row prefix depend on the action type and are fixed here, so getContext must
     * already return the fragment's context when this runs. For STOP_RECORDING each row reads as
     * the play-on prefix plus the terminal name. For other actions the prefix is empty.
     */
    public TerminalListDialogFragmentPresenter(TerminalListDialogFragment terminalListDialogFragment, Content content, Action action) {
        mTerminalListDialogFragment = terminalListDialogFragment;
        mContent = content;
        mAction = action;
        mTitle = Action.ActionType.STOP_RECORDING == action.getType() ?
                getContext().getResources().getString(R.string.recording_edit_dialog_title)
                : getContext().getResources().getString(R.string.terminal_list_dialog_title);
        mTerminalPrefix = Action.ActionType.STOP_RECORDING == action.getType() ?
                getContext().getResources().getString(R.string.recording_edit_dialog_play_on)
                : "";
    }

    @Override
    public View getMainView() {
        return mTerminalListDialogFragment.getMainView();
    }

    @Override
    public String getRelativeUri() {
        return IllicoConfiguration.getInstance().getTerminalsUrl();
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<JsonResponse<TerminalList>>() {
        }.getType();
    }

    @Override
    public IllicoOkHttpCallBack getIllicoOkHttpCallBack() {
        return new IllicoOkHttpCallBack(getContext(), getJsonType()) {

            @Override
            public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                final TerminalList terminalList = (TerminalList) jsonResponse.getEntity();
                if (mTerminalListDialogFragment != null && mTerminalListDialogFragment.getActivity() != null) {
                    mTerminalListDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Decision order: a direct send skips all dialog setup. Loading is not
                            // hidden here, because sendActionToTerminal shows it again and the
                            // dialog is dismissed when that request answers.
                            if (shouldSendDirectlyToTv(terminalList)) {
                                sendActionToTerminal(terminalList.getTerminals().get(FIRST_TERMINAL), mAction);
                            } else {
                                hideLoading();
                                showCancelButton();
                                mTerminalListDialogFragment.setTitle(mTitle);
                                // The list may be skipped even when terminals exist. Examples:
                                // STOP_RECORDING content without a PLAY_RECORDING action, or a
                                // send-to-TV action with zero terminals. In those cases the dialog
                                // shows only the title, the cancel button and any stop options.
                                if (shouldShowTerminalList(terminalList)) {
                                    mTerminalListAdapter = new TerminalListAdapter(terminalList.getTerminals());
                                    mTerminalListDialogFragment.setTerminalListAdapter(mTerminalListAdapter);
                                    mTerminalListDialogFragment.setTerminalListOnItemClickListener(mOnTerminalListViewItemClickListener);
                                }
                                // Stop options are independent of the list, so a STOP_RECORDING
                                // dialog can show both, or the options alone.
                                if (Action.ActionType.STOP_RECORDING == mAction.getType()) {
                                    mTerminalListDialogFragment.showStopRecordingOptions();
                                }
                                mTerminalListDialogFragment.setDialogBackgroundColor(R.color.grey_darker);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int jsonStatus, String errorMessage) {
                if (mTerminalListDialogFragment != null && mTerminalListDialogFragment.getActivity() != null) {
                    mTerminalListDialogFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed terminal fetch closes the dialog instead of leaving an
                            // empty list on screen.
                            hideLoading();
                            mTerminalListDialogFragment.dismiss();
                        }
                    });
                }
            }
        };
    }

    private void showCancelButton() {
        mTerminalListDialogFragment.showCancelButton();
    }

    /**
     * For STOP_RECORDING the rows offer playback, so a tap sends the content's PLAY_RECORDING
     * action rather than the stop action. That action is non-null here because
     * shouldShowTerminalList only shows the list for STOP_RECORDING when it exists. Any other
     * action is sent to the tapped terminal unchanged.
     */
    private AdapterView.OnItemClickListener mOnTerminalListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Callback.onItemClick_ENTER(view, position);
            if (isActionStopRecording()) {
                Action playInBedroomAction = ContentActionUtils.getAction(mContent, Action.ActionType.PLAY_RECORDING);
                Terminal terminal = (Terminal) mTerminalListAdapter.getItem(position);
                sendActionToTerminal(terminal, playInBedroomAction);
            } else {
                Terminal terminal = (Terminal) mTerminalListAdapter.getItem(position);
                sendActionToTerminal(terminal, mAction);
            }
            Callback.onItemClick_EXIT();
        }
    };

    @Override
    public Context getContext() {
        return mTerminalListDialogFragment.getContext();
    }

    @Override
    public String getIllicoOkHttpRequestTag() {
        return TerminalListDialogFragment.class.getSimpleName();
    }

    /**
     * True only for send-to-TV types with exactly one terminal. With two or more terminals, or
     * zero, the user sees the dialog instead.
     */
    private boolean shouldSendDirectlyToTv(TerminalList terminalList) {
        return isActionSendToTv()
                && terminalList.getTerminals().size() == 1;
    }

    /**
     * Examples: SEND_TO_TV_VOD with three terminals gives true and one terminal gives false, since
     * it was already sent directly. STOP_RECORDING gives true only when the content also has a
     * PLAY_RECORDING action, whatever the terminal count.
     */
    private boolean shouldShowTerminalList(TerminalList terminalList) {
        return (isActionSendToTv()
                && terminalList.getTerminals().size() > 1)
                || (isActionStopRecording()
                && ContentActionUtils.getAction(mContent, Action.ActionType.PLAY_RECORDING) != null);
    }

    /**
     * PLAY_RECORDING is grouped with the send-to-TV types, so a play action follows the same
     * one-terminal direct send and multi-terminal list rules.
     */
    private boolean isActionSendToTv() {
        return Action.ActionType.SEND_TO_TV_CHANNEL == mAction.getType()
                || Action.ActionType.SEND_TO_TV_VOD == mAction.getType()
                || Action.ActionType.PLAY_RECORDING == mAction.getType();
    }

    private boolean isActionStopRecording() {
        return Action.ActionType.STOP_RECORDING == mAction.getType();
    }

    /**
     * Builds the action URI with the terminal's macAddress parameter, then shows loading and
     * resets the dialog views before the GET. The response is parsed against a wildcard
     * JsonResponse type, and both outcomes dismiss the dialog.
     */
    private void sendActionToTerminal(Terminal terminal, Action action) {
        String uri = addMacAddressRequestParam(action.getUri(), terminal);
        showLoading();
        mTerminalListDialogFragment.resetViews();
        IllicoOkHttpRequest.doGet(getContext(), uri, null,
                new IllicoOkHttpCallBack(getContext(), new TypeToken<JsonResponse<?>>() {
                }.getType()) {
                    @Override
                    public void onValidResponseCode(JsonResponse<?> jsonResponse) {
                        mTerminalListDialogFragment.dismiss();
                        // After a successful send, locked access on the content triggers an offer
                        // to reconnect, shown after the terminal dialog is gone.
                        if (AccessUtils.isAccessLocked(mContent)) {
                            showUpdateChannelPackagePopup();
                        }
                    }

                    @Override
                    public void onInvalidResponseCode(JsonResponse<?> jsonResponse, int jsonStatus, String errorMessage) {
                        mTerminalListDialogFragment.dismiss();
                    }
                }, getIllicoOkHttpRequestTag());
    }

    /**
     * The context is captured before the dialog is shown, and the confirm handler uses it to clear
     * data and go to login. Cancel does nothing further.
     */
    private void showUpdateChannelPackagePopup() {
        final Context context = getContext();
        DialogUtils.displayCancelConfirmDialog(
                context
                , context.getResources().getString(R.string.update_package_popup_title)
                , context.getResources().getString(R.string.update_package_popup_message)
                , context.getResources().getString(R.string.cancel)
                , context.getResources().getString(R.string.reconnect)
                , null
                , new CustomDialogFragment.CustomCancelConfirmDialogCallback() {
                    @Override
                    public void onButtonConfirmClick() {
                        NavigationManager.clearDataAndRedirectToLoginActivity(context);
                    }

                    @Override
                    public void onButtonCancelClick() {
                        return;
                    }
                });
    }

    /**
     * The terminal's MAC address is appended as a query parameter through IllicoUrlBuilder, so it
     * joins any parameters already in the action URI.
     */
    private String addMacAddressRequestParam(String uri, Terminal terminal) {
        String macAddress = terminal.getMacAddress();
        IllicoUrl.IllicoUrlBuilder builder = new IllicoUrl.IllicoUrlBuilder(uri);
        builder.addParameter("macAddress", macAddress);
        IllicoUrl illicoUrl = builder.build();
        return illicoUrl.getUrl();
    }

    /**
     * Shows loading and resets the views, then asks ContentActionUtils to delete the recording
     * using the content's STOP_RECORDING action. The user's auto-delete choice is passed through.
     */
    public void stopButtonClicked(boolean useAutoDelete) {
        showLoading();
        mTerminalListDialogFragment.resetViews();
        ContentActionUtils.deleteRecording(
                getContext()
                , ContentActionUtils.getAction(mContent, Action.ActionType.STOP_RECORDING)
                , useAutoDelete, false);
   }

    /**
     * Lists the terminals received for this dialog. Each row is inflated from row_terminal_dialog
     * and shows the row prefix fixed in the constructor plus the terminal name.
     */
    public class TerminalListAdapter extends BaseAdapter {

        List<Terminal> mItems = new ArrayList<>();

        public TerminalListAdapter(List<Terminal> terminals) {
            mItems = terminals;
        }

        public void addItem(Terminal terminal) {
            mItems.add(terminal);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) mTerminalListDialogFragment.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_terminal_dialog, viewGroup, false);
            TextView terminalNameTextView = (TextView) rowView.findViewById(R.id.item);
            // For STOP_RECORDING the prefix comes from recording_edit_dialog_play_on. For other
            // actions it is empty, so rows show just the name.
            terminalNameTextView.setText(mTerminalPrefix + mItems.get(i).getName());
            return rowView;
        }
    }
}
