/*
 * Robolectric test that walks the app screen by screen. It builds the launch intent's activity
 * and, for each screen, waits for the app to settle, records the screen, fills the login form when
 * it is there and the user property is set, and then builds whichever activity was started next.
 * It ends when no activity is started. waitForQuiet pumps the paused main looper, and show uses
 * printTexts plus a software draw of the decor view.
 */
package com.calvalin.illico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the host's part. Launches the manifest's launcher activity, follows each activity
 * the app starts, prints each screen's visible texts and saves a PNG of it in target/screens. The login screen is
 * filled with -Dillico.user / -Dillico.password, as a user would type them. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestCase {
    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is resolved by name from the launch intent, so the walk follows
        // whatever the manifest declares.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Screens are numbered from 1; the loop stops as soon as a screen starts no new activity.
        for (int screen = 1; activity != null; screen++) {
            waitForQuiet();
            show(activity, screen);
            // A password field marks the login screen; without the illico.user property that
            // screen is only recorded and the walk moves on.
            EditText password = activity.findViewById(R.id.connection_password_edit_text);
            if (password != null && System.getProperty("illico.user") != null) {
                type(activity, R.id.connection_username_edit_text, System.getProperty("illico.user"));
                password.setText(System.getProperty("illico.password"));
                click(activity.findViewById(R.id.connection_connect_button));
                waitForQuiet();
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // built only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets the app's requests come back (the main looper runs paused here). */
    private static void waitForQuiet() throws InterruptedException {
        // About 3 seconds in all: 100 rounds of running due main-looper tasks, then sleeping 30 ms
        // so network threads can post their answers.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(30);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        // Math.max keeps both sides at least 1 pixel, because Bitmap.createBitmap rejects a zero
        // width or height when the root has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the second screen showing ConnectionActivity is saved as
        // target/screens/2-ConnectionActivity.png.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only text a user could read is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
