/*
 * Hosts UserProfilesFragment and switches screens in response to EventBus events while resumed.
 * onCreate puts the profiles fragment into the container without a back-stack entry.
 * AddFragmentToContainerEvent replaces the container with an animated transaction pushed onto the
 * back stack. UserProfileSelectedEvent opens the main activity, passing on any NavigationLink from
 * the launching intent, and finishes this screen. Registration happens in onResume and is undone
 * in onPause, so events posted while paused are not received here.
 */
package com.calvalin.illico.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.R;
import com.calvalin.illico.eventbus.AddFragmentToContainerEvent;
import com.calvalin.illico.eventbus.UserProfileSelectedEvent;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.fragment.UserProfilesFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserProfilesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profiles);

        addUserProfilesFragmentToContainer();
    }

    /**
     * Not added to the back stack, so Back from the first fragment is handled by the activity
     * instead of popping to an empty container.
     */
    private void addUserProfilesFragmentToContainer() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, UserProfilesFragment.newInstance());
        ft.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onResume() {
        Callback.onResume(this);
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        Callback.onPause(this);
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAddFragmentToContainerEvent(AddFragmentToContainerEvent event) {
        addFragmentToFragmentContainer(event.getFragment());
    }

    private void addFragmentToFragmentContainer(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations for this replace, then the pop-enter and pop-exit pair used
        // when Back reverses it.
        ft.setCustomAnimations(R.anim.transition_left_in,R.anim.transition_left_out,R.anim.transition_right_in,R.anim.transition_right_out);
        // The class name serves as both the fragment tag and the back-stack entry name, so the
        // fragment can be found or popped by that name.
        ft.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Subscribe
    public void onUserProfilesSelectedEvent(UserProfileSelectedEvent event) {
        Intent intent = getIntent();
        NavigationLink navigationLink = null;
        // A missing intent or extra leaves navigationLink null, and null is passed on as is.
        if (intent != null && intent.getParcelableExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK") != null) {
            navigationLink = intent.getParcelableExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK");
        }
        // finish removes the profiles screen so Back from the main activity does not come back
        // here.
        NavigationManager.navigateToMainActivity(this, navigationLink, true);
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter for this screen; BaseActivity receives null.
        return null;
    }

    @Override
    public void onDestroy() {
        Callback.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Callback.onPostCreate(this);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onStart() {
        Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Callback.onStop(this);
        super.onStop();
    }
}
