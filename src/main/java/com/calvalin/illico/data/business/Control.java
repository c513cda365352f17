/*
 * Holds read-only attributes of a control: its widget type, content download URL, content count,
 * timestamp and player-display flag.
 */
package com.calvalin.illico.data.business;

public class Control
{
    private WidgetType   widgetType;
    private String       contentDownloadURL;
    /**
     * id and sectionType have no getters here.
     */
    private String       id;
    private int          numberOfContents;
    private String       sectionType;
    private String       timestamp;
    private boolean      useContentForPlayerDisplay;

    public WidgetType getWidgetType()
    {
        return widgetType;
    }

    public String getContentDownloadURL()
    {
        return contentDownloadURL;
    }

    public int getNumberOfContents()
    {
        return numberOfContents;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public boolean isUseContentForPlayerDisplay()
    {
        return useContentForPlayerDisplay;
    }

    /**
     * This enum is separate from Page.WidgetType, so values with the same name in the two are not
     * interchangeable.
     */
    public enum WidgetType
    {
        MENU_SORT_UP, MENU_FILTER_TOP, PLAYER, CARROUSEL, PROGRAM_PREVIEW, BASIC,
    }
}
