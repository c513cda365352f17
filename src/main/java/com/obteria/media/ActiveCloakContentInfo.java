/*
 * Holds one content's download progress. update maps each DownloadManager event type to an
 * ActiveCloakDownloadState and overwrites the progress fields from the same report. copyTo copies
 * every field into another instance, and the getters expose the result to listeners and callers.
 */
package com.obteria.media;

/**
 * The state of one content's download, as the download metrics report it.
 */
public class ActiveCloakContentInfo {
    /**
     * The states a download takes, set only by update from the metrics event types.
     */
    public enum ActiveCloakDownloadState {
        QUEUED, DOWNLOADING, PAUSED, FAILED, COMPLETED, CANCELLED
    }

    private String contentId;
    private ActiveCloakUrlType urlType;
    private String localFile;
    /**
     * New instances start queued, with 0 percent, time and size, until the first report arrives.
     */
    private ActiveCloakDownloadState downloadState = ActiveCloakDownloadState.QUEUED;
    private float percentComplete;
    private long downloadTime;
    private long totalSize;

    public ActiveCloakContentInfo() {
    }

    public ActiveCloakContentInfo(String contentId, ActiveCloakUrlType urlType, String localFile) {
        this.contentId = contentId;
        this.urlType = urlType;
        this.localFile = localFile;
    }

    /**
     * Every field is written, including the state and the progress, so the target ends up equal to
     * this one.
     */
    public void copyTo(ActiveCloakContentInfo other) {
        other.contentId = contentId;
        other.urlType = urlType;
        other.localFile = localFile;
        other.downloadState = downloadState;
        other.percentComplete = percentComplete;
        other.downloadTime = downloadTime;
        other.totalSize = totalSize;
    }

    /** Takes one metrics report (DownloadManager.EVENT_*) into the state. */
    void update(String streamDeviceId, int metricsType, float percentComplete, long downloadTime, long downloadBytes, int context, int error) {
        switch (metricsType) {
            // Example: PAUSED followed by EVENT_RESUMED gives DOWNLOADING, and EVENT_STOPPED or
            // EVENT_REMOVED both give CANCELLED.
            case DownloadManager.EVENT_PREPARING:
                downloadState = ActiveCloakDownloadState.QUEUED;
                break;
            case DownloadManager.EVENT_STARTED:
            case DownloadManager.EVENT_RESUMED:
                downloadState = ActiveCloakDownloadState.DOWNLOADING;
                break;
            case DownloadManager.EVENT_PAUSED:
                downloadState = ActiveCloakDownloadState.PAUSED;
                break;
            case DownloadManager.EVENT_FAILED:
                downloadState = ActiveCloakDownloadState.FAILED;
                break;
            case DownloadManager.EVENT_STOPPED:
            case DownloadManager.EVENT_REMOVED:
                downloadState = ActiveCloakDownloadState.CANCELLED;
                break;
            case DownloadManager.EVENT_COMPLETED:
                downloadState = ActiveCloakDownloadState.COMPLETED;
                break;
            default:
                // An unknown event type keeps the current state, but its progress values below are
                // still taken.
                break;
        }
        this.percentComplete = percentComplete;
        this.downloadTime = downloadTime;
        // Each report replaces totalSize with its byte count, so it holds the bytes last reported,
        // not a running sum.
        this.totalSize = downloadBytes;
    }

    /**
     * Returns the content id, which queueDownload in the content manager sets to the download's
     * URL.
     */
    public String getUrl() {
        return contentId;
    }

    public String getLocalFile() {
        return localFile;
    }

    public ActiveCloakDownloadState getDownloadState() {
        return downloadState;
    }

    public float getPercentComplete() {
        return percentComplete;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
