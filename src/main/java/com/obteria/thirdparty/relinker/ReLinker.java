package com.obteria.thirdparty.relinker;

/**
 * Loads the SDK's native library, looking for versioned copies of it when the plain load fails.
 */
public final class ReLinker {
    public interface Logger {
        void log(String message);
    }

    public interface LoadListener {
        void success();

        void failure(Throwable t);
    }

    private ReLinker() {
    }

    public static ReLinkerInstance log(Logger logger) {
        return new ReLinkerInstance(logger);
    }
}
