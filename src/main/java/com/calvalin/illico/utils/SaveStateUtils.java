/*
 * Converts objects to JSON strings with Gson and back, either directly or by storing the string
 * under a key in an Android Bundle. Serializing always goes through the builder-made Gson instance
 * and deserializing through the one with type adapters, so both sides must agree on the JSON shape
 * those instances produce and accept.
 */
package com.calvalin.illico.utils;

import android.os.Bundle;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Utility class to serialize and deserialize objects with Gson.
 */
public class SaveStateUtils {

    /*Separate Gson instances for serialization and deserialization.*/
    private static Gson sGsonSerializer = GsonUtils.getGsonFromGsonBuilder();
    private static Gson sGsonDeserializer = GsonUtils.getGsonWithTypeAdapters();

    public static void serializeIntoBundle(Object objectToSerialize, Bundle bundleToSerializeInto, String key) {
        bundleToSerializeInto.putString(key, serializeObject(objectToSerialize));
    }

    /**
     * Passing a Type keeps generic arguments such as a List element type, which Gson loses with
     * the plain Object overload.
     */
    public static void serializeIntoBundle(Object objectToSerialize, Type type, Bundle bundleToSerializeInto,
            String key) {
        bundleToSerializeInto.putString(key, serializeObject(objectToSerialize, type));
    }

    public static String serializeObject(Object objectToSerialize) {
        return sGsonSerializer.toJson(objectToSerialize);
    }

    public static String serializeObject(Object objectToSerialize, Type type) {
        return sGsonSerializer.toJson(objectToSerialize, type);
    }

    public static <T> T deserializeObject(String json, Class<T> classOfT) {
        return sGsonDeserializer.fromJson(json, classOfT);
    }

    public static <T> T deserializeObject(String json, Type type) {
        return sGsonDeserializer.fromJson(json, type);
    }

    public static <T> T restoreFromBundle(Bundle bundle, String key, Class<T> classOfT) {
        // A null bundle or absent key yields null instead of an exception, so callers restoring
        // state on first creation get null.
        if (bundle != null && bundle.getString(key) != null) {
            return sGsonDeserializer.fromJson(bundle.getString(key), classOfT);
        }

        return null;
    }
}
