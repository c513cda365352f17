package com.calvalin.illico.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Recordable;
import com.calvalin.illico.data.business.content.provider.Provider;
import com.calvalin.illico.data.business.deserializer.ContentDeserializer;
import com.calvalin.illico.data.business.deserializer.SectionDeserializer;

/**
 * Utils class for {@link com.google.gson.Gson}
 * Declare here all the needed {@link com.google.gson.GsonBuilder} configurations.
 */
public class GsonUtils {

    // Singleton Gson object used for deserialization of custom type adapter fields.
    private static final Gson gsonWithTypeAdapters = new GsonBuilder()
            .registerTypeAdapter(Page.Section.class, new SectionDeserializer())
            .registerTypeAdapter(Content.class, new ContentDeserializer())
            .registerTypeAdapter(Provider.class, new ContentDeserializer())
            .registerTypeAdapter(Recordable.class, new ContentDeserializer())
            .create();

    // Singleton default Gson instance.
    // Since Gson is thread-safe, it can be reused among requests.
    private static final Gson gson = new Gson();

    // Gson instance with default configurations. This is used so we can be able to control the
    // configurations on the Gson default instance.
    private static final Gson gsonFromBuilder = new GsonBuilder().create();

    /**
     * @return Gson object with statically registered type adapters.
     */
    public static Gson getGsonWithTypeAdapters() {

        // One shared instance. Content, Provider and Recordable all go through
        // ContentDeserializer, and adapters are fixed at class load.
        return gsonWithTypeAdapters;
    }

    /**
     * @return Gson instance with default configurations. This is used so we can be able to control
     * the configurations on the Gson default instance.
     */
    public static Gson getGsonFromGsonBuilder() {

        // Kept separate from getGson() so settings added to this builder don't change the plain
        // instance. Link parsing from page script uses this one.
        return gsonFromBuilder;
    }

    /**
     * @return Gson default inherited instance.
     */
    public static Gson getGson() {

        // Has no custom adapters, so Content-typed fields read through it bypass
        // ContentDeserializer.
        return gson;
    }
}
