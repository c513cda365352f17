/*
 * Runs the app's TV jobs end to end under Robolectric. Each test starts on the main screen, works
 * through views and dialog fragments found by their tags, then reads the result back from the same
 * backend the app calls, through the server(...) queries that the helpers at the end wrap. The app
 * answers clicks asynchronously, so every action is followed by a wait on a view's text or a
 * server value before anything is asserted. The two MAC constants key every terminal query, and
 * Salon is the box used whenever none is picked.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvalin.illico.data.business.enp.EnpSaveMode;
import com.calvalin.illico.data.business.enp.EnpTimeExtension;
import com.calvalin.illico.gcm.GcmListenerService;
import com.calvalin.illico.ui.activity.ActivityWithFragmentContainer;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.fragment.RemoteFragment;
import com.calvalin.illico.ui.fragment.WebViewTemplateFragment;
import com.calvalin.illico.ui.navigation.NavigationLink;
import com.calvalin.illico.ui.view.FavoriteChannelView;
import com.calvalin.illico.utils.EnpJavascriptInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendStub;

/** Jobs: record and modify a recording (and a conflict), play a recording on a TV, stop or delete it, the remote control, terminal-state push. */
public class TvTest extends AppTestCase {

    /**
     * MAC addresses of the two boxes, which the UI names Salon and Chambre; in the remote's
     * terminal spinner Chambre is at position 1.
     */
    private static final String SALON = "00:1A:2B:3C:4D:01";
    private static final String CHAMBRE = "00:1A:2B:3C:4D:02";

    /**
     * Records a program with a 15-minute extension, then changes only its keep mode, and checks on
     * the server that the unchanged extension survives the change.
     */
    @Test
    public void programIsRecordedWithTheChosenOptionsThenModified() {
        MainActivity main = toMain();
        // Takes the second entry of channel 11's upcoming list; its id drives both the details
        // screen and every later server lookup of the recording's options.
        JsonObject program = server("/api/channels/11/onair?upcoming=1").getAsJsonArray().get(1).getAsJsonObject();
        String id = program.get("id").getAsString();
        ContentDetailsActivity details = openFromGuide(main, id);
        View sheet = details.getWindow().getDecorView();
        clickText(sheet, "Enregistrer");

        View form = recordingDialog(details);
        // Waiting for the title makes sure the dialog has its data before the spinners are used.
        waitForText(form, program.get("title").getAsString());
        // The spinner's adapter holds EnpTimeExtension values, so FIFTEEN is matched by equals and
        // is expected on the server as the number 15.
        select(form.findViewById(R.id.time_extension_spinner), EnpTimeExtension.FIFTEEN);
        click(form.findViewById(R.id.record_button));
        // The button label changes once the recording exists, and from then on the content carries
        // a MODIFY_RECORDING action whose parameters are the stored options.
        waitForText(sheet, "Modifier l'enregistrement");
        JsonObject options = recordingOptions(id, "MODIFY_RECORDING");
        assertEquals(SALON, options.get("terminalId").getAsString());
        assertEquals(15, options.get("timeExtension").getAsInt());
        // KEEP was never chosen, so it is the form's default keep mode.
        assertEquals("KEEP", options.get("saveMode").getAsString());

        clickText(sheet, "Modifier l'enregistrement");
        View modify = recordingDialog(details);
        // The adapter must be set before the enabled checks, or they could run against a form that
        // is still loading; in modify mode the terminal is fixed and the button stays off until an
        // option differs.
        waitUntil(() -> ((Spinner) modify.findViewById(R.id.terminal_spinner)).getAdapter() != null);
        assertFalse(modify.findViewById(R.id.terminal_spinner).isEnabled());
        assertFalse("nothing changed yet", modify.findViewById(R.id.record_button).isEnabled());
        Spinner keep = modify.findViewById(R.id.save_recording_until_spinner);
        // A touch-down is sent before the selection so the spinner sees the pick as a user's,
        // where a touch always comes first.
        keep.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        select(keep, EnpSaveMode.ONE_WEEK);
        assertTrue(modify.findViewById(R.id.record_button).isEnabled());
        click(modify.findViewById(R.id.record_button));
        // Polls the server until the new keep mode is stored, then checks that the 15-minute
        // extension was sent again with it.
        waitUntil(() -> "ONE_WEEK".equals(recordingOptions(id, "MODIFY_RECORDING").get("saveMode").getAsString()));
        assertEquals(15, recordingOptions(id, "MODIFY_RECORDING").get("timeExtension").getAsInt());
    }

    /**
     * Fills the box with two simultaneous recordings, asks for a third, and expects an error
     * dialog over a recording dialog that is still open.
     */
    @Test
    public void recordingConflictIsShownAndTheDialogStaysOpen() {
        MainActivity main = toMain();
        // The box already records the two programs on air on channels 11 and 20 (its own remote).
        server("/api/terminal/remote/record?macAddress=" + SALON);
        server("/api/terminal/send/channel/20?macAddress=" + SALON);
        server("/api/terminal/remote/record?macAddress=" + SALON);
        // The first entry with upcoming=0 is the program on air now on channel 12, so it overlaps
        // the two recordings already running.
        String id = server("/api/channels/12/onair?upcoming=0").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        ContentDetailsActivity details = openFromGuide(main, id);
        clickText(details.getWindow().getDecorView(), "Enregistrer");
        View form = recordingDialog(details);
        waitUntil(() -> ((Spinner) form.findViewById(R.id.terminal_spinner)).getAdapter() != null);
        click(form.findViewById(R.id.record_button));

        View error = dialogView(details, "CustomDialogFragment");
        waitForText(error, "Recording conflict: the terminal is already recording 2 programs at that time.");
        // The recording dialog is still showing behind the error, so the user can change the
        // request.
        assertTrue(((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("RecordingDialogFragment")).getDialog().isShowing());
        // With no MODIFY_RECORDING action on the content, no recording was created.
        assertNull(recordingOptions(id, "MODIFY_RECORDING"));
    }

    /**
     * Opens recording R1 from the recordings tab, sends it to Chambre, then deletes it and checks
     * the server's list.
     */
    @Test
    public void recordingIsPlayedOnTheChosenTerminalThenDeleted() {
        MainActivity main = toMain();
        JsonObject recorded = server("/api/recorded/R1").getAsJsonObject();
        String title = recorded.get("title").getAsString();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        // The tab layout's first child is the strip holding the tab views, so child 4 is the fifth
        // tab.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(4));
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
        // finds the page at position 4.
        View list = waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":4").getView());
        clickText(list, title);
        ContentDetailsActivity details = next(ContentDetailsActivity.class);
        View sheet = details.getWindow().getDecorView();
        // The delete label only appears once the details have loaded, so the action buttons are
        // ready to click.
        waitForText(sheet, "Supprimer l'enregistrement");

        click(sheet.findViewById(R.id.action_send_recording_to_tv));
        View chooser = dialogView(details, "TerminalListDialogFragment");
        clickRow(chooser.findViewById(R.id.list), "Chambre");
        // Playback is checked on the box itself: Chambre's current content must carry the
        // recording's title.
        waitUntil(() -> title.equals(terminal(CHAMBRE).getAsJsonObject("content").get("title").getAsString()));

        clickText(sheet, "Supprimer l'enregistrement");
        clickText(dialogView(details, "CustomDialogFragment"), "OK");
        // The details screen finishes after a confirmed delete, and only then is the server's list
        // read.
        waitUntil(details::isFinishing);
        assertFalse(server("/api/lists/recordings").toString().contains("\"recordingId\":\"R1\""));
    }

    /**
     * Starts a recording from the box's own remote, then stops it from the app choosing to save
     * it, and expects it stored as R3 with SAVED status.
     */
    @Test
    public void recordingInProgressIsStoppedAndKept() {
        MainActivity main = toMain();
        server("/api/terminal/remote/record?macAddress=" + SALON);
        String title = log(SALON).get("title").getAsString();
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(4));
        View list = waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":4").getView());
        clickText(list, title);
        ContentDetailsActivity details = next(ContentDetailsActivity.class);
        clickText(details.getWindow().getDecorView(), "Arrêter l'enregistrement");

        View options = dialogView(details, "TerminalListDialogFragment");
        // The stop dialog offers one entry per box, so both names must be shown before choosing.
        waitForText(options, "Sur Salon");
        waitForText(options, "Sur Chambre");
        clickText(options, "Arrêter et sauvegarder");
        waitUntil(details::isFinishing);
        String recorded = server("/api/lists/recordings").getAsJsonArray().get(0).toString();
        // The recording JSON is the assertion message, so a failure prints what the server holds.
        assertTrue(recorded, recorded.contains("\"status\":\"SAVED\"") && recorded.contains("\"recordingId\":\"R3\""));
    }

    /**
     * Presses each remote key and checks its effect either on the box state or, where the state
     * does not show it, on the request the app sent.
     */
    @Test
    public void remoteKeysChangeTheBoxState() {
        View remote = openRemote(toMain());
        long channel = terminal(SALON).getAsJsonObject("channel").get("id").getAsLong();

        click(remote.findViewById(R.id.channel_up_image_button));
        // Up must move off the starting channel, and down must bring the box back to it.
        waitUntil(() -> terminal(SALON).getAsJsonObject("channel").get("id").getAsLong() != channel);
        click(remote.findViewById(R.id.channel_down_image_button));
        waitUntil(() -> terminal(SALON).getAsJsonObject("channel").get("id").getAsLong() == channel);
        click(remote.findViewById(R.id.remote_play_image_button));
        click(remote.findViewById(R.id.remote_rewind_image_button));
        click(remote.findViewById(R.id.remote_forward_image_button));
        // Play, rewind and forward leave nothing in the box state, so each is checked by a request
        // to the matching key path followed by a query string.
        for (String key : new String[]{"play-pause", "skip-back", "skip-forward"}) {
            waitUntil(() -> backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/terminal/remote/" + key + "?")));
        }
        click(remote.findViewById(R.id.record_text_view));
        // The record key is seen in the box's log, which reports whether it is recording.
        waitUntil(() -> log(SALON).get("recording").getAsBoolean());

        click(remote.findViewById(R.id.cc_text_view));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Activer");
        waitUntil(() -> terminal(SALON).get("cc").getAsBoolean());

        ViewGroup favourites = remote.findViewById(R.id.favorite_channel_linear_layout);
        // The remote has to show both favourites before one can be chosen.
        waitUntil(() -> favourites.getChildCount() == 2);
        FavoriteChannelView other = (FavoriteChannelView) favourites.getChildAt(0);
        // Takes the favourite that is not the current channel, so tapping it must change channel;
        // if child 0 is the current channel, child 1 is used.
        if (other.getChannel().getId() == channel) {
            other = (FavoriteChannelView) favourites.getChildAt(1);
        }
        long favourite = other.getChannel().getId();
        // The title of the program now on that channel, which the favourite's view is expected to
        // show.
        String nowOn = server("/api/schedules/now?id=" + favourite).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("programs").get(0).getAsJsonObject().get("title").getAsString();
        waitForText(other, nowOn);
        click(other);
        waitUntil(() -> terminal(SALON).getAsJsonObject("channel").get("id").getAsLong() == favourite);

        click(remote.findViewById(R.id.program_guide_text_view));
        ActivityWithFragmentContainer guide = next(ActivityWithFragmentContainer.class);
        NavigationLink link = guide.getIntent().getParcelableExtra("EXTRA_NAVIGATION_LINK");
        // The guide opened from the remote is expected to point at the channel the box was last
        // set to.
        assertTrue(link.getUri(), link.getUri().contains("channelId=" + favourite));

        ((Spinner) remote.findViewById(R.id.terminal_spinner)).setSelection(1);
        idle();
        // Choosing position 1 makes Chambre the server's default terminal, and later keys go to
        // it.
        waitUntil(() -> CHAMBRE.equals(defaultTerminal()));
        click(remote.findViewById(R.id.terminal_power_image_view));
        waitUntil(() -> !terminal(CHAMBRE).getAsJsonObject("stb").get("powerOn").getAsBoolean());
        // Power only reached Chambre: Salon stays on.
        assertTrue(terminal(SALON).getAsJsonObject("stb").get("powerOn").getAsBoolean());
    }

    /** Server states: a key sent out of the home network gets the out-of-home code, shown in no dialog, and the box stays as it was. */
    @Test
    public void remoteKeyOutOfHomeIsRefusedWithoutADialog() {
        MainActivity main = toMain();
        View remote = openRemote(main);
        // The mode is switched only after the remote has opened, so its first loads succeed.
        BackendStub.setMode(BackendStub.Mode.OUT_OF_HOME);
        click(remote.findViewById(R.id.channel_up_image_button));
        waitUntil(() -> backend.requests().stream().anyMatch(q -> q.startsWith("GET /api/terminal/remote/channel-up")));
        // Waiting for the answer as well as the request keeps the null check from passing merely
        // because the reply has not come back yet.
        waitUntilAnswered("/api/terminal/remote/channel-up");
        assertNull(dialog(main));
    }

    /**
     * Changes the box state behind the app's back, delivers a GCM push, and checks that the open
     * remote shows the new state.
     */
    @Test
    public void terminalStatePushRefreshesTheOpenRemote() {
        View remote = openRemote(toMain());
        TextView record = remote.findViewById(R.id.record_text_view);
        // Starting state: the record button offers to record and is enabled.
        waitUntil(() -> "Enregistrer".contentEquals(record.getText()) && record.isEnabled());

        // The box starts recording by itself (its own remote); the push tells the app.
        server("/api/terminal/remote/record?macAddress=" + SALON);
        // Empties the started-service queue so the next entry read after the push is the service
        // the push started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services the main screen started (GCM registration)
        }
        // The action, category and package let the app's GCM receiver take the broadcast;
        // macAddress names the box whose state changed.
        Intent push = new Intent(GcmListenerService.ACTION_RECEIVE).addCategory("com.calvalin.illicoweb")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("from", "123456789012").putExtra("macAddress", SALON);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmListenerService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service and never runs it, so the test builds it from
        // the same intent and runs its start command.
        Robolectric.buildService(GcmListenerService.class, started).create().startCommand(0, 1);

        // The label changes once the app has fetched the new box state.
        waitUntil(() -> "Arrêter".contentEquals(record.getText()));
    }

    // ------------------------------------------------------------------ helpers

    /** The toolbar remote button; returns the remote's view once the default box's state is in. */
    private static View openRemote(MainActivity main) {
        android.support.v7.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The remote item may be added or shown only after the menu is rebuilt, so clicking waits
        // until it is both present and visible.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_remote) != null && toolbar.getMenu().findItem(R.id.action_remote).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_remote);
        idle();
        // The remote opens in the right-hand container rather than as a new screen.
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.main_right_fragment_container);
        assertTrue(panel instanceof RemoteFragment);
        View remote = panel.getView();
        Spinner terminals = remote.findViewById(R.id.terminal_spinner);
        waitUntil(() -> terminals.getAdapter() != null);
        // Salon's name shows once the default box's state has arrived.
        waitForText(remote, "Salon");
        return remote;
    }

    /** The guide page (web) tapped on a program: the page hands its link to the app's JS bridge. */
    private static ContentDetailsActivity openFromGuide(MainActivity main, String programId) {
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        // Child 2 of the tab strip is the third tab, the guide.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));
        WebView web = waitFor(() -> {
            for (Fragment page : main.getSupportFragmentManager().getFragments()) {
                // The web view's fragment sits inside a page's child fragments, and only pages
                // that are added are searched.
                for (Fragment child : page.isAdded() ? page.getChildFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList()) {
                    if (child instanceof WebViewTemplateFragment && child.getView() != null) {
                        return (WebView) child.getView().findViewById(R.id.webview);
                    }
                }
            }
            // Null while no page has a web view fragment with a view yet.
            return null;
        });
        // The page reaches the app through the object registered under this name on the web view.
        EnpJavascriptInterface bridge = (EnpJavascriptInterface) shadowOf(web).getJavascriptInterface("IllicoAndroid");
        // Calls the bridge as the page would, with a CONTENT link whose URI names the program,
        // which opens its details screen.
        bridge.link("{\"link\":{\"template\":\"CONTENT\",\"title\":\"\",\"uri\":\"/api/contents/" + programId + "\"}}", "");
        idle();
        return next(ContentDetailsActivity.class);
    }

    private static View recordingDialog(FragmentActivity activity) {
        return dialogView(activity, "RecordingDialogFragment");
    }

    /** Picks this item of an options spinner, as choosing it in the drop-down does. */
    private static void select(Spinner spinner, Object item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // Idling after setSelection lets the spinner's selection listener run before the
                // caller checks the form.
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** The options the stand-in keeps for the recording of this program, as its action carries them. */
    private static JsonObject recordingOptions(String programId, String actionType) {
        // Returns the parameters of the first action of the given type on the content, or null
        // when there is none, as before anything is recorded.
        for (JsonElement a : server("/api/contents/" + programId).getAsJsonObject().getAsJsonArray("actions")) {
            if (actionType.equals(a.getAsJsonObject().get("type").getAsString())) {
                return a.getAsJsonObject().getAsJsonObject("parameters");
            }
        }
        return null;
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        // The fragment must exist and have created its dialog; the decor view is returned so text
        // searches cover the whole dialog.
        DialogFragment dialog = waitFor(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag));
        assertNotNull(dialog.getDialog());
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static JsonObject terminal(String mac) {
        // The box state by MAC, read fresh at every call so waits see changes.
        return server("/api/terminal/state?macAddress=" + mac).getAsJsonObject();
    }

    private static String defaultTerminal() {
        // The MAC of the first terminal marked default, or null if none is.
        for (JsonElement t : server("/api/terminals").getAsJsonObject().getAsJsonArray("terminals")) {
            if (t.getAsJsonObject().get("default").getAsBoolean()) {
                return t.getAsJsonObject().get("macAddress").getAsString();
            }
        }
        return null;
    }

    private static JsonObject log(String mac) {
        // The log object inside the box state, holding the current program's title and whether the
        // box is recording.
        return terminal(mac).getAsJsonObject("log");
    }

    /** Taps the list row showing this text, as a finger would (the list's item listener). */
    private static void clickRow(android.widget.ListView list, String text) {
        waitForText(list, text);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                // Child i is only the i-th visible row, so its adapter position is the first
                // visible position plus i: with row 3 first visible, child 1 is position 4.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
                idle();
                return;
            }
        }
    }

}
