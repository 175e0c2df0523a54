/*
 * Collects a feedback message and a contact email and sends them to the server as a request. The
 * positive button's handler is bound in onShow, so an invalid email or an empty message keeps the
 * dialog open with an error line. When both pass, the request is started, a success toast is shown
 * and the dialog closes without waiting for the reply.
 */
package vn.talrolor.mydownloader.dialogs;

import acr.browser.lightning.app.BrowserApp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.network.ApiRequest;
import vn.talrolor.mydownloader.network.RequestCallback;
import vn.talrolor.mydownloader.network.UrlBuilder;

public final class FeedbackDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private TextView errorText;
    private EditText feedbackField;
    private EditText recoveryEmailField;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_feedback, null);

        // The error line is looked up by the same view id that the password dialogs use for their
        // message line.
        errorText = (TextView) dialogLayout.findViewById(R.id.password_tut);
        feedbackField = (EditText) dialogLayout.findViewById(R.id.feedback);
        recoveryEmailField = (EditText) dialogLayout.findViewById(R.id.email_recovery);

        builder.setTitle(R.string.dialog_feedback_title);
        builder.setView(dialogLayout);
        // A null listener stops the builder from dismissing on click; the validating handler is
        // attached in onShow.
        builder.setPositiveButton(R.string.button_send, null);
        builder.setNegativeButton(R.string.button_cancel, null);

        final android.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(FeedbackDialog.this);
            }
        });

        return dialog;
    }

    @Override
	public final void onClick(View v)
	{
		String feedback = feedbackField.getText().toString();
		String email = recoveryEmailField.getText().toString();

		// The email is validated before the message, so with both invalid only the email error is
		// shown.
		if (!BrowserApp.isValidEmail(email)) {
			errorText.setText(R.string.dialog_feedback_invalid_email);
			errorText.setVisibility(View.VISIBLE);
		} else if (feedback.equals("")) {
			errorText.setText(R.string.dialog_feedback_empty_pas);
			errorText.setVisibility(View.VISIBLE);
		} else {
            UrlBuilder apiUrl = new UrlBuilder("http://api.example/download/services/app.htm?action=request", true);
            apiUrl.addParam("email", email);
            // Only the feedback text is URL-encoded; the email is added as entered.
            apiUrl.addParam("sdesc", UrlBuilder.urlEncode(feedback));

            ApiRequest.create(apiUrl, "feedback", new RequestCallback() {
            	@Override public final void onStart() {
            	}

            	// The reply to this feedback request sets the same synced flag that the register
            	// requests set.
            	@Override public final void onSuccess(String result) {
            		BrowserApp.getInstance().setSynced(true);
            	}

            	@Override public final void onError() {
            		BrowserApp.getInstance().setSynced(false);
            	}
            }).execute();

			Toast.makeText(getActivity(), R.string.dialog_feedback_success, Toast.LENGTH_SHORT).show();	

			dismiss();
		}
	}
}
