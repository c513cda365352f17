/*
 * Picks the Page.Section subclass from a JSON object's "widgetType" string and lets the shared
 * Gson fill it. Theme suggestions become SectionListTheme, the four menu kinds become SectionMenu,
 * and all others stay a plain Section.
 */
package com.calvalin.illico.data.business.deserializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calvalin.illico.data.business.Page;
import com.calvalin.illico.utils.GsonUtils;

public class SectionFactory {

    private static final String WIDGET_TYPE_ATTRIBUTE = "widgetType";

    public static Page.Section createInstance(JsonElement json) {
        JsonObject jObj = json.getAsJsonObject();
        Page.WidgetType type = Page.WidgetType.toWidgetType(jObj.get(WIDGET_TYPE_ATTRIBUTE).getAsString());

        switch (type) {
        case THEME_SUGGESTIONS:
            return GsonUtils.getGson().fromJson(jObj, Page.SectionListTheme.class);

        // These four widget types share one class, so any new menu kind must be added to this
        // group.
        case MENU:
        case MENU_TAB:
        case MENU_FILTER_BOTTOM:
        case MENU_FILTER_TOP:
            return GsonUtils.getGson().fromJson(jObj, Page.SectionMenu.class);

        default:
            return GsonUtils.getGson().fromJson(jObj, Page.Section.class);
        }
    }
}
