/*
 * Stand-in for the file downloader's task (see FileDownloader): one url downloaded into one path.
 * An unfinished download is kept beside the path as path + ".temp" and renamed to the path only
 * when complete; a paused or broken one, also of an earlier run, resumes from that file with an
 * HTTP range request where the server allows it.
 */
package com.liulishuo.filedownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

public class BaseDownloadTask implements Runnable {
    private final String url;
    private String path;
    private boolean reportProgress;
    private FileDownloadNotificationListener listener;
    volatile boolean paused;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    /** The file to download into. */
    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    /** Reports progress while the transfer runs, not only its start and end. */
    public BaseDownloadTask reportProgress() {
        reportProgress = true;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadNotificationListener listener) {
        this.listener = listener;
        return this;
    }

    /** The task id, from the url and the path alone. */
    public int getId() {
        return (url + "\n" + path).hashCode();
    }

    /** Starts the download; a task already running with this id only warns. */
    public int start() {
        FileDownloader downloader = FileDownloader.getImpl();
        if (downloader.running.putIfAbsent(getId(), this) != null) {
            report(-4, 0, 0, null);
        } else {
            report(1, new File(path + ".temp").length(), FileDownloadServiceProxy.getImpl().getTotal(getId()), null);
            downloader.start(this);
        }
        return getId();
    }

    @Override
    public void run() {
        File file = new File(path + ".temp");
        long soFar = file.length();
        long total = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (soFar > 0) connection.setRequestProperty("Range", "bytes=" + soFar + "-");
            int code = connection.getResponseCode();
            if (code == 416 && soFar > 0) {
                complete(file, soFar);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) soFar = 0;
            long length = connection.getContentLengthLong();
            total = length < 0 ? -1 : soFar + length;
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long lastReport = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (paused) {
                        finish(-2, soFar, total, null);
                        return;
                    }
                    out.write(buffer, 0, read);
                    soFar += read;
                    long now = System.currentTimeMillis();
                    if (reportProgress && now - lastReport >= 300) {
                        lastReport = now;
                        report(3, soFar, total, null);
                    }
                }
            }
            complete(file, soFar);
        } catch (IOException e) {
            finish(paused ? -2 : -1, soFar, total, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void complete(File file, long size) throws IOException {
        if (!file.renameTo(new File(path))) throw new IOException("cannot move " + file + " to " + path);
        finish(-3, size, size, null);
    }

    private void finish(int status, long soFar, long total, Throwable error) {
        FileDownloader.getImpl().running.remove(getId(), this);
        report(status, soFar, total, error);
    }

    /** Sets the task's status, then calls its listener, on the main thread. */
    private void report(final int status, final long soFar, final long total, final Throwable error) {
        FileDownloader.getImpl().main.post(new Runnable() {
            @Override
            public void run() {
                if (status != -4) FileDownloadServiceProxy.getImpl().set(getId(), status, soFar, total);
                if (listener != null) listener.deliver(BaseDownloadTask.this, status, (int) soFar, (int) total, error);
            }
        });
    }
}
