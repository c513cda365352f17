package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvalin.illico.http.cookie.PersistentCookieStore;
import com.calvalin.illico.ui.activity.ConnectionActivity;
import com.calvalin.illico.ui.activity.MainActivity;
import com.calvalin.illico.ui.activity.SplashActivity;
import com.calvalin.illico.ui.activity.UserProfilesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.BackendStub;

/** Starts the app as the host does, with the backend stand-in running, and follows its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static BackendStub backend;

    @Before
    public void startBackend() {
        if (backend == null) {
            backend = BackendStub.start();
        }
        backend.reset();
        BackendStub.setMode(BackendStub.Mode.NORMAL);
        PersistentCookieStore.getInstance(RuntimeEnvironment.getApplication()).removeAll();
    }

    /** Activities built here; closed after each test, so none of them still answers EventBus posts in the next. */
    private static final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void settle() {
        idle();
        for (ActivityController<?> controller : built) {
            controller.pause().stop().destroy();
        }
        built.clear();
    }

    /** Runs the main looper until the condition holds: answers arrive on OkHttp's threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app starts, built from its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return build(Robolectric.buildActivity(expected, intent));
    }

    private static <T extends Activity> T build(ActivityController<T> controller) {
        built.add(controller);
        return controller.setup().get();
    }

    protected static SplashActivity launch() {
        return build(Robolectric.buildActivity(SplashActivity.class));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** From the launcher through login to the profile picker (first launch). */
    protected static UserProfilesActivity loginToProfiles() {
        launch();
        ConnectionActivity login = next(ConnectionActivity.class);
        type(login, R.id.connection_username_edit_text, "demo");
        type(login, R.id.connection_password_edit_text, "demo1234");
        click(login.findViewById(R.id.connection_connect_button));
        return next(UserProfilesActivity.class);
    }
}
