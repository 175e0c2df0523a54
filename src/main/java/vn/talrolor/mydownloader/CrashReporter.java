/*
 * Sends the app's crash reports, traces and events to the Android log under one tag, at debug,
 * warning, verbose and info levels, and opens an app's store listing. The log overloads that take
 * a tag write under the caller's tag instead.
 */
package vn.talrolor.mydownloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * The app's crash and event reporting, written to the device log, and its link to the store.
 */
public final class CrashReporter {
    private static final String TAG = "MyDownloader";

    public static void init(Context context) {
        Log.d(TAG, "reporting for " + context.getPackageName());
    }

    public static void report(Object source) {
        Log.w(TAG, String.valueOf(source));
    }

    /**
     * The exception is passed as the throwable, so its stack trace is logged too.
     */
    public static void report(Object source, Exception e) {
        Log.w(TAG, String.valueOf(source), e);
    }

    public static void log(Object source) {
        Log.d(TAG, String.valueOf(source));
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, Throwable e) {
        // The message is the throwable's toString, its class name and message, with the stack
        // trace after it.
        Log.d(tag, e.toString(), e);
    }

    public static void trace(Object source) {
        Log.v(TAG, String.valueOf(source));
    }

    public static void trackEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logEvent(Object source, String event) {
        Log.i(TAG, "event " + event);
    }

    /** Opens the store page of the package, in the store app or else in a browser. */
    public static void openAppPackage(Context context, String packageName) {
        try {
            // A market link opens in a store app when one is installed. Otherwise
            // ActivityNotFoundException leads to the web listing, and if nothing handles that
            // either, the second exception is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
