/*
 * Serializable description of one file to download: where to fetch it and under which name to
 * store it. DownloadWorker builds the source as base URL, sub folder and URL joined by slashes,
 * leaving out null parts, and writes the file under getFileName() in the base directory.
 */
package com.obteria.media;

import java.io.Serializable;

/**
 * One file of a download: where it comes from (base URL + URL) and where it goes (sub folder, file name).
 */
class DownloadItem implements Serializable {
    private final String baseUrl;
    private final ActiveCloakUrlType urlType;
    private final String url;
    private final String subFolder;
    /**
     * extraInfo, extraParams and extras are typed Object; serializing the item works only when
     * what they hold is Serializable or null, otherwise Java throws NotSerializableException.
     */
    private final Object extraInfo;
    private final Object extraParams;
    private final String key;
    /**
     * The file name is the only part, besides extras, that can change after construction.
     */
    private String fileName;
    /**
     * Package-visible and not final, so code in the package sets it directly, with no accessor.
     */
    Object extras;

    DownloadItem(String baseUrl, ActiveCloakUrlType urlType, String url, String subFolder, Object extraInfo,
                 Object extraParams, String key, String fileName, Object extras) {
        this.baseUrl = baseUrl;
        this.urlType = urlType;
        this.url = url;
        this.subFolder = subFolder;
        this.extraInfo = extraInfo;
        this.extraParams = extraParams;
        this.key = key;
        this.fileName = fileName;
        this.extras = extras;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    ActiveCloakUrlType getUrlType() {
        return urlType;
    }

    String getUrl() {
        return url;
    }

    String getSubFolder() {
        return subFolder;
    }

    Object getExtraInfo() {
        return extraInfo;
    }

    Object getExtraParams() {
        return extraParams;
    }

    String getFileName() {
        return fileName;
    }

    /**
     * Changes where the next download of this item is written, because DownloadWorker reads the
     * name when it opens the output file.
     */
    void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
