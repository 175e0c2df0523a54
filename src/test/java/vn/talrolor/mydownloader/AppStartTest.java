/*
 * Launches VideoManagerActivity with the package's launch intent, gathers every visible non-empty
 * text on its screen and prints them. It then checks for the Downloads heading and the empty-list
 * text, and that DownloadService was started.
 */
package vn.talrolor.mydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import vn.talrolor.mydownloader.download.DownloadService;

/**
 * Starts the app as Android does: the Application, then the launcher activity. Prints the texts
 * the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheDownloadsScreenAndStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent the launcher would use, so the activity sees the same action and categories
        // as a real launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        VideoManagerActivity activity = Robolectric.buildActivity(VideoManagerActivity.class, launch).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Launcher screen: " + texts);

        assertTrue(texts.contains("Downloads"));
        assertTrue(texts.contains("No downloads yet"));
        // The first service start recorded since the app was set up, expected to be the activity's
        // start of DownloadService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
    }

    static void collectTexts(View view, List<String> texts) {
        // An invisible view hides its whole subtree, so returning before the recursion skips its
        // children too. Views are visited depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
