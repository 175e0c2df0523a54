/*
 * Runs downloads in the background with the FileDownloader library and keeps their state in
 * DownloadDatabase. Intents with ADD, CANCEL, PAUSE and RESUME actions arrive through
 * onStartCommand carrying id, name, url and path extras. ADD and RESUME both go through
 * startDownload, which makes sure a database row exists, starts the transfer with taskManager as
 * its listener and broadcasts the id. On creation every stored row is scanned and those whose
 * progress equals STATUS_PROGRESS are restarted. On destruction or task removal all transfers are
 * paused and FileDownloader is unbound.
 */
package vn.talrolor.mydownloader.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.model.ItemDownload;

public class DownloadService extends Service {

    /**
     * Binding returns this binder, which exposes no methods to clients.
     */
    private final IBinder binder = new DownloadBinder();

    private DownloadServiceListener taskManager;
    private DownloadDatabase databaseHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReporter.report(this);
        if (taskManager == null) taskManager = new DownloadServiceListener(this);
        if (databaseHelper == null) databaseHelper = new DownloadDatabase(getApplicationContext());
        FileDownloader.getImpl().bindService();

        // Start all broken downloads
        ArrayList<ItemDownload> downloads = new ArrayList<>();
        // All rows are read and the cursor closed first; startDownload then finds each row already
        // present and reuses it without inserting.
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery("SELECT  * FROM downloads", null);
        if (cursor.moveToFirst()) {
            do {
                downloads.add(new ItemDownload(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        for (ItemDownload itemDownload : downloads) {
            if (itemDownload.getProgress() == ItemDownload.STATUS_PROGRESS) {
                startDownload(itemDownload.getId(), itemDownload.getName(), itemDownload.getUrl(), itemDownload.getPath());
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system can restart a sticky service with a null intent; nothing is done then and the
        // service stays sticky.
        if (intent == null) return START_STICKY;

        if (intent.getAction() != null) {
            String action = intent.getAction();
            // A missing id extra becomes 0.
            int id = intent.getIntExtra("id", 0);
            CrashReporter.report(this);

            // The action checks are separate ifs, but the strings differ, so at most one branch
            // runs per intent.
            if (action.equals("vn.talrolor.mydownloader.service.download.action.ADD")) {
                String name = intent.getStringExtra("name");
                String url = intent.getStringExtra("url");
                String path = intent.getStringExtra("path");
                startDownload(id, name, url, path);
            }

            if (action.equals("vn.talrolor.mydownloader.service.download.action.CANCEL")) {
                FileDownloader.getImpl().pause(id);
                // The row is read before anything is removed because its path is needed to delete
                // the partial file.
                ItemDownload itemDownload = databaseHelper.getDownloadById(id);
                try {
                    taskManager.getHelper().remove(id);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The notification is cancelled under the download id, so the same number keys
                    // the row, the FileDownloader pause and the notification.
                    notificationManager.cancel(id);

                    FileDownloader.getImpl().unBindServiceIfIdle();
                } catch (Exception e) {
                    CrashReporter.report(this);

                }
                // Only a known row leads to deleting the row and its file. The CANCEL broadcast
                // below goes out either way, so receivers hear of it even for unknown ids.
                if (itemDownload != null) {
                    SQLiteDatabase query = databaseHelper.getWritableDatabase();
                    query.delete(DownloadDatabase.TABLE_DOWNLOADS, DownloadDatabase.COLUMN_ID + " = ?",
                            new String[]{String.valueOf(id)});

                    File file = new File(itemDownload.getPath());
                    if (file.exists()) file.delete();
                }

                Intent broadcast = new Intent("vn.talrolor.mydownloader.service.download.action.CANCEL");
                broadcast.putExtra("id", id);
                sendBroadcast(broadcast);
            }

            if (action.equals("vn.talrolor.mydownloader.service.download.action.PAUSE")) {
                // Pausing leaves the database row in place, so a later RESUME finds it through
                // existsById and keeps its original date.
                FileDownloader.getImpl().pause(id);
            }

            if (action.equals("vn.talrolor.mydownloader.service.download.action.RESUME")) {
                String url = intent.getStringExtra("url");
                String path = intent.getStringExtra("path");
                String name = intent.getStringExtra("name");

                startDownload(id, name, url, path);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(int id, String name, String url, String path) {
        ItemDownload itemDownload;
        // A new id gets a row marked STATUS_PENDING and dated with the current time. A known id
        // reuses the stored row, and its date and progress are not reset here.
        if (!databaseHelper.existsById(id)) {
            itemDownload = new ItemDownload(id, name, url, path);
            itemDownload.setDate(System.currentTimeMillis());
            itemDownload.setProgress(ItemDownload.STATUS_PENDING);
            databaseHelper.insertDownload(itemDownload);
        } else {
            itemDownload = databaseHelper.getDownloadById(id);
        }

        // The transfer uses the url and path passed in, not those stored in the row, and reports
        // progress to taskManager.
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .reportProgress()
                .setListener(taskManager)
                .start();

        // Send broadcast
        Intent broadcast = new Intent("vn.talrolor.mydownloader.service.download.action.ADD");
        // The broadcast id is read from the row object, not from the id argument.
        broadcast.putExtra("id", itemDownload.getId());
        sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        CrashReporter.report(this);
        super.onDestroy();
        databaseHelper = null;
        // Transfers are paused once the service goes away, and any row left at STATUS_PROGRESS is
        // picked up again by the restart loop in onCreate.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        CrashReporter.report(this);
        // Removing the app's task pauses every transfer, the same way onDestroy does.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        super.onTaskRemoved(rootIntent);
    }

    public final class DownloadBinder extends Binder {
    }
}
