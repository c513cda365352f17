/*
 * Login screen that sends every username or password edit and every button tap to a
 * ConnectionActivityPresenter, which drives the view back through the public setters such as
 * setConnectionButtonStateEnable and passwordEditTextRemoveText. onCreate builds the views and
 * listeners, disables the connect button, creates the presenter, then fills the username from
 * PreferencesHelper. The shared text watcher is attached only between onResume and onPause, so the
 * username filled in during onCreate does not by itself reach the presenter's text check.
 */
package com.calvalin.illico.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.presenter.ConnectionActivityPresenter;
import com.calvalin.illico.utils.PreferencesHelper;

/**
 * View of the ConnectionActivity.
 */
public class ConnectionActivity extends BaseActivity
{
    //
    // Members
    //
    private Button                         mConnectButton;
    private EditText                       mUsernameEditText;
    private EditText                       mPasswordEditText;
    private TextView                       mConnectionProblemTextView;
    private ConnectionActivityPresenter    mConnectionActivityPresenter;

    /**
     * One watcher serves both fields and always passes the current text of both, so the presenter
     * sees the full pair whichever field changed.
     */
    private TextWatcher mTextwatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The presenter is never null here because the watcher is attached in onResume, after
            // onCreate has created it.
            mConnectionActivityPresenter.onUserNameOrPasswordTextChanged(mUsernameEditText.getText().toString(),
                    mPasswordEditText.getText().toString());
        }
    };

    //
    // Activity LifeCycle
    //
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_layout);
        initViews();
        initListeners();

        // Starts disabled; the presenter turns it back on through setConnectionButtonStateEnable.
        mConnectButton.setEnabled(false);

        mConnectionActivityPresenter = new ConnectionActivityPresenter(this);

        //
        // Replace username saved if any
        //
        mUsernameEditText.setText(PreferencesHelper.getUserName(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Attached here and removed in onPause, so edits made while the screen is not in the
        // foreground are not reported.
        mUsernameEditText.addTextChangedListener(mTextwatcher);
        mPasswordEditText.addTextChangedListener(mTextwatcher);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mUsernameEditText.removeTextChangedListener(mTextwatcher);
        mPasswordEditText.removeTextChangedListener(mTextwatcher);
    }

    private void initViews()
    {
        mConnectButton = (Button) findViewById(R.id.connection_connect_button);
        mUsernameEditText = (EditText) findViewById(R.id.connection_username_edit_text);
        mPasswordEditText = (EditText) findViewById(R.id.connection_password_edit_text);
        mConnectionProblemTextView = (TextView) findViewById(R.id.connection_problem_text_view);
    }

    private void initListeners()
    {
        mConnectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The keyboard is hidden before the credentials are handed over.
                hideSoftKeyBoard();
                mConnectionActivityPresenter.onConnectionButtonClicked(mUsernameEditText.getText().toString(), mPasswordEditText.getText().toString());
            }
        });

        mConnectionProblemTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mConnectionActivityPresenter.onConnectionProblemClicked();
            }
        });
    }

    @Override
    public View getMainView()
    {
        return findViewById(R.id.connection_layout);
    }

    @Override
    public BasePresenter getPresenter()
    {
        return mConnectionActivityPresenter;
    }

    //
    // Getter & Setter
    //

    public boolean isConnectionButtonEnabled()
    {
        return mConnectButton.isEnabled();
    }

    public void setConnectionButtonStateEnable(boolean enableConnection)
    {
        mConnectButton.setEnabled(enableConnection);
    }

    public void passwordEditTextRemoveText()
    {
        // When the screen is resumed, clearing the text fires the watcher, so the presenter
        // receives an empty password.
        mPasswordEditText.setText("");
    }

    public void passwordEditTextRemoveFocus()
    {
        mPasswordEditText.clearFocus();
    }

    private void hideSoftKeyBoard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when an editor is taking input, using the window token of
        // the focused view.
        if (inputMethodManager.isAcceptingText())
        {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
