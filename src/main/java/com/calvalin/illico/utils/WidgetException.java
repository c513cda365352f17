/*
 * Checked exception carrying only a description, passed to Exception.
 */
package com.calvalin.illico.utils;

public class WidgetException extends Exception {

    public WidgetException(String description) {
        super(description);
    }
}
