/*
 * Describes a navigation target (template, title, uri, analytics value, web uri and login
 * parameters) and can be parceled. Only the template travels as a Serializable. The other values
 * are packed into a fixed five-string array, with the login flag turned into "true" or "false".
 */
package com.calvalin.illico.data.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvalin.illico.ui.navigation.TemplateFactory;

public class Link implements Parcelable
{
    public static final Creator CREATOR = new Creator()
    {
        public Link createFromParcel(Parcel source)
        {
            return new Link(source);
        }

        public Link[] newArray(int size)
        {
            return new Link[size];
        }
    };

    private TemplateFactory.Template template;
    private String     title;
    private String     uri;
    private String     analyticPageValue;
    private Parameters parameters;
    private String     uriWeb;

    public Link(TemplateFactory.Template template, String title, String uri, String analyticPageValue, String uriWeb)
    {
        this.template = template;
        this.title = title;
        this.uri = uri;
        this.analyticPageValue = analyticPageValue;
        this.uriWeb = uriWeb;
    }

    public String getUri()
    {
        if (uri == null)
        {
            return "";
        }
        else
        {
            return uri;
        }
    }

    public String getTitle()
    {
        return title;
    }

    public TemplateFactory.Template getTemplate()
    {
        return template;
    }

    public Parameters getParameters()
    {
        return parameters;
    }

    public String getAnalyticPageValue()
    {
        return analyticPageValue;
    }

    /**
     * Reports false when no Parameters are present, so a Link without parameters never requires
     * login.
     */
    public boolean isRequiresLogin()
    {
        if (parameters == null)
        {
            return false;
        }
        else
        {
            return parameters.isRequiresLogin();
        }

    }

    public String getUriWeb()
    {
        return uriWeb;
    }

    /**
     * Reads the strings into a preallocated array of five, whose length must match what
     * writeToParcel writes. It always builds a fresh Parameters holding only the parsed flag, so a
     * Link that had null parameters comes back with non-null parameters whose flag is false.
     */
    public Link(Parcel in)
    {
        this.template = (TemplateFactory.Template) in.readSerializable();
        String[] data = new String[5];
        in.readStringArray(data);
        this.title = data[0];
        this.uri = data[1];
        this.analyticPageValue = data[2];
        if (this.parameters == null)
        {
            this.parameters = new Parameters();
        }
        // Boolean.parseBoolean gives true only for "true" ignoring case, so a null or any other
        // entry yields false.
        this.parameters.setRequiresLogin(Boolean.parseBoolean(data[3]));
        this.uriWeb = data[4];
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeSerializable(this.template);
        // The order here fixes the indexes read by the Parcel constructor: 0 is title, 1 is uri, 2
        // is analyticPageValue, 3 is the login flag and 4 is uriWeb.
        dest.writeStringArray(new String[]{this.title, this.uri, this.analyticPageValue, String.valueOf(isRequiresLogin()), getUriWeb()});
    }
}
