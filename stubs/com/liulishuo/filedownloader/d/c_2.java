/*
 * Stand-in for the file downloader's notification listener base (see FileDownloader): a task's
 * item is made by f(task) when the task starts and kept in the tracker, every status is shown
 * through it, and a completed task leaves the tracker.
 */
package com.liulishuo.filedownloader.d;

import com.liulishuo.filedownloader.l;

public abstract class c_2 {
    private final b_2<a_2> tracker;

    public c_2(b_2<a_2> tracker) {
        this.tracker = tracker;
    }

    public b_2<a_2> getTaskTracker() {
        return tracker;
    }

    /** Makes the task's item. */
    protected abstract a_2 f(com.liulishuo.filedownloader.a_2 task);

    /** Whether tasks show items at all. */
    protected abstract boolean b();

    /** Whether the task's item is shown: items are on and the task has one. */
    protected boolean g(com.liulishuo.filedownloader.a_2 task) {
        return b() && tracker.get(task.g()) != null;
    }

    /** Puts the task's item into the tracker. */
    public void d(com.liulishuo.filedownloader.a_2 task) {
        if (b() && tracker.get(task.g()) == null) tracker.add(f(task));
    }

    /** Takes the task's item out of the tracker; its last state stays shown. */
    public void e(com.liulishuo.filedownloader.a_2 task) {
        tracker.remove(task.g());
    }

    /** Pending. */
    protected void a(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        d(task);
        show(task, 1);
    }

    /** Progress. */
    protected void b(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        show(task, 3);
    }

    /** Paused. */
    protected void c(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        show(task, -2);
    }

    /** Completed. */
    protected void b(com.liulishuo.filedownloader.a_2 task) {
        show(task, -3);
        e(task);
    }

    /** Error. */
    protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
        show(task, -1);
    }

    /** Warn: the task was already running. */
    protected void c(com.liulishuo.filedownloader.a_2 task) {
        show(task, -4);
    }

    private void show(com.liulishuo.filedownloader.a_2 task, int status) {
        if (!g(task)) return;
        a_2 item = tracker.get(task.g());
        long total = l.a().c(task.g());
        item.update(l.a().b(task.g()), total);
        item.a(status, total > 0);
    }

    /** Called by the task on the main thread. */
    public void deliver(com.liulishuo.filedownloader.a_2 task, int status, int soFar, int total, Throwable error) {
        switch (status) {
            case 1: a(task, soFar, total); break;
            case 3: b(task, soFar, total); break;
            case -2: c(task, soFar, total); break;
            case -3: b(task); break;
            case -1: a(task, error); break;
            default: c(task); break;
        }
    }
}
