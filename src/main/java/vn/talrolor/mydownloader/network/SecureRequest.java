/*
 * Collects string parameters for a POST request. encode replaces them all with one "data"
 * parameter, whose value PasswordCipher.encryptWithSignature computes from the joined query.
 * getParams returns the live map, so callers see whatever state encode left.
 */
package vn.talrolor.mydownloader.network;

import acr.browser.lightning.app.BrowserApp;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.security.PasswordCipher;

public final class SecureRequest {
    private HashMap<String, String> params;
    private boolean encoded = false;
    private String rootLink;

    public SecureRequest(String rootLink) {
        this.rootLink = rootLink;
        this.params = new HashMap<>();
    }

    public String getRootLink() {
        return rootLink;
    }

    public SecureRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public SecureRequest encode() {
        // The flag makes encode run once: a second call leaves the single data parameter as is,
        // and params added afterwards sit beside it unencoded.
        if (!encoded) {
            if (rootLink == null) throw new NullPointerException("Root link cannot be Null");

            final Context context = BrowserApp.getInstance().getApplicationContext();
            String query = joinParams();

            CrashReporter.report(this);
            params.clear();
            params.put("data", PasswordCipher.encryptWithSignature(context, query));
            encoded = true;
        }
        return this;
    }

    /**
     * Joins the parameters as "k=v&k2=v2" in HashMap order. An empty map gives "".
     */
    private String joinParams() {
        String query = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query += "&" + entry.getKey() + "=" + entry.getValue();
        }
        // Entries are joined without URL-escaping: {a=1, b=2} gives "&a=1&b=2", and substring(1)
        // drops the first "&" to leave "a=1&b=2".
        return query.isEmpty() ? query : query.substring(1);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
