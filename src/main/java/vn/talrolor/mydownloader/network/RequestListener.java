/*
 * Receives StringRequest results: onStart once queued, then onSuccess with text or onError.
 */
package vn.talrolor.mydownloader.network;

public interface RequestListener {
    void onStart();

    void onSuccess(String response);

    void onError();
}
