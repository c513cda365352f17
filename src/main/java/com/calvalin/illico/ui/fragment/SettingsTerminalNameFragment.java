/*
 * Lets the user rename a terminal: a text field is prefilled with the current name, and the top
 * bar's right button sends the typed name and the terminal's MAC address to the presenter. The
 * terminal is serialized into the arguments by newInstance and restored in onCreate, before
 * onViewCreated binds views that read it. Every edit to the field is forwarded to the presenter,
 * which can enable or disable the submit button through setSubmitButtonEnable. The soft keyboard
 * is requested once the views are bound and hidden in onDestroy.
 */
package com.calvalin.illico.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Terminal;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.SettingsTerminalNameFragmentPresenter;
import com.calvalin.illico.utils.SaveStateUtils;

public class SettingsTerminalNameFragment extends RightPanelBaseFragment {


    /**
     * The one key used both to serialize the terminal in newInstance and to restore it in
     * onCreate.
     */
    public static final String EXTRA_TERMINAL = "EXTRA_TERMINAL";
    private TextView mTerminalDescription;
    private EditText mTerminalName;
    private SettingsTerminalNameFragmentPresenter mSettingsTerminalNameFragmentPresenter;
    private Terminal mTerminal;

    public static SettingsTerminalNameFragment newInstance(Terminal terminal) {

        SettingsTerminalNameFragment fragment = new SettingsTerminalNameFragment();
        Bundle bundle = new Bundle();
        // Only the terminal is stored; nothing is put under EXTRA_NAVIGATION_LINK.
        SaveStateUtils.serializeIntoBundle(terminal, bundle, EXTRA_TERMINAL);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NavigationLink getNavigationLink() {
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }


    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mSettingsTerminalNameFragmentPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsTerminalNameFragmentPresenter = new SettingsTerminalNameFragmentPresenter(this);
        // Restored here, so mTerminal is set before bindTerminalName reads its name in
        // onViewCreated.
        mTerminal = SaveStateUtils.restoreFromBundle(getArguments(), EXTRA_TERMINAL, Terminal.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_terminal_name_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTopBarTitleTextView(getContext().getString(R.string.settings_terminal_name_title));
        // bindTerminalName must come before bindTerminalDescription, because the latter asks the
        // keyboard to show for mTerminalName, which is only assigned in bindTerminalName.
        bindSubmitButton();
        bindTerminalName(view);
        bindTerminalDescription(view);

    }

    private void bindTerminalDescription(View view) {
        mTerminalDescription = (TextView) view.findViewById(R.id.settingsTerminalDescription);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not directly asked for by the user, so the system may
        // decline to show the keyboard.
        imm.showSoftInput(mTerminalName, InputMethodManager.SHOW_IMPLICIT);
    }

    private void bindTerminalName(View view) {
        mTerminalName = (EditText) view.findViewById(R.id.settingsTerminalName);
        mTerminalName.setText(mTerminal.getName());
        // Puts the caret after the last character, so a name of length 5 gets selection index 5.
        // The terminal's name must be non-null here.
        mTerminalName.setSelection(mTerminal.getName().length());
        mTerminalName.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Reads the whole field rather than the changed range, so the presenter
                        // gets the full current name on every keystroke.
                        mSettingsTerminalNameFragmentPresenter.onTerminalNameTextChanged(mTerminalName.getText().toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );
    }

    private void bindSubmitButton() {

        setRightButtonVisible();
        setRightButtonText(getString(R.string.settings_terminal_validate));
        setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                // The name is sent exactly as typed, with no trimming here, and is keyed by the
                // terminal's MAC address.
                mSettingsTerminalNameFragmentPresenter.renameTerminal(mTerminalName.getText().toString(), mTerminal.getMacAddress());
                Callback.onClick_EXIT();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the name field's window token to close the keyboard that bindTerminalDescription
        // requested.
        imm.hideSoftInputFromWindow((mTerminalName.getWindowToken()), 0);

    }

    /**
     * The submit button is the base class's right button, so its enabled state is read from there.
     */
    public boolean isSubmitButtonEnabled() {
        return isRightButtonEnabled();
    }

    public void setSubmitButtonEnable(boolean enabled) {
        setRightButtonEnable(enabled);
    }
}
