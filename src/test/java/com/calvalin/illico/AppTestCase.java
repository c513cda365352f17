/*
 * Base of the app's Robolectric tests. Before each test it starts BackendStub once per JVM and
 * resets it, its mode and the cookie store. Activities built through build() are recorded and
 * destroyed after the test. Waiting works by running the paused main looper in short rounds until
 * a condition holds, because answers arrive on OkHttp threads and are posted back to the main
 * looper. Navigation helpers chain launch, login, profile choice and the main screen, and every
 * view search ignores hidden views.
 */
package com.calvalin.illico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalin.illico.ui.activity.ContentDetailsActivity;
import com.calvalin.illico.ui.fragment.ProfileAndSettingsFragment;
import com.calvalin.illico.ui.fragment.LandingTemplateFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;
import java.util.function.Supplier;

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

import com.calvalin.illico.okhttp.IllicoOkHttpRequest;
import okhttp3.OkHttpClient;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.BackendStub;

/** Starts the app as the host does, with the backend stand-in running, and follows its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static, so one server is shared by every test in the JVM; only its state is reset between
     * tests.
     */
    protected static BackendStub backend;

    @Before
    public void startBackend() {
        // Started lazily on the first test, then reused.
        if (backend == null) {
            backend = BackendStub.start();
        }
        backend.reset();
        BackendStub.setMode(BackendStub.Mode.NORMAL);
        // Clearing cookies keeps a session from an earlier test from carrying over into this one.
        PersistentCookieStore.getInstance(RuntimeEnvironment.getApplication()).removeAll();
    }

    /** Activities built here; closed after each test, so none of them still answers EventBus posts in the next. */
    private static final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void settle() {
        // Pending main-looper tasks run first, then each activity goes through pause, stop and
        // destroy in lifecycle order.
        idle();
        for (ActivityController<?> controller : built) {
            controller.pause().stop().destroy();
        }
        // Emptied so the next test starts with no recorded activities.
        built.clear();
    }

    /** Runs the main looper until the condition holds: answers arrive on OkHttp's threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // 15-second deadline; fail throws an AssertionError, which leaves the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs the callbacks the OkHttp threads have posted, then sleeps 20 ms; a
            // condition that turns true on the third check returns after about 40 ms of sleep plus
            // the idles.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted while the condition was being checked.
        idle();
    }

    /** Waits until no call to the path runs on the app's OkHttp client: its answer has been handled. */
    protected static void waitUntilAnswered(String path) {
        // Reads the private static okHttpClient field by reflection, so renaming that field breaks
        // every caller.
        OkHttpClient client = ReflectionHelpers.getStaticField(IllicoOkHttpRequest.class, "okHttpClient");
        // A call that has not been dispatched yet counts as answered, so this waits only for calls
        // already running; a suffix match means "/profiles" also matches a path such as
        // "/api/profiles".
        waitUntil(() -> client.dispatcher().runningCalls().stream().noneMatch(c -> c.request().url().encodedPath().endsWith(path)));
    }

    protected static void idle() {
        // Runs every task due now on the main looper, which Robolectric keeps paused here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app starts, built from its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        // peek leaves the intent in place, and the following get takes it off the queue.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails the test when the app started a different activity than the one expected.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return build(Robolectric.buildActivity(expected, intent));
    }

    private static <T extends Activity> T build(ActivityController<T> controller) {
        // Recorded before setup so settle() also tears down this controller.
        built.add(controller);
        return controller.setup().get();
    }

    /** Drives a built activity's lifecycle as the host does (pause and resume, the screen turning). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> controllerOf(T activity) {
        // Throws NoSuchElementException for an activity that was not built through build().
        return (ActivityController<T>) built.stream().filter(controller -> controller.get() == activity).findFirst().get();
    }

    protected static SplashActivity launch() {
        // Built without an intent, the way the launcher starts the app.
        return build(Robolectric.buildActivity(SplashActivity.class));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        // The idle lets the click handler's posted work run before the caller goes on.
        view.performClick();
        idle();
    }

    /** From the launcher through login to the profile picker (first launch). */
    protected static UserProfilesActivity loginToProfiles() {
        launch();
        // next waits for the login screen and asserts that the started activity is
        // ConnectionActivity.
        ConnectionActivity login = next(ConnectionActivity.class);
        type(login, R.id.connection_username_edit_text, "demo");
        type(login, R.id.connection_password_edit_text, "demo1234");
        click(login.findViewById(R.id.connection_connect_button));
        return next(UserProfilesActivity.class);
    }

    protected static MainActivity toMain() {
        UserProfilesActivity picker = loginToProfiles();
        RecyclerView profiles = picker.findViewById(R.id.userProfilesRecycleView);
        // Waits for the profile rows to be laid out; the first row's layout is the one clicked.
        waitUntil(() -> profiles.getChildCount() > 0);
        click(profiles.getChildAt(0).findViewById(R.id.user_profiles_main_Layout));
        MainActivity main = next(MainActivity.class);
        // An adapter on the landing pager shows that the main screen has its tabs.
        waitUntil(() -> main.getLandingTabViewPager().getAdapter() != null);
        return main;
    }

    protected static <T> T waitFor(Supplier<T> supplier) {
        // A one-element array, because the lambda cannot assign to a local variable.
        Object[] found = new Object[1];
        waitUntil(() -> {
            try {
                return (found[0] = supplier.get()) != null;
            } catch (NullPointerException notYet) {
                return false;
            }
        });
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }

    protected static void waitForText(View root, String text) {
        // Fails through waitUntil's timeout when the text never shows.
        waitFor(() -> findText(root, text));
    }

    /** A shown text view holding exactly this text. */
    protected static TextView findText(View view, String text) {
        // The text must match exactly, so "Épisode 1" does not match "Épisode 10".
        return (TextView) findVisible(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first shown view, the given one or one under it, that matches; none inside a hidden view. */
    protected static View findVisible(View view, Predicate<View> match) {
        // A null root or a hidden view ends this branch, so nothing under a hidden parent is
        // found.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth-first and parent before children: the first match in layout order wins.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findVisible(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text, or the nearest ancestor that takes clicks, as a finger on the text would. */
    protected static void clickText(View root, String text) {
        View v = waitFor(() -> findText(root, text));
        // Climbs until a view has a click listener; when none has, it stops at the topmost View
        // and clicks that instead.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** Scrolls the rows one by one until one shows the text (rows may still be loading). */
    protected static void scrollToText(ViewGroup rows, String text) {
        // rows must be a ListView or a RecyclerView, because any other type fails the cast; a
        // ListView is ready at once, while a RecyclerView needs its adapter first.
        waitUntil(() -> rows instanceof ListView || ((RecyclerView) rows).getAdapter() != null);
        waitUntil(() -> {
            // The count is read again on each attempt, because rows may still be arriving.
            int count = rows instanceof RecyclerView ? ((RecyclerView) rows).getAdapter().getItemCount() : ((ListView) rows).getCount();
            // Scrolls through positions 0 to count minus 1 and idles after each one so the rows
            // get laid out, stopping when the text is visible.
            for (int i = 0; i < count && findText(rows, text) == null; i++) {
                if (rows instanceof RecyclerView) {
                    ((RecyclerView) rows).scrollToPosition(i);
                } else {
                    ((ListView) rows).setSelection(i);
                }
                idle();
            }
            // False makes waitUntil start a new pass, until its 15-second limit.
            return findText(rows, text) != null;
        });
    }

    protected static View page(MainActivity main) {
        return waitFor(() -> {
            // The first LandingTemplateFragment with a created view is the home page; null until
            // one has one.
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof LandingTemplateFragment && f.getView() != null) {
                    return f.getView();
                }
            }
            return null;
        });
    }

    /**
     * Taps the title's on-demand tile on the home page (at some hours the same title is also on air, in the rows
     * headed "En ondes…"); the details sheet once it shows the title.
     */
    protected static ContentDetailsActivity openFromHome(MainActivity main, String title) {
        RecyclerView rows = page(main).findViewById(R.id.recycler_view);
        clickText(waitFor(() -> {
            // Scrolls row by row, because off-screen rows have no views to search.
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
                rows.scrollToPosition(i);
                idle();
                for (int c = 0; c < rows.getChildCount(); c++) {
                    View row = rows.getChildAt(c);
                    // A row is taken only when it shows the title and has no "En ondes" header, so
                    // the on-air copy of the title is passed over.
                    if (findText(row, title) != null && findVisible(row, v -> v instanceof TextView
                            && ((TextView) v).getText().toString().startsWith("En ondes")) == null) {
                        return row;
                    }
                }
            }
            return null;
        }), title);
        ContentDetailsActivity details = next(ContentDetailsActivity.class);
        // Waits until the details fragment shows the title, because the sheet fills in after it
        // opens.
        waitForText(details.findViewById(R.id.fragment_container), title);
        return details;
    }

    /** Taps the episode's row (the list's first row is the series header). */
    protected static void tapEpisode(ListView episodes, int number) {
        // Scrolls the list until the row is built, because performItemClick needs a view that is
        // on screen.
        scrollToText(episodes, "Épisode " + number);
        View row = waitFor(() -> {
            TextView title = findText(episodes, "Épisode " + number);
            View v = title;
            // Climbs from the title to the list's direct child, which is the row view the list
            // knows.
            while (v != null && v.getParent() != episodes) {
                v = (View) v.getParent();
            }
            return v;
        });
        // The position counts the header row too, so episode 1 is usually at position 1.
        int position = episodes.getPositionForView(row);
        // Goes through the list's OnItemClickListener, as a tap would, and not through a click on
        // a child view.
        episodes.performItemClick(row, position, episodes.getItemIdAtPosition(position));
        idle();
    }

    protected static Dialog dialog(FragmentActivity activity) {
        // Null when no dialog fragment with that tag is showing.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
        return fragment == null ? null : fragment.getDialog();
    }

    /** What the backend stand-in holds now, read with the app's session cookie (body.main of the answer). */
    protected static JsonElement server(String path) {
        try {
            // A plain HttpURLConnection to the configured base path, with the Accept header
            // carrying the same API version the app sends.
            HttpURLConnection c = (HttpURLConnection) new URL(IllicoConfiguration.getInstance().getBasePath() + path).openConnection();
            c.setRequestProperty("Accept", "application/json;version=" + IllicoConfiguration.getInstance().getVersion());
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                // The answer must be a JSON object with a body object; the returned element is
                // null when body has no main.
                return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("body").get("main");
            }
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError, so the test fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    protected static Fragment rightPanel(MainActivity main) {
        // Null while the right container holds no fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_right_fragment_container);
    }

    /** The toolbar avatar opens the profile & settings panel; returns its view once the rows are in. */
    protected static View openProfilePanel(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Waits until the profile menu item exists and is visible; its action view is the avatar
        // that gets clicked.
        View avatar = waitFor(() -> toolbar.getMenu().findItem(R.id.action_profile) != null
                && toolbar.getMenu().findItem(R.id.action_profile).isVisible() ? toolbar.getMenu().findItem(R.id.action_profile).getActionView() : null);
        click(avatar);
        // Clicking the avatar must have put the profile and settings fragment in the right
        // container.
        assertTrue(rightPanel(main) instanceof ProfileAndSettingsFragment);
        View panel = rightPanel(main).getView();
        // The panel is returned only once its RecyclerView has at least one row.
        waitUntil(() -> ((RecyclerView) panel.findViewById(R.id.recycler_view)).getChildCount() > 0);
        return panel;
    }
}
