/*
 * Stand-in for the support library's alert dialog, served nowhere under this name: the platform's
 * AlertDialog, with a() for its positive button and a_2 for its builder.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class c_2 extends android.app.AlertDialog {

    c_2(Context context, int theme) {
        super(context, theme);
    }

    /** The positive button; it exists once the dialog shows. */
    public Button a() {
        return getButton(BUTTON_POSITIVE);
    }

    public static class a_2 {
        private final c_2 dialog;

        public a_2(Context context, int theme) {
            dialog = new c_2(context, theme);
        }

        /** Title. */
        public a_2 a(int titleRes) {
            dialog.setTitle(titleRes);
            return this;
        }

        /** Content view. */
        public a_2 b(View view) {
            dialog.setView(view);
            return this;
        }

        /** Message. */
        public a_2 b(int messageRes) {
            dialog.setMessage(dialog.getContext().getString(messageRes));
            return this;
        }

        /** Positive button. */
        public a_2 a(int textRes, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getString(textRes), listener);
            return this;
        }

        /** Negative button. */
        public a_2 b(int textRes, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getString(textRes), listener);
            return this;
        }

        /** Whether back and outside touches cancel the dialog. */
        public a_2 a(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /** The dialog. */
        public c_2 c() {
            return dialog;
        }
    }
}
