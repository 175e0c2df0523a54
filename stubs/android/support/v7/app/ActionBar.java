/*
 * Stand-in for the support library's ActionBar: hands its calls to the platform's action bar.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows or hides the home-as-up arrow. */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Sets the title from a string resource. */
    public void a(int titleRes) {
        actionBar.setTitle(titleRes);
    }
}
