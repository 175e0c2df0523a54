/*
 * Shows a promotional popup whose direct area and invite button both run onClick. onClick closes
 * the popup, records a tracking event and opens the app package named by the vpn_app_package
 * string, while the close control only dismisses the popup.
 */
package vn.talrolor.mydownloader.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;

public final class VpnProDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private Button inviteButton;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        CrashReporter.trackEvent(getActivity(), "dialog_vpnpro_popup");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_vpnpro_popup, null);

        inviteButton = (Button) dialogLayout.findViewById(R.id.button_invite);

        TextView description = (TextView) dialogLayout.findViewById(R.id.vpnpro_description);
        // The description string holds HTML markup, which Html.fromHtml turns into styled text for
        // the TextView.
        description.setText(Html.fromHtml(getString(R.string.vpnpro_description)));

        builder.setView(dialogLayout);

        // The direct area and the invite button share this class's onClick, so tapping either does
        // exactly the same thing.
        dialogLayout.findViewById(R.id.layout_direct).setOnClickListener(this);
        inviteButton.setOnClickListener(this);

        dialogLayout.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }

    public final void onClick(View view) {
        // Dismiss is requested first; getActivity is still used afterwards to track the tap and
        // open the package.
        dismiss();

        CrashReporter.trackEvent(getActivity(), "button_vpnpro_popup_install");

        String packageName = getString(R.string.vpn_app_package);
        CrashReporter.openAppPackage(getActivity(), packageName);
    }
}
