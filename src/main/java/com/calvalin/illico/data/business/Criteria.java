/*
 * A key/value pair of strings that can be carried in a Parcel; its only constructor reads from a
 * Parcel, so instances come either from CREATOR or from a caller that already holds one.
 */
package com.calvalin.illico.data.business;

import android.os.Parcel;
import android.os.Parcelable;

public class Criteria implements Parcelable
{
    public static final Creator<Criteria> CREATOR = new Creator<Criteria>()
    {
        public Criteria createFromParcel(Parcel source)
        {
            return new Criteria(source);
        }

        public Criteria[] newArray(int size)
        {
            return new Criteria[size];
        }
    };
    private String key;
    private String value;

    /**
     * Reads key, then value, the same order writeToParcel writes them; a string written as null
     * reads back as null.
     */
    public Criteria(Parcel in)
    {
        this.key = in.readString();
        this.value = in.readString();
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }
}
