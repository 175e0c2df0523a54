/*
 * Stand-in for the file downloader's status reader (see FileDownloader): the last status, bytes so
 * far and total bytes of each task id; 0 for an id it never ran.
 */
package com.liulishuo.filedownloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileDownloadServiceProxy {
    private static final FileDownloadServiceProxy INSTANCE = new FileDownloadServiceProxy();
    private final Map<Integer, long[]> states = new ConcurrentHashMap<>();

    public static FileDownloadServiceProxy getImpl() {
        return INSTANCE;
    }

    public int getStatus(int id) {
        return (int) state(id)[0];
    }

    public long getSofar(int id) {
        return state(id)[1];
    }

    /** Total bytes, or -1 while unknown. */
    public long getTotal(int id) {
        return state(id)[2];
    }

    void set(int id, int status, long soFar, long total) {
        states.put(id, new long[]{status, soFar, total});
    }

    private long[] state(int id) {
        long[] state = states.get(id);
        return state == null ? new long[]{0, 0, -1} : state;
    }
}
