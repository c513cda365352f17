/*
 * Content of type PERSON whose title is stored in the name field. It also holds a list of links
 * and an in-memory background Bitmap accessed through a getter and setter.
 */
package com.calvalin.illico.data.business.content;

import android.graphics.Bitmap;

import com.calvalin.illico.data.business.Link;
import com.calvalin.illico.ui.navigation.TemplateFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Person extends Content {

    private String name;
    private List<Link> links;
    private Bitmap backgroundImage;

    public Person() {
        super(ObjectType.PERSON);
    }

    @Override
    public String getTitle() {
        if (name == null) {
            return "";
        } else {
            return name;
        }
    }

    @Override
    public void setTitle(String title) {
        // Writes name, so getTitle returns the new value.
        name = title;
    }

    /**
     * Read-only view when present, or a new empty list when null.
     */
    public List<Link> getLinks() {
        if (links == null) {
            return new ArrayList<>();
        } else {
            return Collections.unmodifiableList(links);
        }
    }

    /**
     * Returns the first link whose template is TAB_SEARCH_RESULT, or null when there is none. The
     * constant is the receiver of equals, so a link with a null template simply does not match.
     */
    public Link getLinkSearchResult() {
        for (Link link : getLinks()) {
            if(TemplateFactory.Template.TAB_SEARCH_RESULT.equals(link.getTemplate())) {
                return link;
            }
        }
        return null;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Bitmap backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
