/*
 * Robolectric tests for the main screen's frame: the five tabs, the avatar initials, the remote
 * and profile panels on the right, the tutorial, and logout. Tests start from toMain or launch,
 * idle the main looper after each action, and read fragments by tag from the support fragment
 * manager. The tutorial test follows a fixed order. The second launch waits until the tutorial
 * answer is saved and its thread is done, then moves the clock three seconds, and only then checks
 * that no tutorial appears.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.fragment.LogoutFragment;
import com.calvalin.illico.ui.fragment.RemoteFragment;
import com.calvalin.illico.utils.PreferencesHelper;

import org.junit.Test;

import java.time.Duration;
import java.util.function.BooleanSupplier;


/** Jobs: main screen (tabs, avatar, right panels), tutorial, log out. */
public class MainScreenTest extends AppTestCase {

    @Test
    public void serverTabsFirstPageAvatarAndRightPanels() {
        MainActivity main = toMain();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        String[] labels = {"Accueil", "Sur demande", "Horaire télé", "Chaînes", "Enregistrements"};
        assertEquals(labels.length, tabs.getTabCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.label)).getText().toString());
        }
        waitUntil(() -> {
            // The pager's first page is found under the tag android:switcher:<pager id>:0. The
            // wait ends once its recycler has children.
            Fragment home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":0");
            return home != null && home.getView() != null && ((RecyclerView) home.getView().findViewById(R.id.recycler_view)).getChildCount() > 0;
        });
        // The avatar shows D for the Dominique profile.
        waitUntil(() -> "D".equals(initials(main)));

        // Opening the remote fills the right container. Back hides the container again.
        shadowOf(main).clickMenuItem(R.id.action_remote);
        idle();
        assertTrue(rightPanel(main) instanceof RemoteFragment);
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_right_fragment_container).getVisibility());

        openProfilePanel(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_right_fragment_container).getVisibility());
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_right_fragment_container).getVisibility());
    }

    @Test
    public void tutorialShowsOncePerVersionAndReplaysFromSettings() {
        MainActivity main = toMain();
        // waitWithClock moves time on so the tutorial's delayed display can come due on the first
        // launch.
        waitWithClock(() -> tutorial(main) != null);

        launch();
        MainActivity again = next(MainActivity.class);
        waitUntil(() -> PreferencesHelper.getCurrentTutorial(again) != null);
        // the tutorial answer's thread posts its delayed display right after saving it: wait until that thread is done
        waitUntilAnswered("/tutorial.json");
        // Three seconds on the clock, and still no tutorial on the second launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(tutorial(again));

        // The last row of the profile panel replays the tutorial.
        RecyclerView rows = scrollToEnd(openProfilePanel(again));
        click(rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView);
        assertNotNull(tutorial(again));
    }

    @Test
    public void logoutReturnsToLoginAndNextStartAsksForIt() {
        MainActivity main = toMain();
        // Connexion in the profile panel opens the logout panel. Its button returns to login, and
        // the next launch also lands on login.
        click(findText(scrollToEnd(openProfilePanel(main)), "Connexion"));
        assertTrue(rightPanel(main) instanceof LogoutFragment);
        click(rightPanel(main).getView().findViewById(R.id.logoutButton));
        next(ConnectionActivity.class);

        launch();
        next(ConnectionActivity.class);
    }

    private static Toolbar toolbar(MainActivity main) {
        return main.findViewById(R.id.toolbar);
    }

    private static String initials(MainActivity main) {
        MenuItem profile = toolbar(main).getMenu().findItem(R.id.action_profile);
        // Returns an empty string while the toolbar has no profile item yet, so the initials wait
        // keeps polling.
        return profile == null ? "" : ((TextView) profile.getActionView().findViewById(R.id.profile_initials)).getText().toString();
    }

    private static RecyclerView scrollToEnd(View panel) {
        RecyclerView rows = panel.findViewById(R.id.recycler_view);
        // Scrolling to the last item binds it, so findViewHolderForAdapterPosition can return it.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle();
        return rows;
    }

    private static Fragment tutorial(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("TutorialDialogFragment");
    }

    /** Like waitUntil, but lets the app's delayed tasks come due. */
    private static void waitWithClock(BooleanSupplier condition) {
        // Each poll moves the main looper's clock on by 100 ms before testing the condition.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
