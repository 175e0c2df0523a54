/*
 * Stand-in for the support library's AppCompatActivity, which no registry serves under this name:
 * a framework Activity whose action bar and fragment manager are the platform's own.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
