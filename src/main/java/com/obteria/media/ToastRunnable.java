/*
 * Shows the agent's static development warning as a long toast on the given activity when run; any
 * exception from building or showing the toast is discarded.
 */
package com.obteria.media;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    final ActiveCloakAgent agent;
    final Activity activity;

    ToastRunnable(ActiveCloakAgent agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity, ActiveCloakAgent.developmentWarning, Toast.LENGTH_LONG).show();
        }
        catch (Exception ex) {
        }
    }
}
