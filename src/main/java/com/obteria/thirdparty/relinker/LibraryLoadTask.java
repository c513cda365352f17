/*
 * Wraps one native library load so it can run as a Runnable, for example on another thread, and
 * reports the outcome to a ReLinker.LoadListener.
 */
package com.obteria.thirdparty.relinker;

import android.content.Context;

class LibraryLoadTask implements Runnable {

    final Context         context;
    final String          libName;
    final String          version;
    final ReLinkerInstance relinker;
    final ReLinker.LoadListener listener;

    LibraryLoadTask(ReLinkerInstance instance,
            Context context,
            String libName,
            String version,
            ReLinker.LoadListener listener) {
        this.relinker  = instance;
        this.context  = context;
        this.libName  = libName;
        this.version  = version;
        this.listener = listener;
    }

    @Override
    public void run() {
        // success() is called only if loadLibraryInternal returns normally. Only
        // UnsatisfiedLinkError goes to failure(); any other throwable leaves run() uncaught, and a
        // null listener throws as soon as it is called.
        try {
            relinker.loadLibraryInternal(context, libName, version);
            listener.success();
        } catch (UnsatisfiedLinkError e) {
            listener.failure(e);
        }
    }

}
