/*
 * Holds one download's state, which the manager and its worker thread change directly. The plain
 * fields are what Gson saves to preferences and what a parcel carries. The transient stop flag and
 * generation live only in memory, so Gson skips them and a restored task starts with neither.
 * copy() gives listeners a snapshot that a worker cannot change later.
 */
package com.ct108.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download: where from, where to, how far it got. Parcelable, so lists of tasks travel in
 * intents.
 */
public class DownloadTask implements Parcelable {

    /**
     * Each status is its own bit; waiting and downloading both count as downloading.
     */
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_FAILED = 8;
    public static final int STATUS_SUCCESS = 16;

    /**
     * Package-private, so the manager sets these directly; Gson saves them under these field
     * names.
     */
    String id;
    String url;
    String savePath;
    long finishedSize;
    long totalSize;
    int status;
    /** Bytes per second over the last progress step. */
    long speed;
    /** Set to stop the running worker; not saved. */
    transient volatile boolean stopRequested;
    /** Counts the workers started for this task; only the latest one may write. */
    transient volatile int generation;

    DownloadTask(String id, String url, String savePath) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.status = STATUS_WAITING;
    }

    /** A snapshot of the task, to hand on while the worker goes on changing the original. */
    DownloadTask copy() {
        // The stop flag and generation stay at their defaults, so a copy is never tied to a
        // worker.
        DownloadTask t = new DownloadTask(id, url, savePath);
        t.finishedSize = finishedSize;
        t.totalSize = totalSize;
        t.status = status;
        t.speed = speed;
        return t;
    }

    public String getId() {
        return id;
    }

    public String getDownloadSavePath() {
        return savePath;
    }

    public long getDownloadFinishedSize() {
        return finishedSize;
    }

    public long getDownloadTotalSize() {
        return totalSize;
    }

    public int getStatus() {
        return status;
    }

    public long getSpeed() {
        return speed;
    }

    public boolean isDownloadingStatus() {
        // Waiting counts too, so pause stops a worker that is still connecting, and resume does
        // not start a second one.
        return status == STATUS_DOWNLOADING || status == STATUS_WAITING;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel; the stop flag and
        // generation are not carried.
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(savePath);
        dest.writeLong(finishedSize);
        dest.writeLong(totalSize);
        dest.writeInt(status);
        dest.writeLong(speed);
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so id, url and savePath are read in the
            // order they were written.
            DownloadTask t = new DownloadTask(in.readString(), in.readString(), in.readString());
            t.finishedSize = in.readLong();
            t.totalSize = in.readLong();
            t.status = in.readInt();
            t.speed = in.readLong();
            return t;
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    @Override
    public String toString() {
        return "DownloadTask{" + id + " " + finishedSize + "/" + totalSize + " status=" + status + "}";
    }
}
