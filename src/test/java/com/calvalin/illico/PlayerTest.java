/*
 * Drives the app's playback screens end to end under Robolectric, against the backend stub and the
 * helpers inherited from AppTestCase. Most tests reach the main screen on Wi-Fi, then open a
 * content page or channel popup. They start the player and check what the UI and the stub's
 * request log show. The private helpers are called in a fixed order: toMainOnWifi before any
 * navigation, tapWhenReady on a play or rent button, next to pick up the started
 * VideoPlayerActivity, then play to bring its surface up before the clock is advanced with later.
 * Playback positions and countdowns are checked only after a set number of simulated seconds.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvalin.illico.player.VideoPlayerActivity;
import com.calvalin.illico.ui.activity.ChromecastExpandedControllerActivity;
import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.utils.PreferencesHelper;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;

import stubs.server.BackendStub;

/** The player jobs: the DRM device id, playing a film or episode, post-play, renting, and Chromecast. */
public class PlayerTest extends AppTestCase {

    @Test
    public void firstLaunchStoresTheDeviceIdAndSendsItWithInit() {
        launch();
        next(ConnectionActivity.class);
        String deviceId = PreferencesHelper.getDeviceId(RuntimeEnvironment.getApplication());
        // The first launch must leave a non-empty id in preferences, and the init request must
        // carry that same value as its deviceId parameter.
        assertFalse(deviceId.isEmpty());
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/init?") && r.contains("deviceId=" + deviceId)));
    }

    @Test
    public void filmPlaysWithItsLicencePausesKeepsAliveAndCloses() {
        ContentDetailsActivity details = openFromHome(toMainOnWifi(), "Le Grand Nord");
        tapWhenReady(details.findViewById(R.id.action_play_on_mobile));
        VideoPlayerActivity player = play(next(VideoPlayerActivity.class));
        // Once playing, the stub's log must hold a POST to the licence path.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("POST /drm/licence?")));
        SeekBar seekBar = player.findViewById(R.id.player_seek_bar);
        later(5);
        // The seek bar works in milliseconds: 112 minutes is 112 × 60000 = 6,720,000, matching the
        // "112 minutes" the info panel shows below. After 5 simulated seconds the position must be
        // at least 4000 ms, which leaves up to a second for startup.
        assertEquals(112 * 60000, seekBar.getMax());
        int position = seekBar.getProgress();
        assertTrue(position >= 4000);

        View infos = player.findViewById(R.id.player_infos_button);
        // The info button may not be visible right away, so the test waits for it before clicking;
        // the second click below closes the panel again.
        waitUntil(() -> infos.getVisibility() == View.VISIBLE);
        click(infos);
        View panel = player.findViewById(R.id.player_infos_panel);
        waitForText(panel, "Une famille de trappeurs affronte un hiver sans fin au bord de la baie.");
        waitForText(panel, "112 minutes");
        waitForText(panel, "Anne Bélanger");
        waitForText(panel, "Marie Tremblay");
        click(infos);

        // The position is read one second after the pause tap so the pause has settled, then must
        // not move over 60 more seconds, while the keepalive request must still reach the stub.
        click(player.findViewById(R.id.player_play_pause_button));
        later(1);
        int paused = seekBar.getProgress();
        later(60);
        assertEquals(paused, seekBar.getProgress());
        waitUntil(() -> backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/player/keepalive?")));

        // Back from the player must finish the activity.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void episodeEndOffersTheNextEpisodeAndPlaysIt() {
        ContentDetailsActivity details = openFromHome(toMainOnWifi(), "Les Voisins");
        ListView episodes = details.findViewById(R.id.fragment_container).findViewById(R.id.episode_list);
        tapEpisode(episodes, 1);
        // The play button is searched inside the episode list because it appears on the tapped
        // episode's row; waitFor keeps retrying until findVisible returns a view.
        tapWhenReady(waitFor(() -> findVisible(episodes, v -> v.getId() == R.id.action_play_on_mobile)));
        VideoPlayerActivity player = play(next(VideoPlayerActivity.class));
        assertEquals("Le déménagement", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        // A pause on the way (the phone locks) leaves the countdown able to start the next episode.
        controllerOf(player).pause().resume();

        // After the video runs out, the post-play overlay must name the next episode, and 15 more
        // simulated seconds must be enough for its countdown to start a new VideoPlayerActivity
        // with no tap.
        toTheEnd(player);
        View postPlay = player.findViewById(R.id.player_post_play);
        waitForText(postPlay, "La clôture");
        later(15);
        VideoPlayerActivity nextPlayer = play(next(VideoPlayerActivity.class));
        assertEquals("La clôture", ((TextView) nextPlayer.findViewById(R.id.player_title)).getText().toString());
    }

    @Test
    public void filmEndShowsSimilarContent() {
        ContentDetailsActivity details = openFromHome(toMainOnWifi(), "Rires en cascade");
        tapWhenReady(details.findViewById(R.id.action_play_on_mobile));
        VideoPlayerActivity player = play(next(VideoPlayerActivity.class));
        // For a film, the post-play overlay must show the similar-content block with its "Vous
        // aimerez aussi" heading.
        toTheEnd(player);
        View postPlay = player.findViewById(R.id.player_post_play);
        waitUntil(() -> postPlay.getVisibility() == View.VISIBLE);
        waitUntil(() -> postPlay.findViewById(R.id.similar_content_layout).getVisibility() == View.VISIBLE);
        waitForText(postPlay, "Vous aimerez aussi");
    }

    @Test
    public void liveChannelShowsItsPositionWithoutDuration() {
        clickText(ContentTest.openChannelPopup(toMainOnWifi()), "Regarder en direct");
        VideoPlayerActivity player = play(next(VideoPlayerActivity.class));
        // A live channel has no duration, so the time label shows the elapsed position: after 61
        // simulated seconds it must read 01:0 followed by one digit, 01:00 to 01:09, which leaves
        // room for startup delay. The label text is the assertion message, so a failure prints it.
        later(61);
        String time = ((TextView) player.findViewById(R.id.player_time)).getText().toString();
        assertTrue(time, time.matches("01:0\\d"));
    }

    /** A recognized session: the order dialog asks for the password; a wrong one is told and rents nothing. */
    @Test
    public void rentingThroughTheOrderDialogPlaysTheFilm() {
        MainActivity main = toMainOnWifi();
        // The mode is set after the main screen is reached, so login and profile choice run in
        // normal mode and only the ordering step sees the recognized session.
        BackendStub.setMode(BackendStub.Mode.RECOGNIZED);
        ContentDetailsActivity details = openFromHome(main, "Course contre la nuit");
        orderWithPassword(details, "mauvais");
        // The wrong password must bring the error text into the dialog; after its confirm button
        // is pressed, no order request for content 1003 may have been sent.
        waitUntil(() -> dialog(details) != null && findText(dialog(details).getWindow().getDecorView(), "Invalid user name or password.") != null);
        click(dialog(details).findViewById(R.id.dialog_button_confirm));
        assertFalse(backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/player/order/1003?")));

        // With the right password the film plays and the order request for 1003 appears in the
        // log.
        orderWithPassword(details, "demo1234");
        VideoPlayerActivity player = play(next(VideoPlayerActivity.class));
        assertEquals("Course contre la nuit", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /api/player/order/1003?")));
    }

    @Test
    public void castSessionTakesTheFilmAndThePlayingVideo() throws Exception {
        MainActivity main = toMainOnWifi();
        // CastContext.getSharedInstance returns one context for the process, so the session
        // started here is shared; the finally block ends it so that a failing assertion does not
        // leave it open.
        SessionManager sessions = CastContext.getSharedInstance(main).getSessionManager();
        ContentDetailsActivity details = openFromHome(main, "Le Grand Nord");
        tapWhenReady(details.findViewById(R.id.action_play_on_mobile));
        VideoPlayerActivity player = play(next(VideoPlayerActivity.class));
        later(7);
        try {
            // Starting a session while the film plays must move playback to the receiver. After 7
            // simulated seconds the remote position must be at least 6000 ms and the content id
            // 1001. The custom data's mainToken must point at the film's stream path, and the
            // phone player must finish.
            sessions.startSession();
            RemoteMediaClient client = sessions.getCurrentCastSession().getRemoteMediaClient();
            waitUntil(() -> client.getMediaInfo() != null);
            assertEquals("1001", client.getMediaInfo().getContentId());
            assertTrue(client.getApproximateStreamPosition() >= 6000);
            assertTrue(client.getCustomData().getString("mainToken").contains("/stream/1001/"));
            assertTrue(player.isFinishing());

            // With the session open, play on the details page sends the film to the receiver; the
            // test waits for the client's current item id to reach 2 as the sign of that second
            // load.
            click(details.findViewById(R.id.action_play_on_mobile));
            waitUntil(() -> client.getCurrentItem().getItemId() == 2);
            // The mini controller shows what the receiver plays; a tap opens the expanded controller.
            clickText(details.findViewById(R.id.cast_mini_controller), "Le Grand Nord");
            next(ChromecastExpandedControllerActivity.class);
        } finally {
            sessions.endCurrentSession(true);
        }
    }

    /** Taps "rent", types the password the dialog asks for and confirms. */
    private static void orderWithPassword(ContentDetailsActivity details, String password) {
        // The rent button is tapped once it is visible and wired; waitFor then retries until the
        // order dialog's window is available.
        tapWhenReady(details.findViewById(R.id.action_rent_on_mobile));
        View dialog = waitFor(() -> dialog(details).getWindow().getDecorView());
        TextView passwordField = dialog.findViewById(R.id.password);
        // In a recognized session the password field must be visible before the password is typed
        // and confirmed.
        assertEquals(View.VISIBLE, passwordField.getVisibility());
        passwordField.setText(password);
        click(dialog.findViewById(R.id.dialog_button_confirm));
    }

    /** Waits for the post-play page (the "Infos" button), then drags the seek bar near the end and lets the video end. */
    private static void toTheEnd(VideoPlayerActivity player) {
        // The info button's visibility is the cue that the player is up; one more simulated second
        // passes before the seek bar is measured.
        waitUntil(() -> player.findViewById(R.id.player_infos_button).getVisibility() == View.VISIBLE);
        later(1);
        SeekBar seekBar = player.findViewById(R.id.player_seek_bar);
        // The touch lands at 99% of the track inside the padding: with width 1000 and 20 px
        // padding on each side, x = 20 + 0.99 × 960 = 970.4. Down then up at that point makes the
        // SeekBar jump there, so progress must exceed 98% of max.
        float x = seekBar.getPaddingLeft() + 0.99f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
        assertTrue(seekBar.getProgress() > seekBar.getMax() * 0.98);
        // The remaining time in whole seconds, plus one: with max 6,720,000 and progress 6,660,000
        // the wait is 60000 / 1000 + 1 = 61 s. The +1 covers the remainder that integer division
        // drops.
        later((seekBar.getMax() - seekBar.getProgress()) / 1000 + 1);
    }

    /** The surface comes up as the window shows it; then waits until the player reports playing. */
    private static VideoPlayerActivity play(VideoPlayerActivity player) {
        SurfaceView surface = player.findViewById(R.id.player_surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The player registers its surface callback some time after start, so the test waits for
        // it, then calls surfaceCreated itself because Robolectric's fake holder creates no real
        // surface. The callbacks are copied first, so one that adds or removes a callback during
        // surfaceCreated does not break the loop.
        waitUntil(() -> !holder.getCallbacks().isEmpty());
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        View loading = player.findViewById(R.id.player_loading);
        // The loading view going GONE is taken as the player reporting playback.
        waitUntil(() -> loading.getVisibility() == View.GONE);
        return player;
    }

    private static void tapWhenReady(View button) {
        // A button can show before its click listener is set, and clicking it then would do
        // nothing, so the wait needs both visibility and a listener.
        waitUntil(() -> button.getVisibility() == View.VISIBLE && button.hasOnClickListeners());
        click(button);
    }

    /** Lets the device clock run on. */
    private static void later(int seconds) {
        // idleFor moves Robolectric's main-looper clock forward and runs each task due in that
        // span, which is what makes timers, progress updates and countdowns fire;
        // SystemClock.uptimeMillis follows the same clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Login, first profile of the picker, main screen with its menu tabs; the phone is on Wi-Fi. */
    private static MainActivity toMainOnWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return toMain();
    }

}
