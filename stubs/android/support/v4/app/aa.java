/*
 * Stand-in for a support library notification class, served nowhere under this name. The app
 * imports it and uses none of it.
 */
package android.support.v4.app;

public class aa {
}
