package vn.talrolor.mydownloader.dialogs;

import acr.browser.lightning.app.BrowserApp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.c_2;
import android.support.v7.app.l;

import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.setting.SettingActivity;

public final class ForgetPasswordDialog extends l {
    @Override
    public final Dialog j() {
        c_2.a_2 builder = new c_2.a_2(n(), R.style.MyAlertDialogStyle);

        builder.a(R.string.dialog_forget_password_title);
        builder.b(R.string.dialog_forget_password_message);
        builder.b(R.string.button_cancel, null);

        builder.a(R.string.button_submit, new android.content.DialogInterface.OnClickListener() {
            public final void onClick(android.content.DialogInterface dialog, int which) {
				if (! BrowserApp.getInstance().hasPassword()) {
					SettingActivity.createPassword(n());
				} else {
					SettingActivity.changePassword(n());
				}
            }
        });

        return builder.c();
    }
}
