/*
 * Expanded cast controller screen built on the cast framework's ExpandedControllerActivity. On
 * creation, when the system reports a status bar height, it lays the window out without limits. It
 * then pads the content root by that height on a black background so the controls start below the
 * status bar. Orientation and the cast menu button are set when the options menu is created, and
 * resume and pause add slide transitions. Each lifecycle method reports to the Callback hooks
 * before calling super.
 */
package com.calvalin.illico.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dynatrace.android.callback.Callback;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;

public class ChromecastExpandedControllerActivity extends ExpandedControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);

        int statusBarHeight = getStatusBarHeight();
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);

        // Example: a 24-pixel status bar gives 24 pixels of top padding; when the height resource
        // is missing, the height is 0 and the window is left as it is.
        if (statusBarHeight > 0 && root != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            root.setPadding(0, statusBarHeight, 0, 0);
            root.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    public int getStatusBarHeight() {
        int statusBarHeight;
        // Looks up the platform dimension by name; an id of 0 means it does not exist, and the
        // height is then reported as 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = 0;
        }
        return statusBarHeight;
    }

    /* ------------ Template methods------------ */

    @Override
    protected void onResume() {
        Callback.onResume(this);
        super.onResume();
        // Slides this screen in from the top while the previous screen does not animate.
        overridePendingTransition(R.anim.transition_top_in, R.anim.transition_no_animation);
    }

    @Override
    protected void onPause() {
        Callback.onPause(this);
        super.onPause();
        // Pairs with onResume: this screen slides out at the bottom.
        overridePendingTransition(R.anim.transition_no_animation, R.anim.transition_bottom_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Orientation is decided here rather than in onCreate, using the same tablet rule as
        // BaseActivity, which this class does not extend.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Inflated after super, so the cast item is added to whatever the parent menu already
        // holds.
        getMenuInflater().inflate(R.menu.menu_cast_button_only, menu);

        if (IllicoApplication.mIsPlayServicesAvailableAndUpToDate) {
            CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.cast_menu_item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        Callback.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Callback.onPostCreate(this);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onStart() {
        Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Callback.onStop(this);
        super.onStop();
    }
    /* -------------------------------------- */
}
