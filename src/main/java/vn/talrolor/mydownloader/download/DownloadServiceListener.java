package vn.talrolor.mydownloader.download;

import acr.browser.lightning.app.BrowserApp;

import android.content.Intent;

import com.liulishuo.filedownloader.l;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.model.ItemDownload;

/**
 * Bridges FileDownloader callbacks to notifications, the download database and app broadcasts.
 */
public final class DownloadServiceListener extends com.liulishuo.filedownloader.d.c_2 {

    private DownloadService service;

    public DownloadServiceListener(DownloadService service) {
        super(new com.liulishuo.filedownloader.d.b_2<>());
        this.service = service;
    }

    @Override
    protected com.liulishuo.filedownloader.d.a_2 f(com.liulishuo.filedownloader.a_2 task) {
        int taskId = task.g();
        // The database is keyed by the downloader's task id, so the two id spaces must stay the
        // same. With no stored row a placeholder title is used.
        ItemDownload item = BrowserApp.getInstance().downloadDatabase.getDownloadById(taskId);
        if (item == null) {
            return new DownloadNotification(service, taskId, "title", "");
        } else {
            return new DownloadNotification(service, taskId, item.getName(), item.getUrl());
        }
    }

    @Override
    public void d(com.liulishuo.filedownloader.a_2 task) {
        super.d(task);
    }

    @Override
    public void e(com.liulishuo.filedownloader.a_2 task) {
        super.e(task);
    }

    @Override
    protected boolean b() {
        // Returning true makes every task get a notification.
        return true;
    }

    @Override
    protected boolean g(com.liulishuo.filedownloader.a_2 task) {
        return super.g(task);
    }

    @Override
    protected void a(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        new StringBuilder("pending : ").append(task.g());
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.PENDING");
        // Each callback broadcasts first, then calls super, so receivers may run before the
        // notification has been updated.
        super.a(task, soFarBytes, totalBytes);
    }

    @Override
    protected void b(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.PROGRESS");
        super.b(task, soFarBytes, totalBytes);
    }

    @Override
    protected void c(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        new StringBuilder("paused : ").append(task.g());
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.PAUSE");
        super.c(task, soFarBytes, totalBytes);
    }

    @Override
    protected void b(com.liulishuo.filedownloader.a_2 task) {
        new StringBuilder("completed : ").append(task.g());
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.COMPLETE");
        super.b(task);
    }

    @Override
    protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
        new StringBuilder("error : ").append(task.g());
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.ERROR");
        super.a(task, e);
    }

    @Override
    protected void c(com.liulishuo.filedownloader.a_2 task) {
        new StringBuilder("warn : ").append(task.g());
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.WARN");
        super.c(task);
    }

    /**
     * Stores the downloader's current status on the database row before broadcasting, so receivers
     * that reread the row see the new state. Tasks with no row are neither saved nor broadcast.
     */
    private void sendStatusBroadcast(final com.liulishuo.filedownloader.a_2 task, String action) {
        int id = task.g();
        ItemDownload download = BrowserApp.getInstance().downloadDatabase.getDownloadById(id);
        if (download != null) {
            download.setProgress(ItemDownload.convertToItemDownloadStatus(l.a().d(id)));
            BrowserApp.getInstance().downloadDatabase.updateDownload(download);
            Intent intent = new Intent(action);
            intent.putExtra("id", task.g());
            service.sendBroadcast(intent);
        }
    }
}
