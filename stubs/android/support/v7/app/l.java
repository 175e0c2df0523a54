/*
 * Stand-in for the support library's dialog fragment, served nowhere under this name: the
 * platform's DialogFragment, whose dialog comes from j().
 */
package android.support.v7.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public abstract class l extends DialogFragment {

    /** Makes this fragment's dialog. */
    public abstract Dialog j();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return j();
    }

    /** The activity that shows this dialog. */
    public final AppCompatActivity n() {
        return (AppCompatActivity) getActivity();
    }

    /** Dismisses the dialog. */
    public final void e() {
        dismiss();
    }

    /** A string resource. */
    public final String d(int resId) {
        return getString(resId);
    }
}
