/*
 * Content of type THEME carrying its own title, which reads as an empty string while unset.
 */
package com.calvalin.illico.data.business.content;

public class Theme extends Content {

    private String title;

    public Theme() {
        super(ObjectType.THEME);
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
