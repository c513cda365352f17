/*
 * Holds one filter menu entry (id, image, label, sort order and criteria) with nested submenus,
 * and makes the whole tree Parcelable. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and rebuilds the submenus recursively through CREATOR.
 */
package com.calvalin.illico.data.business;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterMenu implements Parcelable
{
    /**
     * This is a raw Creator type. createTypedArrayList in the Parcel constructor uses this same
     * CREATOR to rebuild each submenu.
     */
    public static final Creator CREATOR = new Creator()
    {
        public FilterMenu createFromParcel(Parcel source)
        {
            return new FilterMenu(source);
        }

        public FilterMenu[] newArray(int size)
        {
            return new FilterMenu[size];
        }
    };
    private String       id;
    private String       image;
    private String       label;
    private int          sortOrder;
    private Criteria     criteria;
    private List<FilterMenu> submenus;

    public FilterMenu(Parcel in)
    {
        this.id = in.readString();
        this.image = in.readString();
        this.label = in.readString();
        this.sortOrder = in.readInt();
        this.criteria = in.readParcelable(Criteria.class.getClassLoader());
        // Pairs with the writeTypedArray call in writeToParcel, so an empty written array comes
        // back as an empty list, not null.
        this.submenus = in.createTypedArrayList(CREATOR);
    }

    public String getId()
    {
        return id;
    }


    public String getImage()
    {
        return image == null ? "" : image;
    }

    public String getLabel()
    {
        return label == null ? "" : label;
    }

    public int getSortOrder()
    {

        return sortOrder;
    }

    public Criteria getCriteria()
    {
        return criteria;
    }

    /**
     * Returns a read-only view of the stored list, or a new mutable empty list when none is set.
     */
    public List<FilterMenu> getSubmenus()
    {
        if (submenus == null)
        {
            return new ArrayList<>();
        }
        return Collections.unmodifiableList(submenus);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.label);
        dest.writeInt(this.sortOrder);
        dest.writeParcelable(this.criteria, flags);
        // As a side effect, replaces a null submenus field with an empty list. After parceling,
        // getSubmenus therefore returns a read-only empty view instead of a new list.
        if(submenus==null)
        {
           submenus = new ArrayList<>();
        }
        FilterMenu filterMenus[] = new FilterMenu[submenus.size()];
        submenus.toArray(filterMenus);
        // Written as a typed array so that createTypedArrayList can read it back
        dest.writeTypedArray(filterMenus,flags);
    }
}
