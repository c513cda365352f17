/*
 * Holds one terminal's attributes, mapped from JSON by Gson: name, model, MAC address, images,
 * profile id and status flags. String getters return "" for null, while the Boolean and Long
 * getters may return null.
 */
package com.calvalin.illico.data.business;

import com.google.gson.annotations.SerializedName;

public class Terminal
{
    /**
     * default is a Java keyword, so SerializedName maps the JSON key "default" onto this field.
     */
    @SerializedName("default")
    private Boolean defaultTerminal;
    private String  image;
    private Boolean locked;
    private String  macAddress;
    private String  model;
    private String  name;
    private Boolean quarantine;
    /**
     * Unlike the Boolean flags, this primitive is false when absent rather than null.
     */
    private boolean recorder;
    private Long    userProfileId;
    private String  zoomImage;

    public Boolean isDefaultTerminal()
    {
        return defaultTerminal;
    }

    public String getImage()
    {
        if (image == null)
        {
            return "";
        }
        return image;
    }

    public Boolean getLocked()
    {
        return locked;
    }

    public String getMacAddress()
    {
        if (macAddress == null)
        {
            return "";
        }
        return macAddress;
    }

    public String getModel()
    {
        if (model == null)
        {
            return "";
        }
        return model;
    }

    public String getName()
    {
        if (name == null)
        {
            return "";
        }
        return name;
    }

    public Boolean getQuarantine()
    {
        return quarantine;
    }

    public boolean isRecorder()
    {
        return recorder;
    }

    public Long getUserProfileId()
    {
        return userProfileId;
    }

    public String getZoomImage()
    {
        if (zoomImage == null)
        {
            return "";
        }
        return zoomImage;
    }
}
