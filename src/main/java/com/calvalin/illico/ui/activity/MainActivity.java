/*
 * Runs the main screen. It finds the views in onCreate, and only then creates a
 * MainActivityPresenter. The presenter builds the tab pager through initViewPagerAndTabs and fills
 * the toolbar through setProfileButton, showProfileButton, showRemoteButton and showTutorial. The
 * right panel holds fragments on the support fragment back stack. A back-stack listener hides the
 * panel once that stack is empty and posts RightFragmentContainerClosedEvent. Bus events and
 * connectivity broadcasts reach the screen only between onResume and onPause, so events posted
 * while the screen is paused are not delivered here.
 */
package com.calvalin.illico.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.TutorialContent;
import com.calvalin.illico.eventbus.AddFragmentToRightFragmentContainerEvent;
import com.calvalin.illico.eventbus.MainMenuTabViewPagerPageSelectedEvent;
import com.calvalin.illico.eventbus.OpenToolbarSearchEvent;
import com.calvalin.illico.eventbus.RightFragmentContainerClosedEvent;
import com.calvalin.illico.eventbus.TutorialButtonClickedEvent;
import com.calvalin.illico.eventbus.UserProfileUpdateEvent;
import com.calvalin.illico.gcm.RegistrationIntentService;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.adapter.MainMenuTabsPagerAdapter;
import com.calvalin.illico.ui.dialog.TutorialDialogFragment;
import com.calvalin.illico.ui.fragment.ProfileAndSettingsFragment;
import com.calvalin.illico.ui.fragment.RemoteFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.NavigationManager;
import com.calvalin.illico.ui.presenter.MainActivityPresenter;
import com.calvalin.illico.utils.ConnectionManager;
import com.calvalin.illico.utils.PreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main screen: toolbar (search, cast, remote, profile), one tab per menu entry and a right-hand
 * panel for the fragments posted with AddFragmentToRightFragmentContainerEvent.
 */
public class MainActivity extends SearchableActivity {

    /**
     * Created in onCreate after initViews and given the onCreate, onPause, onDestroy and
     * onCreateOptionsMenu calls; getPresenter returns it, and it stays null before onCreate.
     */
    private MainActivityPresenter mMainActivityPresenter;

    private Toolbar mToolbar;
    private View mLandingTabView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private View mRightFragmentContainer;
    private View mGlassPaneSearch;

    /**
     * These stay null until onCreateOptionsMenu runs. setProfileButton, showProfileButton and
     * showRemoteButton dereference them, so they must be called after it; onOpenToolbarSearchEvent
     * checks for null instead.
     */
    private MenuItem mSearchMenuItem;
    private MenuItem mRemoteMenuItem;
    private MenuItem mProfileMenuItem;

    /**
     * Lets dialogs shown over this screen (channel popup) receive NetworkStateChanged.
     */
    private final ConnectionManager.NetworkStateChangedBroadcastReceiver mNetworkStateChangedBroadcastReceiver =
            new ConnectionManager.NetworkStateChangedBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Play services are taken as available: the cast stand-in is always there.
        IllicoApplication.mIsPlayServicesAvailableAndUpToDate = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reaching the main screen ends the first authenticated launch, so later starts skip the
        // profile picker.
        PreferencesHelper.setFirstAuthenticatedLaunchDone(this);
        // Started on every onCreate, including a recreation after a configuration change.
        startService(new Intent(this, RegistrationIntentService.class));

        // The views are found before the presenter exists, so any view method the presenter calls
        // from its onCreate finds these fields set.
        initViews();
        mMainActivityPresenter = new MainActivityPresenter(this);
        mMainActivityPresenter.onCreate();
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mLandingTabView = findViewById(R.id.main_landing_tab_view);
        mTabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
        mRightFragmentContainer = findViewById(R.id.main_right_fragment_container);
        // Only tablets get the fixed panel width. Other devices keep the width given in the
        // layout. It is set before the first layout pass, so no extra layout request is needed.
        if (isTablet()) {
            mRightFragmentContainer.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.main_right_panel_width);
        }

        mGlassPaneSearch = findViewById(R.id.glass_pane_search);
        mGlassPaneSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed pane behind an open search closes the search.
                collapseSearchView();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MainMenuTabsPagerAdapter adapter = (MainMenuTabsPagerAdapter) mViewPager.getAdapter();
                // Fires for user swipes and for setCurrentItem calls alike, and posts the link URI
                // of the tab now selected.
                EventBus.getDefault().post(new MainMenuTabViewPagerPageSelectedEvent(adapter.getMenuItemLinkUriAtPosition(position)));
            }
        });

        // The panel closes once its last fragment is popped, whatever popped it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The visibility test stops a second closed event once the panel is already
                // hidden. Example: tapping profile while the remote is open pops the whole stack
                // to 0, so this hides the panel and posts the event;
                // addFragmentToRightFragmentContainer then shows it again.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0
                        && mRightFragmentContainer.getVisibility() == View.VISIBLE) {
                    mRightFragmentContainer.setVisibility(View.GONE);
                    EventBus.getDefault().post(new RightFragmentContainerClosedEvent());
                }
            }
        });

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            ViewStub castStub = (ViewStub) findViewById(R.id.cast_mini_controller_view_stub);
            // A ViewStub can be inflated only once. That holds here because initViews runs once
            // per onCreate.
            castStub.inflate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration must pair with the unregister in onPause, because EventBus rejects a second
        // register of the same subscriber. Fragment commits driven by events therefore happen only
        // while the screen is resumed, before its state is saved.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // It is registered only while resumed. unregisterReceiver throws if the receiver is not
        // registered, so the register and unregister calls must stay in matching lifecycle
        // callbacks.
        registerReceiver(mNetworkStateChangedBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mNetworkStateChangedBroadcastReceiver);
        mMainActivityPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainActivityPresenter.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            // This wires the cast route button only when the same flag that controls the
            // mini-controller stub is set.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.cast_menu_item);
        }

        mSearchMenuItem = menu.findItem(R.id.action_search);
        // Hands the search item to the superclass, which drives launchSearch,
        // setGlassPaneSearchVisibility and getToolbar below.
        setupSearchView(mSearchMenuItem);
        mRemoteMenuItem = menu.findItem(R.id.action_remote);
        mProfileMenuItem = menu.findItem(R.id.action_profile);
        // An action view does not go through onOptionsItemSelected.
        mProfileMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRightPanelFromToolbar(ProfileAndSettingsFragment.newInstance());
            }
        });

        mMainActivityPresenter.onCreateOptionsMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The remote button opens the same way as profile: the panel is emptied first and the
        // remote is shown alone.
        if (item.getItemId() == R.id.action_remote) {
            openRightPanelFromToolbar(RemoteFragment.newInstance());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar buttons replace whatever the panel shows instead of stacking on it.
     */
    private void openRightPanelFromToolbar(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and doing it immediately
        // leaves the stack empty before the add. Example: remote plus a detail pushed over it (2
        // entries), then profile is tapped; the result is 1 entry, profile, and a single back
        // press closes the panel.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        addFragmentToRightFragmentContainer(fragment);
    }

    /**
     * Unlike the toolbar path, this stacks the new fragment: each call pushes one back-stack
     * entry, so each back press removes one fragment. The tag and the entry name are both the
     * class name, so two fragments of the same class share a tag.
     */
    private void addFragmentToRightFragmentContainer(Fragment fragment) {
        // The panel is made visible before the commit, so the back-stack listener sees it as
        // visible when the stack later empties.
        mRightFragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The four animations play for enter, exit, pop-enter and pop-exit, in that order.
        ft.setCustomAnimations(R.anim.transition_left_in, R.anim.transition_left_out, R.anim.transition_right_in, R.anim.transition_right_out);
        ft.replace(R.id.main_right_fragment_container, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
        // The transaction runs now instead of later, so the fragment and the back-stack count are
        // already updated when this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Subscribe
    public void onAddFragmentToRightFragmentContainerEvent(AddFragmentToRightFragmentContainerEvent event) {
        addFragmentToRightFragmentContainer(event.getFragment());
    }

    @Subscribe
    public void onTutorialButtonClickedEvent(TutorialButtonClickedEvent event) {
        mMainActivityPresenter.onTutorialButtonClickedEvent();
    }

    @Subscribe
    public void onOpenToolbarSearchEvent(OpenToolbarSearchEvent event) {
        // A search request that arrives before the menu exists is dropped rather than deferred.
        if (mSearchMenuItem != null) {
            mSearchMenuItem.expandActionView();
        }
    }

    @Subscribe
    public void onUserProfileUpdateEvent(UserProfileUpdateEvent event) {
        mMainActivityPresenter.refreshToolbarCurrentProfile();
    }

    public View getLandingTabView() {
        return mLandingTabView;
    }

    public ViewPager getLandingTabViewPager() {
        return mViewPager;
    }

    /**
     * Sets the pager and its tabs, selects the initial tab, then opens the link forwarded in the
     * intent: its tab when one matches, otherwise its own screen.
     *
     * @param indexItemMargin index of the tab that gets a leading margin
     */
    public void initViewPagerAndTabs(MainMenuTabsPagerAdapter adapter, int indexItemMargin, int initialTabPosition) {
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager creates one tab per adapter page. An indexItemMargin outside
        // 0..count-1, such as -1, gives no tab a margin.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tabView = adapter.getTabView(i);
            if (i == indexItemMargin) {
                // Only the left padding is replaced, by the margin dimension. The other three
                // sides keep the tab view's own padding.
                tabView.setPadding(getResources().getDimensionPixelSize(R.dimen.main_tab_item_margin),
                        tabView.getPaddingTop(), tabView.getPaddingRight(), tabView.getPaddingBottom());
            }
            mTabLayout.getTabAt(i).setCustomView(tabView);
        }
        // This is the default tab. A forwarded link below can still move the pager to another tab.
        mViewPager.setCurrentItem(initialTabPosition);

        NavigationLink navigationLink = getIntent().getParcelableExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK");
        if (navigationLink != null) {
            // Consumed once, so a later pager rebuild does not open it again.
            getIntent().removeExtra("EXTRA_NAVIGATE_TO_NAVIGATION_LINK");
            int tabIndex = adapter.getTabIndexFromNavigationLink(navigationLink);
            // Example: a link that the adapter maps to tab 2 only moves the pager to tab 2. A link
            // that maps to -1 opens its own screen through NavigationManager, and the pager stays
            // on the initial tab.
            if (tabIndex >= 0) {
                mViewPager.setCurrentItem(tabIndex);
            } else {
                NavigationManager.navigateTo(this, navigationLink);
            }
        }
    }

    public String getSelectedSectionLabel() {
        // Requires initViewPagerAndTabs to have run, since the adapter is read back from the pager
        // and cast.
        return ((MainMenuTabsPagerAdapter) mViewPager.getAdapter()).getMenuItemLabel(mViewPager.getCurrentItem());
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse. With MULTIPLY,
     * a white image takes exactly the parsed colour, for example "#FF0000" gives red, while darker
     * pixels stay darker.
     */
    public void setProfileButton(String colorHex, String initials) {
        View profileButton = mProfileMenuItem.getActionView();
        ((TextView) profileButton.findViewById(R.id.profile_initials)).setText(initials);
        ((ImageView) profileButton.findViewById(R.id.profile_imageView)).setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.MULTIPLY);
    }

    public void showProfileButton() {
        mProfileMenuItem.setVisible(true);
    }

    public void showRemoteButton() {
        mRemoteMenuItem.setVisible(true);
    }

    public void showTutorial(TutorialContent tutorialContent) {
        // The presenter shows it after a delay: by then the user may have left this screen.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        TutorialDialogFragment.newInstance(tutorialContent).show(getSupportFragmentManager(), TutorialDialogFragment.class.getSimpleName());
    }

    @Override
    public BasePresenter getPresenter() {
        return mMainActivityPresenter;
    }

    @Override
    protected void launchSearch(String query) {
        // The query typed in the toolbar opens the search screen through NavigationManager rather
        // than filtering this screen.
        NavigationManager.navigateToSearch(this, query);
    }

    @Override
    protected void setGlassPaneSearchVisibility(int pVisibility) {
        // The superclass calls this to show the glass pane while search is expanded and to hide it
        // when search closes.
        mGlassPaneSearch.setVisibility(pVisibility);
    }

    @Override
    protected Toolbar getToolbar() {
        return mToolbar;
    }
}
