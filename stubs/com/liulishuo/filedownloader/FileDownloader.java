/*
 * Stand-in for the file downloader library, served nowhere under these names: tasks download over
 * HTTP into their path on worker threads and report to their listener on the main thread.
 */
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {
    private static final FileDownloader IMPL = new FileDownloader();

    final Map<Integer, BaseDownloadTask> running = new ConcurrentHashMap<>();
    final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService workers;

    public static FileDownloader getImpl() {
        return IMPL;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    /** Stops the running task with this id; it then reports paused. */
    public void pause(int id) {
        BaseDownloadTask task = running.get(id);
        if (task != null) task.paused = true;
    }

    /** Starts the workers. */
    public synchronized void bindService() {
        if (workers == null) workers = Executors.newCachedThreadPool();
    }

    /** Stops the workers once no task runs. */
    public void unBindServiceIfIdle() {
        if (running.isEmpty()) unBindService();
    }

    /** Pauses every running task. */
    public void pauseAll() {
        for (int id : running.keySet()) pause(id);
    }

    /** Stops the workers. */
    public synchronized void unBindService() {
        if (workers != null) workers.shutdown();
        workers = null;
    }

    synchronized void start(BaseDownloadTask task) {
        bindService();
        workers.execute(task);
    }
}
