/*
 * Checked exception carrying only a message, passed to Exception.
 */
package com.calvalin.illico.utils;

public class TemplateException extends Exception {
    public TemplateException(String error) {
        super(error);
    }
}
