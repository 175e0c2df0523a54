package vn.talrolor.mydownloader.download;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.aa;
import android.support.v7.app.n;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.VideoManagerActivity;

/**
 * Notification for one download task; the constructor sets the parts that stay fixed, and
 * a(status, isStart) updates the title and progress for each status change.
 */
public final class DownloadNotification extends com.liulishuo.filedownloader.d.a_2 {

    PendingIntent pendingIntent;

    DownloadService service;

    n.b_2 builder;

    public DownloadNotification(DownloadService service, int id, String title, String content) {
        super(id, title, content);
        CrashReporter.log(this);
        this.service = service;

        Intent resultIntent = new Intent(this.service, VideoManagerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every download's notification shares one
        // PendingIntent, all opening VideoManagerActivity.
        pendingIntent = PendingIntent.getActivity(this.service, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new n.b_2(this.service);

        // default lights, with the show-lights flag set
        builder.F.defaults = 4;
        // Sets the flag in addition to whatever flags are already present.
        builder.F.flags |= 1;

        builder.b(-2)
                .a(f())
                .b(content) // the message to display
                .a(pendingIntent);

        builder.g = BitmapFactory.decodeResource(this.service.getResources(), R.mipmap.ic_launcher);
        builder.a(R.drawable.ic_file_download_white_24dp);
    }

    @Override
    public void a(int status, boolean isStart) {
        String title = "";
        switch (status) {
            case -4: {
                title = service.getBaseContext().getString(R.string.item_download_status_warn);
            }
            break;
            case -3: {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.a(alarmSound);
                builder.b(2);
                // On completion the ongoing mode is cleared and the progress bar is removed with
                // 0/0, so the notification can be dismissed and plays the default notification
                // sound.
                builder.a(false)
                        .a(alarmSound)
                        .a(0, 0, false);
                title = service.getBaseContext().getString(R.string.item_download_status_completed);
            } break;
            case -2: {
                builder.a(true)
                        .a(e(), d(), false);
                title = service.getBaseContext().getString(R.string.item_download_status_paused);
            } break;
            case -1: {
                builder.a(true)
                        .a(e(), d(), false);
                title = service.getBaseContext().getString(R.string.item_download_status_error);
            } break;
            case 1: {
                builder.a(true);
                title = service.getBaseContext().getString(R.string.item_download_status_pending);
            } break;
            case 3: {
                builder.a(true)
                        .a(e(), d(), !isStart);
                title = service.getBaseContext().getString(R.string.item_download_status_progress);
            } break;
            case 5: {
                builder.a(true)
                        .a(e(), d(), !isStart);
                title = service.getBaseContext().getString(R.string.item_download_status_retry);
            } break;
            case 6: {
                builder.a(true);
                builder.a(e(), d(), !isStart);
                title = service.getBaseContext().getString(R.string.item_download_status_started);
            } break;
        }
        builder.b(title);
        // Reposts under the same id, so each status replaces the previous notification instead of
        // adding one.
        b().notify(c(), builder.c());
    }
}
