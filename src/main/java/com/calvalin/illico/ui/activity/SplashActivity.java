/*
 * Shows the splash layout and makes sure a device id is stored before SplashActivityPresenter is
 * started. When PreferencesHelper holds no id, a background task builds the shared
 * ActiveCloakAgent on IllicoApplication. That agent's event listener saves its id once it reports
 * AGENT_INITIALIZED. When the task ends, it calls callInitOrRefresh if the activity still exists.
 * With an id already stored, onCreate calls callInitOrRefresh directly, and each lifecycle
 * override forwards to Callback before calling super.
 */
package com.calvalin.illico.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dynatrace.android.callback.Callback;
import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakDeviceIdChangedListener;
import com.obteria.media.ActiveCloakEventListener;
import com.obteria.media.ActiveCloakEventType;
import com.obteria.media.ActiveCloakException;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.okhttp.basepresenter.BasePresenter;
import com.calvalin.illico.ui.presenter.SplashActivityPresenter;
import com.calvalin.illico.utils.PreferencesHelper;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {

    private SplashActivityPresenter mSplashActivityPresenter;
    /**
     * Static, so it is not tied to one activity instance; onDestroy cancels and clears it so a
     * destroyed screen leaves no running task referenced here.
     */
    private static GetActiveCloakDeviceIdTask mActiveCloakDeviceIdTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        mSplashActivityPresenter = new SplashActivityPresenter(this);

        // An empty stored id routes the start through the background task, and the presenter is
        // then started only from that task's onPostExecute.
        if (PreferencesHelper.getDeviceId(this).isEmpty()) {
            mActiveCloakDeviceIdTask = new GetActiveCloakDeviceIdTask(this);
            mActiveCloakDeviceIdTask.execute();
        } else {
            callInitOrRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        Callback.onDestroy(this);
        super.onDestroy();
        // Cancelling with interrupt means AsyncTask calls onCancelled instead of onPostExecute, so
        // the presenter is not started for a screen that is already destroyed.
        if (mActiveCloakDeviceIdTask != null) {
            mActiveCloakDeviceIdTask.cancel(true);
            mActiveCloakDeviceIdTask = null;
        }
    }

    @Override
    public View getMainView() {
        return findViewById(R.id.splash_screen);
    }

    @Override
    public BasePresenter getPresenter() {
        return mSplashActivityPresenter;
    }

    /**
     * Starts the presenter through its onResume; reached either from onCreate or from the
     * device-id task once it finishes.
     */
    public void callInitOrRefresh() {
        mSplashActivityPresenter.onResume();
    }

    @Override
    public void onPause() {
        Callback.onPause(this);
        super.onPause();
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
    public void onResume() {
        Callback.onResume(this);
        super.onResume();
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

    // AsyncTask<Params, Progress, Result>
    private static class GetActiveCloakDeviceIdTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Weak so the running task does not keep the activity alive; the application context is
         * held strongly instead because it is not tied to the activity.
         */
        private WeakReference<SplashActivity> splashActivityWeakRef;
        private final Context appContext;

        public GetActiveCloakDeviceIdTask(SplashActivity splashActivity) {
            splashActivityWeakRef = new WeakReference<SplashActivity>(splashActivity);
            appContext = splashActivity.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Empty listener: id changes reported by the agent are not acted on here.
            ActiveCloakDeviceIdChangedListener deviceIdListener = new ActiveCloakDeviceIdChangedListener()
            {
                public void deviceIdChanged(String oldDeviceId, String newDeviceId)
                {
                }
            };

            ActiveCloakEventListener eventListener = new ActiveCloakEventListener()
            {
                public void onEvent(ActiveCloakEventType eventType, long obteriaEventCode,
                                    long eventExtra, long sessionId, String customText)
                {
                    // Only the initialization event stores the id, read from the agent instance
                    // kept on IllicoApplication.
                    if (eventType == ActiveCloakEventType.AGENT_INITIALIZED)
                    {
                        try {
                            PreferencesHelper.setDeviceId(appContext, IllicoApplication.mActiveCloakAgent.getDeviceId());
                        } catch (ActiveCloakException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            try {
                // On failure the exception is only printed and mActiveCloakAgent keeps its
                // previous value; onPostExecute still starts the presenter either way.
                IllicoApplication.mActiveCloakAgent = new ActiveCloakAgent(splashActivityWeakRef.get(),deviceIdListener, eventListener);

            } catch (ActiveCloakException ace)
            {
                String acResultString = ace.toString();
                System.out.print(acResultString);
                ace.printStackTrace();
                System.out.print("An ActiveCloakException was thrown by when trying to set deviceId.\nResult =  \nMessage = "
                        + ace.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void ignored) {
            super.onPostExecute(ignored);
            // The activity may have been collected while the task ran, in which case nothing is
            // started.
            if (splashActivityWeakRef.get() != null) {
                splashActivityWeakRef.get().callInitOrRefresh();
            }
        }
    }

}
