/*
 * Manual login screen: the login button checks that both fields hold non-blank text, then starts a
 * ManualLoginService with this activity as listener. The service reports back through onCancelled
 * or onPostExecute, matched by the MANUAL_LOGIN_METADATA tag. On success the login status is
 * saved, RESULT_OK is set, and displayNextScreen either returns to a caller or opens a screen
 * chosen by application sub type.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.ManualLoginService;
import com.syrelio.smart_field.settings.ManualLoginPreferences;
import com.syrelio.smart_field.utils.General;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.util.HashMap;

import org.apache.log4j.Level;

public class ActivityManualLogin extends GDActivity implements View.OnClickListener, NetworkProcessListener {

	public static final int MANUAL_LOGIN_REQUEST_CODE = 1001;

	private EditText edttxtUsername;
	private EditText edttxtPassword;
	private Button btnLogin;
	/**
	 * Tag handed to the service and checked in onPostExecute, so only this screen's login call is
	 * handled.
	 */
	private static final String MANUAL_LOGIN_METADATA = "MANUAL_LOGIN_METADATA";
	private DBSharedPreferences settings = new DBSharedPreferences(this);
	/**
	 * Kept in a field so the dialog's button listener can dismiss the same dialog.
	 */
	private Dialog errorDialog;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.layout_login);
        getActionBars().setType(ActionBar.Type.Empty);
        getActionBars().getmTitleView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.header_logo), null, null, null);

		edttxtUsername = (EditText) findViewById(R.id.lg_sf_edttxt_username);
		edttxtPassword = (EditText) findViewById(R.id.lg_sf_edttxt_password);
		btnLogin = (Button) findViewById(R.id.lg_sf_btn_login);
		btnLogin.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lg_sf_btn_login:
				// Nothing is sent unless checkLogin passes; on failure it shows its own toast.
				if (checkLogin())
					startLoginService(edttxtUsername.getText().toString(), edttxtPassword.getText().toString());
				break;
		}
	}



	/**
	 * Checks username before password and stops at the first problem, showing a toast and focusing
	 * that field. Text is trimmed, so a field holding only spaces such as "  " fails like an empty
	 * one.
	 */
	private boolean checkLogin() {
		if(edttxtUsername.getText() == null){
			showToast(getString(R.string.msg_username_not_entered));
			edttxtUsername.requestFocus();
			return false;
		}

		if(edttxtPassword.getText() == null){
			showToast(getString(R.string.msg_password_not_entered));
			edttxtPassword.requestFocus();
			return false;
		}

		if(edttxtUsername.getText() != null){
			String enteredUsername = edttxtUsername.getText().toString();
			if(enteredUsername == null || enteredUsername.trim().length()<1){
				showToast(getString(R.string.msg_username_not_entered));
				edttxtUsername.requestFocus();
				return false;
			}
		}

		if(edttxtPassword.getText() != null){
			String enteredPassword = edttxtPassword.getText().toString();
			if(enteredPassword == null || enteredPassword.trim().length()<1){
				showToast(getString(R.string.msg_password_not_entered));
				edttxtPassword.requestFocus();
				return false;
			}
		}

		return true;
	}

	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}


	@Override
	public void onPreExecute(Object tag) {
	}


	private void startLoginService(String userName, String password){
		// The activity is passed both as context and as the NetworkProcessListener; initialize()
		// starts the call, and the result comes back through onPostExecute or onCancelled.
		new ManualLoginService(this, MANUAL_LOGIN_METADATA, userName, password, getString(R.string.msg_manual_login_animation), true, this).initialize();
	}


	@Override
	public void onCancelled(Object result) {
		// Expects a HashMap with the message under CANCELLED_MESSAGE; any other type fails the
		// cast.
		HashMap<String, String> cancelResult = (HashMap<String, String>) result;
		String cancelMessage = cancelResult.get("CANCELLED_MESSAGE");

		// Only this exact no-connection text opens the dialog; a null or blank message shows the
		// generic login error, and any other message is shown as is.
		if("Your device is not connected to internet. Please check your WiFi / Packet Data settings.".equals(cancelMessage)){
			showNoNetworkAvailableDialog();
		}else if(cancelMessage == null || cancelMessage.trim().equals("")){
			showToast(getString(R.string.msg_login_error));
		}else{
			showToast(cancelMessage);
		}
	}

	public void showNoNetworkAvailableDialog() {
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView dialogTitle = ((TextView)errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle));
        dialogTitle.setText(getString(R.string.app_name));

		TextView message = ((TextView)errorDialog.findViewById(R.id.lg_sf_message_dialog_message));
		message.setText(getString(R.string.error_message_no_network_available));

		Button button = (Button) errorDialog
				.findViewById(R.id.lg_sf_notification_dialog_button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(errorDialog != null)
					errorDialog.dismiss();
			}
		});
		errorDialog.show();
	}



	@Override
	public void onPostExecute(CommunicationResult result, Object tag) {
		// Callbacks with another tag or with a null result are ignored.
		if( tag != null && tag instanceof  String && tag.equals(MANUAL_LOGIN_METADATA)  && result != null){
			String status = result.isSuccessOrError();
			if(status != null){
				if(status.equals("SUCCESS")){
					//save login status
					saveLoginStatus(true);

					//set result for the calling activity
					setResult(RESULT_OK);

					// setResult runs before displayNextScreen so a calling activity receives
					// RESULT_OK when this one finishes.
					displayNextScreen();
				}else if(status.equals("ERROR")){
					// For codes 400, 403, 404, 405 and 406 no toast is shown and no login status
					// is saved; app data is cleared only if KEY_IS_AUTO_UNINSTALL_ALLOWED is
					// stored as true, read with false as the default.
					if(result.getErrorCode()==404||result.getErrorCode()==406||
							result.getErrorCode()==405||result.getErrorCode()==400||
							result.getErrorCode()==403){

						boolean isAutoUninstallAllowed = settings.getBoolean("KEY_IS_AUTO_UNINSTALL_ALLOWED", false);



						if(isAutoUninstallAllowed){
							General.clearAppData(this,true);
						}

					}

					else {
						// Any other error code shows the server message, or the generic one if
						// that is blank, and records a failed login.
						String errorMessage = result.getErrorMessage();
						if(errorMessage == null || errorMessage.trim().equals(""))
							showToast(getString(R.string.msg_login_error));
						else
							showToast(errorMessage);

						//save login status
						saveLoginStatus(false);
					}

				}
			}
		}


	}



	/**
	 * This method displays the next screen according to the application  sub type
	 */
	private void displayNextScreen(){
		// A non-null calling activity means this screen was started for a result, so it just
		// finishes and returns to the caller.
		if(getCallingActivity() != null){
			AppLogging.getInstance().log(ActivityManualLogin.class, Level.INFO, "Finishing Activity");
			finish();
		}else{
			// Without a caller, sub type 1 and sub type 2 each open their own screen, and any
			// other value goes to WelcomeActivity.
			if(TeampPilotApplication.getApplicationSubType() == 1){
				AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Starting ServiceOrderListActivity.");
				startActivity(new Intent(this, ServiceOrderListActivity.class));
				finish();
			}else if(TeampPilotApplication.getApplicationSubType() == 2){
				AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Starting TripActivity.");
				startActivity(new Intent(this, TripActivity.class));
				finish();
			}else{
				startWelcomeActivity();
			}
		}
	}


	private void saveLoginStatus(boolean loginSuccess){
		ManualLoginPreferences.setUserLoginStatus(this, loginSuccess);

	}

    public void startWelcomeActivity() {
        AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Starting WelcomeActivity from onCreate.");

            final Intent _intWelcome = new Intent(this, WelcomeActivity.class);
            this.startActivity(_intWelcome);
        // finish removes the login screen from the back stack, so Back does not return to it.
        this.finish();

    }


}
