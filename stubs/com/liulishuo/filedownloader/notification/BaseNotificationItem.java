/*
 * Stand-in for the file downloader's notification item (see FileDownloader): one task's
 * notification, shown again by show(status, isStart) for each status.
 */
package com.liulishuo.filedownloader.notification;

import android.app.ActivityThread;
import android.app.NotificationManager;
import android.content.Context;

public abstract class BaseNotificationItem {
    private final int id;
    private final String title;
    private final String desc;
    private long soFar;
    private long total;

    public BaseNotificationItem(int id, String title, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
    }

    /** Shows the item for a status; isStart tells that the total size is known. */
    public abstract void show(int status, boolean isStart);

    public NotificationManager getManager() {
        return (NotificationManager) ActivityThread.currentApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public int getId() {
        return id;
    }

    public int getSofar() {
        return (int) soFar;
    }

    public int getTotal() {
        return (int) total;
    }

    public String getTitle() {
        return title;
    }

    void update(long soFar, long total) {
        this.soFar = soFar;
        this.total = total;
    }
}
