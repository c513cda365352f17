/*
 * Holds the English and French alternates. getAlternateContent prefers English, falls back to
 * French, and returns null when both are absent.
 */
package com.calvalin.illico.data.business.content;

public class AlternateContents {

    private AlternateContent EN;
    private AlternateContent FR;

    public AlternateContent getEN() {
        return EN;
    }

    public AlternateContent getFR() {
        return FR;
    }

    public AlternateContent getAlternateContent() {
        return EN != null ? EN : FR;
    }

}
