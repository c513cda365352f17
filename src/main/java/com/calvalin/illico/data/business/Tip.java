/*
 * A hint with a title, an info text and a topic; both texts read as empty strings when unset.
 */
package com.calvalin.illico.data.business;

public class Tip {

    private String title;
    private String info;
    /**
     * A topic this app does not know reads as null.
     */
    private Topic topic;

    public String getTitle() {
        if (title == null) {
            return "";
        }
        return title;
    }

    public String getInfo() {
        if (info == null) {
            return "";
        }
        return info;
    }

    public Topic getTopic() {
        return topic;
    }

    public enum Topic {
        EMPTY_SECTION
    }
}
