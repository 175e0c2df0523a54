/*
 * Stand-in for the file downloader's notification item (see FileDownloader): one task's
 * notification, shown again by a(status, isStart) for each status.
 */
package com.liulishuo.filedownloader.d;

import android.app.ActivityThread;
import android.app.NotificationManager;
import android.content.Context;

public abstract class a_2 {
    private final int id;
    private final String title;
    private final String desc;
    private long soFar;
    private long total;

    public a_2(int id, String title, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
    }

    /** Shows the item for a status; isStart tells that the total size is known. */
    public abstract void a(int status, boolean isStart);

    public NotificationManager b() {
        return (NotificationManager) ActivityThread.currentApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Id. */
    public int c() {
        return id;
    }

    /** Bytes so far. */
    public int d() {
        return (int) soFar;
    }

    /** Total bytes. */
    public int e() {
        return (int) total;
    }

    /** Title. */
    public String f() {
        return title;
    }

    void update(long soFar, long total) {
        this.soFar = soFar;
        this.total = total;
    }
}
