/*
 * Builds a GET URL by appending key=value pairs to a base URL, with a fixed default base when none
 * was given.
 */
package vn.talrolor.mydownloader.network;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class UrlBuilder {

    private HashMap<String, String> params;
    private String baseUrl;
    /**
     * When true the first "&" is kept, for bases that already end in a query.
     */
    private boolean leadingSeparator;

    public UrlBuilder() {
        this.params = new HashMap<>();
    }

    private UrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
        this.params = new HashMap<>();
    }

    public UrlBuilder(String baseUrl, boolean leadingSeparator) {
        this(baseUrl);
        this.leadingSeparator = leadingSeparator;
    }

    public UrlBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        if (baseUrl == null) {
            return buildUrl("http://api.service.example/download/services/app.htm?");
        }
        return buildUrl(baseUrl);
    }

    /**
     * Pairs follow HashMap order and values are not escaped, so callers should run them through
     * urlEncode first. For example, base "b?" with {q=x} gives "&q=x"; the leading "&" is removed
     * and the result is "b?q=x", or "b?&q=x" when leadingSeparator is true. With no params the
     * base comes back unchanged.
     */
    private String buildUrl(String baseUrl) {
        String url = new String();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            url += "&" + pair.getKey() + "=" + pair.getValue();
        }

        StringBuilder builder = new StringBuilder(url);
        if (!leadingSeparator && builder.length() > 0) {
            builder.deleteCharAt(0);
        }

        return baseUrl + builder.toString();
    }

    /**
     * Returns null instead of throwing when encoding fails, including for a null value.
     */
    public static String urlEncode(String value) {
        String result = null;
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
