/*
 * Shows a full-screen, untitled dialog with a list whose adapter and click listener the presenter
 * supplies, plus optional stop-and-delete, stop-and-save and cancel controls for a content item
 * and an action. newInstance stores the content and action in the arguments, and onCreateDialog
 * inflates the layout, restores both values and builds the presenter. The presenter then drives
 * the view through the public setters marked for presenter communication. Clicks on the two stop
 * controls go to the presenter, while cancel dismisses directly. The fragment listens on the
 * default EventBus only between onResume and onPause, and it dismisses itself on any recording
 * modification event and whenever it is paused.
 */
package com.calvalin.illico.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.content.Action;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.eventbus.RecordingModificationEvent;
import com.calvalin.illico.ui.presenter.TerminalListDialogFragmentPresenter;
import com.calvalin.illico.utils.ContentActionUtils;
import com.calvalin.illico.utils.SaveStateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TerminalListDialogFragment extends DialogFragment {

    private View mMainView;
    private TextView mTitleView;
    private ListView mListView;
    private LinearLayout mActionLayout;
    private View mStopAndDeleteRecording;
    private View mStopAndSaveRecording;
    private Button mCancelButton;

    /**
     * Restored in onCreateDialog and handed to the presenter; mContent must be a Media whenever
     * showStopRecordingOptions is called.
     */
    private Action mAction;
    private Content mContent;

    /**
     * Created in onCreateDialog, which runs before onActivityCreated, so the presenter already
     * exists when onActivityCreated and onDestroy use it.
     */
    private TerminalListDialogFragmentPresenter mTerminalListDialogFragmentPresenter;

    public TerminalListDialogFragment() {
    }

    public static TerminalListDialogFragment newInstance(Content content, Action action) {
        TerminalListDialogFragment terminalListDialogFragment = new TerminalListDialogFragment();
        Bundle args = new Bundle();
        // Both values are written under the same keys that onCreateDialog reads back, so the
        // framework can recreate the fragment through the empty constructor.
        SaveStateUtils.serializeIntoBundle(content, args, "EXTRA_CONTENT");
        SaveStateUtils.serializeIntoBundle(action, args, "EXTRA_ACTION");
        terminalListDialogFragment.setArguments(args);
        return terminalListDialogFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events are delivered only while the fragment
        // is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog never outlives a pause: it is dismissed before the subscription is removed.
        dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog is built so its window can drop the title, which must be requested before
        // setContentView, and be made full screen.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the dialog window supplies the layout once setContentView is
        // called.
        mMainView = inflater.inflate(R.layout.terminal_list_dialog, null, false);
        dialog.setContentView(mMainView);

        mTitleView = (TextView) mMainView.findViewById(R.id.title);
        mListView = (ListView) mMainView.findViewById(R.id.list);
        mActionLayout = (LinearLayout) mMainView.findViewById(R.id.terminal_list_dialog_action_layout);
        mStopAndDeleteRecording = mMainView.findViewById(R.id.stop_and_delete);
        mStopAndSaveRecording = mMainView.findViewById(R.id.stop_and_save);
        mCancelButton = (Button) mMainView.findViewById(R.id.dialog_button_cancel);

        // A saved state bundle takes precedence, and the arguments from newInstance are the
        // fallback; both are read with the same two keys.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }
        mContent = SaveStateUtils.restoreFromBundle(args, "EXTRA_CONTENT", Content.class);
        mAction = SaveStateUtils.restoreFromBundle(args, "EXTRA_ACTION", Action.class);
        // The presenter receives the fragment so it can call the setters below; setListeners runs
        // afterwards because its handlers use the presenter.
        mTerminalListDialogFragmentPresenter = new TerminalListDialogFragmentPresenter(this, mContent, mAction);
        setListeners();

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTerminalListDialogFragmentPresenter.onActivityCreated();
    }

    private void setListeners() {
        mStopAndDeleteRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Callback enter and exit calls bracket the body of each click handler.
                Callback.onClick_ENTER(view);
                // Passing false selects stop-and-delete; the save control passes true.
                mTerminalListDialogFragmentPresenter.stopButtonClicked(false);
                Callback.onClick_EXIT();
            }
        });

        mStopAndSaveRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                mTerminalListDialogFragmentPresenter.stopButtonClicked(true);
                Callback.onClick_EXIT();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                dismiss();
                Callback.onClick_EXIT();
            }
        });
    }

    /**
     * Hides every part of the dialog and clears its background. The title and list use INVISIBLE
     * and keep their space, while the action area and buttons use GONE and collapse.
     */
    public void resetViews() {
        mTitleView.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        mActionLayout.setVisibility(View.GONE);
        mStopAndDeleteRecording.setVisibility(View.GONE);
        mStopAndSaveRecording.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
        setDialogBackgroundColor(android.R.color.transparent);
    }

    public View getMainView() {
        return mMainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied here because the dialog window exists by onStart.
        setDialogBackgroundColor(android.R.color.transparent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending HTTP request call when the fragment is destroyed.
        mTerminalListDialogFragmentPresenter.cancelIllicoOkHttpRequestCall();
    }

    /**
     * Takes a color resource id, not a color value, and resolves it against the context. It does
     * nothing when the dialog, its window or the context is null, for example before the dialog
     * exists or after detachment.
     */
    public void setDialogBackgroundColor(int color) {
        if (getDialog() != null
                && getDialog().getWindow() != null
                && getContext() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(getContext(), color)));
        }
    }

    /* PRESENTER COMMUNICATION */
    public void setTerminalListAdapter(TerminalListDialogFragmentPresenter.TerminalListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setTerminalListOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mListView.setOnItemClickListener(itemClickListener);
    }

    public void showStopRecordingOptions() {
        mActionLayout.setVisibility(View.VISIBLE);
        // Both casts assume the content is a Media; any other Content type throws
        // ClassCastException here.
        ContentActionUtils.manageRecordStopAndDelete(mStopAndDeleteRecording, (Media) mContent);
        ContentActionUtils.manageRecordStopAndSave(mStopAndSaveRecording, (Media) mContent);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    @Subscribe
    public void onRecordingModificationEvent(RecordingModificationEvent recordingModificationEvent) {
        dismiss();
    }

    public void showCancelButton() {
        // Only this method makes the cancel button visible, and resetViews hides it again.
        mCancelButton.setVisibility(View.VISIBLE);
    }
}
