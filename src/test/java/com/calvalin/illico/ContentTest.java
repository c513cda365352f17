/*
 * Robolectric tests that open items from the home page and check what the app shows for them: film
 * and series details, the favourite-channel popup, the provider landing, and the Ma liste row
 * after a favourite is toggled. Each test starts with toMain, opens an item through openFromHome
 * or openChannelPopup, then polls with waitUntil or waitForText. The favourites test follows a
 * fixed order. It toggles the star, waits for the server's answer, then reloads the home tab
 * before checking the row. It does this twice, so the film ends up back in the list.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.activity.ProviderLandingActivity;
import com.calvalin.illico.ui.view.ChannelView;
import com.calvalin.illico.ui.view.ContentViewCell;
import com.calvalin.illico.ui.view.SelectionView;

import org.junit.Test;

import java.util.function.Predicate;

/** What opens from the home page: a film, a series, a channel, a provider, and favourites. */
public class ContentTest extends AppTestCase {

    @Test
    public void filmDetailsShowTheFilmAndItsActions() {
        View film = openFromHome(toMain(), "Le Grand Nord").findViewById(R.id.fragment_container);
        waitForText(film, "Drame, 2019");
        waitForText(film, "Une famille de trappeurs affronte un hiver sans fin au bord de la baie.");
        waitForText(film, "112 minutes");
        waitForText(film, "Voir sur la télé");
        waitForText(film, "Voir la bande-annonce");
        // The play-on-mobile action must be visible for this film.
        assertEquals(View.VISIBLE, film.findViewById(R.id.action_play_on_mobile).getVisibility());
    }

    @Test
    public void seriesShowsTheEpisodesOfTheChosenSeason() {
        ContentDetailsActivity details = openFromHome(toMain(), "Les Voisins");
        View series = details.findViewById(R.id.fragment_container);
        waitForText(series, "Saison 1");
        ListView episodes = series.findViewById(R.id.episode_list);
        // Tapping the episode at index 1 shows its synopsis inside the list.
        tapEpisode(episodes, 1);
        waitForText(episodes, "Les Tremblay arrivent au rez-de-chaussée.");

        // Back to the top of the episode list before the season is changed.
        episodes.setSelection(0);
        idle();
        Spinner seasons = series.findViewById(R.id.season_spinner);
        long now = SystemClock.uptimeMillis();
        // The spinner gets a touch down and a cancel at (1, 1) before setSelection(1) picks the
        // second season.
        seasons.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        seasons.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        seasons.setSelection(1);
        waitForText(series, "Saison 2");
        // The episode list is looked up again after the season change.
        ListView season2 = series.findViewById(R.id.episode_list);
        tapEpisode(season2, 1);
        waitForText(season2, "Les voisins reviennent de vacances.");
        waitForText(season2, "2021");
    }

    @Test
    public void favouriteChannelOpensTheChannelPopup() {
        View popup = openChannelPopup(toMain());
        waitForText(popup, "Télé Nord Montréal");
        waitForText(popup, "Nouvelles, séries et magazines de la région de Montréal.");
        waitForText(popup, "Regarder en direct");
        // The position text starts with the two channel numbers, 11 and 611, separated by a bar.
        assertTrue(((TextView) popup.findViewById(R.id.channel_position)).getText().toString().startsWith("11 | 611"));
    }

    @Test
    public void providerLandingShowsLiveNowAndNextRegionsAndOnDemand() {
        View popup = openChannelPopup(toMain());
        clickText(popup, "Voir la chaîne");
        ProviderLandingActivity provider = next(ProviderLandingActivity.class);
        RecyclerView comingUp = waitFor(() -> provider.findViewById(R.id.coming_up_contents_listview));
        // The coming-up list counts as ready once it holds four children.
        waitUntil(() -> comingUp.getAdapter() != null && comingUp.getChildCount() == 4);
        Spinner regions = provider.findViewById(R.id.network_regions_spinner);
        waitForText(regions, "Montréal");
        // The Montréal title and duration are kept to compare against after the region changes.
        String montreal = nowPlaying(provider);

        regions.setSelection(1);
        waitForText(regions, "Québec");
        // nowPlaying returns a single space when both text views are empty, so the wait also rules
        // out that blank state.
        waitUntil(() -> !nowPlaying(provider).equals(montreal) && !nowPlaying(provider).equals(" "));

        TabLayout tabs = provider.findViewById(R.id.tab_layout);
        // The second tab of the provider page is its on-demand section.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        waitForText(provider.findViewById(R.id.view_pager), "À VOIR SUR DEMANDE");
        waitForText(provider.findViewById(R.id.view_pager), "Océans silencieux");
    }

    @Test
    public void favouriteRemovedThenAddedLeavesAndRejoinsMyList() {
        MainActivity main = toMain();
        RecyclerView rows = page(main).findViewById(R.id.recycler_view);
        // The film must be in Ma liste before its star is toggled.
        waitForMyList(rows, row -> findText(row, "Le Grand Nord") != null);
        ContentDetailsActivity film = openFromHome(main, "Le Grand Nord");
        SelectionView star = film.findViewById(R.id.fragment_container).findViewById(R.id.selection_view);

        toggle(star);
        refreshHome(main);
        // After removal, Les Voisins must still be in the row. This shows the row loaded rather
        // than empty.
        waitForMyList(rows, row -> findText(row, "Le Grand Nord") == null && findText(row, "Les Voisins") != null);

        toggle(star);
        refreshHome(main);
        waitForMyList(rows, row -> findText(row, "Le Grand Nord") != null);
    }

    // ------------------------------------------------------------------ helpers

    static View openChannelPopup(MainActivity main) {
        RecyclerView rows = page(main).findViewById(R.id.recycler_view);
        scrollToText(rows, "Mes chaînes favorites");
        // Clicks the visible ChannelView in the favourites row. The popup is read from the
        // DialogFragment tagged ChannelPopupDialogFragment, and null is returned until its dialog
        // exists.
        click(waitFor(() -> findVisible(rows, ChannelView.class::isInstance)));
        return waitFor(() -> {
            DialogFragment popup = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelPopupDialogFragment");
            return popup == null || popup.getDialog() == null ? null : popup.getDialog().getWindow().getDecorView();
        });
    }

    private static String nowPlaying(ProviderLandingActivity provider) {
        View now = provider.findViewById(R.id.now_playing_content_details_view);
        // Title and duration joined by one space. Two empty views give " ".
        return ((TextView) now.findViewById(R.id.title)).getText() + " " + ((TextView) now.findViewById(R.id.program_duration)).getText();
    }

    /** Taps the star and waits for the server's answer to turn it over. */
    private static void toggle(SelectionView star) {
        boolean selected = star.getSelection().isSelection();
        click(star.findViewById(R.id.main_selection_view));
        // The wait ends only when the selection has flipped and is no longer loading.
        waitUntil(() -> star.getSelection().isSelection() != selected && !star.getSelection().isLoading());
    }

    /** Leaving the home tab and coming back reloads its rows. */
    private static void refreshHome(MainActivity main) {
        // Going to page 1 and then back to page 0, idling after each, leaves the home page and
        // shows it again.
        main.getLandingTabViewPager().setCurrentItem(1);
        idle();
        main.getLandingTabViewPager().setCurrentItem(0);
        idle();
    }

    /** Waits until the home page's "Ma liste" row, with its tiles in, passes the check. */
    private static void waitForMyList(RecyclerView rows, Predicate<View> check) {
        waitUntil(() -> {
            scrollToText(rows, "Ma liste");
            // The title's parent is taken as the row. At least one ContentViewCell must be shown
            // before the check counts, so an empty row in mid-reload cannot pass a check for
            // absence.
            View row = (View) findText(rows, "Ma liste").getParent();
            return findVisible(row, ContentViewCell.class::isInstance) != null && check.test(row);
        });
    }


}
