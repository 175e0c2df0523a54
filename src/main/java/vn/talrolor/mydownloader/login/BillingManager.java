package vn.talrolor.mydownloader.login;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The account store: the signed-in account and the premium status the server gives it. VIP status
 * 1 is diamond, 2 subscribed, 3 a canceled subscription, anything else free.
 */
public class BillingManager {
    private final SharedPreferences prefs;

    public BillingManager(Context context) {
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public boolean isSyncPending() {
        return prefs.getBoolean("sync_pending", false);
    }

    void setSyncPending(boolean pending) {
        prefs.edit().putBoolean("sync_pending", pending).apply();
    }

    public String getUuid() {
        return prefs.getString("uuid", null);
    }

    public int getVipStatus() {
        return prefs.getInt("vip", 0);
    }

    public boolean isLoggedIn() {
        return getEmail() != null;
    }

    public String getEmail() {
        return prefs.getString("email", null);
    }

    public long getExpireTime() {
        return prefs.getLong("expire", 0);
    }

    void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    /** Keeps the account data of a server reply. */
    void setUserData(JSONObject data) {
        prefs.edit()
                .putString("uuid", data.optString("uuid", getUuid()))
                .putInt("vip", data.optInt("vip"))
                .putLong("expire", data.optLong("expire"))
                .apply();
    }
}
