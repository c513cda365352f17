package com.obteria.thirdparty.relinker;

import android.content.Context;

import java.io.File;

/**
 * One load of a native library: the system load first, then a matching file in the app's library folder.
 */
public class ReLinkerInstance {
    private final ReLinker.Logger logger;

    ReLinkerInstance(ReLinker.Logger logger) {
        this.logger = logger;
    }

    /** Without a context only the system load is tried: it fails with UnsatisfiedLinkError. */
    public void loadLibrary(Context context, String library) {
        if (context == null) {
            System.loadLibrary(library);
            return;
        }
        loadLibraryInternal(context, library, null);
    }

    void loadLibraryInternal(Context context, String library, String version) {
        try {
            System.loadLibrary(library);
            return;
        } catch (UnsatisfiedLinkError e) {
            logger.log("System.loadLibrary(" + library + ") failed, looking in the app's library folder");
        }
        File dir = new File(context.getApplicationInfo().nativeLibraryDir);
        File[] files = dir.listFiles(new LibraryFileFilter(this, System.mapLibraryName(library).replace(".so", "")));
        if (files == null || files.length == 0) {
            throw new MissingLibraryException(library);
        }
        System.load(files[0].getAbsolutePath());
    }
}
