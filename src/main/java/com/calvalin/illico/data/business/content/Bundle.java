/*
 * Content of type BUNDLE that groups episodes and carries a price and a rental duration. It keeps
 * its own title. It overrides the order URI to return the stored field instead of searching the
 * actions. It always reports an empty image.
 */
package com.calvalin.illico.data.business.content;

import com.calvalin.illico.data.business.content.media.Episode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Bundle extends Content {

    private String title;
    private List<Episode> contents;
    private Float price;
    private Integer rentalDuration;
    private String titleOriginal;

    public Bundle() {
        // Fixing the type here makes getObjectType report BUNDLE even when the data carries no
        // object type.
        super(ObjectType.BUNDLE);
    }

    @Override
    public String getTitle() {
        if (title == null) {
            return "";
        }
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns a read-only view when the list exists, so episodes can only be added through
     * addEpisode.
     */
    public List<Episode> getContents() {
        if (contents == null) {
            return new ArrayList<>();
        } else {
            return Collections.unmodifiableList(contents);
        }
    }

    /**
     * Appends straight to the backing list, creating it first if it is absent. The
     * empty list from getContents is never stored.
     */
    public void addEpisode(Episode episode) {
        if (contents == null) {
            contents = new ArrayList<>();
        }
        contents.add(episode);
    }

    /**
     * Price and rental duration are boxed and can be null when the data omits them.
     */
    public Float getPrice() {
        return price;
    }

    public Integer getRentalDuration() {
        return rentalDuration;
    }

    /**
     * Unlike Content.getOrderURI, which looks for an allowed ORDER_VOD_PLATFORM action, this
     * returns the orderURI field set by setOrderURI or by deserialization, with null turned into
     * "".
     */
    @Override
    public String getOrderURI() {
        if (orderURI == null) {
            return "";
        } else {
            return orderURI;
        }
    }

    @Override
    public String getImage() {
        // Always "", whatever value the inherited image field holds.
        return "";
    }

}
