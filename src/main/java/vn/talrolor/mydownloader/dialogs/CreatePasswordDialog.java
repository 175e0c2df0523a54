package vn.talrolor.mydownloader.dialogs;

import acr.browser.lightning.app.BrowserApp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.c_2;
import android.support.v7.app.l;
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

public final class CreatePasswordDialog extends l implements View.OnClickListener {
    private TextView errorText;
    private CheckBox showPasswordBox;
    private EditText passwordField;
    private EditText recoveryEmailField;


    @Override
    public final Dialog j() {
        CrashReporter.trackEvent(n(), "dialog_create_password");

        c_2.a_2 builder = new c_2.a_2(n(), R.style.MyAlertDialogStyle);

        LayoutInflater inflater = n().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_create_password, null);

        errorText = (TextView) dialogLayout.findViewById(R.id.password_tut);
        showPasswordBox = (CheckBox) dialogLayout.findViewById(R.id.password_show);
        passwordField = (EditText) dialogLayout.findViewById(R.id.password);
        recoveryEmailField = (EditText) dialogLayout.findViewById(R.id.email_recovery);

        showPasswordBox.setChecked(false);

        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (! isChecked) {
                	passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                	passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        builder.a(R.string.dialog_create_password_title);
        builder.b(dialogLayout);
        builder.a(R.string.button_create, null);
        builder.b(R.string.button_cancel, null);

        final c_2 dialog = builder.c();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                dialog.a().setOnClickListener(CreatePasswordDialog.this);
            }
        });

        return dialog;
    }

    @Override
	public final void onClick(View v)
	{
		String password = passwordField.getText().toString();
		String recovery = recoveryEmailField.getText().toString();

		if (!BrowserApp.isValidEmail(recovery)) {
			errorText.setText(R.string.dialog_create_password_invalid_email);
			errorText.setVisibility(View.VISIBLE);
		} else if (password.equals("")) {
			errorText.setText(R.string.dialog_create_password_empty_pas);
			errorText.setVisibility(View.VISIBLE);
		} else {
		    CrashReporter.trackEvent(n(), "dialog_create_password_setpass");
			BrowserApp browserApp = BrowserApp.getInstance();

			browserApp.setPassword(password);
			browserApp.setRecoveryEmail(recovery);
			
			if (n() instanceof SettingActivity) {
				((SettingActivity) n()).updatePasswordViews();
			}
			
            UrlBuilder apiUrl = new UrlBuilder("http://api.example/download/services/app.htm?action=register", true);
            apiUrl.addParam("email", recovery);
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

			Toast.makeText(n(), R.string.dialog_create_password_success, Toast.LENGTH_SHORT).show();	

			e();
		}
	}
}
