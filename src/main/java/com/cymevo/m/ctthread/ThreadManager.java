/*
 * Gives the app one shared place to run work. A lazily made singleton owns a fixed pool of three
 * background threads, plus a handler on the main looper that posts work back to the UI thread.
 */
package com.cymevo.m.ctthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads: a small pool for background work and the main thread's handler.
 */
public class ThreadManager {

    private static ThreadManager sInstance;

    /**
     * At most three tasks run at once, and a fourth waits in the pool's queue until a thread is
     * free.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private Handler mMainHandler;

    public static synchronized ThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadManager();
        }
        return sInstance;
    }

    public synchronized Handler getMainThreadHandler() {
        if (mMainHandler == null || mMainHandler.getLooper() != Looper.getMainLooper()) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    public void addTask(TaskBase task) {
        mExecutor.execute(task);
    }

    public void runOnMainThread(Runnable runnable) {
        // Posting means the runnable runs later even when the caller is already on the main
        // thread.
        getMainThreadHandler().post(runnable);
    }
}
