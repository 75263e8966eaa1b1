/*
 * Keeps every download task in an id-keyed map, saved as a JSON list in private preferences after
 * each status change, and runs each transfer on a cached thread pool. startDownload, pause, resume
 * and cancel change a task's status and stop flag. run gives the task a new generation and hands
 * it to a worker, and download streams the HTTP body into the file, starting from the byte already
 * on disk. Listeners always receive copies made with copy(), because the worker keeps changing the
 * original. A worker checks stopped() between steps, so a pause, a cancel or a newer run ends it
 * quietly, without reporting a failure.
 */
package com.ct108.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's downloader: fetches files over HTTP on worker threads, reports progress and speed,
 * pauses, resumes from the byte it reached (HTTP Range) and cancels (task and file removed).
 * The tasks are kept in preferences, so they outlive the process; a download that was running
 * then comes back paused.
 */
public class CtDownloadManager {

    /** Told about every task's changes, on the worker's thread. */
    public interface DownloadListener {
        void onNewDownload(DownloadTask task);

        void onDownloadStart(DownloadTask task);

        void onDownloadUpdated(DownloadTask task);

        void onDownloadPaused(DownloadTask task);

        void onDownloadResumed(DownloadTask task);

        void onDownloadSuccessed(DownloadTask task);

        void onDownloadFailed(DownloadTask task);

        void onDownloadCanceled(DownloadTask task);
    }

    /**
     * Name of the preference file; the task list is stored in it under the key "tasks".
     */
    private static final String PREFS = "ct_download_tasks";
    /**
     * Minimum length of a progress step: listeners get onDownloadUpdated at most once per step,
     * and speed is measured over that step.
     */
    private static final long PROGRESS_STEP_MS = 200;
    private static CtDownloadManager sInstance;

    private final Map<String, DownloadTask> mTasks = new LinkedHashMap<>();
    private final List<DownloadListener> mListeners = new ArrayList<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Captured once at construction; getInstance compares it with the current application context
     * to decide whether to build a new manager.
     */
    private final Context mContext = CtGlobalDataCenter.applicationContext;

    /** One downloader per application (a test's new application gets a new one). */
    public static synchronized CtDownloadManager getInstance() {
        if (sInstance == null || sInstance.mContext != CtGlobalDataCenter.applicationContext) {
            sInstance = new CtDownloadManager();
        }
        return sInstance;
    }

    private CtDownloadManager() {
        // Null when nothing has been saved yet, which leaves the map empty.
        String json = prefs().getString("tasks", null);
        if (json != null) {
            List<DownloadTask> saved = new Gson().fromJson(json, new TypeToken<List<DownloadTask>>() {
            }.getType());
            for (DownloadTask task : saved) {
                // A waiting or downloading task lost its worker with the process, so it comes back
                // paused, which is a status resume accepts.
                if (task.isDownloadingStatus()) {
                    task.status = DownloadTask.STATUS_PAUSED;
                }
                if (task.status != DownloadTask.STATUS_SUCCESS) {
                    // progress is not saved byte by byte: the file tells how far it got
                    task.finishedSize = new File(task.savePath).length();
                }
                mTasks.put(task.id, task);
            }
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized void save() {
        prefs().edit().putString("tasks", new Gson().toJson(new ArrayList<>(mTasks.values()))).apply();
    }

    public synchronized void addListener(DownloadListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private synchronized List<DownloadListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    public synchronized DownloadTask findDownloadTaskById(String id) {
        return mTasks.get(id);
    }

    public synchronized List<DownloadTask> getAllTasks() {
        return new ArrayList<>(mTasks.values());
    }

    /**
     * Starts a download of url to savePath under id. A task already known under id with the same
     * url is resumed instead; one with another url is replaced.
     */
    public DownloadTask startDownload(String id, String url, String savePath) {
        DownloadTask task;
        synchronized (this) {
            task = mTasks.get(id);
            // Both url and savePath must match; a change to either counts as a new download.
            if (task != null && url.equals(task.url) && savePath.equals(task.savePath)) {
                // A finished task whose file still exists goes to resume, which does nothing for a
                // success, so the existing task is returned as it is. A finished task whose file
                // is gone falls through and is downloaded again under the same id.
                if (task.status != DownloadTask.STATUS_SUCCESS || new File(savePath).exists()) {
                    // resume also returns at once for a waiting or downloading task, so starting a
                    // running download again leaves its worker alone.
                    resume(id);
                    return task;
                }
            }
            if (task != null) {
                // Runs while this lock is held, and the lock is reentrant. The old task is
                // removed, its worker is told to stop, its file is deleted and onDownloadCanceled
                // is sent before the new task takes the id.
                cancel(id);
            }
            task = new DownloadTask(id, url, savePath);
            mTasks.put(id, task);
            save();
        }
        for (DownloadListener l : listeners()) {
            l.onNewDownload(task.copy());
        }
        // Started after onNewDownload, so listeners hear of the task before its worker can report
        // anything.
        run(task);
        return task;
    }

    public void pause(String id) {
        DownloadTask task = findDownloadTaskById(id);
        if (task == null || !task.isDownloadingStatus()) {
            return;
        }
        // The worker's loop sees this before its next read, then only zeroes the speed and saves
        // the bytes already written.
        task.stopRequested = true;
        // Set here rather than by the worker, so the paused copy sent below and the save show the
        // new status at once.
        task.status = DownloadTask.STATUS_PAUSED;
        task.speed = 0;
        save();
        for (DownloadListener l : listeners()) {
            l.onDownloadPaused(task.copy());
        }
    }

    /** Goes on from the byte a paused or failed download reached. */
    public void resume(String id) {
        DownloadTask task = findDownloadTaskById(id);
        if (task == null || task.isDownloadingStatus() || task.status == DownloadTask.STATUS_SUCCESS) {
            return;
        }
        // Set before the listeners are called so their copy shows waiting; run sets it again.
        task.status = DownloadTask.STATUS_WAITING;
        for (DownloadListener l : listeners()) {
            l.onDownloadResumed(task.copy());
        }
        run(task);
    }

    /** Stops the download, forgets the task and deletes its file. */
    public void cancel(String id) {
        DownloadTask task;
        synchronized (this) {
            // Removed and saved first, so even a worker that is still finishing no longer finds
            // the task or restores it.
            task = mTasks.remove(id);
            save();
        }
        if (task == null) {
            return;
        }
        task.stopRequested = true;
        // The partly written file is deleted too; a worker that was running stops at its next
        // check.
        new File(task.savePath).delete();
        for (DownloadListener l : listeners()) {
            l.onDownloadCanceled(task.copy());
        }
    }

    private void run(final DownloadTask task) {
        // Each run gets a new number, and a worker holding an older one sees the mismatch in
        // stopped() and quits. Example: the first run holds 1; pause then resume makes it 2. The
        // first worker stops even though run has just cleared the stop flag it might not yet have
        // seen.
        final int generation = ++task.generation;
        task.stopRequested = false;
        task.status = DownloadTask.STATUS_WAITING;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(task, generation);
            }
        });
    }

    /** Whether the worker of this generation is to stop (paused, cancelled or superseded). */
    private static boolean stopped(DownloadTask task, int generation) {
        return task.stopRequested || task.generation != generation;
    }

    private void download(DownloadTask task, int generation) {
        HttpURLConnection conn = null;
        try {
            File file = new File(task.savePath);
            file.getParentFile().mkdirs();
            // Starts from the smaller of the bytes on disk and the recorded progress, or from 0
            // when there is no file. Example: a 5000-byte file with finishedSize 4096 resumes at
            // 4096, and setLength below drops the 904 extra bytes.
            long from = file.exists() ? Math.min(file.length(), task.finishedSize) : 0;
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (from > 0) {
                conn.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = conn.getResponseCode();
            // Any other code, such as 416 for a range past the end, is thrown and ends the task as
            // failed.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // 200 means the server ignored the range and is sending the whole file, so writing
                // restarts at byte 0.
                from = 0;
            }
            long length = conn.getContentLengthLong();
            task.finishedSize = from;
            // The content length covers only the bytes sent, so the total adds the start position.
            // Example: from 4096 and length 6000 give 10096; an unknown length (-1) gives 0.
            task.totalSize = length < 0 ? 0 : from + length;
            // A pause or cancel during the connection ends the worker here, with no status change
            // and no listener call.
            if (stopped(task, generation)) {
                return;
            }
            task.status = DownloadTask.STATUS_DOWNLOADING;
            save();
            for (DownloadListener l : listeners()) {
                l.onDownloadStart(task.copy());
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            InputStream in = conn.getInputStream();
            try {
                // Cuts the file to the start position so nothing past it survives; after a 200
                // response this empties the file.
                out.setLength(from);
                out.seek(from);
                byte[] buf = new byte[8192];
                long stepStart = System.currentTimeMillis();
                long stepBytes = 0;
                int n;
                // The stop is checked before each read, so a stop takes effect after at most one
                // more buffer.
                while (!stopped(task, generation) && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    task.finishedSize += n;
                    stepBytes += n;
                    long now = System.currentTimeMillis();
                    if (now - stepStart >= PROGRESS_STEP_MS) {
                        // Bytes per second over the step. Example: 51200 bytes in 250 ms give
                        // 51200 * 1000 / 250 = 204800.
                        task.speed = stepBytes * 1000 / (now - stepStart);
                        stepStart = now;
                        stepBytes = 0;
                        for (DownloadListener l : listeners()) {
                            l.onDownloadUpdated(task.copy());
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // The status was already set by pause, or the task was removed by cancel, so only the
            // zeroed speed and the progress reached are saved.
            if (stopped(task, generation)) {
                task.speed = 0;
                save();
                return;
            }
            // The total comes from the bytes actually received, which also fills it in when the
            // server sent no length.
            task.totalSize = task.finishedSize;
            task.status = DownloadTask.STATUS_SUCCESS;
            task.speed = 0;
            save();
            for (DownloadListener l : listeners()) {
                // A last update is sent first, so listeners see the full progress that the 200 ms
                // throttling may have skipped.
                l.onDownloadUpdated(task.copy());
                l.onDownloadSuccessed(task.copy());
            }
        } catch (Exception e) {
            // An exception that follows a pause, a cancel or a newer run is not reported as a
            // failure.
            if (stopped(task, generation)) {
                return;
            }
            // A failed task keeps its progress, and resume continues from it.
            task.status = DownloadTask.STATUS_FAILED;
            task.speed = 0;
            save();
            for (DownloadListener l : listeners()) {
                l.onDownloadFailed(task.copy());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
