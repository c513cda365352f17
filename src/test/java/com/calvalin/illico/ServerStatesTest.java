/*
 * Checks how the splash and main screens react to the backend stub's server modes. Each test sets
 * a static BackendStub mode, launches or navigates, and checks the dialog or screen that follows.
 * Because the mode is static, each test sets it only at the point where the next request must see
 * it.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendStub;

/** Job: server states (the out-of-home code is tested with the remote control, in TvTest). */
public class ServerStatesTest extends AppTestCase {

    @Test
    public void maintenanceShowsItsDialogAndRetryGoesOnOnceOver() {
        BackendStub.setMode(BackendStub.Mode.MAINTENANCE);
        SplashActivity splash = launch();
        // Maintenance must bring both the dialog and the refresh layout behind it. After
        // confirming, the retry button stays on the splash, and once the stub is back to normal it
        // must lead on to login.
        waitUntil(() -> dialog(splash) != null && splash.findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.maintenance_title), text(dialog(splash), R.id.dialog_title));
        assertEquals("The service is under maintenance. Please try again later.", text(dialog(splash), R.id.dialog_description));
        click(dialog(splash).findViewById(R.id.dialog_button_confirm));

        BackendStub.setMode(BackendStub.Mode.NORMAL);
        click(splash.findViewById(R.id.button_try_again));
        next(ConnectionActivity.class);
    }

    @Test
    public void forcedUpdateOffersTheDownloadLink() {
        BackendStub.setMode(BackendStub.Mode.UPDATE);
        SplashActivity splash = launch();
        waitUntil(() -> dialog(splash) != null);
        assertEquals("This version of the application is no longer supported.", text(dialog(splash), R.id.dialog_description));
        click(dialog(splash).findViewById(R.id.dialog_button_confirm));
        // Confirming the forced-update dialog must start an ACTION_VIEW intent on the app's store
        // page; the shadow application hands it back through getNextStartedActivity.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.calvalin.illicoweb"), store.getData());
    }

    @Test
    public void lostSessionSendsTheUserToLogin() {
        MainActivity main = toMain();

        // The session is lost only once the main screen is up, so the request made by the remote
        // menu item is the one that must send the user back to login.
        BackendStub.setMode(BackendStub.Mode.SESSION_LOST);
        shadowOf(main).clickMenuItem(R.id.action_remote);
        next(ConnectionActivity.class);
    }

    /**
     * Reads a TextView's text from a dialog; it throws if the id is missing or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
