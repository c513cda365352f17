/*
 * Holds settings in a Properties table, and its Loader fills a configuration from input streams
 * and returns it as its concrete subtype; subclasses read values through getProperty.
 */
package com.calvalin.illico.configuration;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class Configuration {
    protected final Properties properties;

    public Configuration() {
        properties = new Properties();
    }

    protected final String getProperty(String key) {
        return properties.getProperty(key);
    }

    public static class Loader<T extends Configuration> {
        private final List<InputStream> rawResources;
        private final Configuration configuration;

        public Loader(InputStream[] rawResources, Configuration configuration) {
            this.rawResources = new ArrayList<>();
            for (InputStream rawResource : rawResources) {
                this.rawResources.add(rawResource);
            }
            this.configuration = configuration;
        }

        @SuppressWarnings("unchecked")
        public T load() {
            // Every stream loads into the same table, so a key in a later stream overrides the
            // same key from an earlier one; a read failure stops the loop but keeps the keys
            // already loaded.
            try {
                for (InputStream rawResource : rawResources) {
                    configuration.properties.load(rawResource);
                }
            } catch (Resources.NotFoundException e) {
                // do nothing
            } catch (IOException e) {
                // do nothing
            } finally {
                // Closes every stream whether or not loading succeeded, so a Loader can load only
                // once.
                for (InputStream rawResource : rawResources) {
                    try {
                        rawResource.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }

            // Unchecked cast: the caller must pass a configuration of type T, or a
            // ClassCastException appears where the result is used.
            return (T) configuration;
        }
    }
}
