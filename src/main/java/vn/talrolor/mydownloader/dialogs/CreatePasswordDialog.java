/*
 * Lets the user set a first password together with a recovery email. On the positive button the
 * email is validated first, then the password; only when both pass are they stored in BrowserApp.
 * The settings screen is refreshed if it hosts the dialog, and a register request is sent whose
 * result sets the synced flag. As in the other password dialogs, the click handler is bound in
 * onShow, so invalid input keeps the dialog open with an error line.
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

import vn.talrolor.mydownloader.setting.SettingActivity;
import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.network.ApiRequest;
import vn.talrolor.mydownloader.network.RequestCallback;
import vn.talrolor.mydownloader.network.UrlBuilder;

public final class CreatePasswordDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private TextView errorText;
    private CheckBox showPasswordBox;
    private EditText passwordField;
    private EditText recoveryEmailField;


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        CrashReporter.trackEvent(getActivity(), "dialog_create_password");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_create_password, null);

        errorText = (TextView) dialogLayout.findViewById(R.id.password_tut);
        showPasswordBox = (CheckBox) dialogLayout.findViewById(R.id.password_show);
        passwordField = (EditText) dialogLayout.findViewById(R.id.password);
        recoveryEmailField = (EditText) dialogLayout.findViewById(R.id.email_recovery);

        // The show-password box only switches the password field; the recovery email field is
        // never masked by it.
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

        builder.setTitle(R.string.dialog_create_password_title);
        builder.setView(dialogLayout);
        // A null listener is passed so the positive button does not auto-dismiss; onShow below
        // binds the checking handler.
        builder.setPositiveButton(R.string.button_create, null);
        builder.setNegativeButton(R.string.button_cancel, null);

        final android.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(CreatePasswordDialog.this);
            }
        });

        return dialog;
    }

    @Override
	public final void onClick(View v)
	{
		String password = passwordField.getText().toString();
		String recovery = recoveryEmailField.getText().toString();

		// The email is checked before the password, so when both are bad only the email error
		// shows; for example an empty email and empty password yield the invalid-email message.
		if (!BrowserApp.isValidEmail(recovery)) {
			errorText.setText(R.string.dialog_create_password_invalid_email);
			errorText.setVisibility(View.VISIBLE);
		} else if (password.equals("")) {
			errorText.setText(R.string.dialog_create_password_empty_pas);
			errorText.setVisibility(View.VISIBLE);
		} else {
		    // This event is recorded only on the path where both inputs passed.
		    CrashReporter.trackEvent(getActivity(), "dialog_create_password_setpass");
			BrowserApp browserApp = BrowserApp.getInstance();

			// Password and email are stored before the request starts, so they are kept locally
			// even if the register call fails.
			browserApp.setPassword(password);
			browserApp.setRecoveryEmail(recovery);
			
			// Only a SettingActivity host has its password views refreshed; any other host is left
			// unchanged.
			if (getActivity() instanceof SettingActivity) {
				((SettingActivity) getActivity()).updatePasswordViews();
			}
			
            UrlBuilder apiUrl = new UrlBuilder("http://api.example/download/services/app.htm?action=register", true);
            apiUrl.addParam("email", recovery);
            // The password is URL-encoded before being added, while the email goes in as typed.
            apiUrl.addParam("password", UrlBuilder.urlEncode(password));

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

			// The success toast appears immediately after the request is started, not after the
			// server replies.
			Toast.makeText(getActivity(), R.string.dialog_create_password_success, Toast.LENGTH_SHORT).show();	

			dismiss();
		}
	}
}
