/*
 * The Application subclass that the rest of the app reaches statically. onCreate stores the
 * instance, opens the download database and builds the AppComponent, so the static getters return
 * null until the platform has run it. The password, recovery email and sync flag live in the
 * settings preferences file, the same file PreferenceManager opens, so their keys share one
 * namespace with the browser settings. Homepage calls pass straight through to the component's
 * PreferenceManager.
 */
package acr.browser.lightning.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import vn.talrolor.mydownloader.download.DownloadDatabase;

/**
 * The application: holds the app's settings, its download database, the request queue and the
 * injection component.
 */
public class BrowserApp extends Application {

    private static final String PREFERENCES = "settings";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_RECOVERY_EMAIL = "recovery_email";
    private static final String KEY_SYNCED = "synced";

    private static BrowserApp instance;
    private static AppComponent appComponent;
    /**
     * One worker thread for the whole app, so tasks run one at a time in the order they are given.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public DownloadDatabase downloadDatabase;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        downloadDatabase = new DownloadDatabase(this);
        appComponent = new AppComponent(this);
    }

    public static BrowserApp getInstance() {
        return instance;
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static AppComponent getApplicationComponent() {
        return appComponent;
    }

    /**
     * A null address is rejected before the pattern is applied; any other address must match the
     * platform's e-mail pattern in full.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and reused after that, so every request shares one queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets requests added under it be told apart, for example to cancel them together
        // with the queue's cancelAll.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public String getPassword() {
        return getPreferences().getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // hasPassword sees the new value immediately.
        getPreferences().edit().putString(KEY_PASSWORD, password).apply();
    }

    public boolean hasPassword() {
        // Only an absent key counts as no password; any stored string counts as set.
        return getPassword() != null;
    }

    public void clearPassword() {
        getPreferences().edit().remove(KEY_PASSWORD).apply();
    }

    public String getRecoveryEmail() {
        return getPreferences().getString(KEY_RECOVERY_EMAIL, null);
    }

    public void setRecoveryEmail(String email) {
        getPreferences().edit().putString(KEY_RECOVERY_EMAIL, email).apply();
    }

    public void clearEmail() {
        getPreferences().edit().remove(KEY_RECOVERY_EMAIL).apply();
    }

    public void setSynced(boolean synced) {
        getPreferences().edit().putBoolean(KEY_SYNCED, synced).apply();
    }

    public String getHomepage() {
        // Reads through the static component, so this needs onCreate to have run.
        return appComponent.preferenceManager.getHomepage();
    }

    public void setHomepage(String homepage) {
        appComponent.preferenceManager.setHomepage(homepage);
    }
}
