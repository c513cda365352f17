package com.obteria.media;

/**
 * An audio or subtitle track: its language name and id.
 */
public class ActiveCloakLocaleOption {
    private final String languageName;
    private final String languageId;

    public ActiveCloakLocaleOption(String languageName, String languageId) {
        this.languageName = languageName;
        this.languageId = languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageId() {
        return languageId;
    }
}
