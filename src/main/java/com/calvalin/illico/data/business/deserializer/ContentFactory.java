/*
 * Picks the concrete Content class from a JSON object's "objectType" string and lets the shared
 * Gson instance fill that class. Providers (network, channel, sponsorship), action images,
 * bundles, people and themes are built here. Every other type is passed to MediaFactory, which
 * reads objectType again and builds a media subclass.
 */
package com.calvalin.illico.data.business.deserializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calvalin.illico.data.business.content.ActionImage;
import com.calvalin.illico.data.business.content.Bundle;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.Person;
import com.calvalin.illico.data.business.content.Theme;
import com.calvalin.illico.data.business.content.provider.Channel;
import com.calvalin.illico.data.business.content.provider.Network;
import com.calvalin.illico.data.business.content.provider.SponsorShip;
import com.calvalin.illico.utils.GsonUtils;

public class ContentFactory {

    private static final String OBJECT_TYPE_ATTRIBUTE = "objectType";

    public static Content createInstance(JsonElement json) {
        JsonObject jObj = json.getAsJsonObject();
        // The element must be a JSON object that has an "objectType" member. With Gson, a
        // non-object element makes getAsJsonObject throw, and a missing member makes get return
        // null, so getAsString throws.
        Content.ObjectType type = Content.ObjectType.toObjectType(jObj.get(OBJECT_TYPE_ATTRIBUTE).getAsString());

        // Each case passes the concrete class to fromJson, so Gson fills that subclass's own
        // fields, such as Network.channels.
        switch (type) {
        case NETWORK:
            return GsonUtils.getGson().fromJson(jObj, Network.class);
        case CHANNEL:
            return GsonUtils.getGson().fromJson(jObj, Channel.class);
        case SPONSORSHIP:
            return GsonUtils.getGson().fromJson(jObj, SponsorShip.class);
        case ACTIONIMAGE:
             return GsonUtils.getGson().fromJson(jObj, ActionImage.class);
        case BUNDLE:
            return GsonUtils.getGson().fromJson(jObj, Bundle.class);
        case PERSON:
            return GsonUtils.getGson().fromJson(jObj, Person.class);
        case THEME:
            return GsonUtils.getGson().fromJson(jObj, Theme.class);
        default:
            // The original element goes to MediaFactory, which decodes objectType once more before
            // choosing.
            return MediaFactory.createInstance(json);
        }
    }
}
