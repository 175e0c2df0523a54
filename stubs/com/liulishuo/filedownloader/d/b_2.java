/*
 * Stand-in for the file downloader's tracker of notification items by task id (see FileDownloader).
 */
package com.liulishuo.filedownloader.d;

import android.util.SparseArray;

public class b_2<T extends a_2> {
    private final SparseArray<T> items = new SparseArray<>();

    void add(T item) {
        items.put(item.c(), item);
    }

    T get(int id) {
        return items.get(id);
    }

    public void remove(int id) {
        items.remove(id);
    }
}
