/*
 * Stand-in for the support library's ActionBar: hands its calls to the platform's action bar.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setTitle(int titleRes) {
        actionBar.setTitle(titleRes);
    }
}
