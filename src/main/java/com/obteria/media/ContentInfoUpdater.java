/*
 * Turns download metrics into ActiveCloakContentInfo records kept in the manager's contentInfos
 * map, and hands them to a background thread that reports them to the manager's downloadListener.
 * reportMetrics creates or updates the record and drops it from the map once it is completed or
 * cancelled, deleting cancelled content. It then enqueues it, filled by copyTo into a pooled
 * object. ProgressThread takes queued objects in order, calls downloadProgress outside its lock,
 * and returns each object to a pool that enqueue reuses. The thread ends when it finds
 * downloadListener null.
 */
package com.obteria.media;

import java.util.ArrayList;

class ContentInfoUpdater extends MetricsReporter
{
    final ActiveCloakContentManager manager;

    class ProgressThread extends Thread
    {
        /**
         * Pool of objects already delivered to the listener. Both lists are guarded by this thread
         * object's monitor.
         */
        ArrayList recycledInfos;
        volatile ArrayList pendingInfos;

        ProgressThread()
        {
            recycledInfos = new ArrayList();
            pendingInfos = new ArrayList();
        }

        synchronized void enqueue(ActiveCloakContentInfo contentInfo)
        {
            ActiveCloakContentInfo contentInfoCopy;
            // Reuses a pooled object when one is available and otherwise allocates one. copyTo
            // fills it from the record passed in.
            if(recycledInfos.size() > 0)
                contentInfoCopy = (ActiveCloakContentInfo)recycledInfos.remove(0);
            else
                contentInfoCopy = new ActiveCloakContentInfo();
            contentInfo.copyTo(contentInfoCopy);
            pendingInfos.add(contentInfoCopy);
            try
            {
                // Wakes run if it is waiting for work.
                this.notify();
            }
            catch(Exception e) {}
        }

        public void run()
        {
            ActiveCloakContentInfo contentInfo;
            // Checked before every round. The thread is started in the constructor, so if no
            // listener is set by then it ends at once.
            while(manager.downloadListener != null)
            {
                synchronized(this)
                {
                    if(pendingInfos.size() > 0)
                    {
                        contentInfo = (ActiveCloakContentInfo)pendingInfos.remove(0);
                    }
                    else
                    {
                        try
                        {
                            // Waits up to one second before checking the listener and the queue
                            // again.
                            this.wait(1000L);
                        }
                        catch (Exception e) {}
                        continue;
                    }
                }
                // Runs outside the lock so that enqueue is not blocked during a slow callback. Any
                // Throwable is swallowed so that one failing callback does not end the thread.
                try
                {
                    manager.downloadListener.downloadProgress(contentInfo);
                }
                catch(Throwable e) {}
                synchronized(this)
                {
                    // Puts the delivered object back in the pool for the next enqueue.
                    recycledInfos.add(contentInfo);
                }
            }
        }
    }

    ProgressThread progressThread = new ProgressThread();

    ContentInfoUpdater(ActiveCloakContentManager contentManager)
    {
        manager = contentManager;
        progressThread.start();
    }

    @Override
    synchronized void reportMetrics(String contentId, int downloadType, String cardId, String streamDeviceId, int metricsType, float downloadPercentage, long downloadTime, long downloadBytes, int streamContext, int streamError)
    {
        // Synchronized, so concurrent reports update the map and the queue one at a time.
        ActiveCloakContentInfo contentInfo = (ActiveCloakContentInfo)manager.contentInfos.get(contentId);
        // A stop event for content with no record is dropped without creating one.
        if((null == contentInfo) && (DownloadManager.EVENT_STOPPED == metricsType))
            return;
        if(null == contentInfo)
        {
            // downloadType is used as an ordinal into ActiveCloakUrlType.values(), so 0 picks the
            // first constant.
            contentInfo = new ActiveCloakContentInfo(contentId, ActiveCloakUrlType.values()[downloadType], cardId);
            manager.contentInfos.put(contentId, contentInfo);
        }
        contentInfo.update(streamDeviceId, metricsType, downloadPercentage, downloadTime, downloadBytes, streamContext, streamError);
        // The record leaves the map, but the local reference is still enqueued below, so the final
        // state still reaches the listener.
        if (contentInfo.getDownloadState() == ActiveCloakContentInfo.ActiveCloakDownloadState.COMPLETED)
            manager.contentInfos.remove(contentId);
        if (contentInfo.getDownloadState() == ActiveCloakContentInfo.ActiveCloakDownloadState.CANCELLED)
        {
            manager.contentInfos.remove(contentId);
            try
            {
                // A failure to delete cancelled content is ignored.
                manager.deleteContent(contentId);
            }
            catch(ActiveCloakException ace) {}
        }
        // Nothing is queued while no listener is set.
        if(null != manager.downloadListener)
            progressThread.enqueue(contentInfo);
    }
}
