/*
 * Checks that a proxy choice can be served before it is used. Choices 1 and 2 each need their
 * proxy app installed; when that app is missing, the user is told to install it and the choice
 * falls back to 0.
 */
package acr.browser.lightning.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import vn.talrolor.mydownloader.R;

public final class ProxyUtils {
    private static final String ORBOT_PACKAGE = "org.torproject.android";
    private static final String I2P_PACKAGE = "net.i2p.android.router";

    /**
     * Returns the choice when the app it needs is installed; otherwise says so and returns 0, no
     * proxy.
     */
    public static int validateProxyChoice(int choice, Activity activity) {
        // Only 1 and 2 map to a package; 0, 3 and any other value are returned unchanged. Example:
        // 2 without the I2P app shows the I2P install message and returns 0.
        String app = choice == 1 ? ORBOT_PACKAGE : choice == 2 ? I2P_PACKAGE : null;
        if (app == null) return choice;
        try {
            activity.getPackageManager().getPackageInfo(app, 0);
            return choice;
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(activity)
                    .setMessage(choice == 1 ? R.string.install_orbot : R.string.install_i2p)
                    .setPositiveButton(R.string.action_ok, null)
                    .show();
            return 0;
        }
    }
}
