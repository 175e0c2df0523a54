package vn.talrolor.mydownloader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.c_2;
import android.support.v7.app.l;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;

public final class VpnProDialog extends l implements View.OnClickListener {
    private Button inviteButton;

    @Override
    public final Dialog j() {
        CrashReporter.trackEvent(n(), "dialog_vpnpro_popup");

        c_2.a_2 builder = new c_2.a_2(n(), R.style.MyAlertDialogStyle);

        final View dialogLayout = n().getLayoutInflater().inflate(R.layout.dialog_vpnpro_popup, null);

        inviteButton = (Button) dialogLayout.findViewById(R.id.button_invite);

        TextView description = (TextView) dialogLayout.findViewById(R.id.vpnpro_description);
        description.setText(Html.fromHtml(d(R.string.vpnpro_description)));

        builder.b(dialogLayout);

        dialogLayout.findViewById(R.id.layout_direct).setOnClickListener(this);
        inviteButton.setOnClickListener(this);

        dialogLayout.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                e();
            }
        });

        return builder.c();
    }

    public final void onClick(View paramView) {
        e();

        CrashReporter.trackEvent(n(), "button_vpnpro_popup_install");

        String url = d(R.string.vpn_app_package);
        CrashReporter.openAppPackage((Context) n(), url);
    }
}
