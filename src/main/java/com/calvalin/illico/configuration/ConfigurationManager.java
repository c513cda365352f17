/*
 * Holds the one loaded configuration for the whole process: Initializer.init runs a loader and
 * stores its result, and getInstance returns it, throwing until init has run.
 */
package com.calvalin.illico.configuration;

public final class ConfigurationManager {
    private static Configuration currentInstance;

    public static Configuration getInstance() {
        if (currentInstance == null) {
            throw new NullPointerException("ConfigurationManager need to be initialized before accessing they methods or properties.");
        }
        return currentInstance;
    }

    public static class Initializer {
        private final Configuration.Loader<?> loader;

        public Initializer(Configuration.Loader<?> loader) {
            this.loader = loader;
        }

        public void init() {
            // Calling init again replaces the stored instance.
            currentInstance = loader.load();
        }
    }
}
