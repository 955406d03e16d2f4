/*
 * Checks this device with the server when the screen is created, then routes the user based on the
 * result code. onCreate calls VerifyAndroidId(), which starts a VerifyAndroidIdService tagged with
 * mMetadata and this activity as listener. The callbacks then drive the UI: onPreExecute shows a
 * progress dialog, onPostExecute parses the JSON reply, and onCancelled shows a no-network dialog
 * or a toast. Code "200" opens VerifyNumberActivity and code "400" opens RegistrationActivity, and
 * both finish this screen. Any other code, or a parse failure, leaves the screen open with an
 * error text.
 */
package com.syrelio.smart_field.registration;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.otpbaseverification.VerifyNumberActivity;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONObject;

public class VerifyAndroidIdActivity extends Activity implements
		BaseNetworkProcessListener {

	/**
	 * Tag passed to the service as request metadata; callbacks compare against it to recognise
	 * this activity's own request.
	 */
	private String mMetadata = "VERIFY_ANDROID_ID";
	// Progress Dialogue
	private ProgressDialog progressDialog;
	private AppLogging appLogging = AppLogging.getInstance();
	private Dialog errorDialog;
	private TextView errorMessage;
	private TextView initialing_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_android_id);
		errorMessage = (TextView) findViewById(R.id.error_msg);
		initialing_msg=(TextView) findViewById(R.id.initialing_msg);
		// The request starts as soon as the layout and text views are bound, because the callbacks
		// write to those views.
		VerifyAndroidId();
		

	}

	void VerifyAndroidId() {
		// This activity is both the metadata owner and the listener, so every service callback
		// arrives back here.
		VerifyAndroidIdService getVerifyAndroidId = new VerifyAndroidIdService(
				this, mMetadata, this);
		getVerifyAndroidId.initialize();
	}

	// UI Related methods
	void showProgressDialog(String message) {
		// One dialog is created lazily and reused; later calls only change its message and show it
		// again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, R.style.MyTheme);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	void hideProgressDialog() {
		// The isShowing check makes this harmless when no request has started or the dialog was
		// already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCancelled(Object metadata) {
		// Assumes the cancel metadata is a map holding "CANCELLED_MESSAGE" and
		// "CANCELLED_METADATA"; any other type fails this cast.
		HashMap<String, Object> cancelledResponse = (HashMap<String, Object>) metadata;
		String cancelledMessage = (String) cancelledResponse
				.get("CANCELLED_MESSAGE");
		// An exact text match selects the no-network dialog; any other message goes to a toast.
		if ("Your device is not connected to internet. Please check your WiFi / Packet Data settings."
				.equals(cancelledMessage)) {
			showNoNetworkAvailableDialog();
		} else if (cancelledMessage == null

		|| cancelledMessage.trim().equals("")) {
			// A null or blank message falls back to the generic login error string.
			showToast(getString(R.string.msg_login_error));
		} else {
			showToast(cancelledMessage);
		}
		// The status text changes only when the cancelled request carried this activity's tag.
		if (mMetadata.equals(cancelledResponse
						.get("CANCELLED_METADATA"))) {
			showErrorSendingOtp(false);
		}
		hideProgressDialog();
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * When false, the status line shows the failure text; every call in this class passes false.
	 */
	private void showErrorSendingOtp(boolean resendOtp) {
		if (resendOtp) {
			initialing_msg.setText("OTP has been sent to you on your mobile phone.");
		} else {
			initialing_msg.setText("Failed to initialize your mobile phone.");
		}
	}

	public void showNoNetworkAvailableDialog() {
		// A new dialog is built on each call, and the field keeps only the latest one.
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		errorDialog.setCanceledOnTouchOutside(false);
		// Back and outside taps cannot close the dialog, so the button is the only way out.
		errorDialog.setCancelable(false);

		TextView titleTextView = (TextView) errorDialog
				.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		titleTextView.setText(getString(R.string.app_name));

		TextView messageTextView = (TextView) errorDialog
				.findViewById(R.id.lg_sf_message_dialog_message);
		messageTextView
				.setText(getString(R.string.error_message_no_network_available));

		// Get button from layout
		Button button1 = (Button) errorDialog
				.findViewById(R.id.lg_sf_notification_dialog_button1);
		// The listener captures a final copy, so a later call that replaces errorDialog does not
		// change which dialog this button dismisses.
		final Dialog shownDialog = errorDialog;
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shownDialog != null) {
					shownDialog.dismiss();
				}
			}
		});

		errorDialog.show();
	}

	@Override
	public void onPostExecute(String serverJsonResponse, Object metadata) {

		// Responses tagged with other metadata are ignored, but the progress dialog is still
		// hidden afterwards.
		if (mMetadata.equals(metadata)) {
			String responseMsg = serverJsonResponse;
			JSONObject jObject;
			try {
				appLogging.log(VerifyAndroidIdActivity.class, Level.INFO,
						"response============ " + responseMsg);
				jObject = new JSONObject(responseMsg);
				// getString throws when "code" is missing or the body is not JSON; the catch below
				// then shows the failure text.
				String code = jObject.getString("code");
				if ("200".equals(code)) {
					// Code "200" means the device passed the check and the user moves on to number
					// verification; finish() then closes this screen.
					startActivityForResult(new Intent(this,
								VerifyNumberActivity.class), 101);
					errorMessage.setVisibility(View.GONE);
					finish();
					
				} else if ("400".equals(code)) {
					// Code "400" sends the user to registration instead.
					startActivity(new Intent(this, RegistrationActivity.class));
					errorMessage.setVisibility(View.GONE);
					
					finish();
				} else {
					// For any other code the server's "message" is shown; if that key is missing,
					// the exception path runs.
					errorMessage
							.setText(jObject.getString("message"));
					errorMessage.setVisibility(View.VISIBLE);

					showErrorSendingOtp(false);

				}

			} catch (Exception e) {
				appLogging.log(VerifyAndroidIdActivity.class, e);

				showErrorSendingOtp(false);
			}
		}
		// Runs on every reply, matched or not, so the dialog opened in onPreExecute is always
		// closed.
		hideProgressDialog();
	}

	@Override
	public void onPreExecute(Object metadata) {
		// This activity's own request shows "Initializing.."; any other tag shows "Verifying
		// Device..".
		if (mMetadata.equals(metadata)) {
			showProgressDialog("Initializing..");
		} else {
			showProgressDialog("Verifying Device..");
		}
	}
}
