/*
 * Gson deserializer that turns any element read as Page.Section into its concrete subclass through
 * SectionFactory.
 */
package com.calvalin.illico.data.business.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.calvalin.illico.data.business.Page;

import java.lang.reflect.Type;

public class SectionDeserializer implements JsonDeserializer<Page.Section> {

    public Page.Section deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // typeOfT and context are ignored: the element's own widgetType alone decides the class.
        return SectionFactory.createInstance(json);
    }
}
