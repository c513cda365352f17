package com.obteria.media;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the files of one queued entry, one after the other, into the base directory; it can be paused,
 * resumed, cancelled or aborted, and tells the manager when it is done.
 */
class DownloadWorker extends Thread {
    static final int RESULT_COMPLETED = 0;
    static final int RESULT_PAUSED = 1;
    static final int RESULT_CANCELLED = 2;
    static final int RESULT_FAILED = 3;

    final DownloadEntry entry;
    private final DownloadManager manager;
    private final String baseDir;
    private final MetricsReporter reporter;
    private volatile boolean paused;
    private volatile boolean stopped;
    private volatile float progress;
    private int nextItem;
    private volatile Thread runner = this;

    DownloadWorker(DownloadManager manager, DownloadEntry entry, String baseDir, MetricsReporter reporter,
                   ActiveCloakDownloadOptions options, Application application) {
        this.manager = manager;
        this.entry = entry;
        this.baseDir = baseDir;
        this.reporter = reporter;
        entry.setWorker(this);
    }

    @Override
    public void run() {
        int result = RESULT_COMPLETED;
        try {
            for (; nextItem < entry.items.size(); nextItem++) {
                if (stopped) {
                    result = RESULT_CANCELLED;
                    break;
                }
                if (paused) {
                    result = RESULT_PAUSED;
                    break;
                }
                download((DownloadItem) entry.items.get(nextItem));
                if (stopped) {
                    result = RESULT_CANCELLED;
                    break;
                }
                updateProgress(100f * (nextItem + 1) / entry.items.size());
            }
        } catch (Exception e) {
            result = RESULT_FAILED;
        }
        if (result == RESULT_CANCELLED) {
            try {
                manager.deleteFiles(entry.key);
            } catch (ActiveCloakException ignored) {
                // nothing left to delete
            }
        }
        manager.onTaskDone(entry.key, result);
    }

    private void download(DownloadItem item) throws Exception {
        // DownloadEntry keeps the last segment of each URL as the item's URL and the part before it
        // as its sub folder. The file goes where addToQueue looks for it: the base directory,
        // under the file name the caller chose.
        File folder = new File(baseDir);
        folder.mkdirs();
        String source = (item.getBaseUrl() == null ? "" : item.getBaseUrl() + "/")
                + (item.getSubFolder() == null ? "" : item.getSubFolder() + "/") + item.getUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(new File(folder, item.getFileName()))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0 && !stopped; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Pauses after the file being downloaded; false when the worker has already finished. */
    boolean pauseDownload() {
        paused = true;
        return runner.isAlive();
    }

    /** Goes on from the first file not yet downloaded. */
    void resumeDownload() {
        paused = false;
        runner = new Thread(this);
        runner.start();
    }

    void cancelDownload() {
        stopped = true;
    }

    void abortDownload() {
        stopped = true;
        runner.interrupt();
    }

    void updateProgress(float progress) {
        this.progress = progress;
        if (reporter != null) {
            reporter.reportMetrics(entry.key, entry.urlType.getValue(), entry.fileName, "", DownloadManager.EVENT_STARTED,
                    progress, 0, entry.items.size(), nextItem, 0);
        }
    }
}
