/*
 * Asks the user to re-enter the stored password and reports the outcome to a ConfirmListener:
 * onConfirmed after a match, onCancelled when the cancel button is pressed. The listener is set
 * through newInstance, and every call on it is guarded against null. The positive button's handler
 * is bound in onShow, so an empty or wrong entry keeps the dialog open with an error line instead
 * of closing it.
 */
package vn.talrolor.mydownloader.dialogs;

import acr.browser.lightning.app.BrowserApp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;

public final class ConfirmPasswordDialog extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Set only by newInstance; it may be null, so each callback site checks it before calling.
     */
    private ConfirmListener listener;
    private TextView errorText;
    private CheckBox showPasswordBox;
    private EditText passwordField;

    /**
     * Building the dialog through this method is the way the listener gets set; a plain
     * constructor leaves it null and both callbacks are then skipped.
     */
    public static ConfirmPasswordDialog newInstance(ConfirmListener listener) {
        ConfirmPasswordDialog dialog = new ConfirmPasswordDialog();

        dialog.listener = listener;

        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        CrashReporter.trackEvent(getActivity(), "dialog_confirm_password");

        builder.setCancelable(false);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_confirm_password, null);

        errorText = (TextView) dialogLayout.findViewById(R.id.password_tut);
        showPasswordBox = (CheckBox) dialogLayout.findViewById(R.id.password_show);
        passwordField = (EditText) dialogLayout.findViewById(R.id.password);

        showPasswordBox.setChecked(false);

        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (! isChecked) {
                	passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                	passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        builder.setTitle(R.string.dialog_confirm_password_title);
        builder.setView(dialogLayout);
        // A null listener keeps the builder from dismissing on every click; onShow attaches the
        // checking handler instead.
        builder.setPositiveButton(R.string.button_done, null);

        // Cancel reports onCancelled and the dialog is then closed by the builder's default button
        // handling.
        builder.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
            public final void onClick(android.content.DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        final android.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ConfirmPasswordDialog.this);
            }
        });

        return dialog;
    }

    @Override
	public final void onClick(View v)
	{
		String password = passwordField.getText().toString();

		// The empty check comes first, so an empty entry never reaches the comparison with the
		// stored password.
		if (password.equals("")) {
			errorText.setText(R.string.dialog_confirm_password_empty_pas);
			errorText.setVisibility(View.VISIBLE);
		} else {
			BrowserApp browserApp = BrowserApp.getInstance();

			// On a match the listener is notified before dismiss, so it runs while the dialog is
			// still attached.
			if (password.equals(browserApp.getPassword())) {
				if (listener != null) {
					listener.onConfirmed();
				}

				dismiss();
			} else {
				errorText.setText(R.string.dialog_confirm_password_invalid_password);
				errorText.setVisibility(View.VISIBLE);
			}
		}
	}

    public interface ConfirmListener {
        /** Called when the entered password matches the stored one. */
        void onConfirmed();

        /** Called when the user pressed the cancel button for this dialog. */
        void onCancelled();
    }
}
