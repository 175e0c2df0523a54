/*
 * Robolectric tests that drive the overflow-menu entries of VideoManagerActivity and check what
 * each one opens: another screen, a dialog, the tutorial overlay or the reset flow. A fresh
 * activity is built before every test. The choose helper clicks a menu item, drains the main
 * looper and returns the newest dialog, which the tests then click through. The reset test also
 * writes to the shared BrowserApp's password and download database and reads them back after the
 * reset.
 */
package vn.talrolor.mydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.lightning.app.BrowserApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import vn.talrolor.mydownloader.model.ItemDownload;
import vn.talrolor.mydownloader.payment.PaymentActivity;
import vn.talrolor.mydownloader.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuEntriesTest {
    private VideoManagerActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(VideoManagerActivity.class).setup().get();
    }

    /**
     * Draining the main looper runs whatever the click posted, so a dialog shown later is
     * registered before it is fetched. For entries that open a screen instead, the returned dialog
     * is null or an older one and is ignored.
     */
    private Dialog choose(int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsAndPremiumOpenTheirScreens() {
        choose(R.id.menu_settings);
        // getNextStartedActivity pops the queued intent, so the second check below sees only the
        // intent from the premium entry.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        choose(R.id.menu_premium);
        assertEquals(PaymentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackShowsTheFeedbackDialog() {
        assertNotNull(choose(R.id.menu_feedback).findViewById(R.id.feedback));
    }

    @Test
    public void vpnDialogClosesAndOpensTheStorePage() {
        Dialog dialog = choose(R.id.menu_vpn);
        // Closing is checked first; each later step opens the dialog again through choose, because
        // this one is no longer showing.
        dialog.findViewById(R.id.popup_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The direct row and the invite button are both expected to launch the same store page
        // URI.
        choose(R.id.menu_vpn).findViewById(R.id.layout_direct).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.vpnpro", store.getDataString());
        choose(R.id.menu_vpn).findViewById(R.id.button_invite).performClick();
        assertEquals("market://details?id=com.example.vpnpro", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tutorialShowsFivePagesThenTheList() {
        int[] pages = {R.drawable.tut_1, R.drawable.tut_2, R.drawable.tut_3, R.drawable.tut_4, R.drawable.tut_5};
        // The container is looked up once and reused for every page, while the image is looked up
        // again on each page.
        View container = activity.findViewById(R.id.tutorial_container);
        choose(R.id.menu_tutorial);
        for (int page : pages) {
            assertEquals(View.VISIBLE, container.getVisibility());
            ImageView image = activity.findViewById(R.id.tut_image);
            assertEquals(page, shadowOf(image.getDrawable()).getCreatedFromResId());
            // Each click on the overlay advances one page. After the fifth click the overlay is
            // expected to hide and remove its image view, hence the null lookup after the loop.
            container.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, container.getVisibility());
        assertNull(activity.findViewById(R.id.tut_image));
    }

    @Test
    public void resetAllDeletesPrivateVideosAndRefreshesTheList() throws Exception {
        BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();
        // A password is set first so the test can check that the reset clears it.
        app.setPassword("secret");
        File file = new File(activity.getFilesDir(), "private.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The row's path points at the file written above, and private mode marks it as a video
        // the reset must delete from disk as well as from the database.
        ItemDownload hidden = new ItemDownload(41, "private.mp4", "http://127.0.0.1/private.mp4", file.getPath());
        hidden.setMode(ItemDownload.MODE_PRIVATE);
        app.downloadDatabase.insertDownload(hidden);

        AlertDialog confirm = (AlertDialog) choose(R.id.menu_reset_all);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation starts background work behind a progress dialog. The wait ends only
        // when a newer dialog that is not a progress dialog appears, which is the offer checked
        // below.
        DownloadsTest.waitUntil(() -> ShadowDialog.getLatestDialog() != confirm
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        assertFalse(file.exists());
        assertNull(app.getPassword());
        assertNull(app.downloadDatabase.getDownloadById(41));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Everything was reset. Create a new password now?", shadowOf(offer).getMessage().toString());
        // Accepting the offer is expected to open the password dialog, recognised by its recovery
        // e-mail field.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.email_recovery) != null);
    }
}
