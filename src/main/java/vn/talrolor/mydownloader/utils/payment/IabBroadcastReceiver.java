/*
 * Calls the listener's onBroadcast once for each broadcast received, whatever action or extras the
 * intent carries, so which broadcasts arrive depends only on how the receiver is registered.
 */
package vn.talrolor.mydownloader.utils.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the store's purchases-updated broadcast on to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onBroadcast();
    }

    public interface Listener {
        void onBroadcast();
    }
}
