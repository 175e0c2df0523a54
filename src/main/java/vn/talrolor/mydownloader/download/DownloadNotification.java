/*
 * Builds the system notification for one download task and posts it again on every status change,
 * always under the task's id so each post replaces the one before. Only what a status branch sets
 * changes on the kept builder; earlier settings, such as the last progress or ongoing flag, carry
 * over to later posts.
 */
package vn.talrolor.mydownloader.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import com.liulishuo.filedownloader.notification.BaseNotificationItem;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.VideoManagerActivity;

/**
 * Notification for one download task; the constructor sets the parts that stay fixed, and
 * show(status, isStart) updates the title and progress for each status change.
 */
public final class DownloadNotification extends BaseNotificationItem {

    /**
     * Opens VideoManagerActivity when the notification is tapped.
     */
    PendingIntent pendingIntent;

    DownloadService service;

    NotificationCompat.Builder builder;

    public DownloadNotification(DownloadService service, int id, String title, String content) {
        super(id, title, content);
        CrashReporter.log(this);
        this.service = service;

        Intent resultIntent = new Intent(this.service, VideoManagerActivity.class);
        // Request code 0 and the same intent are used for every task, so all instances resolve to
        // one shared PendingIntent; FLAG_UPDATE_CURRENT updates its extras in place.
        pendingIntent = PendingIntent.getActivity(this.service, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(this.service);

        // default lights, with the show-lights flag set
        builder.mNotification.defaults = Notification.DEFAULT_LIGHTS;
        builder.mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Starts at minimum priority; only the completed-status branch raises it to maximum.
        builder.setPriority(Notification.PRIORITY_MIN)
                .setContentTitle(getTitle())
                .setContentText(content) // the message to display
                .setContentIntent(pendingIntent);

        builder.mLargeIcon = BitmapFactory.decodeResource(this.service.getResources(), R.mipmap.ic_launcher);
        builder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
    }

    @Override
    public void show(int status, boolean isStart) {
        String title = "";
        switch (status) {
            case -4: {
                title = service.getBaseContext().getString(R.string.item_download_status_warn);
            }
            break;
            case -3: {
                // Completion ends the ongoing state, removes the bar with setProgress(0, 0,
                // false), adds the default notification sound and raises the priority.
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(alarmSound);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setOngoing(false)
                        .setSound(alarmSound)
                        .setProgress(0, 0, false);
                title = service.getBaseContext().getString(R.string.item_download_status_completed);
            } break;
            case -2: {
                builder.setOngoing(true)
                        .setProgress(getTotal(), getSofar(), false);
                title = service.getBaseContext().getString(R.string.item_download_status_paused);
            } break;
            case -1: {
                builder.setOngoing(true)
                        .setProgress(getTotal(), getSofar(), false);
                title = service.getBaseContext().getString(R.string.item_download_status_error);
            } break;
            case 1: {
                // Pending sets no progress, so any bar from an earlier post stays.
                builder.setOngoing(true);
                title = service.getBaseContext().getString(R.string.item_download_status_pending);
            } break;
            case 3: {
                builder.setOngoing(true)
                        .setProgress(getTotal(), getSofar(), !isStart);
                title = service.getBaseContext().getString(R.string.item_download_status_progress);
            } break;
            case 5: {
                builder.setOngoing(true)
                        .setProgress(getTotal(), getSofar(), !isStart);
                title = service.getBaseContext().getString(R.string.item_download_status_retry);
            } break;
            case 6: {
                builder.setOngoing(true);
                builder.setProgress(getTotal(), getSofar(), !isStart);
                title = service.getBaseContext().getString(R.string.item_download_status_started);
            } break;
        }
        // The status label replaces the content text set in the constructor, while the content
        // title stays the task title.
        builder.setContentText(title);
        getManager().notify(getId(), builder.build());
    }
}
