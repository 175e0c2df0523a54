/*
 * Signals a request's progress in three argument-free stages: started, succeeded, failed.
 */
package vn.talrolor.mydownloader.network;

public interface RequestStateListener {
    void onStarted();

    void onSucceeded();

    void onFailed();
}
