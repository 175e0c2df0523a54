/*
 * Stand-in for the file downloader's tracker of notification items by task id (see FileDownloader).
 */
package com.liulishuo.filedownloader.notification;

import android.util.SparseArray;

public class FileDownloadNotificationHelper<T extends BaseNotificationItem> {
    private final SparseArray<T> items = new SparseArray<>();

    void add(T item) {
        items.put(item.getId(), item);
    }

    T get(int id) {
        return items.get(id);
    }

    public void remove(int id) {
        items.remove(id);
    }
}
