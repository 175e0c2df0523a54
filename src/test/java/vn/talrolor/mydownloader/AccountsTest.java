/*
 * Drives the settings and feedback dialogs of a launched VideoManagerActivity against a local
 * AppServer, reached through the JVM's HTTP proxy properties. Each test starts the server before
 * the activity is built and stops it afterwards. UI steps idle the main looper so clicks and
 * dialogs settle, while server round trips are awaited with DownloadsTest.waitUntil. Validation
 * messages are read from the dialog's password_tut text.
 */
package vn.talrolor.mydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.lightning.app.BrowserApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import vn.talrolor.mydownloader.security.PasswordCipher;
import vn.talrolor.mydownloader.setting.SettingActivity;

/**
 * The password, reset and feedback jobs against the server stand-in, which the app reaches
 * through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private BrowserApp app;
    private AppServer server;
    private VideoManagerActivity launcher;

    @Before
    public void startServer() throws Exception {
        app = (BrowserApp) RuntimeEnvironment.getApplication();
        // The server is started before the activity is built, so the proxy properties are already
        // set when the activity starts.
        server = startServer(app);
        launcher = Robolectric.buildActivity(VideoManagerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        stopServer(server);
    }

    /**
     * Gives the package the signing certificate a device always has, starts the server stand-in
     * with its hash, and points the app at it.
     */
    public static AppServer startServer(BrowserApp app) throws Exception {
        // Gives the app's package a fixed certificate, so that PasswordCipher.getSignatureHash
        // yields a known hash, which is passed to the server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{48, 1, 2, 3, 4, 5, 6, 7})};
        AppServer server = new AppServer(0, PasswordCipher.getSignatureHash(app));
        // These properties route the app's plain-HTTP requests to the local server. The port comes
        // from server.port() rather than a fixed number.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void stopServer(AppServer server) {
        server.stop();
        // Cleared so that later tests in the same JVM are not sent to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private SettingActivity openSettings() {
        shadowOf(launcher).clickMenuItem(R.id.menu_settings);
        // Robolectric only records the activity that the menu click starts, so the recorded intent
        // is used to build SettingActivity by hand.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static Dialog tap(View view) {
        view.performClick();
        // Idling runs the work the click posted, so the dialog it opens is the latest one by the
        // time of the return.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String submit(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the dialog's message line after the click, where validation errors appear. The
        // same dialog is reused after an error, so it can be filled in and submitted again.
        return ((TextView) dialog.findViewById(R.id.password_tut)).getText().toString();
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    @Test
    public void createPasswordStoresAndRegistersIt() throws Exception {
        SettingActivity settings = openSettings();
        Dialog dialog = tap(settings.findViewById(R.id.create_password));
        type(dialog, R.id.email_recovery, "not an address");
        // The e-mail is checked before the password, so the empty password is only reported once
        // the address is valid.
        assertEquals("Enter a valid recovery e-mail address.", submit(dialog));
        type(dialog, R.id.email_recovery, "me@example.com");
        assertEquals("Enter a password.", submit(dialog));
        type(dialog, R.id.password, "p&ss word");
        submit(dialog);

        assertEquals("p&ss word", app.getPassword());
        assertEquals("me@example.com", app.getRecoveryEmail());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.password_setted).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.create_password).getVisibility());
        // Registration with the server finishes in the background. The synced preference turning
        // true marks that the server call is done.
        DownloadsTest.waitUntil(() -> app.getPreferences().getBoolean("synced", false));
        assertEquals("p&ss word", server.passwords.get("me@example.com"));
    }

    @Test
    public void changePasswordChecksTheOldOneAndRegistersTheNew() throws Exception {
        app.setPassword("old");
        app.setRecoveryEmail("me@example.com");
        Dialog dialog = tap(openSettings().findViewById(R.id.change_password));
        assertEquals("Enter the old and the new password.", submit(dialog));
        type(dialog, R.id.password_old, "wrong");
        type(dialog, R.id.password_new, "new");
        // With both fields filled, a wrong old password gets its own message. The stored password
        // changes only on the next submit, which has the right old password.
        assertEquals("The old password is wrong.", submit(dialog));
        type(dialog, R.id.password_old, "old");
        submit(dialog);

        assertEquals("new", app.getPassword());
        DownloadsTest.waitUntil(() -> "new".equals(server.passwords.get("me@example.com")));
    }

    @Test
    public void forgetPasswordOpensCreateOrChange() {
        SettingActivity settings = openSettings();
        // With no password stored, confirming the forget dialog opens the create dialog,
        // recognised by its email_recovery field. With a password stored, it opens the change
        // dialog, recognised by password_old.
        Dialog forget = tap(settings.findViewById(R.id.forget_password));
        ((AlertDialog) forget).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.email_recovery) != null);

        app.setPassword("set");
        forget = tap(settings.findViewById(R.id.forget_password));
        ((AlertDialog) forget).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.password_old) != null);
    }

    @Test
    public void sendPasswordShowsTheServersAnswerOrTheInternetError() throws Exception {
        app.setPassword("secret");
        app.setRecoveryEmail("me@example.com");
        SettingActivity settings = openSettings();
        assertEquals("The password of me@example.com was sent to me@example.com.", answer(settings));
        // Stopping the server makes the next request fail, which the app reports as the connection
        // error.
        server.stop();
        assertEquals("Cannot reach the server. Check your internet connection.", answer(settings));
    }

    /** Taps the send-password row and waits for the dialog that answers it. */
    private static String answer(SettingActivity settings) throws InterruptedException {
        // The dialog shown before the click is remembered, so the wait ends only on a new dialog.
        // A ProgressDialog shown while the request runs is skipped.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.send_password).performClick();
        DownloadsTest.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        shadowOf(launcher).clickMenuItem(R.id.menu_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.email_recovery, "me@");
        assertEquals("Enter a valid e-mail address.", submit(dialog));
        type(dialog, R.id.email_recovery, "me@example.com");
        assertEquals("Write your feedback.", submit(dialog));
        type(dialog, R.id.feedback, "More formats & speed, please");
        submit(dialog);

        // The server records each feedback entry as an array of the e-mail, then the text.
        DownloadsTest.waitUntil(() -> server.feedback.size() == 1);
        assertEquals("me@example.com", server.feedback.get(0)[0]);
        assertEquals("More formats & speed, please", server.feedback.get(0)[1]);
    }

    @Test
    public void resetAllFromSettingsClearsThePasswordRows() throws Exception {
        app.setPassword("secret");
        app.setRecoveryEmail("me@example.com");
        SettingActivity settings = openSettings();
        AlertDialog confirm = (AlertDialog) tap(settings.findViewById(R.id.reset_all));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reset finishes asynchronously. The create-password row becoming visible again marks that
        // it is done.
        DownloadsTest.waitUntil(() -> settings.findViewById(R.id.create_password).getVisibility() == View.VISIBLE);
        assertNull(app.getPassword());
        assertNull(app.getRecoveryEmail());
    }
}
