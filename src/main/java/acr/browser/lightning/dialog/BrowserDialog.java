package acr.browser.lightning.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public final class BrowserDialog {
    private static final int MAX_WIDTH_DP = 600;

    /** Makes a shown dialog nine tenths of the screen wide, 600dp at most. */
    public static void setDialogSize(Context context, Dialog dialog) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels * 9 / 10, (int) (MAX_WIDTH_DP * metrics.density));
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
