/*
 * Shows a message with a submit button that leads into password setup through SettingActivity:
 * creation when BrowserApp holds no password, change when it does.
 */
package vn.talrolor.mydownloader.dialogs;

import acr.browser.lightning.app.BrowserApp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;

import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.setting.SettingActivity;

public final class ForgetPasswordDialog extends AppCompatDialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        builder.setTitle(R.string.dialog_forget_password_title);
        builder.setMessage(R.string.dialog_forget_password_message);
        builder.setNegativeButton(R.string.button_cancel, null);

        builder.setPositiveButton(R.string.button_submit, new android.content.DialogInterface.OnClickListener() {
            public final void onClick(android.content.DialogInterface dialog, int which) {
				if (! BrowserApp.getInstance().hasPassword()) {
					// The host activity is cast to AppCompatActivity, so this dialog has to be
					// shown from one or the click throws ClassCastException.
					SettingActivity.createPassword((AppCompatActivity) getActivity());
				} else {
					SettingActivity.changePassword((AppCompatActivity) getActivity());
				}
            }
        });

        return builder.create();
    }
}
