/*
 * Covers how the app starts: a splash launched with a deep link or with an unrelated link, a
 * second start after a simulated process restart, and the splash's server-address dialog. The
 * tests that need a profile go through login and the picker via chooseFirstProfile. Each test ends
 * on the screen that start must reach.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvalin.illico.configuration.Configuration;
import com.calvalin.illico.http.cookie.PersistentCookieStore;
import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.activity.SplashActivity;
import com.calvalin.illico.ui.activity.UserProfilesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Jobs: start (routing, deep link, second start; device id and init: PlayerTest) and the server address asked at the splash. */
public class StartTest extends AppTestCase {

    @Test
    public void deepLinkIsCarriedThroughLoginAndProfileToItsTab() {
        // The link payload is a JSON page reference URL-encoded into the link= part of the URI. It
        // must survive login and the profile picker, so that MainActivity then shows page 1 of its
        // landing pager.
        String link = "{\"template\":\"VOD_LANDING\",\"title\":\"Sur demande\",\"uri\":\"/api/pages/vod\"}";
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("illico.tv://link=" + Uri.encode(link)))).setup();
        ConnectionActivity login = next(ConnectionActivity.class);
        type(login, R.id.connection_username_edit_text, "demo");
        type(login, R.id.connection_password_edit_text, "demo1234");
        click(login.findViewById(R.id.connection_connect_button));
        MainActivity main = chooseFirstProfile(next(UserProfilesActivity.class));
        assertEquals(1, main.getLandingTabViewPager().getCurrentItem());
    }

    @Test
    public void otherLinkToTheAppStartsAsUsual() {
        // A link without a link= part must start like a plain launch, at login.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("illico.tv://home"))).setup();
        next(ConnectionActivity.class);
    }

    @Test
    public void secondStartGoesStraightToMainScreen() {
        chooseFirstProfile(loginToProfiles());
        // The process ends: the cookie store and the HTTP client in memory go with it, the application starts again.
        ReflectionHelpers.setStaticField(PersistentCookieStore.class, "sInstance", null);
        ReflectionHelpers.setStaticField(IllicoOkHttpRequest.class, "okHttpClient", null);
        RuntimeEnvironment.getApplication().onCreate();
        launch();
        MainActivity main = next(MainActivity.class);
        waitUntil(() -> ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabCount() == 5);
    }

    @Test
    public void serverAddressTypedAtSplashIsUsedAndKept() {
        // Turns on the bundled flag the way the program reads it: one more properties stream into the loaded configuration.
        new Configuration.Loader<IllicoConfiguration>(new InputStream[]{
                new ByteArrayInputStream("enable.custom.base.path=true".getBytes())}, IllicoConfiguration.getInstance()).load();

        SplashActivity splash = launch();
        waitUntil(() -> dialog(splash) != null);
        EditText address = addressField(dialog(splash));
        // The dialog is prefilled with the stub's address; an address where the stub does not
        // listen must leave the splash on its refresh layout.
        assertEquals("http://127.0.0.1:" + backend.port(), address.getText().toString());
        address.setText("http://127.0.0.1:1");
        click(dialog(splash).findViewById(R.id.dialog_button_confirm));
        waitUntil(() -> splash.findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE);

        // A second launch must show the address typed before, proving it was kept; localhost with
        // the stub's port then reaches login.
        SplashActivity again = launch();
        waitUntil(() -> dialog(again) != null);
        address = addressField(dialog(again));
        assertEquals("http://127.0.0.1:1", address.getText().toString());
        address.setText("http://localhost:" + backend.port());
        click(dialog(again).findViewById(R.id.dialog_button_confirm));
        next(ConnectionActivity.class);
    }

    private static MainActivity chooseFirstProfile(UserProfilesActivity picker) {
        RecyclerView grid = picker.findViewById(R.id.userProfilesRecycleView);
        // The wait for more than one bound row makes sure the grid has loaded before its first row
        // is tapped. The main screen is returned once its tab layout has tabs.
        waitUntil(() -> grid.getChildCount() > 1);
        click(grid.getChildAt(0));
        MainActivity main = next(MainActivity.class);
        waitUntil(() -> ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabCount() > 0);
        return main;
    }

    private static EditText addressField(Dialog dialog) {
        // The address field is the first child of the dialog's custom layout.
        return (EditText) ((ViewGroup) dialog.findViewById(R.id.custom_view_dialog_layout)).getChildAt(0);
    }
}
