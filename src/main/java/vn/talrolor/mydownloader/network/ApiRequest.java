/*
 * Sends a GET request for a JSON object through the application's Volley queue and hands the
 * response text to a RequestCallback. create builds the URL from a UrlBuilder once and stores it
 * with a queue tag. execute then either answers from Volley's cache, keyed by that URL, or calls
 * send. send enqueues the request, optionally applies a longer timeout and optionally shows a
 * progress dialog that is dismissed on either outcome.
 */
package vn.talrolor.mydownloader.network;

import acr.browser.lightning.app.BrowserApp;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class ApiRequest {

    private String url;
    private String tag;
    private RequestCallback callback;
    private boolean cacheable;

    private Context context;
    /**
     * -1 leaves Volley's default retry policy in place, and any positive value replaces it.
     */
    private int timeout = -1;

    private ProgressDialog progressDialog;
    private boolean showDialog = false;
    private boolean cancelable = false;
    private String message;


    /**
     * The URL is fixed here, so params added to the builder afterwards have no effect.
     */
    public static final ApiRequest create(UrlBuilder builder, String tag, RequestCallback callback) {
        final String url = builder.build();
        final ApiRequest processor = new ApiRequest();
        processor.url = url;
        processor.cacheable = false;
        processor.tag = tag;
        processor.callback = callback;
        return processor;
    }

    public ApiRequest setLongTimeout() {
        timeout = 60 * 1000; // 1 minute
        return this;
    }

    public void execute() {
        if (cacheable) {
            final Cache cache = BrowserApp.getInstance().getRequestQueue().getCache();
            // A cache hit answers synchronously with the cached bytes decoded as UTF-8, and
            // onStart is not called for it.
            final Cache.Entry entry = cache.get(url);
            if (entry != null) {
                try {
                    String data = new String(entry.data, "UTF-8");
                    callback.onSuccess(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                send();
            }
        } else {
            send();
        }
    }

    private void send() {
        // The dialog needs both the flag and a Context, otherwise no dialog is created here.
        if (showDialog && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
        }

        JsonObjectRequest request = new JsonObjectRequest(
                url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (progressDialog != null) progressDialog.dismiss();

                            // Exceptions thrown by onSuccess are caught and printed here, but
                            // those from onError below propagate to Volley.
                            callback.onSuccess(response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) progressDialog.dismiss();

                        callback.onError();
                    }
                });

        // With one retry and multiplier 1.0, Volley adds the timeout times the multiplier after
        // the first failure, so a 60 s first attempt is followed by a retry allowed 120 s.
        if (timeout > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(
                    timeout,
                    1,
                    1.0f
            ));
        }

        BrowserApp.getInstance().addToRequestQueue(request, tag);
        // onStart runs after the request is queued, and the dialog appears only after onStart
        // returns.
        callback.onStart();
        if (progressDialog != null) progressDialog.show();
    }

}
