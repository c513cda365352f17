/*
 * Debug logger that echoes each message into an on-screen TextView as well as logging it through
 * the parent class. Both d overloads post the append to the UI thread of the activity behind the
 * parent's context, then return whatever the parent's d returns.
 */
package com.calvalin.illico.player;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.calvalin.illico.utils.ContextUnwrapper;

class ConsoleLogUtils extends LogUtils implements ILogUtils {
    private TextView mConsole;

    public ConsoleLogUtils(Context pCtx, TextView pConsole) {
        super(pCtx);
        mConsole = pConsole;
        // Overwrites any text already in the view, so each new logger starts the console from this
        // header.
        mConsole.setText("-- console --\n");
    }

    @Override
    public int d(String pClass, final String pMsg) {
        Activity activity = ContextUnwrapper.getActivity(mContext);
        // If the context does not resolve to an activity, the message skips the console but is
        // still logged by the parent.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConsole.append(pMsg + "\n");
                }
            });
        }
        return super.d(pClass, pMsg);
    }

    @Override
    public int d(String pClass, final String pMsg, Throwable pT) {
        Activity activity = ContextUnwrapper.getActivity(mContext);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the message goes to the console; the throwable is passed on to the
                    // parent alone.
                    mConsole.append(pMsg + "\n");
                }
            });
        }
        return super.d(pClass, pMsg, pT);
    }

}
