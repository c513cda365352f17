/*
 * Holds a text, an image and an optional Link, and can be parceled. The text and image getters
 * return "" for null or empty values, while getLink may return null.
 */
package com.calvalin.illico.data.business;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Label implements Parcelable
{
    public static final Creator<Label> CREATOR = new Creator<Label>()
    {
        @Override
        public Label createFromParcel(Parcel in)
        {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size)
        {
            return new Label[size];
        }
    };
    private String text;
    private String image;
    /**
     * May be null; writeParcelable and readParcelable carry a null Link through the parcel as
     * null.
     */
    private Link   link;

    /**
     * Reads text, then image, then the Link, in the same order writeToParcel writes them. The Link
     * class loader is needed to rebuild the nested Parcelable.
     */
    protected Label(Parcel in)
    {
        text = in.readString();
        image = in.readString();
        link = in.readParcelable(Link.class.getClassLoader());
    }

    public Link getLink()
    {
        return link;
    }

    public String getText()
    {
        if (TextUtils.isEmpty(text))
        {
            return "";
        }
        return text;
    }

    public String getImage()
    {
        if (TextUtils.isEmpty(image))
        {
            return "";
        }
        return image;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(text);
        dest.writeString(image);
        dest.writeParcelable(link, flags);
    }
}
