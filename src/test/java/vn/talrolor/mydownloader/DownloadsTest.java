/*
 * Runs downloads end to end in Robolectric. The launcher activity is built, the DownloadService it
 * started is created by hand, and commands reach the service by calling onStartCommand directly.
 * Transfers go through FileDownloader to a local TestHttpServer. Each test waits with waitUntil
 * for a FileDownloader status, then checks the file on disk, the database row, the row the list
 * adapter draws and the posted notification. AccountsTest also uses waitUntil.
 */
package vn.talrolor.mydownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.lightning.app.BrowserApp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import vn.talrolor.mydownloader.download.DownloadService;
import vn.talrolor.mydownloader.model.ItemDownload;
import vn.talrolor.mydownloader.setting.DownloadSettings;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Prefix of the service's intent actions; tests append ADD or CANCEL.
     */
    static final String ACTION = "vn.talrolor.mydownloader.service.download.action.";

    private BrowserApp app;
    private VideoManagerActivity activity;
    private DownloadService service;

    @Before
    public void launch() {
        app = (BrowserApp) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(VideoManagerActivity.class).setup().get();
        service = startedService(app);
    }

    /** Creates the service the launcher started, as Android would. */
    static DownloadService startedService(Context app) {
        // Robolectric only records startService calls, so the recorded intent is replayed by
        // building the service and sending it one start command. The context argument is not used.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
    }

    static int send(DownloadService service, String action, String url, String path) {
        // The id FileDownloader assigns to this url and path, computed without starting a task, so
        // the test can track the same download the service starts under that id.
        int id = FileDownloader.getImpl().create(url).setPath(path).getId();
        service.onStartCommand(new Intent(ACTION + action).putExtra("id", id).putExtra("name", new File(path).getName())
                .putExtra("url", url).putExtra("path", path), 0, 1);
        return id;
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds. The main looper is idled before each check, so callbacks
        // posted by the download thread, such as row updates and notifications, run before the
        // condition is read.
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static byte[] body(int size) {
        byte[] body = new byte[size];
        // A repeating, non-constant pattern, so misplaced or missing ranges show up in a
        // comparison. For example, byte 9 is 279 truncated to 23, and the pattern repeats every
        // 256 bytes because 31 is odd.
        for (int i = 0; i < size; i++) body[i] = (byte) (i * 31);
        return body;
    }

    static String path(String name) {
        return new File(DownloadSettings.getDownloadPath(), name).getPath();
    }

    /** A view of a row as the downloads screen draws it. */
    static View rowView(VideoManagerActivity activity, int position, int viewId) {
        ListView list = activity.findViewById(R.id.download_list);
        // A fresh row is built from the adapter with no recycled view, so it reflects the current
        // data and carries the click handlers the adapter sets. A viewId of 0 asks for the whole
        // row.
        View row = list.getAdapter().getView(position, null, list);
        return viewId == 0 ? row : row.findViewById(viewId);
    }

    static String rowText(VideoManagerActivity activity, int position, int viewId) {
        return ((TextView) rowView(activity, position, viewId)).getText().toString();
    }

    /** Taps a control of the first row, and hands what it starts to the service. */
    private void tapFirstRow(int viewId) {
        rowView(activity, 0, viewId).performClick();
        // Every service start the click queued is drained and delivered to the service object,
        // because Robolectric does not run them itself.
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) service.onStartCommand(next, 0, 1);
    }

    private Notification notification(int id) {
        // Null when no notification is posted under that id, which the cancel test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void downloadArrivesWithRowFileAndCompletedNotification() throws Exception {
        byte[] body = body(50_000);
        try (TestHttpServer server = new TestHttpServer().serve("/clip.mp4", "video/mp4", body, 0)) {
            final int id = send(service, "ADD", server.url("/clip.mp4"), path("clip.mp4"));
            // -3 is FileDownloader's completed status. Waiting on the downloader rather than the
            // UI avoids reading a half-written file.
            waitUntil(() -> FileDownloadServiceProxy.getImpl().getStatus(id) == -3);

            assertArrayEquals(body, Files.readAllBytes(new File(path("clip.mp4")).toPath()));
            assertEquals(ItemDownload.STATUS_COMPLETED, app.downloadDatabase.getDownloadById(id).getProgress());
            assertEquals("Completed", rowText(activity, 0, R.id.item_clip_local_status_title));
            Notification done = notification(id);
            assertEquals("Completed", text(done));
            // The completed notification must not be ongoing, so it can be swiped away, and it
            // must carry a sound.
            assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
            assertTrue(done.sound != null);

            // Tapping a completed row opens the file with ACTION_VIEW on its path.
            tapFirstRow(0);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(path("clip.mp4"), opened.getData().getPath());
        }
    }

    @Test
    public void modeIconMovesTheVideoAndLongPressShowsWhereItIs() {
        // Inserted straight into the database with no transfer behind it; refresh then makes the
        // list pick it up.
        app.downloadDatabase.insertDownload(new ItemDownload(31, "moved.mp4", "http://127.0.0.1/moved.mp4", path("moved.mp4")));
        activity.refresh();
        rowView(activity, 0, 0).performLongClick();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains(path("moved.mp4")));

        tapFirstRow(R.id.item_clip_local_mode);
        assertEquals(ItemDownload.MODE_PRIVATE, app.downloadDatabase.getDownloadById(31).getMode());
        // Moving the only row to private mode empties the public list, so the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empty).getVisibility());
    }

    @Test
    public void pauseStopsTheTransferAndResumeFinishesTheFile() throws Exception {
        byte[] body = body(400_000);
        try (TestHttpServer server = new TestHttpServer().serve("/long.mp4", "video/mp4", body, 20)) {
            final File file = new File(path("long.mp4"));
            final int id = send(service, "ADD", server.url("/long.mp4"), file.getPath());
            // Pausing only after some bytes have arrived makes the pause hit a running transfer
            // rather than a pending one.
            waitUntil(() -> FileDownloadServiceProxy.getImpl().getSofar(id) > 0);
            assertEquals("Pause", rowText(activity, 0, R.id.item_clip_download_action_status));
            tapFirstRow(R.id.item_clip_download_action);
            // -2 is FileDownloader's paused status.
            waitUntil(() -> FileDownloadServiceProxy.getImpl().getStatus(id) == -2);

            // While paused, the data sits in a .temp file beside the target, so the target itself
            // does not exist yet.
            assertFalse(file.exists());
            assertEquals(ItemDownload.STATUS_PAUSED, app.downloadDatabase.getDownloadById(id).getProgress());
            assertEquals("Paused", rowText(activity, 0, R.id.item_clip_local_status_title));
            assertEquals("Resume", rowText(activity, 0, R.id.item_clip_download_action_status));
            assertEquals("Paused", text(notification(id)));

            // The same control now resumes the download, and the finished file must equal the
            // whole body.
            tapFirstRow(R.id.item_clip_download_action);
            waitUntil(() -> FileDownloadServiceProxy.getImpl().getStatus(id) == -3);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void aDownloadPausedInAnEarlierRunIsNotCompletedAndResumesToTheWholeFile() throws Exception {
        byte[] body = body(30_000);
        try (TestHttpServer server = new TestHttpServer().serve("/earlier.mp4", "video/mp4", body, 0)) {
            File file = new File(path("earlier.mp4"));
            // Sets up what an earlier run would leave behind: a paused row and the first 10,000 of
            // 30,000 bytes in the .temp file, with no task running in this process.
            int id = FileDownloader.getImpl().create(server.url("/earlier.mp4")).setPath(file.getPath()).getId();
            ItemDownload stored = new ItemDownload(id, "earlier.mp4", server.url("/earlier.mp4"), file.getPath());
            stored.setProgress(ItemDownload.STATUS_PAUSED);
            app.downloadDatabase.insertDownload(stored);
            File partial = new File(file.getPath() + ".temp");
            file.getParentFile().mkdirs();
            Files.write(partial.toPath(), Arrays.copyOf(body, 10_000));
            activity.refresh();

            // Only the .temp file exists, so the row reports the file as missing and tapping the
            // row opens nothing.
            assertEquals("File not found", rowText(activity, 0, R.id.item_clip_local_status_title));
            tapFirstRow(0);
            assertNull(shadowOf(activity).getNextStartedActivity());
            tapFirstRow(R.id.item_clip_download_action);
            waitUntil(() -> FileDownloadServiceProxy.getImpl().getStatus(id) == -3);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            // After resuming, the complete file is in place and the .temp file is gone.
            assertFalse(partial.exists());
        }
    }

    @Test
    public void cancelRemovesTheRowTheFileAndTheNotification() throws Exception {
        try (TestHttpServer server = new TestHttpServer().serve("/gone.mp4", "video/mp4", body(10_000), 0)) {
            final int id = send(service, "ADD", server.url("/gone.mp4"), path("gone.mp4"));
            waitUntil(() -> FileDownloadServiceProxy.getImpl().getStatus(id) == -3);
            tapFirstRow(R.id.item_clip_local_cancel);
            shadowOf(Looper.getMainLooper()).idle();

            // Cancel removes everything the download left: the row, the file, the notification and
            // the list entry.
            assertNull(app.downloadDatabase.getDownloadById(id));
            assertFalse(new File(path("gone.mp4")).exists());
            assertNull(notification(id));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empty).getVisibility());
        }
    }

    @Test
    public void serviceCreateRestartsTheRowsStoredInProgress() throws Exception {
        try (TestHttpServer server = new TestHttpServer().serve("/broken.mp4", "video/mp4", body(20_000), 0)) {
            String url = server.url("/broken.mp4");
            final int id = FileDownloader.getImpl().create(url).setPath(path("broken.mp4")).getId();
            ItemDownload stored = new ItemDownload(id, "broken.mp4", url, path("broken.mp4"));
            stored.setProgress(ItemDownload.STATUS_PROGRESS);
            app.downloadDatabase.insertDownload(stored);

            // Only create is called, with no start command, so the restart of rows stored as in
            // progress has to happen in the service's onCreate.
            Robolectric.buildService(DownloadService.class).create();
            waitUntil(() -> FileDownloadServiceProxy.getImpl().getStatus(id) == -3);
            assertEquals(20_000, new File(path("broken.mp4")).length());
        }
    }

    @Test
    public void anErrorResponseEndsInTheErrorStatus() throws Exception {
        try (TestHttpServer server = new TestHttpServer().status("/missing.mp4", 404, null)) {
            final int id = send(service, "ADD", server.url("/missing.mp4"), path("missing.mp4"));
            // -1 is FileDownloader's error status, reached here through the server's 404.
            waitUntil(() -> FileDownloadServiceProxy.getImpl().getStatus(id) == -1);

            assertEquals(ItemDownload.STATUS_ERROR, app.downloadDatabase.getDownloadById(id).getProgress());
            assertEquals("Error", rowText(activity, 0, R.id.item_clip_local_status_title));
            // A failed row offers Retry on its action control.
            assertEquals("Retry", rowText(activity, 0, R.id.item_clip_download_action_status));
            assertEquals("Error", text(notification(id)));
        }
    }

    @Test
    public void rowsOfIdsTheDownloaderDoesNotKnowShowByTheirFile() throws Exception {
        File kept = new File(path("kept.mp4"));
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), body(100));
        ItemDownload keptRow = new ItemDownload(11, "kept.mp4", "http://127.0.0.1/kept.mp4", kept.getPath());
        // The date is set so that the two rows' order is fixed, with kept.mp4 expected first.
        keptRow.setDate(2);
        app.downloadDatabase.insertDownload(keptRow);
        app.downloadDatabase.insertDownload(new ItemDownload(12, "lost.mp4", "http://127.0.0.1/lost.mp4", path("lost.mp4")));
        activity.refresh();

        // Status 0 means FileDownloader has no record of id 11, so the row's label depends only on
        // whether its file exists.
        assertEquals(0, FileDownloadServiceProxy.getImpl().getStatus(11));
        assertEquals("Completed", rowText(activity, 0, R.id.item_clip_local_status_title));
        assertEquals("File not found", rowText(activity, 1, R.id.item_clip_local_status_title));
        // cancelling an id the downloader never ran removes only its row
        service.onStartCommand(new Intent(ACTION + "CANCEL").putExtra("id", 12), 0, 1);
        assertNull(app.downloadDatabase.getDownloadById(12));
        assertTrue(kept.exists());
    }

    @Test
    public void statusesConvertBothWays() {
        int[] fileDownloadCodes = {1, 6, 2, 3, 4, 5, -1, -2, -3, -4};
        for (int code : fileDownloadCodes) {
            // Each listed FileDownloader code must survive the trip to the app's status and back.
            // 0 is not in the list; it maps to STATUS_INVALID, checked below.
            assertEquals(code, ItemDownload.convertToFileDownloadStatus(ItemDownload.convertToItemDownloadStatus(code)));
        }
        assertEquals(ItemDownload.STATUS_PROGRESS, ItemDownload.convertToItemDownloadStatus(3));
        assertEquals(ItemDownload.STATUS_PENDING, ItemDownload.convertToItemDownloadStatus(1));
        assertEquals(ItemDownload.STATUS_INVALID, ItemDownload.convertToItemDownloadStatus(0));
    }

    @Test
    public void privateListOpensBehindThePassword() {
        app.setPassword("secret");
        ItemDownload hidden = new ItemDownload(21, "hidden.mp4", "http://127.0.0.1/hidden.mp4", path("hidden.mp4"));
        hidden.setMode(ItemDownload.MODE_PRIVATE);
        app.downloadDatabase.insertDownload(hidden);

        AlertDialog dialog = openPrivateList();
        TextView message = dialog.findViewById(R.id.password_tut);
        // An empty password is rejected with a prompt and a wrong one with its own message. The
        // public list stays empty until the right password is given.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter your password.", message.getText().toString());
        ((EditText) dialog.findViewById(R.id.password)).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Wrong password.", message.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empty).getVisibility());

        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("hidden.mp4", rowText(activity, 0, R.id.item_clip_local_title));
    }

    @Test
    public void cancellingThePasswordStaysOnThePublicListAndNoPasswordAsksForOne() {
        AlertDialog create = openPrivateList();
        // With no password set, the mode menu opens the create-password dialog, recognised by its
        // email_recovery field.
        assertTrue(create.findViewById(R.id.email_recovery) != null);
        create.dismiss();

        app.setPassword("secret");
        AlertDialog confirm = openPrivateList();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the password keeps the title on the public Downloads list.
        assertEquals("Downloads", activity.getActionBar().getTitle().toString());
    }

    private AlertDialog openPrivateList() {
        // The mode menu item is what opens the private list; idling lets its dialog appear before
        // it is fetched.
        shadowOf(activity).clickMenuItem(R.id.menu_mode);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
