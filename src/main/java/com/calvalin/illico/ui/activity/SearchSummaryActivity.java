/*
 * Shows search results under a toolbar search view inherited from SearchableActivity. onCreate
 * binds the result views and creates SearchSummaryActivityPresenter, whose initOrRefresh fills the
 * screen through setResultFound, setResultFoundVisibility, removeViews and addView. A new query
 * arrives in launchSearch, which clears the screen, rebuilds the inherited mNavigationLink from
 * the query and asks the presenter to refresh. When Play Services is available, a Cast state
 * listener is registered in onResume and removed in onPause, and it redraws the result list so the
 * play buttons follow the Cast state.
 */
package com.calvalin.illico.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.IllicoConfiguration;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.navigation.TemplateFactory;
import com.calvalin.illico.ui.presenter.SearchSummaryActivityPresenter;
import com.calvalin.illico.utils.PreferencesHelper;

public class SearchSummaryActivity extends SearchableActivity {

    private SearchSummaryActivityPresenter mSearchSummaryActivityPresenter;

    private Toolbar mToolbar;
    private LinearLayout mResultFoundContainer;
    private TextView mResultFound;
    private LinearLayout mResultContentList;
    private View mGlassPaneSearch;

    /**
     * Kept in a field so that the instance removed in onPause is the same one added in onResume.
     */
    private CastStateListener mCastStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(final int newState) {
            forceRedrawToUpdatePlayButtonsToReflectCastState();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        com.dynatrace.android.callback.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // These views are bound before the presenter is created, since initOrRefresh may already
        // write to them.
        mResultFoundContainer = (LinearLayout) findViewById(R.id.search_result_found_container);
        mResultFound = (TextView) findViewById(R.id.search_result_found);
        mResultContentList = (LinearLayout) findViewById(R.id.search_section_view_layout);

        initToolbar();
        mSearchSummaryActivityPresenter = new SearchSummaryActivityPresenter(this);
        mSearchSummaryActivityPresenter.initOrRefresh();

        mGlassPaneSearch = findViewById(R.id.glass_pane_search);
        // The glass pane is shown while the search view is expanded; tapping it collapses the
        // search view, and onMenuItemActionCollapse then hides the pane again.
        mGlassPaneSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                com.dynatrace.android.callback.Callback.onClick_ENTER(v);
                collapseSearchView();
                com.dynatrace.android.callback.Callback.onClick_EXIT();
            }
        });

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            final ViewStub viewStub = (ViewStub) findViewById(R.id.cast_mini_controller_view_stub);
            viewStub.inflate();
        }
    }

    @Override
    public void onResume() {
        com.dynatrace.android.callback.Callback.onResume(this);
        super.onResume();
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(this).addCastStateListener(mCastStateListener);
        }
    }

    @Override
    public void onPause() {
        com.dynatrace.android.callback.Callback.onPause(this);
        super.onPause();
        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastContext.getSharedInstance(this).removeCastStateListener(mCastStateListener);
        }
    }

    /**
     * Masque puis réaffiche la liste des résultats de recherche,
     * pour que les boutons de lecture reflètent l'état du cast.
     */
    private void forceRedrawToUpdatePlayButtonsToReflectCastState() {
        mResultContentList.setVisibility(View.GONE);
        mResultContentList.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.cast_menu_item);
        }

        // setupSearchView reads the toolbar's width, so initToolbar in onCreate must have bound
        // mToolbar before the menu is built.
        setupSearchView(menu.findItem(R.id.action_search));

        return true;
    }

    @Override
    protected Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public NavigationLink getNavigationLink() {
        // Returns the inherited link, which updateNavLinkWithLatestSearchQuery replaces on each
        // new query.
        return mNavigationLink;
    }

    public void setResultFound(final CharSequence resultFound) {
        mResultFound.setText(resultFound);
    }

    public void setResultFoundVisibility(final int resultFoundVisibility) {
        mResultFoundContainer.setVisibility(resultFoundVisibility);
    }

    public void removeViews() {
        mResultContentList.removeAllViews();
    }

    public void addView(final View view) {
        mResultContentList.addView(view);
    }

    @Override
    public BasePresenter getPresenter() {
        return mSearchSummaryActivityPresenter;
    }

    @Override
    protected void setGlassPaneSearchVisibility(final int pVisibility) {
        mGlassPaneSearch.setVisibility(pVisibility);
    }

    @Override
    protected void launchSearch(final String query) {
        // The previous count and result views are cleared first, so old results never show next to
        // the new ones.
        setResultFound("");
        setResultFoundVisibility(View.GONE);
        removeViews();
        // The link is replaced before the refresh, so a refresh that reads the navigation link
        // sees the new search URL.
        updateNavLinkWithLatestSearchQuery(query);
        mSearchSummaryActivityPresenter.initOrRefresh();
    }

    private void updateNavLinkWithLatestSearchQuery(final String pQuery){
        try {
            // The template name comes from a stored preference and the URL from the query. If any
            // step throws a RuntimeException, the refresh that follows reruns the previous link.
            mNavigationLink = new NavigationLink(TemplateFactory.Template.toTemplate(PreferencesHelper.getPreference(this, "keySearchPageLinkTemplate")),
                                                 "",
                                                 IllicoConfiguration.getInstance().getSearchUrl(this, pQuery),
                                                 false);
        } catch (final RuntimeException e) {
            //Keeps the current NavigationLink
        }
    }

    private void initToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The back arrow on the navigation icon calls onBackPressed, so it acts like the system
        // back button.
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                com.dynatrace.android.callback.Callback.onClick_ENTER(v);
                onBackPressed();
                com.dynatrace.android.callback.Callback.onClick_EXIT();
            }
        });
    }

    @Override
    public void onDestroy() {
        com.dynatrace.android.callback.Callback.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        com.dynatrace.android.callback.Callback.onPostCreate(this);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        com.dynatrace.android.callback.Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        com.dynatrace.android.callback.Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onStart() {
        com.dynatrace.android.callback.Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        com.dynatrace.android.callback.Callback.onStop(this);
        super.onStop();
    }
}
