/*
 * Shows the signed-in user's name and a logout button inside the right-hand panel, and forwards
 * the button press to a presenter created in onCreate. Views are looked up in onViewCreated before
 * the presenter's onViewCreated runs. That order means setUserName already has a TextView to write
 * to if it is called from that step.
 */
package com.calvalin.illico.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BaseFragmentPresenter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.presenter.LogoutFragmentPresenter;

public class LogoutFragment extends RightPanelBaseFragment {

    private LogoutFragmentPresenter mLogoutFragmentPresenter;

    private TextView mUserName;

    private Button mLogoutButton;

    /**
     * Each press calls the presenter's logOut, and the fragment itself holds no logout state.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mLogoutFragmentPresenter.logOut();
        }
    };

    public static LogoutFragment newInstance(NavigationLink navigationLink) {
        LogoutFragment LogoutFragment = new LogoutFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("EXTRA_NAVIGATION_LINK", navigationLink);
        LogoutFragment.setArguments(arguments);
        return LogoutFragment;
    }


    public NavigationLink getNavigationLink() {
        // Read from the arguments on each call; it returns null if the link key is absent.
        return getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogoutFragmentPresenter = new LogoutFragmentPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserName = (TextView) view.findViewById(R.id.logoutUserName);
        mLogoutButton = (Button) view.findViewById(R.id.logoutButton);
        mLogoutButton.setOnClickListener(mButtonClickListener);
        // Called last, after the name view and the button are bound, so the presenter can fill in
        // the user name.
        mLogoutFragmentPresenter.onViewCreated();
    }

    @Override
    public BaseFragmentPresenter getFragmentPresenter() {
        return mLogoutFragmentPresenter;
    }

    public void setUserName(String userName) {
        // Needs onViewCreated to have run, since mUserName is null before that.
        mUserName.setText(userName);
    }
}
