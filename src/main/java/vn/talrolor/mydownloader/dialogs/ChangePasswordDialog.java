/*
 * Shows a dialog where the user types the current and a new password, and on the positive button
 * compares the old one with the password held by BrowserApp. On a match it stores the new one and
 * sends it with the recovery email in a register request, whose outcome sets the synced flag. The
 * positive button's handler is swapped in at onShow, so failed checks keep the dialog open and
 * show a message in the tutorial text. The fields are looked up in onCreateDialog and read in
 * onClick, so onClick depends on the dialog having been created first.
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
import android.widget.Toast;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.network.ApiRequest;
import vn.talrolor.mydownloader.network.RequestCallback;
import vn.talrolor.mydownloader.network.UrlBuilder;

public final class ChangePasswordDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private TextView tutorialText;
    private CheckBox showPasswordBox;
    private EditText oldPasswordField;
    private EditText newPasswordField;


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        CrashReporter.trackEvent(getActivity(), "dialog_change_password");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_change_password, null);

        tutorialText = (TextView) dialogLayout.findViewById(R.id.password_tut);
        showPasswordBox = (CheckBox) dialogLayout.findViewById(R.id.password_show);
        oldPasswordField = (EditText) dialogLayout.findViewById(R.id.password_old);
        newPasswordField = (EditText) dialogLayout.findViewById(R.id.password_new);

        // Starts unchecked so both fields begin masked; the listener below then switches both
        // fields together between masked and plain text each time the box is toggled.
        showPasswordBox.setChecked(false);

        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (! isChecked) {
                	oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            		newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                	oldPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            		newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());		
                }
            }
        });

        builder.setTitle(R.string.dialog_change_password_title);
        builder.setView(dialogLayout);
        // A null listener is passed because the builder's default would dismiss the dialog on any
        // click; the real handler is bound in onShow below.
        builder.setPositiveButton(R.string.button_change, null);
        builder.setNegativeButton(R.string.button_cancel, null);

        final android.app.AlertDialog dialog = builder.create();
        // getButton only yields the button once the dialog has been shown, which is why the click
        // handler is attached here rather than straight after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ChangePasswordDialog.this);
            }
        });

        return dialog;
    }

    @Override
	public final void onClick(View v)
	{
		String oldpw = oldPasswordField.getText().toString();
		String password = newPasswordField.getText().toString();

		// Both fields must be non-empty; for example an empty old password with a filled new one
		// gets the empty-password message, and nothing is stored or sent.
		if (! oldpw.equals("") && ! password.equals("")) {
			BrowserApp browserApp = BrowserApp.getInstance();

			// Only an exact match with the stored password allows the change; a mismatch leaves
			// the dialog open with the invalid-password message.
			if (oldpw.equals(browserApp.getPassword())) {
				// The new password is stored locally before the request is sent, so the local
				// change stands whatever the server later answers.
				browserApp.setPassword(password);

                UrlBuilder apiUrl = new UrlBuilder("http://api.example/download/services/app.htm?action=register", true);
                apiUrl.addParam("email", browserApp.getRecoveryEmail());
                // Only the password is URL-encoded here; the email value is passed to addParam as
                // it is.
                apiUrl.addParam("password", UrlBuilder.urlEncode(password));

                // The callbacks only record whether the server accepted the registration; the
                // toast and dismiss below run at once, without waiting for them.
                ApiRequest.create(apiUrl, "register", new RequestCallback() {
                	@Override public final void onStart() {
                	}

                	@Override public final void onSuccess(String result) {
                		BrowserApp.getInstance().setSynced(true);
                	}

                	@Override public final void onError() {
                		BrowserApp.getInstance().setSynced(false);
                	}
                }).execute();

				Toast.makeText(getActivity(), R.string.dialog_change_password_success, Toast.LENGTH_SHORT).show();
				dismiss();
			} else {
				tutorialText.setText(R.string.dialog_change_password_invalid_password);
				tutorialText.setVisibility(View.VISIBLE);
			}
		} else {
			tutorialText.setText(R.string.dialog_change_password_empty_password);
			tutorialText.setVisibility(View.VISIBLE);
		}
	}
}
