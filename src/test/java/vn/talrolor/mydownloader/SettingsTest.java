/*
 * Robolectric tests for SettingActivity, reached the way a user reaches it, through the settings
 * entry of VideoManagerActivity's menu. Each call to open builds a new settings screen from the
 * queued intent, so asserting on a fresh open() checks that a choice was stored and not just
 * displayed. The helpers tap, choose and ok click a view, a list item or the positive button, then
 * drain the main looper so that dialogs and updates posted by the click exist before they are
 * read. Premium state, history tables, installed packages and the download folder are set up
 * directly through the application, its preferences and Robolectric shadows.
 */
package vn.talrolor.mydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.database.HistoryDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import vn.talrolor.mydownloader.payment.PaymentActivity;
import vn.talrolor.mydownloader.setting.DownloadSettings;
import vn.talrolor.mydownloader.setting.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private BrowserApp app;
    private VideoManagerActivity launcher;

    @Before
    public void launch() {
        app = (BrowserApp) RuntimeEnvironment.getApplication();
        launcher = Robolectric.buildActivity(VideoManagerActivity.class).setup().get();
    }

    /** Opens the settings from the downloads screen, as a user does. */
    private SettingActivity open() {
        shadowOf(launcher).clickMenuItem(R.id.menu_settings);
        // The menu click queues the intent that this build consumes; because open() pops it, every
        // call needs its own menu click.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static AlertDialog tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the tapped view opened an AlertDialog; the latest dialog is returned
        // even when the tap showed nothing new.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int position) {
        shadowOf(dialog).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void makePremium() {
        // commit writes synchronously, so the premium flag is stored before any screen opened
        // after this call reads it.
        app.getSharedPreferences("account", 0).edit().putInt("vip", 1).commit();
    }

    @Test
    public void startupPageIsChosenAndKept() {
        SettingActivity settings = open();
        assertEquals("Home page", text(settings, R.id.startup_page_tit));
        // Item 1 of the startup-page list is the one labelled "Blank page"; the next check reads
        // it back from a newly built screen.
        choose(tap(settings, R.id.startup_page), 1);
        assertEquals("Blank page", text(settings, R.id.startup_page_tit));
        assertEquals("Blank page", text(open(), R.id.startup_page_tit));

        // Item 3 opens a further dialog whose content view holds the URL field as its first child,
        // which the cast below depends on.
        choose(tap(settings, R.id.startup_page), 3);
        Dialog custom = ShadowDialog.getLatestDialog();
        EditText url = (EditText) ((android.view.ViewGroup) shadowOf((AlertDialog) custom).getView()).getChildAt(0);
        url.setText("https://example.org/start");
        ok(custom);
        assertEquals("https://example.org/start", text(settings, R.id.startup_page_tit));
        assertEquals("https://example.org/start", text(open(), R.id.startup_page_tit));
    }

    @Test
    public void switchesKeepTheirState() {
        int[] switches = {R.id.enable_history, R.id.download_auto_detect_video, R.id.download_via_wifi_only, R.id.restore_tab};
        SettingActivity settings = open();
        boolean[] before = new boolean[switches.length];
        // Each switch is flipped from whatever it started as, so the test does not depend on
        // default values.
        for (int i = 0; i < switches.length; i++) {
            Switch s = settings.findViewById(switches[i]);
            before[i] = s.isChecked();
            s.toggle();
        }
        SettingActivity again = open();
        for (int i = 0; i < switches.length; i++) {
            // A new screen must show every switch inverted, which means each toggle was saved when
            // it happened.
            assertEquals(!before[i], ((Switch) again.findViewById(switches[i])).isChecked());
        }
    }

    @Test
    public void clearHistoryEmptiesBothHistories() throws Exception {
        ContentValues page = new ContentValues();
        page.put("title", "Page");
        page.put("url", "https://example.org");
        // The same row goes into two stores: the "historys" table of the download database and the
        // history table of the browser's own HistoryDatabase.
        app.downloadDatabase.getWritableDatabase().insert("historys", null, page);
        HistoryDatabase browserHistory = new HistoryDatabase(app);
        browserHistory.getWritableDatabase().insert(HistoryDatabase.TABLE_HISTORY, null, page);

        ok(tap(open(), R.id.clear_history));
        // Clearing runs in the background, so the test waits on the browser history; the download
        // database table is then checked once, which assumes it was emptied no later.
        DownloadsTest.waitUntil(() -> DatabaseUtils.queryNumEntries(browserHistory.getReadableDatabase(), HistoryDatabase.TABLE_HISTORY) == 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(app.downloadDatabase.getReadableDatabase(), "historys"));
    }

    @Test
    public void freeUsersAreOfferedTheUpgradeAndLoseAStoredProxy() {
        // A stored proxy choice of 2 is set before opening, yet a free user must still see "None",
        // so the stored choice is not applied without premium.
        app.getSharedPreferences("settings", 0).edit().putInt("proxyChoice", 2).commit();
        SettingActivity settings = open();
        assertEquals("None", text(settings, R.id.proxy_setting_description));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());
        assertEquals("release + ver 3.4.2", text(settings, R.id.setting_app_version));

        // For a free user the proxy row shows an upgrade offer instead of the list, and accepting
        // the offer leads to the payment screen.
        AlertDialog offer = tap(settings, R.id.proxy_setting);
        assertEquals("Proxies are a premium feature. Upgrade to use them.", shadowOf(offer).getMessage().toString());
        ok(offer);
        assertEquals(PaymentActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumUsersPickAProxyThatIsInstalledOrEnterOne() {
        makePremium();
        SettingActivity settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());

        // Item 1 needs a package that is not installed yet, so the screen shows a message and the
        // description stays "None".
        choose(tap(settings, R.id.proxy_setting), 1);
        assertEquals("Orbot is not installed.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("None", text(settings, R.id.proxy_setting_description));

        PackageInfo orbot = new PackageInfo();
        orbot.packageName = "org.torproject.android";
        // Installing the package through the shadow package manager lets the same choice succeed;
        // the result is then read back from a new screen.
        shadowOf(app.getPackageManager()).installPackage(orbot);
        choose(tap(settings, R.id.proxy_setting), 1);
        assertEquals("Orbot", text(open(), R.id.proxy_setting_description));

        // Item 3 opens a manual entry dialog; host and port are shown joined by a colon, so
        // "proxy.example" and "3128" give "proxy.example:3128".
        choose(tap(settings, R.id.proxy_setting), 3);
        Dialog manual = ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.proxyHost)).setText("proxy.example");
        ((EditText) manual.findViewById(R.id.proxyPort)).setText("3128");
        ok(manual);
        assertEquals("proxy.example:3128", text(settings, R.id.proxy_setting_description));
        assertEquals("proxy.example:3128", text(open(), R.id.proxy_setting_description));
    }

    @Test
    public void downloadFolderIsPickedWhenWritable() {
        SettingActivity settings = open();
        settings.findViewById(R.id.download_location_setup).performClick();
        // The folder row starts a document-tree picker for a result; its intent is kept so the
        // results below can be delivered to it.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        // The folder is created first so the chosen path exists and can be written to.
        movies.mkdirs();
        pick(settings, picker, "primary:Movies");
        assertEquals(movies.getPath(), text(settings, R.id.download_location_setup_description));
        assertEquals(movies.getPath(), DownloadSettings.getDownloadPath());
        assertEquals(movies.getPath(), text(open(), R.id.download_location_setup_description));

        // A tree on another volume, naming a folder that does not exist, is refused with a
        // message, and the earlier path stays in force.
        pick(settings, picker, "0000-0000:Nowhere");
        assertEquals("The app cannot write to this folder. Choose another one.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(movies.getPath(), DownloadSettings.getDownloadPath());
    }

    private static void pick(SettingActivity settings, Intent picker, String folder) {
        // An external-storage tree document ID has the form volume:relative-path, so
        // "primary:Movies" names the Movies folder on the primary external storage.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", folder);
        // receiveResult answers the picker intent as if the user had chosen the tree; the looper
        // is then drained so the screen's handling of the result runs.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordRowsFollowThePassword() {
        SettingActivity settings = open();
        // Without a password the create-password row is shown; after one is set, a newly opened
        // screen hides it.
        assertTrue(settings.findViewById(R.id.create_password).getVisibility() == View.VISIBLE);
        app.setPassword("secret");
        assertFalse(open().findViewById(R.id.create_password).getVisibility() == View.VISIBLE);
    }
}
