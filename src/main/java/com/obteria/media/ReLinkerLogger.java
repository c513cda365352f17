/*
 * Sends ReLinker log messages to the Android debug log under one fixed tag.
 */
package com.obteria.media;

import android.util.Log;

import com.obteria.thirdparty.relinker.ReLinker;

final class ReLinkerLogger implements ReLinker.Logger
{
    @Override
    public void log(String s)
    {
        Log.d("ACMP_ReLinker", s);
    }
}
