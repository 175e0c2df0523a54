/*
 * Connects download-task callbacks to the app. For each status callback it writes the service's
 * current status to the task's database record, broadcasts an intent whose action names the event
 * with the task id as the "id" extra, and then passes the callback to the base listener for
 * notification handling. create gives that base listener one DownloadNotification per task, built
 * from the task's database record.
 */
package vn.talrolor.mydownloader.download;

import acr.browser.lightning.app.BrowserApp;

import android.content.Intent;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.model.ItemDownload;

public final class DownloadServiceListener extends FileDownloadNotificationListener {

    private DownloadService service;

    public DownloadServiceListener(DownloadService service) {
        super(new FileDownloadNotificationHelper<>());
        this.service = service;
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        int taskId = task.getId();
        // The notification title and content come from the database record; if there is no record,
        // a placeholder title and empty content are used.
        ItemDownload item = BrowserApp.getInstance().downloadDatabase.getDownloadById(taskId);
        if (item == null) {
            return new DownloadNotification(service, taskId, "title", "");
        } else {
            return new DownloadNotification(service, taskId, item.getName(), item.getUrl());
        }
    }

    @Override
    public void addNotificationItem(BaseDownloadTask task) {
        super.addNotificationItem(task);
    }

    @Override
    public void destroyNotification(BaseDownloadTask task) {
        super.destroyNotification(task);
    }

    @Override
    protected boolean isNotificationEnabled() {
        // Notifications are enabled for every task, whatever its state.
        return true;
    }

    @Override
    protected boolean hasNotification(BaseDownloadTask task) {
        return super.hasNotification(task);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        CrashReporter.log(this);
        // The broadcast and database update come before super, so the record holds the new status
        // before the notification changes.
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.PENDING");
        super.pending(task, soFarBytes, totalBytes);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // Runs on every progress callback, so it hits the database and broadcasts on each one;
        // unlike the other callbacks it writes no log.
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.PROGRESS");
        super.progress(task, soFarBytes, totalBytes);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.PAUSE");
        super.paused(task, soFarBytes, totalBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.COMPLETE");
        super.completed(task);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.ERROR");
        super.error(task, e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        CrashReporter.log(this);
        sendStatusBroadcast(task, "vn.talrolor.mydownloader.service.download.action.WARN");
        super.warn(task);
    }

    /**
     * The stored status is read from the download service by id, not inferred from which callback
     * fired. If the database has no record for the id, nothing is saved and no broadcast is sent.
     */
    private void sendStatusBroadcast(final BaseDownloadTask task, String action) {
        int id = task.getId();
        ItemDownload download = BrowserApp.getInstance().downloadDatabase.getDownloadById(id);
        if (download != null) {
            // Converts the service's status code to the record's own status value before saving.
            download.setProgress(ItemDownload.convertToItemDownloadStatus(FileDownloadServiceProxy.getImpl().getStatus(id)));
            BrowserApp.getInstance().downloadDatabase.updateDownload(download);
            Intent intent = new Intent(action);
            intent.putExtra("id", task.getId());
            service.sendBroadcast(intent);
        }
    }
}
