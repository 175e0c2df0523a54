/*
 * Holds a shared, mutable base URL string for the user-data endpoint.
 */
package vn.talrolor.mydownloader.network;

public final class ApiConfig {
    public static String userDataUrl = "http://api.service.example/download/services/userData.htm?";
}
