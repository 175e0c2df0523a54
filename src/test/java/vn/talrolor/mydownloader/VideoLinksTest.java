/*
 * Robolectric tests for sharing text that holds several links into VideoManagerActivity, served by
 * a loopback TestHttpServer. The screen checks each link, keeps those that turn out to be videos,
 * merges links of equal known size, and then shows either a choice list or a message. The tests
 * wait for the first dialog that is not a progress dialog before reading it. In the first test the
 * chosen link's start intent is handed to the download service by hand, and the finished file, its
 * database row and the list row are checked.
 */
package vn.talrolor.mydownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.lightning.app.BrowserApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import vn.talrolor.mydownloader.download.DownloadLinkAdapter;
import vn.talrolor.mydownloader.download.DownloadService;
import vn.talrolor.mydownloader.model.ItemDownload;

@RunWith(RobolectricTestRunner.class)
public class VideoLinksTest {

    private VideoManagerActivity share(String links) {
        // Links may be separated by spaces or newlines; the whole text goes into EXTRA_TEXT of a
        // plain-text send intent.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, links).setType("text/plain");
        return Robolectric.buildActivity(VideoManagerActivity.class, send).setup().get();
    }

    /**
     * Polls until a dialog other than a progress dialog exists, so the answer is read only after
     * the links have been checked.
     */
    private static Dialog result() throws InterruptedException {
        DownloadsTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theChosenVideoAmongSharedLinksIsDownloaded() throws Exception {
        byte[] small = DownloadsTest.body(3000);
        try (TestHttpServer server = new TestHttpServer()
                .serve("/a.mp4", "video/mp4", small, 0)
                .serve("/b.webm", "video/webm", DownloadsTest.body(5000), 0)
                .serve("/page.html", "text/html", new byte[100], 0)) {
            // /moved redirects to /b.webm, which is also shared directly, so both resolve to one
            // video.
            server.status("/moved", 302, server.url("/b.webm"));
            VideoManagerActivity activity = share(server.url("/a.mp4") + " " + server.url("/page.html") + "\n"
                    + server.url("/moved") + " " + server.url("/b.webm"));
            DownloadService service = DownloadsTest.startedService(activity);

            AlertDialog choice = (AlertDialog) result();
            ListView links = choice.getListView();
            DownloadLinkAdapter adapter = (DownloadLinkAdapter) links.getAdapter();
            // Four links give two entries: the HTML page is dropped and the redirect merges with
            // /b.webm; the 5000-byte video is listed before the 3000-byte one.
            assertEquals(2, adapter.getCount());
            assertEquals(server.url("/b.webm"), adapter.getItem(0).url);
            assertEquals(server.url("/a.mp4"), adapter.getItem(1).url);
            TextView size = adapter.getView(1, null, links).findViewById(R.id.item_size);
            // 3000 bytes / 1024 = 2.93, shown with one decimal as "2.9 KB".
            assertEquals("2.9 KB", size.getText().toString());

            // Clicking the row view selects a.mp4 before the positive button confirms the choice.
            adapter.getView(1, null, links).performClick();
            choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Robolectric only queues the start intent, so it is delivered to the service by hand;
            // its id extra ties the download to its database row.
            service.onStartCommand(add, 0, 1);
            int id = add.getIntExtra("id", 0);
            // Polls the downloader's status for this id until it reaches -3.
            DownloadsTest.waitUntil(() -> FileDownloadServiceProxy.getImpl().getStatus(id) == -3);

            ItemDownload row = ((BrowserApp) RuntimeEnvironment.getApplication()).downloadDatabase.getDownloadById(id);
            assertEquals("a.mp4", row.getName());
            // The saved file must hold exactly the bytes the server sent.
            assertArrayEquals(small, Files.readAllBytes(new File(row.getPath()).toPath()));
            assertEquals("a.mp4", DownloadsTest.rowText(activity, 0, R.id.item_clip_local_title));
        }
    }

    @Test
    public void linksOfEqualSizeCountAsOneVideo() throws Exception {
        try (TestHttpServer server = new TestHttpServer()
                .serve("/one.mp4", "video/mp4", new byte[4000], 0)
                .serve("/two.mp4", "video/mp4", new byte[4000], 0)) {
            share(server.url("/one.mp4") + " " + server.url("/two.mp4"));
            AlertDialog choice = (AlertDialog) result();
            // Both links report the same 4000-byte length, so only one entry remains, and it is
            // the later of the two.
            assertEquals(1, choice.getListView().getAdapter().getCount());
            assertEquals(server.url("/two.mp4"), ((DownloadLinkAdapter) choice.getListView().getAdapter()).getItem(0).url);
        }
    }

    @Test
    public void videosOfUnknownSizeAreKeptAndARedirectLoopEnds() throws Exception {
        try (TestHttpServer server = new TestHttpServer()
                .serve("/one.mp4", "video/mp4", new byte[0], 0)
                .serve("/two.mp4", "video/mp4", new byte[0], 0)) {
            // A redirect to itself must end instead of looping; that link yields no entry.
            server.status("/loop", 302, server.url("/loop"));
            share(server.url("/one.mp4") + " " + server.url("/loop") + " " + server.url("/two.mp4"));
            // The empty bodies give no length on HEAD, so both sizes are unknown and the two
            // videos are not merged.
            assertEquals(2, ((AlertDialog) result()).getListView().getAdapter().getCount());
        }
    }

    @Test
    public void withNoVideoTheUserIsToldAndNothingDownloads() throws Exception {
        try (TestHttpServer server = new TestHttpServer()
                .serve("/page.html", "text/html", new byte[100], 0)
                .status("/nowhere", 302, null)) {
            // Neither link is a video: one is HTML and the other redirects without a Location.
            share(server.url("/page.html") + " " + server.url("/nowhere"));
            AlertDialog told = (AlertDialog) result();
            assertEquals("None of these links is a video.", shadowOf(told).getMessage().toString());
            // The first queued service start is discarded, so the next assertion requires that no
            // further service was started.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
    }
}
