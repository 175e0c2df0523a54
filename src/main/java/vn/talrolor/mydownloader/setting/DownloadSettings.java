package vn.talrolor.mydownloader.setting;

import acr.browser.lightning.app.BrowserApp;

import android.os.Environment;

public final class DownloadSettings {

    /** The folder chosen in the settings, else the app's own download folder. */
    public static String getDownloadPath() {
        BrowserApp app = BrowserApp.getInstance();
        return app.getPreferences().getString("downloading_path",
                app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
    }
}
