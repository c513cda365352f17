/*
 * Walks the profile-and-settings side panel of the main screen. Each test opens the panel through
 * openProfilePanel, navigates by tapping row text, and checks the fragment now in the right panel.
 * Most tests also check the state the backend stub holds, read back through server(path), so a
 * change must have reached the server and not only the screen. Views are fetched again from
 * rightPanel after navigation, because navigation replaces the fragment and older view references
 * go stale. The private helpers either navigate (openPreferences, openProfiles, profileForm) or
 * query the stub's JSON.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.ui.activity.ActivityWithFragmentContainer;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.fragment.AddModifyProfileFragment;
import com.calvalin.illico.ui.fragment.ProfileAndSettingsFragment;
import com.calvalin.illico.ui.fragment.SettingsAboutFragment;
import com.calvalin.illico.ui.fragment.SettingsChannelsFragment;
import com.calvalin.illico.ui.fragment.SettingsFragment;
import com.calvalin.illico.ui.fragment.SettingsProfilesFragment;
import com.calvalin.illico.ui.fragment.SettingsTerminalListFragment;
import com.calvalin.illico.ui.fragment.SettingsTerminalNameFragment;
import com.calvalin.illico.ui.fragment.SettingsVideoPreferencesFragment;
import com.calvalin.illico.ui.fragment.ThemeSelectionsFragment;
import com.calvalin.illico.ui.view.SelectionView;
import com.calvalin.illico.utils.PreferencesHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs: profile & settings menu, profiles, favourite channels and themes, terminals, video preferences, about. */
public class SettingsTest extends AppTestCase {

    @Test
    public void menuOpensSubmenusAndNavigatesToLinks() {
        MainActivity main = toMain();
        View menu = openProfilePanel(main);
        // The panel must show the current profile's name before its rows are used.
        waitForText(menu, "Dominique");
        clickText(menu, "Préférences");
        assertTrue(rightPanel(main) instanceof SettingsFragment);
        View prefs = rightPanel(main).getView();
        waitForText(prefs, "Mes terminaux");
        waitForText(prefs, "Qualité vidéo");
        clickText(prefs, "À propos");
        assertTrue(rightPanel(main) instanceof SettingsAboutFragment);
        View about = rightPanel(main).getView();
        assertEquals("3.7.5", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
        assertEquals("375", ((TextView) about.findViewById(R.id.about_app_build)).getText().toString());

        // Two back presses unwind About and then Preferences; idle after each lets the fragment
        // transaction run before the next press and before the right panel is checked.
        main.onBackPressed();
        idle();
        main.onBackPressed();
        idle();
        assertTrue(rightPanel(main) instanceof ProfileAndSettingsFragment);
        clickText(rightPanel(main).getView(), "Aide");
        // A link row such as Aide leaves the panel for a separate activity whose title is the
        // row's label.
        assertEquals("Aide", next(ActivityWithFragmentContainer.class).getTitle().toString());
    }

    @Test
    public void profilesAreAddedModifiedDeletedAndSwitched() {
        MainActivity main = toMain();
        RecyclerView grid = openProfiles(main);
        waitForText(grid, "Léa");

        clickText(grid, "Ajouter");
        View blank = waitFor(() -> rightPanel(main) instanceof AddModifyProfileFragment ? rightPanel(main).getView() : null);
        // With the name still empty, the create button must be disabled.
        assertFalse("Créer is off for an empty name", blank.findViewById(R.id.right_button).isEnabled());
        profileForm(main, "Zoé").findViewById(R.id.right_button).performClick();
        waitUntil(() -> rightPanel(main) instanceof SettingsProfilesFragment);
        // Adding Zoé must take the stub's list from two profiles to three; the delete further down
        // brings it back to two.
        assertEquals(3, server("/api/profiles").getAsJsonArray().size());

        RecyclerView again = (RecyclerView) waitFor(() -> rightPanel(main).getView().findViewById(R.id.profiles_recycle_view));
        waitForText(again, "Zoé");
        // edit_profiles_textview puts the grid in edit mode, in which tapping a profile opens its
        // modify form; the last step taps without edit mode and switches profile instead.
        click(rightPanel(main).getView().findViewById(R.id.edit_profiles_textview));
        clickText(again, "Léa");
        View form = profileForm(main, "Léa Tremblay");
        form.findViewById(R.id.right_button).performClick();
        waitUntil(() -> rightPanel(main) instanceof SettingsProfilesFragment);
        // Profile id 2 is Léa's, so the rename must be stored under that id.
        assertEquals("Léa Tremblay", profile("2").get("name").getAsString());

        RecyclerView third = (RecyclerView) waitFor(() -> rightPanel(main).getView().findViewById(R.id.profiles_recycle_view));
        waitForText(third, "Zoé");
        click(rightPanel(main).getView().findViewById(R.id.edit_profiles_textview));
        clickText(third, "Zoé");
        // waitFor yields the delete button only once the modify form is the right panel; it must
        // be enabled for Zoé, and deletion goes through the confirm dialog's "Supprimer le profil"
        // button.
        View delete = waitFor(() -> rightPanel(main) instanceof AddModifyProfileFragment ? rightPanel(main).getView().findViewById(R.id.delete_profile_button) : null);
        assertTrue(delete.isEnabled());
        click(delete);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Supprimer le profil");
        waitUntil(() -> rightPanel(main) instanceof SettingsProfilesFragment);
        assertEquals(2, server("/api/profiles").getAsJsonArray().size());

        RecyclerView last = (RecyclerView) waitFor(() -> rightPanel(main).getView().findViewById(R.id.profiles_recycle_view));
        clickText(last, "Léa Tremblay");
        // Tapping a profile outside edit mode brings up MainActivity again, and the stub must mark
        // profile 2 as current.
        next(MainActivity.class);
        assertTrue(profile("2").get("currentProfile").getAsBoolean());
    }

    @Test
    public void profileBeingModifiedStaysWhenTheScreenTurns() {
        MainActivity main = toMain();
        RecyclerView grid = openProfiles(main);
        waitForText(grid, "Léa");
        click(rightPanel(main).getView().findViewById(R.id.edit_profiles_textview));
        clickText(grid, "Léa");
        waitFor(() -> rightPanel(main) instanceof AddModifyProfileFragment ? rightPanel(main).getView() : null);
        // recreate destroys and rebuilds the activity the way a rotation does; the rebuilt
        // activity must show the modify form again, with its delete button enabled.
        MainActivity turned = controllerOf(main).recreate().get();
        View form = waitFor(() -> rightPanel(turned) instanceof AddModifyProfileFragment ? rightPanel(turned).getView() : null);
        assertTrue(form.findViewById(R.id.delete_profile_button).isEnabled());
    }

    @Test
    public void channelFavouriteIsAddedAndRemoved() {
        MainActivity main = toMain();
        clickText(openProfilePanel(main), "Mes chaînes favorites");
        Fragment channels = rightPanel(main);
        assertTrue(channels instanceof SettingsChannelsFragment);
        RecyclerView list = channels.getView().findViewById(R.id.settings_channels_recycler_view);
        // With id null, channelRow returns the first shown channel that is not a favourite. Its id
        // is read from the channel bound to its star before the tap, and the stub's favourites
        // must then contain it.
        View other = waitFor(() -> channelRow(list, null));
        long added = ((Channel) ((SelectionView) other.findViewById(R.id.channel_selection_view)).getSelection()).getId();
        click(other);
        waitUntil(() -> favouriteChannels().contains(added));

        // Channel 11 is a favourite in the stub's data, and tapping its row must remove it. A
        // final size of 2 after one add and one removal means the stub started with two
        // favourites.
        click(channelRow(list, 11L));
        waitUntil(() -> !favouriteChannels().contains(11L));
        assertEquals(2, favouriteChannels().size());
    }

    @Test
    public void themeFavouriteIsAdded() {
        MainActivity main = toMain();
        clickText(openProfilePanel(main), "Mes thèmes favoris");
        Fragment themes = rightPanel(main);
        assertTrue(themes instanceof ThemeSelectionsFragment);
        ListView list = themes.getView().findViewById(R.id.theme_selections_list_view);
        waitForText(list, "Choisissez les thèmes qui vous intéressent.");
        // The theme is picked from the stub's list rather than the screen, so its title can be
        // tapped and its id checked on the stub afterwards.
        JsonObject theme = firstThemeNotSelected();
        clickText(list, theme.get("title").getAsString());
        waitUntil(() -> themeSelected(theme.get("id").getAsLong()));
    }

    @Test
    public void terminalIsPoweredOffAndRenamed() {
        MainActivity main = toMain();
        View terminals = openPreferences(main, "Mes terminaux");
        assertTrue(rightPanel(main) instanceof SettingsTerminalListFragment);
        ListView list = terminals.findViewById(R.id.settings_terminals_listView);
        waitForText(list, "Chambre");
        // findText returns the label; its grandparent is taken as the terminal's row, so the power
        // toggle clicked is the one on that same row.
        View salon = (View) waitFor(() -> findText(list, "Salon")).getParent().getParent();

        click(salon.findViewById(R.id.settings_terminal_item_toggle_power_container));
        // Powering off is checked on the stub's state for this terminal, which must report powerOn
        // false.
        waitUntil(() -> !terminalState("00:1A:2B:3C:4D:01").getAsJsonObject("stb").get("powerOn").getAsBoolean());

        clickText(list, "Salon");
        assertTrue(rightPanel(main) instanceof SettingsTerminalNameFragment);
        View rename = rightPanel(main).getView();
        ((EditText) rename.findViewById(R.id.settingsTerminalName)).setText("Sous-sol familial");
        click(rename.findViewById(R.id.right_button));
        waitUntil(() -> rightPanel(main) instanceof SettingsTerminalListFragment);
        waitForText(rightPanel(main).getView().findViewById(R.id.settings_terminals_listView), "Sous-sol familial");
        // The rename must reach the stub: the first terminal in its list, which is Salon, now has
        // the new name.
        assertEquals("Sous-sol familial", server("/api/terminals").getAsJsonObject().getAsJsonArray("terminals").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void videoPreferencesAreStoredAndShownAgain() {
        MainActivity main = toMain();
        View prefs = openPreferences(main, "Qualité vidéo");
        assertTrue(rightPanel(main) instanceof SettingsVideoPreferencesFragment);
        CompoundButton mobileHd = prefs.findViewById(R.id.settings_video_pref_mobile_quality);
        CompoundButton mobile = prefs.findViewById(R.id.settings_video_pref_mobile_allowed);
        assertFalse(mobileHd.isChecked());

        // The two mobile switches depend on each other. Turning mobile off also turns mobile HD
        // off, and turning mobile HD on turns mobile back on. Each tap is checked through
        // PreferencesHelper at once, so it must be stored when tapped.
        click(mobileHd);
        assertTrue(PreferencesHelper.isMobileHD(main));
        click(mobile);
        assertFalse(PreferencesHelper.isMobileAllowed(main));
        assertFalse("mobile off turns mobile HD off", PreferencesHelper.isMobileHD(main));
        click(mobileHd);
        assertTrue("mobile HD on turns mobile on", PreferencesHelper.isMobileAllowed(main));
        // Wi-Fi HD and autoplay start on, so one tap each turns them off.
        click(prefs.findViewById(R.id.settings_video_pref_wifi_quality));
        click(prefs.findViewById(R.id.settings_video_switch_auto_play_allowed));
        assertFalse(PreferencesHelper.isWifiHD(main));
        assertFalse(PreferencesHelper.isAutoPlay(main));

        // Going back and reopening builds the fragment again; its switches must then come from
        // stored preferences: Wi-Fi HD off, mobile HD on, autoplay off.
        main.onBackPressed();
        idle();
        View shown = rightPanel(main).getView();
        clickText(shown, "Qualité vidéo");
        View again = rightPanel(main).getView();
        assertFalse(((CompoundButton) again.findViewById(R.id.settings_video_pref_wifi_quality)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.settings_video_pref_mobile_quality)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.settings_video_switch_auto_play_allowed)).isChecked());
    }

    // ------------------------------------------------------------------ helpers

    private static View openPreferences(MainActivity main, String row) {
        // Opens Préférences, then the named row, and returns the right panel's view after that
        // second tap.
        clickText(openProfilePanel(main), "Préférences");
        clickText(rightPanel(main).getView(), row);
        return rightPanel(main).getView();
    }

    private static RecyclerView openProfiles(MainActivity main) {
        // The row bearing the current profile's name opens the profiles grid.
        clickText(openProfilePanel(main), "Dominique");
        assertTrue(rightPanel(main) instanceof SettingsProfilesFragment);
        return rightPanel(main).getView().findViewById(R.id.profiles_recycle_view);
    }

    /** The add/modify form with a new name typed in. */
    private static View profileForm(MainActivity main, String name) {
        View form = waitFor(() -> rightPanel(main) instanceof AddModifyProfileFragment ? rightPanel(main).getView() : null);
        ((EditText) form.findViewById(R.id.user_name)).setText(name);
        // idle runs pending main-looper work so the form reacts to the typed name before the
        // caller presses its button.
        idle();
        return form;
    }

    /** The shown row of this channel, or (id null) the first shown channel that is not a favourite. */
    private static View channelRow(RecyclerView list, Long id) {
        // Only attached children are searched, so a channel scrolled out of view is not found and
        // null comes back. Rows without a star view or a bound channel are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            SelectionView star = list.getChildAt(i).findViewById(R.id.channel_selection_view);
            Channel channel = star == null ? null : (Channel) star.getSelection();
            // Boolean.TRUE.equals treats a null isSelection as not a favourite.
            if (channel != null && (id == null ? !Boolean.TRUE.equals(channel.isSelection()) : id.equals(channel.getId()))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<Long> favouriteChannels() {
        List<Long> ids = new ArrayList<>();
        // Collects the ids of the stub's favourite channels in the stub's order.
        for (JsonElement c : server("/api/favorites/channels").getAsJsonArray()) {
            ids.add(c.getAsJsonObject().get("id").getAsLong());
        }
        return ids;
    }

    private static JsonObject profile(String id) {
        // Matches the id as a string; returns null when no profile has it.
        for (JsonElement p : server("/api/profiles").getAsJsonArray()) {
            if (id.equals(p.getAsJsonObject().get("id").getAsString())) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject firstThemeNotSelected() {
        // Returns null when every theme is already selected.
        for (JsonElement t : server("/api/lists/themes").getAsJsonArray()) {
            if (!t.getAsJsonObject().get("selection").getAsBoolean()) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean themeSelected(long id) {
        // Returns false when no theme has the id, so a wait on it just keeps waiting.
        for (JsonElement t : server("/api/lists/themes").getAsJsonArray()) {
            if (t.getAsJsonObject().get("id").getAsLong() == id) {
                return t.getAsJsonObject().get("selection").getAsBoolean();
            }
        }
        return false;
    }

    private static JsonObject terminalState(String mac) {
        // Asks the stub for one terminal's state by MAC address; callers read its stb object.
        return server("/api/terminal/state?macAddress=" + mac).getAsJsonObject();
    }

}
