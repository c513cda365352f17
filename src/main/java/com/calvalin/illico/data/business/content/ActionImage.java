/*
 * Content of type ACTIONIMAGE that keeps its own title, read back as an empty string when none was
 * set.
 */
package com.calvalin.illico.data.business.content;

public class ActionImage extends Content {

    private String title;

    public ActionImage() {
        super(ObjectType.ACTIONIMAGE);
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
}
