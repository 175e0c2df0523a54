/*
 * Stand-in for the file downloader's notification listener base (see FileDownloader): a task's
 * item is made by create(task) when the task starts and kept in the helper, every status is shown
 * through it, and a completed task leaves the helper.
 */
package com.liulishuo.filedownloader.notification;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;

public abstract class FileDownloadNotificationListener {
    private final FileDownloadNotificationHelper<BaseNotificationItem> helper;

    public FileDownloadNotificationListener(FileDownloadNotificationHelper<BaseNotificationItem> helper) {
        this.helper = helper;
    }

    public FileDownloadNotificationHelper<BaseNotificationItem> getHelper() {
        return helper;
    }

    /** Makes the task's item. */
    protected abstract BaseNotificationItem create(BaseDownloadTask task);

    /** Whether tasks show items at all. */
    protected abstract boolean isNotificationEnabled();

    /** Whether the task's item is shown: items are on and the task has one. */
    protected boolean hasNotification(BaseDownloadTask task) {
        return isNotificationEnabled() && helper.get(task.getId()) != null;
    }

    /** Puts the task's item into the helper. */
    public void addNotificationItem(BaseDownloadTask task) {
        if (isNotificationEnabled() && helper.get(task.getId()) == null) helper.add(create(task));
    }

    /** Takes the task's item out of the helper; its last state stays shown. */
    public void destroyNotification(BaseDownloadTask task) {
        helper.remove(task.getId());
    }

    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        addNotificationItem(task);
        show(task, 1);
    }

    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        show(task, 3);
    }

    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        show(task, -2);
    }

    protected void completed(BaseDownloadTask task) {
        show(task, -3);
        destroyNotification(task);
    }

    protected void error(BaseDownloadTask task, Throwable e) {
        show(task, -1);
    }

    /** The task was already running. */
    protected void warn(BaseDownloadTask task) {
        show(task, -4);
    }

    private void show(BaseDownloadTask task, int status) {
        if (!hasNotification(task)) return;
        BaseNotificationItem item = helper.get(task.getId());
        long total = FileDownloadServiceProxy.getImpl().getTotal(task.getId());
        item.update(FileDownloadServiceProxy.getImpl().getSofar(task.getId()), total);
        item.show(status, total > 0);
    }

    /** Called by the task on the main thread. */
    public void deliver(BaseDownloadTask task, int status, int soFar, int total, Throwable error) {
        switch (status) {
            case 1: pending(task, soFar, total); break;
            case 3: progress(task, soFar, total); break;
            case -2: paused(task, soFar, total); break;
            case -3: completed(task); break;
            case -1: error(task, error); break;
            default: warn(task); break;
        }
    }
}
