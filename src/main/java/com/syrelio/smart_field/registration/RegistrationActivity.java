/*
 * Registration screen. On create it shows a location disclaimer whose OK button requests location
 * permissions; a refusal shows a dialog that closes the screen. The register button validates a
 * 10-digit number and a non-empty BP id, then starts RegisterService with the "REGISTRATION"
 * metadata and this activity as listener. The service calls back here. onPreExecute shows a
 * progress dialog. onPostExecute parses "code" and "message": code 200 opens VerifyNumberActivity
 * and finishes, and other codes show the message in red. onCancelled shows a no-network dialog or
 * a toast. Both end callbacks hide the progress dialog.
 */
package com.syrelio.smart_field.registration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.otpbaseverification.VerifyNumberActivity;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONObject;

/**
 * Registers the device using its IMEI number and a valid 10 digit number.
 */
public class RegistrationActivity extends Activity implements  BaseNetworkProcessListener{

    private Dialog errorDialog;
    private Button btnRegister;
    private RelativeLayout errorLayout;
    private TextView  error_title,errorMessage ;
    private ImageView imgSuccess;
    private EditText numberEt,bpIdEt;
    /**
     * Passed as request metadata and compared in every callback to recognise the registration
     * response.
     */
    private String mMetadata = "REGISTRATION";
    private ProgressDialog progressDialog;
    private AppLogging appLogging;
    /**
     * Used as the request code for both the background-location permission request and the
     * VerifyNumberActivity launch.
     */
    private static final int REQUEST_PERMISSION_BACKGROUND_LOCATION = 101;


    public RegistrationActivity() {
        // The logger is fetched in the constructor, so it is ready before onCreate and every
        // callback.
        appLogging = AppLogging.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        numberEt = findViewById(R.id.number_value);
        bpIdEt = findViewById(R.id.bpid_value);
        errorMessage = findViewById(R.id.error_msg);
        error_title = findViewById(R.id.error_title);
        errorLayout = findViewById(R.id.layout_error);
        imgSuccess = findViewById(R.id.img_succuss);
        btnRegister =  findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = numberEt.getText().toString();
                String bp_Id = bpIdEt.getText().toString();

                // The number is checked first, so at most one field shows an error per tap. Both
                // fields show the same error text.
                if(!isNumberValid(number)){
                    numberEt.setError("Please enter valid number");
                }else  if(!isBPIDValid(bp_Id)){
                    bpIdEt.setError("Please enter valid number");
                }else {
                    registration(number,bp_Id);
                }
            }
        });

        // Runs on every onCreate, so the disclaimer and permission flow repeat whenever the
        // activity is recreated.
        showBackgroundLocationDialog();
    }

    /**
     * Checks that the number has exactly 10 digits.
     */
    private boolean isNumberValid(String number){
        // "9876543210" passes. "987654321" fails on length, and "98765-4321" fails the digits
        // check. TextUtils.isEmpty also covers null.
        return !TextUtils.isEmpty(number) && (number.length() == 10) && TextUtils.isDigitsOnly(number) ;
    }


    /**
     * Checks that the BP id is not empty.
     */
    private boolean isBPIDValid(String number){
        // Only emptiness is checked, so a BP id made only of spaces passes.
        return !TextUtils.isEmpty(number) ;
    }


    /**
     * make a service call to activate the device.
     */
    void registration(String number,String bpId) {
        // The service is not kept; its callbacks reach this activity through the listener
        // argument.
        new RegisterService (this,number,bpId, mMetadata, this).initialize();
    }


    /**
     * Shows a progress dialog with the given message.
     */
    void showProgressDialog(String p_operation) {
        // Created lazily and reused, so repeated requests update one dialog instead of stacking
        // new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
        }
        progressDialog.setMessage(p_operation);
        progressDialog.show();
    }

    void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already gone.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onCancelled(Object p_metaData) {
        // Expects the cancel metadata to be a map with CANCELLED_MESSAGE and CANCELLED_METADATA
        // entries. Any other type throws ClassCastException.
        HashMap<String, String> h = (HashMap<String, String>) p_metaData;
        String p_message = h.get("CANCELLED_MESSAGE");
        // Only this exact wording opens the no-network dialog. Any other non-blank text becomes a
        // toast, and a null or blank message shows the generic login error.
        if("Your device is not connected to internet. Please check your WiFi / Packet Data settings.".equals(p_message)) {
            showNoNetworkAvailableDialog();
        } else {
            if (p_message != null && !p_message.trim().equals("")) {
                showToast(p_message);
            } else {
                showToast(getString(R.string.msg_login_error));
            }
        }

        // The fixed failure text appears only when the cancelled request was the registration.
        if (mMetadata.equals(h.get("CANCELLED_METADATA"))) {
            showErrorSendingOtp(false);
        }
        hideProgressDialog();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * true shows the success text and icon, false the failure text and warning icon. This class
     * only ever passes false.
     */
    private void showErrorSendingOtp(boolean flag) {
        if (flag) {
            errorMessage.setText("Registration Successful.");
            imgSuccess.setImageResource(R.drawable.reg_success_black);
            imgSuccess.setVisibility(View.VISIBLE);
        } else {
            errorMessage.setText("Failed to register your mobile phone.");
            imgSuccess.setImageResource(R.drawable.warning_black);
            imgSuccess.setVisibility(View.VISIBLE);

        }
    }


    public void showNoNetworkAvailableDialog() {
        // A new dialog is built on each call and the field is reassigned.
        errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        TextView tvAlertTitle = errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
        tvAlertTitle.setText(getString(R.string.app_name));
        TextView tvMessage = errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
        tvMessage.setText(getString(R.string.error_message_no_network_available));

        Button btnOk = errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
        // The button captures this local, so it dismisses the dialog it was built with even if
        // errorDialog is replaced later.
        final Dialog shownDialog = errorDialog;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
            }
        });
         errorDialog.show();
    }

    @Override
    public void onPostExecute(String response, Object p_metaData) {

        // A response carrying other metadata is not parsed, but the progress dialog is still
        // hidden below.
        if (mMetadata.equals(p_metaData)) {

            try {

                appLogging.log(VerifyAndroidIdActivity.class, Level.INFO, "response============ "+ response);
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when a key is missing, and the catch below shows
                // the failure text.
                String code = jsonObject.getString("code");
                String new_response = jsonObject.getString("message");

                // Codes are compared as strings. getString turns a numeric 200 into "200", so both
                // forms match.
                if ("200".equals(code)) {
                    Intent intent = new Intent(this, VerifyNumberActivity.class);
                    // finish() follows right after, so the success labels set below are visible
                    // only until the activity closes.
                    startActivityForResult(intent, REQUEST_PERMISSION_BACKGROUND_LOCATION);
                    error_title.setVisibility(View.VISIBLE);
                    errorMessage.setVisibility(View.VISIBLE);
                    imgSuccess.setVisibility(View.VISIBLE);
                    error_title.setText("Registration Succesful");
                    errorMessage.setText("Awaiting Manager Approval");

                    error_title.setTextColor(getResources().getColor(R.color.green));
                    errorMessage.setTextColor(getResources().getColor(R.color.green));
                    imgSuccess.setImageResource(R.drawable.reg_success_black);

                    Toast.makeText(getApplicationContext(), "Registration Succesful", Toast.LENGTH_SHORT).show();
                    finish();
                } else if ("400".equals(code)) {
                    error_title.setVisibility(View.VISIBLE);
                    errorMessage.setVisibility(View.VISIBLE);
                    imgSuccess.setVisibility(View.VISIBLE);
                    errorMessage.setText(new_response);
                    error_title.setTextColor(Color.RED);
                    errorMessage.setTextColor(Color.RED);
                    imgSuccess.setImageResource(R.drawable.warning_black);
                } else {
                    error_title.setVisibility(View.VISIBLE);
                    errorMessage.setText(jsonObject.getString("message"));
                    errorMessage.setVisibility(View.VISIBLE);
                    imgSuccess.setVisibility(View.VISIBLE);
                    error_title.setTextColor(Color.RED);
                    errorMessage.setTextColor(Color.RED);
                    imgSuccess.setImageResource(R.drawable.warning_black);
                    showErrorSendingOtp(false);
                }
            } catch (Exception p_exception) {
                appLogging.log(VerifyAndroidIdActivity.class, p_exception);
                showErrorSendingOtp(false);
            }
        }
         hideProgressDialog();
    }

    @Override
    public void onPreExecute(Object p_metaData) {
        // Registration requests show "Initializing.."; requests with any other metadata show
        // "Verifying Device..".
        if (mMetadata.equals(p_metaData))
            showProgressDialog("Initializing..");
        else
            showProgressDialog("Verifying Device..");
    }


    private void showBackgroundLocationDialog() {

        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setMessage(R.string.location_disclaimer_message)
                .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                String[] permission_array = {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};

                // On API 29 background location is requested together with the foreground
                // permissions. Above 29 it is requested separately in onGranted. Below 29 it is
                // not requested.
                if (Build.VERSION.SDK_INT == 29) {
                    permission_array = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                }
                // The Permissions library reports the outcome through the handler: granted leads
                // to the follow-up request, denied to the deny dialog.
                Permissions.check(RegistrationActivity.this/*context*/, permission_array,
                        null/*rationale*/, /*options*/null, new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                // From API 30 background location has to be requested on its own
                                if(Build.VERSION.SDK_INT > 29){
                                    String[] permission_array = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                                    requestPermissions(permission_array,REQUEST_PERMISSION_BACKGROUND_LOCATION);
                                }

                            }

                            @Override
                            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                // Refusing the foreground permissions leads to a dialog whose
                                // button finishes the activity.
                                showDenyDialog();
                            }
                        });
            }
        })

                .create().show();

    }

    private void showDenyDialog() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(Html.fromHtml("<font color=#000000>Permission Error</font>"))
                .setMessage("The app does not have critical permissions needed to run. Please check your permission setting.")
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closes the registration screen, so the user cannot register without the
                        // permissions.
                        finish();
                    }
                })
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty result, as when the request is interrupted,
        // shows no dialog.
        if(requestCode == REQUEST_PERMISSION_BACKGROUND_LOCATION && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showDenyDialog();
        }
    }
}
