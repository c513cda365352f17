/*
 * A version of a content item in another language, with its own access info, language code, link
 * and title. Only the title is null-guarded.
 */
package com.calvalin.illico.data.business.content;

import com.calvalin.illico.data.business.Link;

public class AlternateContent {

    private AccessInfo accessInfo;
    private String lang;
    private Link link;
    private String title;

    public AccessInfo getAccessInfo() {
        return accessInfo;
    }

    public String getLang() {
        return lang;
    }

    public Link getLink() {
        return link;
    }

    public String getTitle() {
        if (title == null) {
            return "";
        } else {
            return title;
        }
    }

}
