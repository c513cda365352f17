/*
 * Builds the concrete Media subclass for a JSON object, choosing it from the "objectType" string.
 * It covers linear, film, episode, season, serie and recording, and any other type is read as a
 * Film. ContentFactory sends here every type it does not handle itself.
 */
package com.calvalin.illico.data.business.deserializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calvalin.illico.data.business.content.Content;
import com.calvalin.illico.data.business.content.media.Episode;
import com.calvalin.illico.data.business.content.media.Film;
import com.calvalin.illico.data.business.content.media.Linear;
import com.calvalin.illico.data.business.content.media.Media;
import com.calvalin.illico.data.business.content.media.Recording;
import com.calvalin.illico.data.business.content.media.Season;
import com.calvalin.illico.data.business.content.media.Serie;
import com.calvalin.illico.utils.GsonUtils;

public class MediaFactory {

    private static final String OBJECT_TYPE_ATTRIBUTE = "objectType";

    public static Media createInstance(JsonElement json) {
        JsonObject jObj = json.getAsJsonObject();
        // The same requirements as in ContentFactory apply: the element must be an object with an
        // "objectType" member, or Gson throws.
        Content.ObjectType type = Content.ObjectType.toObjectType(jObj.get(OBJECT_TYPE_ATTRIBUTE).getAsString());

        switch (type) {
        case LINEAR:
            return GsonUtils.getGson().fromJson(jObj, Linear.class);
        case FILM:
            return GsonUtils.getGson().fromJson(jObj, Film.class);
        case EPISODE:
            return GsonUtils.getGson().fromJson(jObj, Episode.class);
        case SEASON:
            return GsonUtils.getGson().fromJson(jObj, Season.class);
        case SERIE:
            return GsonUtils.getGson().fromJson(jObj, Serie.class);
        case RECORDING:
            return GsonUtils.getGson().fromJson(jObj, Recording.class);
        default:
            // The fallback never fails on an unexpected type, such as a provider type sent here
            // directly. Gson then fills only the fields that Film knows about.
            return GsonUtils.getGson().fromJson(jObj, Film.class);
        }
    }
}
