/*
 * Gson deserializer that turns any element read as Content into its concrete subclass by handing
 * it to ContentFactory.
 */
package com.calvalin.illico.data.business.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.calvalin.illico.data.business.content.Content;

import java.lang.reflect.Type;

public class ContentDeserializer implements JsonDeserializer<Content> {

    public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // typeOfT and context are ignored: the element's own objectType alone decides the class.
        return ContentFactory.createInstance(json);
    }

}
