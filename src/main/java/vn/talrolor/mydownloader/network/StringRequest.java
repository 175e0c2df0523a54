/*
 * Posts a SecureRequest's parameters as a form body through the application's Volley queue and
 * hands the response text to an optional RequestListener. create stores the SecureRequest, a cache
 * key and the listener. When caching is on, execute answers from Volley's cache under that key;
 * otherwise it calls send. send encodes the parameters and builds a POST to the root link, with
 * getParams overridden to return the encoded map. It then applies an optional timeout, enqueues
 * the request and optionally shows a progress dialog.
 */
package vn.talrolor.mydownloader.network;

import acr.browser.lightning.app.BrowserApp;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

import vn.talrolor.mydownloader.CrashReporter;

public final class StringRequest {
    private SecureRequest secureRequest;
    private String cacheKey;

    private boolean cacheEnabled;

    /**
     * May be null, and every callback call checks it first.
     */
    private RequestListener listener;

    private Context context;
    private int timeout = -1;

    private ProgressDialog progressDialog;
    private boolean showDialog = false;
    private boolean cancelable = false;
    private String message;


    public static StringRequest create(SecureRequest secureRequest, String cacheKey, RequestListener listener) {
        final StringRequest stringRequest = new StringRequest();
        stringRequest.secureRequest = secureRequest;
        stringRequest.cacheEnabled = false;
        stringRequest.cacheKey = cacheKey;
        stringRequest.listener = listener;
        return stringRequest;
    }

    public StringRequest setLongTimeout() {
        // With one retry at multiplier 1.0, the first attempt gets 10 s and the retry 20 s.
        timeout = 10 * 1000; // 10 seconds
        return this;
    }

    public void execute() {
        if (cacheEnabled) {
            final Cache cache = BrowserApp.getInstance().getRequestQueue().getCache();
            // Hits are keyed by the cacheKey given to create, not by the URL, and are delivered
            // synchronously without onStart.
            final Cache.Entry entry = cache.get(cacheKey);
            cache.get(cacheKey);

            if (entry != null) {
                try {
                    String data = new String(entry.data, "UTF-8");
                    if (listener != null) listener.onSuccess(data);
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
        final RequestQueue requestQueue = BrowserApp.getInstance().getRequestQueue();

        // Unlike ApiRequest, no Context check is made here, so turning on showDialog requires a
        // Context to be set.
        if (showDialog) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
        }

        // Encoding must happen before Volley reads getParams. Because encode runs only once,
        // executing the same request again sends the same data parameter.
        secureRequest.encode();
        new JSONObject(secureRequest.getParams()).toString();
        CrashReporter.report(this);

        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                Request.Method.POST,
                secureRequest.getRootLink(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null) progressDialog.dismiss();
                        if (listener != null) listener.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) progressDialog.dismiss();
                        if (listener != null) listener.onError();
                    }
                }
        ) {
            // Volley calls this while building the POST body and form-encodes the returned map,
            // which after encode holds the data entry.
            @Override
            protected Map<String, String> getParams() {
                return secureRequest.getParams();
            }
        };

        if (timeout > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(
                    timeout,
                    1,
                    1.0f
            ));
        }

        // No tag is attached, so unlike ApiRequest this request cannot be cancelled by tag.
        requestQueue.add(request);
        // onStart fires after queueing, and the dialog shows afterwards and is dismissed on either
        // response.
        if (listener != null) listener.onStart();
        if (progressDialog != null) progressDialog.show();
    }

}
