package com.obteria.media;

/**
 * How the download manager may download: over cellular data or not, and how many at once.
 */
public class ActiveCloakDownloadOptions {
    private final boolean allowDownloadOverCellular;
    private final int maxConcurrentDownloads;

    public ActiveCloakDownloadOptions(boolean allowDownloadOverCellular, int maxConcurrentDownloads) {
        this.allowDownloadOverCellular = allowDownloadOverCellular;
        this.maxConcurrentDownloads = maxConcurrentDownloads;
    }

    public boolean allowDownloadOverCellular() {
        return allowDownloadOverCellular;
    }

    public int getMaxConcurrentDownloads() {
        return maxConcurrentDownloads;
    }
}
