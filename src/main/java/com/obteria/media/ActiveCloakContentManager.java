/*
 * Wraps the DownloadManager singleton for offline downloads. The constructor points the manager at
 * a downloads folder under the app's files directory and registers a ContentInfoUpdater for this
 * manager. The other methods forward a URL-keyed command to the singleton. The download states are
 * kept in contentInfos and read back through getActiveDownloads.
 */
package com.obteria.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads contents for offline viewing through the download manager, and keeps their download state.
 */
public class ActiveCloakContentManager {
    /**
     * Called with a content's info as its download progresses.
     */
    public interface DownloadListener {
        void downloadProgress(ActiveCloakContentInfo contentInfo);
    }

    final NativeCore nativeCore;
    /**
     * The same object as nativeCore, reachable under a second name.
     */
    final NativeCore bridge;
    /**
     * Keyed by content, and wrapped so that threads other than the caller's can update it at the
     * same time.
     */
    final Map contentInfos = Collections.synchronizedMap(new HashMap());
    /**
     * Volatile, so a listener set on one thread is seen by another thread that reports progress.
     */
    volatile DownloadListener downloadListener;
    private final ActiveCloakAgent agent;

    public ActiveCloakContentManager(ActiveCloakAgent agent) throws ActiveCloakException {
        // Both the agent and its activity are needed, the activity for its files directory.
        // Without them the constructor throws instead of initialising the download manager.
        if (agent == null || agent.getActivity() == null) {
            throw new ActiveCloakException(4124);
        }
        this.agent = agent;
        nativeCore = ActiveCloakAgent.core;
        bridge = nativeCore;
        DownloadManager.getInstance().init(new File(agent.getActivity().getFilesDir(), "downloads").getAbsolutePath(),
                null, new ContentInfoUpdater(this));
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public boolean queueDownload(String url, ActiveCloakUrlType urlType, String localFile, long routingId, String drmToken) throws ActiveCloakException {
        List items = new ArrayList();
        // Builds a one-item list whose URL doubles as the content id. The queue call then uses the
        // same URL as its key, which the pause, resume, cancel and delete calls take.
        items.add(new DownloadItem(null, urlType, url, null, drmToken, routingId, url, localFile, null));
        return DownloadManager.getInstance().addToQueue(items, url, localFile, urlType);
    }

    public Collection getActiveDownloads() {
        // The copy is taken while holding the synchronized map's lock, so callers can iterate it
        // while updates go on.
        return new ArrayList(contentInfos.values());
    }

    public void pauseDownload(String url) throws ActiveCloakException {
        DownloadManager.getInstance().pause(url);
    }

    public void resumeDownload(String url) throws ActiveCloakException {
        DownloadManager.getInstance().resume(url);
    }

    public void cancelDownload(String url) throws ActiveCloakException {
        DownloadManager.getInstance().cancel(url);
    }

    public void cancelAllDownloads() throws ActiveCloakException {
        DownloadManager.getInstance().removeAll();
    }

    public void deleteContent(String url) throws ActiveCloakException {
        DownloadManager.getInstance().deleteFiles(url);
    }

    /** Starts the queue again, with what was queued before the app stopped. */
    public void startDownloader(String routingId) throws ActiveCloakException {
        // The saved queue is restored before the next download starts, so work queued before the
        // app stopped resumes first.
        DownloadManager.getInstance().restoreQueue();
        DownloadManager.getInstance().startNext();
    }

    public void stopDownloader() throws ActiveCloakException {
        DownloadManager.getInstance().stopAll();
    }
}
