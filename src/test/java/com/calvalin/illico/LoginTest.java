/*
 * Robolectric tests for the start of the app: the login form, its connection-help link, and the
 * profile picker shown after login. Each test calls launch and then next to get the activity that
 * came up, drives it with clicks and typed text, and checks the result. One test also fetches the
 * help page over HTTP from the local test backend.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvalin.illico.ui.activity.ActivityWithFragmentContainer;
import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.activity.UserProfilesActivity;
import com.calvalin.illico.ui.fragment.AddModifyProfileFragment;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs: log in, the connection-problem help page, choose or create a profile on first launch. */
public class LoginTest extends AppTestCase {

    @Test
    public void shortFieldsKeepButtonOffWrongPasswordIsToldRightOneGoesOn() {
        launch();
        ConnectionActivity login = next(ConnectionActivity.class);
        View connect = login.findViewById(R.id.connection_connect_button);
        EditText password = login.findViewById(R.id.connection_password_edit_text);
        type(login, R.id.connection_username_edit_text, "demo");
        // A one-character password keeps the connect button off. Five characters turn it on.
        password.setText("d");
        assertFalse(connect.isEnabled());
        password.setText("wrong");
        assertTrue(connect.isEnabled());

        click(connect);
        // A failed login shows an error dialog and clears the password field, which turns the
        // button back off.
        waitUntil(() -> dialog(login) != null && password.getText().length() == 0);
        assertEquals("Invalid user name or password.",
                ((TextView) dialog(login).findViewById(R.id.dialog_description)).getText().toString());
        assertFalse(connect.isEnabled());
        click(dialog(login).findViewById(R.id.dialog_button_confirm));

        // After the dialog is confirmed, the right password leads on to the profile picker.
        password.setText("demo1234");
        click(connect);
        next(UserProfilesActivity.class);
    }

    @Test
    public void connectionProblemOpensHelpPage() throws IOException {
        launch();
        ConnectionActivity login = next(ConnectionActivity.class);
        click(login.findViewById(R.id.connection_problem_text_view));
        ActivityWithFragmentContainer help = next(ActivityWithFragmentContainer.class);
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        // The help URL points at the backend's local port with the key seConnecter.
        assertEquals("http://127.0.0.1:" + backend.port() + "/web/help?key=seConnecter", url);
        // The page is fetched for real to check that it marks that section as on.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<section id=\"seConnecter\" class=\"on\">"));
        }
    }

    @Test
    public void firstLaunchCreatesAProfileAndChoosesIt() {
        UserProfilesActivity picker = loginToProfiles();
        // Before any profile is added the grid shows three cells. Index 2 opens the add-profile
        // form.
        waitUntil(() -> grid(picker) != null && grid(picker).getChildCount() == 3);
        click(grid(picker).getChildAt(2));
        Fragment add = picker.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(add instanceof AddModifyProfileFragment);
        View save = add.getView().findViewById(R.id.right_button);
        ((EditText) add.getView().findViewById(R.id.user_name)).setText("Zoé Tremblay");
        click(save);

        // After saving, a fourth cell appears and the new profile sits at index 2.
        waitUntil(() -> grid(picker) != null && grid(picker).getChildCount() == 4);
        View zoe = grid(picker).getChildAt(2);
        assertEquals("Zoé Tremblay", ((TextView) zoe.findViewById(R.id.user_profiles_name_view)).getText().toString());
        click(zoe);
        MainActivity main = next(MainActivity.class);
        // Choosing the profile opens the main screen, whose avatar shows ZT for Zoé Tremblay.
        waitUntil(() -> main.findViewById(R.id.profile_initials) != null
                && "ZT".equals(((TextView) main.findViewById(R.id.profile_initials)).getText().toString()));
    }

    private static RecyclerView grid(UserProfilesActivity picker) {
        return picker.findViewById(R.id.userProfilesRecycleView);
    }
}
