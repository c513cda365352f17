/*
 * Screen showing a list for the NavigationLink, with a filter panel that opens and closes through
 * a circular reveal. onCreate builds the toolbar and creates a DetailedListActivityPresenter from
 * getNavigationLink(), then calls initOrRefresh. Fragments are looked up in the support fragment
 * manager using their class name as the tag. Tapping the filter action hands the filter fragment
 * to the presenter. Through FilterChangeInterface, filter changes go to the FilterFragment
 * presenter to update item counts, and applied filter URLs go to the DetailedListFragment
 * presenter. The filter button can be requested before the options menu exists, so the request is
 * kept as a pending flag until onCreateOptionsMenu runs.
 */
package com.calvalin.illico.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.FilterChangeInterface;
import com.calvalin.illico.ui.fragment.CircularRevealFragment;
import com.calvalin.illico.ui.fragment.DetailedListFragment;
import com.calvalin.illico.ui.fragment.FilterFragment;
import com.calvalin.illico.ui.presenter.DetailedListActivityPresenter;
import com.calvalin.illico.ui.presenter.DetailedListFragmentPresenter;
import com.calvalin.illico.ui.presenter.FilterFragmentPresenter;

import java.util.List;

/**
 * View of the DetailedListActivity.
 *
 */
public class DetailedListActivity extends NavigationBaseActivity implements FilterChangeInterface
{
    private Toolbar mToolbar;
    private FrameLayout mDetailedListFrameLayout;
    private FrameLayout mFilterFrameLayout;
    private TextView mEmptyListTextView;
    private DetailedListActivityPresenter mDetailedListActivityPresenter;

    private Menu mMenu;
    /**
     * Set when showFilterButton runs before the menu exists, and cleared once the item has been
     * made visible.
     */
    private boolean mIsNeedToAddFilterMenuItem = false;

    public static final String KEY_DETAILED_LIST_BASE_URL     = "KEY_DETAILED_LIST_BASE_URL";
    public static final String KEY_FILTER_MENU_URL            = "KEY_FILTER_MENU_URL";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_list_layout);
        initViews();
        initToolbar();
        setToolbarNavigation();
        setToolbarTitle();
        mDetailedListActivityPresenter = new DetailedListActivityPresenter(this, getNavigationLink());
        mDetailedListActivityPresenter.initOrRefresh();
    }

    private void initViews()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mDetailedListFrameLayout = (FrameLayout) findViewById(R.id.detailed_list_container);
        mFilterFrameLayout = (FrameLayout) findViewById(R.id.filter_container);
        mEmptyListTextView = (TextView) findViewById(R.id.detailed_list_layout_empty_list_text_view);

        //
        // check whether we've got Play Services
        //
        if(IllicoApplication.mIsPlayServicesAvailableAndUpToDate)
        {
            ViewStub castStub = (ViewStub) findViewById(R.id.cast_mini_controller_view_stub);
            castStub.inflate();
        }
    }

    @Override
    public BasePresenter getPresenter()
    {
        return mDetailedListActivityPresenter;
    }

    private void initToolbar()
    {
        setSupportActionBar(mToolbar);
    }

    private void setToolbarNavigation()
    {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    public FrameLayout getFilterFrameLayout()
    {
        return mFilterFrameLayout;
    }

    public FrameLayout getDetailedListFrameLayout()
    {
        return mDetailedListFrameLayout;
    }

    private void setToolbarTitle()
    {
        if(mNavigationLink != null)
        {
            // The title is set only when a link is present; otherwise the toolbar keeps its
            // default title.
            setTitle(mNavigationLink.getTitle());
        }
    }

    public void hideFilterFragment()
    {
        // The fragment is looked up by the FilterFragment class name and cast to
        // CircularRevealFragment; nothing happens if it has not been added.
        CircularRevealFragment filterFragment = (CircularRevealFragment) getSupportFragmentManager().findFragmentByTag(FilterFragment.class.getName());
        if(filterFragment != null)
        {
            filterFragment.hideRevealAnimation();
        }
    }

    public void showFilterFragment()
    {
        CircularRevealFragment filterFragment = (CircularRevealFragment)           getSupportFragmentManager().findFragmentByTag(FilterFragment.class.getName());
        if(filterFragment != null)
        {
            // The reveal is skipped when the panel already shows, so the animation is not
            // replayed.
            if(!isFilterFragmentVisible())
            {
                filterFragment.showRevealAnimation();
            }
        }
    }

    public boolean isFilterFragmentVisible()
    {
        Fragment filterFragment = getSupportFragmentManager().findFragmentByTag(FilterFragment.class.getName());
        // Fragment.isVisible requires the fragment to be added, not hidden and attached with a
        // visible view, so a fragment that is missing or hidden counts as closed.
        return filterFragment != null && filterFragment.isVisible();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_secondary, menu);
        // The menu is kept so showFilterButton can find the filter item later.
        mMenu = menu;

        if(IllicoApplication.mIsPlayServicesAvailableAndUpToDate)
        {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                    menu,
                    R.id.cast_menu_item);
        }

        // filter button was requested before the menu was created
        if(mIsNeedToAddFilterMenuItem)
        {
            showFilterButton();
        }
        return true;
    }

    public void showFilterButton()
    {
        if(mMenu != null)
        {
            MenuItem menuItem = mMenu.findItem(R.id.action_filter);
            if(menuItem != null)
            {
                menuItem.setVisible(true);
                // The listener goes on the action view because taps on an action view do not reach
                // onOptionsItemSelected.
                menuItem.getActionView().setOnClickListener(mOnFilterMenuClickListener);
                mIsNeedToAddFilterMenuItem = false;
            }
        }
        else
        {
            // The menu has not been created yet, so the request is stored for onCreateOptionsMenu.
            mIsNeedToAddFilterMenuItem = true;
        }
    }

    public void setMessageVisibility(int visibility)
    {
        mEmptyListTextView.setVisibility(visibility);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the filter panel first, and only leaves the screen when the panel is not
        // showing.
        if(isFilterFragmentVisible())
        {
            hideFilterFragment();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onFilterButtonPressed(List<String> filterURLs)
    {
        // The filter URLs are passed on only if the list fragment is present; otherwise the call
        // does nothing.
        DetailedListFragment detailedListFragment = (DetailedListFragment) getSupportFragmentManager().findFragmentByTag(DetailedListFragment.class.getName());
        if(detailedListFragment != null)
        {
            DetailedListFragmentPresenter fragmentPresenter = (DetailedListFragmentPresenter) detailedListFragment.getFragmentPresenter();
            fragmentPresenter.filterList(filterURLs);
        }
    }

    @Override
    public void onFilterChanged()
    {
        // Asks the filter panel's presenter to recount the items for the current selection;
        // nothing happens if the panel is absent.
        FilterFragment filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag(FilterFragment.class.getName());
        if(filterFragment != null)
        {
            FilterFragmentPresenter fragmentPresenter = (FilterFragmentPresenter) filterFragment.getFragmentPresenter();
            fragmentPresenter.updateNumberOfItemsForSelectedFilters();
        }
    }

    /**
     * The fragment may be null when the panel has never been added; the presenter receives it as
     * is and decides what to do.
     */
    private View.OnClickListener mOnFilterMenuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Fragment filterFragment = getSupportFragmentManager().findFragmentByTag(FilterFragment.class.getName());
            mDetailedListActivityPresenter.onFilterMenuClick(filterFragment);
        }
    };
}
