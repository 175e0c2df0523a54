/*
 * Stand-in for the support library's AppCompatDialogFragment, which no registry serves as a jar:
 * the platform's DialogFragment.
 */
package android.support.v7.app;

import android.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
}
