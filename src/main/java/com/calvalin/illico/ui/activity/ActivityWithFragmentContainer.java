/*
 * Screen that shows a toolbar with a back arrow and one fragment, chosen by TemplateFactory from a
 * NavigationLink read from the intent extras. onCreate runs its steps in a fixed order: the link
 * is read first because the title and the fragment depend on it, and views are found before the
 * toolbar uses them. The fragment replaces the container's content last. The cast mini controller
 * and the cast menu button are added only when Play Services are usable. Each lifecycle method
 * reports to the Callback hooks before calling super.
 */
package com.calvalin.illico.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.dynatrace.android.callback.Callback;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.TemplateFactory;

/**
 * Hosts the fragment described by the NavigationLink passed in the intent extras
 */
public class ActivityWithFragmentContainer extends BaseActivity {
    /* ------------ Members ------------ */
    private FrameLayout mFragmentContainer;
    private Toolbar mToolbar;
    /**
     * Set from the extra EXTRA_NAVIGATION_LINK; null when the intent has no extras.
     */
    private NavigationLink mNavigationLink;
    /* --------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Callback hook runs before super.onCreate, which sets the screen orientation in
        // BaseActivity.
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment_container_layout);

        setNavigationLink();
        initViews();
        initToolbar();
        setToolbarNavigation();
        setToolbarTitle();
        addFragment();
    }

    /* ------------ Template methods------------ */
    @Override
    public BasePresenter getPresenter() {
        // There is no presenter, so BaseActivity.onDestroy has no request to cancel for this
        // screen.
        return null;
    }

    private void initViews() {
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Inflate the cast mini controller only when Play Services are usable
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            final ViewStub stub = (ViewStub) findViewById(R.id.cast_mini_controller_view_stub);
            // A ViewStub can be inflated only once; this runs once per onCreate.
            stub.inflate();
        }
    }

    private void setNavigationLink() {
        mNavigationLink = getNavigationLinkFromBundle();
    }

    private NavigationLink getNavigationLinkFromBundle() {
        if (getIntent().getExtras() != null) {
            // Assigns the field as well as returning it; setNavigationLink then assigns the same
            // value again.
            mNavigationLink = getIntent().getExtras().getParcelable("EXTRA_NAVIGATION_LINK");

            return mNavigationLink;
        }

        return null;
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
    }

    public NavigationLink getNavigationLink() {
        return mNavigationLink;
    }

    private void setToolbarNavigation() {
        //Setting toolbar navigation icon to left arrow
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // The back arrow behaves like the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback.onClick_ENTER(v);
                onBackPressed();
                Callback.onClick_EXIT();
            }
        });
    }

    private void setToolbarTitle() {
        // Without a link or a title, the activity keeps its default title.
        if (mNavigationLink != null && mNavigationLink.getTitle() != null) {
            setTitle(mNavigationLink.getTitle());
        }
    }

    private void addFragment() {
        // getNavigationLink returns null here when the intent had no extras, and TemplateFactory
        // receives it as is.
        Fragment fragment = TemplateFactory.getFragment(getNavigationLink());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so the container holds only this fragment.
        transaction.replace(getContainer().getId(), fragment);
        transaction.commit();
    }

    public FrameLayout getContainer() {
        return mFragmentContainer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cast_button_only, menu);

        // The cast button is wired only when Play Services are available; otherwise the menu item
        // stays as inflated.
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.cast_menu_item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        Callback.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Callback.onPause(this);
        super.onPause();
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
    public void onResume() {
        Callback.onResume(this);
        super.onResume();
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
