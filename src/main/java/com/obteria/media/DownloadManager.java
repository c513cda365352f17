/*
 * Runs a single queue of downloads with a cap on concurrent work, keeps the queue on disk as a
 * serialized map, and reports events through a MetricsReporter. addToQueue builds a DownloadEntry,
 * records it in downloadList and taskMap, persists its item list and calls startNext. startNext
 * first resumes workers waiting in readyList, then creates a DownloadWorker for each queued entry
 * until activeDownloadCount reaches maxConcurrentDownloads. Workers report back through
 * onTaskDone, which frees the slot, drops finished entries and starts more work unless paused.
 * init must run before queuing, since it sets the directory, the queue file path and the listener.
 */
package com.obteria.media;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DownloadManager {
    static String TAG = "DownloadManager";
    static final boolean DEBUG = false;
    /**
     * Task states: STATE_IDLE means pauseTask gave back the slot while keeping the worker.
     * STATE_PAUSED means the worker waits in readyList. STATE_PAUSED_BY_USER means the worker is
     * gone. STATE_QUEUED waits for a new worker, and STATE_DOWNLOADING holds a slot.
     */
    static final int STATE_IDLE = 1001;
    static final int STATE_QUEUED = 1002;
    static final int STATE_PAUSED = 1005;
    static final int STATE_PAUSED_BY_USER = 1006;
    static final int STATE_DOWNLOADING = 1007;
    /**
     * Event codes passed as the event argument of MetricsReporter.reportMetrics.
     */
    static final int EVENT_PREPARING = 100;
    static final int EVENT_STARTED = 101;
    static final int EVENT_PAUSED = 102;
    static final int EVENT_RESUMED = 103;
    static final int EVENT_STOPPED = 104;
    static final int EVENT_FAILED = 105;
    static final int EVENT_REMOVED = 106;
    static final int EVENT_COMPLETED = 107;
    static final int DEFAULT_MAX_CONCURRENT = 3;
    /**
     * checkQueueCapacity allows maxConcurrentDownloads plus this many entries, so the default
     * limit is 3 + 300 = 303.
     */
    static final int QUEUE_EXTRA_SLOTS = 300;
    static final long MIN_FREE_RAM_MB = 10;
    /**
     * mapFilePath is baseDirectory + '/' + this suffix, so the queue file is named only by the
     * suffix.
     */
    static final String MAP_FILE_SUFFIX = ".cwsdm2";
    /**
     * QUEUE_LOCK guards downloadList, taskMap, readyList, task states and activeDownloadCount.
     * MAP_LOCK guards persistedQueue and the queue file.
     */
    protected static Object QUEUE_LOCK = new Object();
    protected static Object MAP_LOCK = new Object();
    /**
     * Number of tasks in STATE_DOWNLOADING. It is compared with maxConcurrentDownloads and reset
     * to 0 with an exception if it ever drops below zero.
     */
    protected static int activeDownloadCount = 0;
    /**
     * Static, yet init writes these through this, so the values hold for the whole process.
     */
    static boolean allowCellular = true;
    static int maxConcurrentDownloads = DEFAULT_MAX_CONCURRENT;
    ActiveCloakDownloadOptions options;
    static DownloadManager instance = null;
    /**
     * downloadList keeps insertion order, which decides which queued entry startNext begins first.
     * taskMap finds the same entries by key.
     */
    private ArrayList downloadList;
    private HashMap taskMap;

    /**
     * Workers of resumed tasks, started again in first-in order by startNext before any new worker
     * is created.
     */
    private ArrayList readyList;
    private int resumingCount;
    private boolean paused = false;
    String applicationClassName = "android.app.ActivityThread";
    Application application = null;

    MetricsReporter listener = null;
    String baseDirectory = null;
    String mapFilePath = null;
    /**
     * Maps an HLS target file name to its task key, so updateProgress can find a task from a URL
     * alone.
     */
    Map fileNameToKey = Collections.synchronizedMap(new HashMap());

    /**
     * Key to the caller's original item list, written whole to the queue file by saveQueue.
     */
    private Map persistedQueue = new HashMap();

    private DownloadManager() {
        application = getApplication();
        downloadList = new ArrayList();
        taskMap = new HashMap();
        readyList = new ArrayList();
        resumingCount = 0;
    }

    /**
     * Creates the instance lazily on the first call, without any locking.
     */
    public static DownloadManager getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new DownloadManager();

        return instance;
    }

    /**
     * Depth-first: each sub-directory is emptied before it and then the given directory are
     * deleted.
     */
    private void deleteRecursively(File file) {
        File[] files = file.listFiles();

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteRecursively(files[i]);
            }
            files[i].delete();
        }

        file.delete();
    }

    /**
     * Only STATE_IDLE and STATE_PAUSED_BY_USER tasks can be resumed, and false means the key is
     * unknown or in another state. A task that still has a worker (paused by pauseTask) goes to
     * readyList so the same worker continues. One without a worker (released by onTaskDone)
     * returns to STATE_QUEUED so startNext builds a fresh worker.
     */
    private synchronized boolean resumeTask(String key, boolean shouldReport) throws ActiveCloakException {


        DownloadEntry task;

        synchronized (QUEUE_LOCK) {
            task = (DownloadEntry) taskMap.get(key);

            if (task == null) {
                return false;
            }

            if (task.state != STATE_IDLE && task.state != STATE_PAUSED_BY_USER) {
                return false;
            }

            if (task.worker != null) {
                task.state = STATE_PAUSED;
                resumingCount++;
                readyList.add(task.worker);
            } else {
                task.state = STATE_QUEUED;
            }
        }
        // Reporting and startNext run after QUEUE_LOCK is released. resumeAll passes false and
        // calls startNext once itself.
        if (shouldReport) {
            listener.reportMetrics(task.key, task.urlType.getValue(), task.fileName, "", EVENT_REMOVED, 0, 0, task.items.size(), 0, 0);

            startNext();
        }

        return true;
    }

    /**
     * If the worker refuses to pause, the task is left untouched. Otherwise it goes to STATE_IDLE,
     * and only a task with a worker gives back a slot.
     */
    private synchronized void pauseTask(String key, boolean shouldReport) throws ActiveCloakException {

        boolean workerPaused = false;
        DownloadEntry task;
        synchronized (QUEUE_LOCK) {
            task = (DownloadEntry) taskMap.get(key);

            if (task == null) {
                return;
            }

            DownloadWorker worker = task.worker;

            if (worker != null) {
                if (!worker.pauseDownload()) {
                    return;
                }

                task.state = STATE_IDLE;
                activeDownloadCount--;

                workerPaused = true;
                if (activeDownloadCount < 0) {
                    activeDownloadCount = 0;
                    throw new NullPointerException("internal error!!!, totalActiveDownloads is negative");
                }
            } else {
                task.state = STATE_IDLE;
            }
        }
        // Only a pause that actually stopped a worker reports and lets startNext fill the freed
        // slot.
        if (workerPaused) {
            if (shouldReport) {
                //provide metrics for pause
                listener.reportMetrics(task.key, task.urlType.getValue(), task.fileName, "", EVENT_FAILED, 0, 0, task.items.size(), 0, 0);

                startNext();
            }
        }
    }

    public void pause(String key) throws ActiveCloakException {
        pauseTask(key, true);
    }

    public void updateProgress(String url, float progress) {
        // The last path segment is the lookup name, for example ".../movie.m3u8" gives
        // "movie.m3u8". A URL without '/' gives index 0 and the whole string is used.
        String filename = url.substring(url.lastIndexOf('/') + 1);
        if (filename == null) return;
        String key = (String) (fileNameToKey.get(filename));
        if (key == null) return;

        DownloadEntry task;
        synchronized (QUEUE_LOCK) {
            task = (DownloadEntry) taskMap.get(key);
        }
        if (task == null) return;

        // The worker is read after the lock is released, so it may already have finished.
        DownloadWorker worker = task.worker;
        if (worker != null) {
            worker.updateProgress(progress);
        }
    }

    /*
     * Called when a task is done (complete, paused or deleted).
     */
    void onTaskDone(String key, int result) {
        Log.e(TAG, "doneWithTask: " + key + " with result " + result + " totalActiveDownloads = " + activeDownloadCount);

        synchronized (QUEUE_LOCK) {
            DownloadEntry task = (DownloadEntry) taskMap.get(key);
            if (task == null) {
                return;
            }
            // Captured before the state changes, since the slot check below depends on the earlier
            // state.
            int prevState = task.state;

            // A paused result keeps the entry in the queue without a worker, so resumeTask can
            // later re-queue it and a fresh worker is made.
            if (result == DownloadWorker.RESULT_PAUSED) {
                task.state = STATE_PAUSED_BY_USER;
                task.worker = null;
            } else {
                taskMap.remove(key);
                downloadList.remove(task);
            }
            // For any other result, a task already in STATE_IDLE gave back its slot in pauseTask,
            // so it is not subtracted again.
            if(prevState != STATE_IDLE) {
                activeDownloadCount--;
            }

            Log.e(TAG, "doneWithTask: totalActiveDownloads decreased to " + activeDownloadCount);
            if (activeDownloadCount < 0) {
                activeDownloadCount = 0;
                throw new NullPointerException("internal error!!!, totalActiveDownloads is negative");
            }
        }

        // A paused task keeps its persisted record so restoreQueue can bring it back.
        if (result != DownloadWorker.RESULT_PAUSED) {
            removePersisted(key);
        }
        // After pauseAll, no new work starts from here until resumeAll clears the flag.
        if (!paused) {
            startNext();
        }
    }

    /**
     * A null options keeps the defaults, and a max of zero or less leaves the current limit.
     */
    public void init(String baseDirectory, ActiveCloakDownloadOptions options, MetricsReporter listener) {

        if (options != null) {
            this.allowCellular = options.allowDownloadOverCellular();
            if (options.getMaxConcurrentDownloads() > 0) {
                this.maxConcurrentDownloads = options.getMaxConcurrentDownloads();
            }
        }

        this.listener = listener;
        this.baseDirectory = baseDirectory;
        this.mapFilePath = baseDirectory + '/' + MAP_FILE_SUFFIX;
        this.options = options;
    }

    /**
     * Stores the list and rewrites the whole queue file under MAP_LOCK, returning whether the
     * write worked.
     */
    boolean putAndSave(String key, List list) {
        synchronized (MAP_LOCK) {
            persistedQueue.put(key, list);
            return saveQueue();
        }
    }

    public boolean addToQueue(List list, String key, String filenameWithoutPath, ActiveCloakUrlType urlType) throws ActiveCloakException {
        return addToQueue(list, key, filenameWithoutPath, urlType, true);
    }

    /**
     * Throws on an empty list or a key already queued. For non-HLS content with save on, it also
     * throws if baseDirectory/filename already exists. loadQueue passes save false, which skips
     * both that check and the file write.
     */
    synchronized boolean addToQueue(List list, String key, String filenameWithoutPath, ActiveCloakUrlType urlType, boolean save) throws ActiveCloakException {
        if (list.size() == 0) {
            throw new ActiveCloakException(ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_SIZE_IS_ZERO.getResultCode(), ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_SIZE_IS_ZERO.getMessage());
        }

        synchronized (QUEUE_LOCK) {
            if (taskMap.get(key) != null) {
                throw new ActiveCloakException(ExceptionErrorResult.DOWNLOAD_ERROR_FOR_CONTENT_ALREADY_IN_DOWNLOAD_QUEUE.getResultCode(), ExceptionErrorResult.DOWNLOAD_ERROR_FOR_CONTENT_ALREADY_IN_DOWNLOAD_QUEUE.getMessage());
            }
            if (urlType!= ActiveCloakUrlType.HLS) {
                if (save) {
                    File f = new File(baseDirectory + "/" + filenameWithoutPath);
                    if (f.exists()) {
                        throw new ActiveCloakException(ExceptionErrorResult.CWS_RESULT_DOWNLOAD_FILE_EXISTS.getResultCode(), ExceptionErrorResult.CWS_RESULT_DOWNLOAD_FILE_EXISTS.getMessage());
                    }
                }
            }
            // The DownloadEntry constructor may throw, and at that point nothing has been added
            // yet.
            DownloadEntry task = new DownloadEntry(list, key, filenameWithoutPath, urlType);
            task.state = STATE_QUEUED;
            downloadList.add(task);
            taskMap.put(key, task);
            if (urlType== ActiveCloakUrlType.HLS) {
                fileNameToKey.put(filenameWithoutPath, key);
            }
        }
        synchronized (MAP_LOCK) {
            // Runs even with save off, so the in-memory record matches what was restored.
            persistedQueue.put(key, list);
        }
        if (save) saveQueue();



        listener.reportMetrics(key, urlType.getValue(), filenameWithoutPath, "", EVENT_COMPLETED, 0, 0, list.size(), 0, 0);

        // May start this entry at once if a slot is free.
        startNext();
        return true;
    }

    public void resume(String key) throws ActiveCloakException {
        resumeTask(key, true);
    }

    /**
     * loadQueue reports no failure, so this returns true even when nothing was restored.
     */
    public boolean restoreQueue() throws ActiveCloakException {
        loadQueue();
        return true;
    }

    /**
     * Counts every entry in downloadList, not only active ones. With the default limit, a list of
     * 303 entries makes this throw. The free-memory check runs only when the size test passes.
     */
    public void checkQueueCapacity() throws ActiveCloakException {
        int maxPossibleInThisQueue = maxConcurrentDownloads + QUEUE_EXTRA_SLOTS;
        if (downloadList.size() >= maxPossibleInThisQueue) {
            throw new ActiveCloakException(ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_MAX_SIZE_REACHED.getResultCode(), ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_MAX_SIZE_REACHED.getMessage()+"and the maxinum :"+maxPossibleInThisQueue);
        }
        checkFreeMemory();
    }





    /**
     * With a worker, this only asks it to cancel and leaves the entry in the maps. Without one, it
     * removes the entry, its persisted record and the files named by the key right away.
     */
    synchronized void cancel(String key) throws ActiveCloakException {
        synchronized (QUEUE_LOCK) {
            DownloadEntry task = (DownloadEntry) taskMap.get(key);

            if (task == null) {
                return;
            }

            DownloadWorker worker = task.worker;

            if (worker != null) {
                worker.cancelDownload();
            } else {
                taskMap.remove(key);
                downloadList.remove(task);
                removePersisted(key);

                deleteFiles(key);
            }
        }
    }

    /**
     * Sets paused so onTaskDone stops starting new work. It then releases each task through
     * pauseTask with reporting off. Metrics are sent after QUEUE_LOCK is released, and nothing
     * new is started.
     */
    synchronized void pauseAll() throws ActiveCloakException {
        ArrayList tasks;
        int count;
        // pauseTask and its synchronized method lock are taken again on the same thread. Java
        // monitors are reentrant, so this nesting does not block.
        synchronized (QUEUE_LOCK) {
            paused = true;

            // pauseTask never removes entries, so the count taken here stays valid for the index
            // loop.
            count = downloadList.size();
            tasks = new ArrayList(count);

            for (int i = 0; i < count; i++) {
                DownloadEntry task = (DownloadEntry) downloadList.get(i);

                pauseTask(task.key, false);

                tasks.add(task);

            }
        }

        //provide metrics
        for (int i = 0; i < count; i++) {
            DownloadEntry task = (DownloadEntry) tasks.get(i);
            listener.reportMetrics(task.key, task.urlType.getValue(), task.fileName, "", EVENT_FAILED, 0, 0, task.items.size(), 0, 0);
        }
    }
    /**
     * saveQueue takes MAP_LOCK itself, so the file is written after the removal lock is released.
     */
    protected void removePersisted(String key) {
        synchronized(MAP_LOCK){
            persistedQueue.remove(key);
        }
        saveQueue();
    }

    /**
     * Clears paused and re-queues every task through resumeTask with reporting off. startNext then
     * runs once, before the metrics are sent.
     */
    synchronized void resumeAll() throws ActiveCloakException {
        int count;
        ArrayList taskList;
        synchronized (QUEUE_LOCK) {
            paused = false;

            count = downloadList.size();
            taskList = new ArrayList(count);
            // resumeTask does not change downloadList, so iterating it here does not fail.
            for (Iterator iterator = downloadList.iterator(); iterator.hasNext(); ) {
                DownloadEntry task = (DownloadEntry) iterator.next();

                resumeTask(task.key, false);

                taskList.add(task);

            }
        }

        startNext();

        //provide metrics
        for (int i = 0; i < count; i++) {
            DownloadEntry task = (DownloadEntry) taskList.get(i);
            listener.reportMetrics(task.key, task.urlType.getValue(), task.fileName, "", EVENT_REMOVED, 0, 0, task.items.size(), 0, 0);
        }
    }
    /**
     * The name after the last '/' picks both targets: "dir/clip.mp4" gives baseDirectory/clip.mp4
     * and the folder baseDirectory/clip_files. That name must contain '.', or building the folder
     * path throws.
     */
    public void deleteFiles(String folderName) throws ActiveCloakException {
        String fileSeparator = "/";
        String fileName;
        if (folderName.lastIndexOf(fileSeparator) != -1) {
            fileName = folderName.substring(folderName.lastIndexOf(fileSeparator));
        } else {
            fileName = fileSeparator + folderName;
        }
        String filePath = baseDirectory + fileName;
        String folderPath = baseDirectory + fileName.substring(0, fileName.lastIndexOf(".")) + "_files";

        File rootDir = new File(baseDirectory);
        if (!rootDir.exists()) {
            throw new ActiveCloakException(ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOADING_BASE_DIRECTORY_NOT_EXIST.getResultCode(), ExceptionErrorResult.DOWNLOAD_ERROR_FOR_DOWNLOADING_BASE_DIRECTORY_NOT_EXIST.getMessage());
        } else {
            File downloadedFile = new File(filePath);
            if (downloadedFile.exists()) {
                downloadedFile.delete();
                // For .mp4 files, companion files with the suffixes "-$" and "-%" are removed too,
                // when present.
                if (filePath.endsWith(".mp4")) {
                    File lockedFile = new File(filePath + "-$");
                    if (lockedFile.exists()) {
                        lockedFile.delete();
                    }

                    lockedFile = new File(filePath + "-%");
                    if (lockedFile.exists()) {
                        lockedFile.delete();
                    }
                }
            }

            File rootFolder = new File(folderPath);
            if (rootFolder.exists()) {
                deleteRecursively(rootFolder);
            }
        }
    }

    /**
     * Removes all.
     */
    synchronized void removeAll() throws ActiveCloakException {

        // Aborts each worker, then clears every list and zeroes the counter. A later onTaskDone
        // for a cleared key finds nothing in taskMap and returns early.
        synchronized (QUEUE_LOCK) {

            ArrayList taskList = downloadList;

            for (Iterator iterator = taskList.iterator(); iterator.hasNext(); ) {
                DownloadEntry task = (DownloadEntry) iterator.next();

                final DownloadWorker worker = task.worker;
                if (worker != null) {
                    worker.abortDownload();
                }

            }

            downloadList.clear();
            taskMap.clear();
            readyList.clear();
            activeDownloadCount = 0;
        }

        // Rewrites the queue file with an empty map.
        clearPersisted();
    }
    /**
     * Stops all.
     */
    synchronized void stopAll() throws ActiveCloakException {
        ArrayList tasks = new ArrayList();

        // Entries with a worker are only cancelled and stay in the lists. Entries without one are
        // removed at once. The persisted records of all of them are cleared below.
        synchronized (QUEUE_LOCK) {
            Iterator iter = downloadList.iterator();

            for (; iter.hasNext(); ) {
                DownloadEntry task = (DownloadEntry) iter.next();

                DownloadWorker worker = task.worker;

                if (worker != null) {

                    worker.cancelDownload();

                } else {
                    tasks.add(task);
                    iter.remove();
                    taskMap.remove(task.key);
                }
            }

            readyList.clear();
        }

        clearPersisted();
    }
    /**
     * Same as {@link #removeAll()}.
     */
    void clearAll() throws ActiveCloakException {
        removeAll();
    }

    /**
     * Workers in readyList are resumed first and new workers come after. Example: max 3, active 1,
     * one worker in readyList and two queued entries. The resume makes 2, the first queued entry
     * makes 3, and the second stays STATE_QUEUED.
     */
    void startNext() {
        synchronized (QUEUE_LOCK) {
            if (activeDownloadCount >= maxConcurrentDownloads) {
                return;
            }

            // The size is taken once because remove(0) shrinks the list each pass.
            int size = readyList.size();

            for (int i = 0; i < size; i++) {
                DownloadWorker worker = (DownloadWorker) readyList.remove(0);
                worker.entry.state = STATE_DOWNLOADING;

                worker.resumeDownload();
                activeDownloadCount++;

                if (activeDownloadCount >= maxConcurrentDownloads) {
                    return;
                }
            }

            // add new task
            for (Iterator iterator = downloadList.iterator(); iterator.hasNext(); ) {
                DownloadEntry task = (DownloadEntry) iterator.next();

                if (task.state == STATE_QUEUED) {
                    DownloadWorker worker = new DownloadWorker(this, task, baseDirectory, listener, options, application);
                    task.state = STATE_DOWNLOADING;

                    worker.start();

                    activeDownloadCount++;

                    if (activeDownloadCount >= maxConcurrentDownloads) {
                        return;
                    }
                }
            }
        }
    }
    protected void clearPersisted() {
        synchronized(MAP_LOCK){
            persistedQueue.clear();
        }
        saveQueue();
    }
    /**
     * Calls ActivityThread.currentApplication through reflection. Any exception gives null.
     */
    Application getApplication() {
        Application app = null;

        try {
            Class activityThread = Class.forName(applicationClassName);
            Method method = activityThread.getMethod("currentApplication");
            app = (Application) method.invoke(null, (Object[]) null);
        } catch (Exception e) {
        }

        return app;
    }
    /**
     * availMem is in bytes, and integer division gives whole MB. For example, 15,000,000 bytes
     * gives 14 and passes, while 9 MB throws.
     */
    void checkFreeMemory() throws ActiveCloakException {
        Application app = getApplication();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long freeMegabytes = mi.availMem / 1048576L;
        if (freeMegabytes < MIN_FREE_RAM_MB) {
            throw new ActiveCloakException(ExceptionErrorResult.DOWNLOAD_ERROR_FOR_LOW_RAM_MEMORY.getResultCode(), ExceptionErrorResult.DOWNLOAD_ERROR_FOR_LOW_RAM_MEMORY.getMessage());
        }
    }

    /**
     * A missing or unreadable file leaves the queue unchanged. Each saved entry is re-added with
     * save off, taking its file name and type from the first item. addToQueue returns true or
     * throws, so the first failure ends the loop in the catch and later entries are not restored.
     * Entries come back in the map's iteration order, which need not match the order they were
     * added.
     */
    void loadQueue() {
        Map map = null;
        boolean ok = false;

        synchronized (MAP_LOCK) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(mapFilePath);
                ObjectInputStream ois = new ObjectInputStream(fis);
                map = (Map) ois.readObject();
                ois.close();
                ok = true;
            } catch (Exception ex) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        if (ok == false) return;


        try {

            Iterator iterator = ((Map) map).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry savedEntry = (Map.Entry) iterator.next();

                ArrayList restoredList = (ArrayList) savedEntry.getValue();
                boolean success = addToQueue(restoredList, (String) savedEntry.getKey(), ((DownloadItem) restoredList.get(0)).getFileName(), ((DownloadItem) restoredList.get(0)).getUrlType(), false);
                // stop restoring at the first entry that could not be queued
                if (success == false) break;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Replaces the whole file with the current persistedQueue. ObjectOutputStream needs every
     * stored list and item to be Serializable, and any failure is logged and returns false.
     */
    boolean saveQueue() {
        synchronized (MAP_LOCK) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mapFilePath);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(persistedQueue);
                oos.flush();
                oos.close();
                return true;
            } catch (Exception ex) {
                Log.e(TAG, "saveQueue failed", ex);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        }
    }

}
