/*
 * Stand-in for the crash reporting service: reports go to the device log.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "reported", throwable);
    }
}
