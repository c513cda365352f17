/*
 * Title and image URI list for one language of a tutorial. It is Serializable, and both getters
 * replace null with empty values.
 */
package com.calvalin.illico.data.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TutorialContent implements Serializable {

    private String title;
    private List<String> images;

    public String getTitle() {
        return title == null? "" : title;
    }

    public List<String> getImageUris() {
        // A null list yields a new empty list that is not stored, so anything added to it is lost.
        return images == null? new ArrayList<String>() : images;
    }

}
