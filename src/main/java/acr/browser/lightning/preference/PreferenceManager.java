/*
 * Reads and writes the browser settings in the settings preferences file, and each getter supplies
 * its own default when its key was never stored. The setters use apply, so a read right after a
 * write already sees the new value. BrowserApp keeps its password and sync keys in the same file.
 * isPremium is the one method that looks elsewhere, at the VIP status in the account store.
 */
package acr.browser.lightning.preference;

import android.content.Context;
import android.content.SharedPreferences;

import vn.talrolor.mydownloader.login.BillingManager;

/**
 * The browser settings, kept in shared preferences.
 */
public class PreferenceManager {
    private static final String HOMEPAGE = "home";
    private static final String HISTORY_ENABLED = "saveHistory";
    private static final String AUTO_DETECT_VIDEO = "autoDetectVideo";
    private static final String DOWNLOAD_VIA_WIFI_ONLY = "downloadViaWifiOnly";
    private static final String RESTORE_LOST_TABS = "restoreclosed";
    private static final String PROXY_CHOICE = "proxyChoice";
    private static final String PROXY_HOST = "useProxyHost";
    private static final String PROXY_PORT = "useProxyPort";

    private final SharedPreferences prefs;

    public PreferenceManager(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getHomepage() {
        // about:home is returned until a homepage is stored.
        return prefs.getString(HOMEPAGE, "about:home");
    }

    public void setHomepage(String homepage) {
        prefs.edit().putString(HOMEPAGE, homepage).apply();
    }

    public boolean getHistoryEnabled() {
        return prefs.getBoolean(HISTORY_ENABLED, true);
    }

    public void setHistoryEnabled(boolean enabled) {
        prefs.edit().putBoolean(HISTORY_ENABLED, enabled).apply();
    }

    public boolean getAutoDetectVideoEnabled() {
        return prefs.getBoolean(AUTO_DETECT_VIDEO, true);
    }

    public void setAutoDetectVideoEnabled(boolean enabled) {
        prefs.edit().putBoolean(AUTO_DETECT_VIDEO, enabled).apply();
    }

    public boolean getDownloadViaWifiOnly() {
        return prefs.getBoolean(DOWNLOAD_VIA_WIFI_ONLY, false);
    }

    public void setDownloadViaWifiOnly(boolean enabled) {
        prefs.edit().putBoolean(DOWNLOAD_VIA_WIFI_ONLY, enabled).apply();
    }

    public boolean getRestoreLostTabsEnabled() {
        return prefs.getBoolean(RESTORE_LOST_TABS, true);
    }

    public void setRestoreLostTabsEnabled(boolean enabled) {
        prefs.edit().putBoolean(RESTORE_LOST_TABS, enabled).apply();
    }

    /** 0 none, 1 Orbot, 2 I2P, 3 manual host and port. */
    public int getProxyChoice() {
        // The value is stored as given, with no range check; ProxyUtils.validateProxyChoice can
        // turn a choice whose app is missing into 0 before it is stored.
        return prefs.getInt(PROXY_CHOICE, 0);
    }

    public void setProxyChoice(int choice) {
        prefs.edit().putInt(PROXY_CHOICE, choice).apply();
    }

    public String getProxyHost() {
        return prefs.getString(PROXY_HOST, "localhost");
    }

    public void setProxyHost(String host) {
        prefs.edit().putString(PROXY_HOST, host).apply();
    }

    public int getProxyPort() {
        // Host and port default to localhost and 8118 when they were never set.
        return prefs.getInt(PROXY_PORT, 8118);
    }

    public void setProxyPort(int port) {
        prefs.edit().putInt(PROXY_PORT, port).apply();
    }

    /** Diamond, subscribed or a canceled subscription that still runs, as the account store says. */
    public boolean isPremium(Context context) {
        // A fresh account store is opened on each call and reads the same account preferences as
        // any other instance. Example: status 2 gives true, while 0 or 4 gives false.
        int status = new BillingManager(context).getVipStatus();
        return status >= 1 && status <= 3;
    }
}
