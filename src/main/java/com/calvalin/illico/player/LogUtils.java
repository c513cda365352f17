/*
 * Sends each debug call, tag and message with an optional throwable, to the Android log at debug
 * level and returns what Log.d returns.
 */
package com.calvalin.illico.player;

import android.content.Context;
import android.util.Log;

/**
 * Debug logger writing to the Android log.
 */
class LogUtils implements ILogUtils {
    protected Context mContext;

    public LogUtils(Context pCtx) {
        mContext = pCtx;
    }

    @Override
    public int d(String pClass, String pMsg) {
        return Log.d(pClass, pMsg);
    }

    @Override
    public int d(String pClass, String pMsg, Throwable pT) {
        return Log.d(pClass, pMsg, pT);
    }
}
