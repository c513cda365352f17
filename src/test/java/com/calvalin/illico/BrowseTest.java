/*
 * Robolectric tests that drive the main screen's three tab pages, the detailed lists they open,
 * the filter panel and toolbar search, and check the French text the screens show. Each test
 * starts from toMain and reaches a page through tabPage or find, which walk the support fragment
 * manager and each added fragment's child managers. It then polls with waitFor, waitUntil or
 * waitForText while the main looper runs. The TV guide test calls the WebView's JavaScript bridge
 * from a separate thread, as page script would. The filter test uses waitForCount to move the
 * looper clock on so that delayed count updates can appear. The helpers at the end are static and
 * keep no state between tests.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.adapter.LandingBasicSearchAdapter;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.activity.DetailedListActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.activity.SearchSummaryActivity;
import com.calvalin.illico.ui.fragment.FilterFragment;
import com.calvalin.illico.ui.fragment.LandingTemplateFragment;
import com.calvalin.illico.ui.fragment.LandingVodTemplateFragment;
import com.calvalin.illico.ui.fragment.WebViewTemplateFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.view.SearchButton;
import com.calvalin.illico.utils.EnpJavascriptInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen's pages (home, on demand, TV guide), the lists they open, and search. */
public class BrowseTest extends AppTestCase {

    @Test
    public void homeRowsAndSwitchBackToThePreviousProfile() {
        MainActivity main = toMain();
        View home = tabPage(main, LandingTemplateFragment.class);
        waitForText(home, "Bonjour Dominique !");
        waitForText(home, "Le Grand Nord");
        // The favourites and Ma liste rows sit further down the home recycler, so each is scrolled
        // into view before its title can be found.
        scrollToText(home.findViewById(R.id.recycler_view), "Mes chaînes favorites");
        scrollToText(home.findViewById(R.id.recycler_view), "Ma liste");

        ((RecyclerView) home.findViewById(R.id.recycler_view)).scrollToPosition(0);
        // The lambda gives null until the button exists and is VISIBLE, so a hidden or unbound
        // button is never clicked.
        View previous = waitFor(() -> {
            View v = home.findViewById(R.id.secondary_profile_button);
            return v != null && v.getVisibility() == View.VISIBLE ? v : null;
        });
        click(previous);
        // Switching profile brings up a new MainActivity, whose greeting then names the other
        // profile.
        MainActivity asLea = next(MainActivity.class);
        View leaHome = tabPage(asLea, LandingTemplateFragment.class);
        waitForText(leaHome, "Bonjour Léa !");

        // The Léa screen shows the same button to go back. The test ends once a third MainActivity
        // greets Dominique again.
        View back = waitFor(() -> {
            View v = leaHome.findViewById(R.id.secondary_profile_button);
            return v != null && v.getVisibility() == View.VISIBLE ? v : null;
        });
        click(back);
        waitForText(tabPage(next(MainActivity.class), LandingTemplateFragment.class), "Bonjour Dominique !");
    }

    @Test
    public void vodLandingShowsCarouselMenuTabsAndBuckets() {
        MainActivity main = toMain();
        // Tab index 1 is the on-demand page, the second label in the tab list that MainScreenTest
        // checks.
        selectTab(main, 1);
        View vod = tabPage(main, LandingVodTemplateFragment.class);
        waitForText(vod, "Planète rouge");
        waitForText(vod, "DRAMES");

        // The Jeunesse menu tab must be laid out with a positive width before it is clicked.
        // Selecting it replaces the buckets with that section's rows.
        assertTrue(findText(vod, "Jeunesse").getWidth() > 0);
        clickText(vod, "Jeunesse");
        waitForText(vod, "POUR LES PETITS");
        waitForText(vod, "Les Aventures de Pico");
    }

    @Test
    public void tvGuidePageTalksToTheAppThroughTheJsBridge() {
        MainActivity main = toMain();
        // Tab index 2 is the TV guide. It is hosted by a WebViewTemplateFragment, which gets its
        // navigation link as the EXTRA_NAVIGATION_LINK argument.
        selectTab(main, 2);
        WebViewTemplateFragment guide = waitFor(() -> find(main, WebViewTemplateFragment.class));
        NavigationLink page = guide.getArguments().getParcelable("EXTRA_NAVIGATION_LINK");
        assertTrue(page.getUri().endsWith("/web/epg"));
        WebView web = guide.getView().findViewById(R.id.webview);
        // Once loaded, the last JavaScript the WebView received is the appWakeUp message. The
        // bridge object is registered under the name IllicoAndroid.
        assertEquals("javascript:illicoBridge('appWakeUp')", shadowOf(web).getLastLoadedUrl());
        EnpJavascriptInterface bridge = (EnpJavascriptInterface) shadowOf(web).getJavascriptInterface("IllicoAndroid");

        // The bridge answers init by loading a javascript: URL that starts an init call with a
        // JSON object.
        onBridgeThread(() -> bridge.init("{}", "ready"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:illicoBridge('init',{"));

        // showSpinner puts up a dialog. The link call that follows dismisses it and opens the
        // details screen for the linked content uri.
        onBridgeThread(bridge::showSpinner);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        onBridgeThread(() -> bridge.link("{\"link\":{\"template\":\"CONTENT\",\"title\":\"Le Grand Nord\",\"uri\":\"/api/contents/1001\"}}", ""));
        assertTrue(!spinner.isShowing());
        waitForText(next(ContentDetailsActivity.class).getWindow().getDecorView(), "Le Grand Nord");

        // clubSignUpSuccess leads to a dialog whose Se reconnecter button opens the login screen.
        onBridgeThread(bridge::clubSignUpSuccess);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Se reconnecter");
        next(ConnectionActivity.class);
    }

    /** Page script reaches the bridge on a WebView thread, not on the UI thread. */
    private static void onBridgeThread(Runnable call) {
        // join makes the bridge call finish before idle runs the main-looper tasks it posted, so
        // the assertions that follow see its effects.
        Thread bridgeThread = new Thread(call, "JavaBridge");
        bridgeThread.start();
        try {
            bridgeThread.join();
        } catch (InterruptedException e) {
            // An interrupt while waiting becomes a test failure.
            throw new AssertionError(e);
        }
        idle();
    }

    @Test
    public void filmListLoadsFortyThenTheNextPageOnScroll() {
        DetailedListActivity list = openList(toMain(), "Films");
        RecyclerView rows = waitFor(() -> list.findViewById(R.id.detailed_fragment_recycler_view));
        // The first page of the film list holds 40 items.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 40);

        // Scrolling to the last loaded row, index 39, loads the next page. A count of 55 means 15
        // more items arrived.
        rows.scrollToPosition(39);
        waitUntil(() -> rows.getAdapter().getItemCount() == 55);
    }

    @Test
    public void filterShowsTheLiveCountThenFiltersTheList() {
        MainActivity main = toMain();
        DetailedListActivity list = openList(main, "Films");
        RecyclerView rows = waitFor(() -> list.findViewById(R.id.detailed_fragment_recycler_view));
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 40);
        View filter = openFilter(list);
        // The panel first counts the unfiltered list (its spinners report their first option).
        waitForCount(filter, "Plus de 50 résultats");
        // Ticking a filter's active spinner changes the live count in the panel before anything is
        // applied to the list.
        tickFilter(filter, "Club seulement");
        waitForCount(filter, "2 résultat(s)");

        // Only the filter button applies the choice: the list then drops from 40 rows to 2.
        click(filter.findViewById(R.id.filter_button));
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        waitForText(rows, "Planète rouge");

        // A filter narrows a list that has its own constraint: no rental is included in the subscription.
        View rentals = openFilter(openList(main, "À louer"));
        // Its unfiltered count first, as above: an answer that comes in later would replace the filtered one.
        waitForCount(rentals, "3 résultat(s)");
        // The subscription filter on top of the rental list's own constraint takes the count from
        // 3 to none.
        tickFilter(rentals, "Inclus dans mon abonnement");
        waitForCount(rentals, "Aucun résultat");
    }

    /** The search tile that ends a basic-search row (under the theme suggestions) opens the toolbar search. */
    @Test
    public void searchTileOfABasicSearchRowOpensTheToolbarSearch() {
        MainActivity main = toMain();
        // The basic-search row can be at any position in the home list.
        RecyclerView rows = page(main).findViewById(R.id.recycler_view);
        // Each position is scrolled to in turn, and the views shown are searched for a
        // SearchButton. Returning null means keep waiting.
        View tile = waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                rows.scrollToPosition(i);
                idle();
                View found = searchTile(rows);
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
        // Clicking the tile's button expands the toolbar's search action view.
        click(tile.findViewById(R.id.search_button));
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isActionViewExpanded());
    }

    /** The search tile of a shown basic-search row, scrolled to the end of its row. */
    private static View searchTile(View view) {
        // A row backed by LandingBasicSearchAdapter is first scrolled to its last item, where the
        // tile sits, so the tile is a laid-out child before the walk goes on.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof LandingBasicSearchAdapter) {
            RecyclerView row = (RecyclerView) view;
            row.scrollToPosition(row.getAdapter().getItemCount() - 1);
            idle();
        }
        if (view instanceof SearchButton) {
            return view;
        }
        // Depth-first walk over the children. The first SearchButton found is returned, and null
        // if the subtree holds none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = searchTile(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchSuggestsFromTwoLettersAndShowsResultsForEachSearch() {
        MainActivity main = toMain();
        SearchView search = openSearch(main);
        // A single letter gives an empty suggestions adapter. Two letters fill its cursor.
        search.setQuery("v", false);
        idle();
        assertEquals(0, search.getSuggestionsAdapter().getCount());
        search.setQuery("vo", false);
        waitUntil(() -> search.getSuggestionsAdapter().getCount() > 0);
        // voisins stays -1 if no suggestion reads Les Voisins. If several rows match, the last one
        // wins.
        int voisins = -1;
        Cursor terms = search.getSuggestionsAdapter().getCursor();
        // moveToPosition returns false past the last row, which ends the loop.
        for (int i = 0; terms.moveToPosition(i); i++) {
            if ("Les Voisins".equals(terms.getString(terms.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)))) {
                voisins = i;
            }
        }
        AutoCompleteTextView field = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Calling the field's item click listener with that position stands in for tapping the
        // suggestion.
        field.getOnItemClickListener().onItemClick(null, null, voisins, voisins);

        SearchSummaryActivity results = next(SearchSummaryActivity.class);
        View page = results.findViewById(R.id.search_section_view_layout);
        TextView found = results.findViewById(R.id.search_result_found);
        waitUntil(() -> found.getText().toString().endsWith(" résultat(s) pour Les Voisins"));
        waitForText(page, "Séries (1)");
        waitForText(page, "Les Voisins");

        // The second search runs from the results screen. The same found and page views then
        // report Pico, and the earlier hit is gone.
        SearchView again = openSearch(results);
        again.setQuery("Pico", true);
        waitUntil(() -> found.getText().toString().endsWith(" résultat(s) pour Pico"));
        waitForText(page, "Les Aventures de Pico");
        assertNull(findText(page, "Les Voisins"));
    }

    // ------------------------------------------------------------------ helpers

    /** The count shows 400 ms after its answer, and a later answer replaces it: lets late answers in too. */
    private static void waitForCount(View filter, String count) {
        // polls is a one-element array so the lambda can change it.
        int[] polls = {0};
        // Each poll moves the main looper clock on by 100 ms. The tally drops back to 0 whenever
        // the text is absent, so the wait ends only after six polls in a row, about 600 ms, which
        // is longer than the 400 ms display delay.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            polls[0] = findText(filter, count) == null ? 0 : polls[0] + 1;
            return polls[0] > 5;
        });
    }

    private static SearchView openSearch(android.app.Activity activity) {
        // Waits for the toolbar menu to hold the search item, then expands it and idles so the
        // SearchView action view is in place.
        MenuItem item = waitFor(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        item.expandActionView();
        idle();
        return (SearchView) item.getActionView();
    }

    /**
     * Clicks a row title on the home page and returns the DetailedListActivity it starts.
     */
    private static DetailedListActivity openList(MainActivity main, String title) {
        View home = tabPage(main, LandingTemplateFragment.class);
        clickText(home, title);
        return next(DetailedListActivity.class);
    }

    private static View openFilter(DetailedListActivity list) {
        // The filter action is clicked through its action view only once the menu item is visible.
        // The panel returned is the view of the FilterFragment in the list activity, or null while
        // it is not yet there.
        click(waitFor(() -> {
            MenuItem item = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter);
            return item.isVisible() ? item.getActionView() : null;
        }));
        return waitFor(() -> {
            FilterFragment f = find(list, FilterFragment.class);
            return f == null ? null : f.getView();
        });
    }

    private static void tickFilter(View filter, String label) {
        // The label's parent is taken as the filter row. Its active spinner toggles that filter.
        View row = (View) waitFor(() -> findText(filter.findViewById(R.id.filter_list_view), label)).getParent();
        click(row.findViewById(R.id.filter_active_spinner));
    }

    private static void selectTab(MainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        // The TabLayout's first child is the strip holding one view per tab, so index picks which
        // tab is clicked.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(index));
    }

    private static View tabPage(MainActivity main, Class<? extends Fragment> type) {
        return waitFor(() -> {
            Fragment f = find(main, type);
            return f == null ? null : f.getView();
        });
    }

    private static <T extends Fragment> T find(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Depth-first search. An added fragment of the given type is returned before its children are
     * searched. Fragments that are not added are skipped, along with their children. Returns null
     * when nothing matches.
     */
    private static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

}
