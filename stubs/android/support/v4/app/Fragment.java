/*
 * Stand-in for the support library's Fragment, which no registry serves: the platform's Fragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
