/*
 * Lets a user enter a mobile number, requests an OTP for it and opens EnterOtpActivity to check
 * the code, passing that screen's result back to whoever launched this activity. onCreate may
 * finish at once, when verification is not needed or the calling package is not allowed, before
 * any view or the DBSharedPreferences instance is set up. Otherwise it wires two buttons: one
 * sends the OTP via SendSmsService and the other fetches user info via UserInfoService. Both
 * services report to the same listener callbacks, so onPostExecute tells the replies apart by the
 * metadata string each request was given. A location disclaimer and permission request run on
 * every create.
 */
package com.syrelio.smart_field.otpbaseverification;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.registration.UserInfoFragment;
import com.syrelio.smart_field.registration.UserInfoService;
import com.syrelio.smart_field.ui.StartTravelActivity;
import com.syrelio.smart_field.utils.BasicUtils;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONObject;

public class VerifyNumberActivity extends Activity implements BaseNetworkProcessListener{
    /**
     * Tag passed to SendSmsService and echoed back in onPostExecute, so the reply can be told
     * apart from the user-info reply.
     */
    String mMetadata = "SendOtp";
    /**
     * Tag for the user-info request, compared in the second branch of onPostExecute.
     */
    String mMetadataUserInfo = "GET_USER_INFO";
    private TextView errorMessage;
    private EditText numberEt;
    private Button btnSend;
    private ImageView btnUserInfo;
    private Boolean isCalledFromMfieldApp;
    private Dialog errorDialog;
    /**
     * Set when the send button fires and read when the OTP reply arrives, so later edits to the
     * field do not change which number is verified.
     */
    private String sentNumber;
    DBSharedPreferences editor;

    /**
     * Request code for the EnterOtpActivity launch; onActivityResult does not check it.
     */
    public static final int   REQUEST_CODE = 1000;
    private static final int REQUEST_PERMISSION_BACKGROUND_LOCATION = 101;

    public VerifyNumberActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no verification is needed, the caller still gets RESULT_OK, with STATUS saying
        // whether the device is already verified.
        if (!BasicUtils.isVerificationNeeded(VerifyNumberActivity.this)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("STATUS", BasicUtils.isVerified(VerifyNumberActivity.this) ? "SUCCESS" : "FAILED");
            returnIntent.putExtra("MESSAGE", "SUCCESS");
            setResult(RESULT_OK, returnIntent);
            finish();
            return;
        }
        // getCallingPackage() is only set when this activity was started for a result, so a plain
        // startActivity launch passes null to the package check. A rejected caller is closed
        // without seeing the screen.
        if(getIntent() != null) {
            String intentPackageInfo = "intent package " + getCallingPackage();
            isCalledFromMfieldApp = true;
            if(!BasicUtils.isPackageAllowedToLaunchActivity(getCallingPackage())){
                AppLogging.getInstance().log(StartTravelActivity.class, Level.INFO , "Intent info for otp verification - " +
                        intentPackageInfo);
                finish();
                return;
            }
        }

        // Created only after both early-exit checks, so it stays null on those paths.
        editor = new DBSharedPreferences(VerifyNumberActivity.this);


        setContentView(R.layout.activity_verify_number);

        errorMessage = (TextView) findViewById(R.id.error_msg);
        numberEt = (EditText) findViewById(R.id.number);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number =  numberEt.getText().toString();
                // Invalid input never reaches the network; the field shows an inline error
                // instead.
                if(isNumberValid(number)){
                    intiSendSms(number);
                }else{

                    numberEt.setError("Please enter valid number");
                }
            }
        });



        btnUserInfo = findViewById(R.id.btn_user_info);
        btnUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserInfo();
            }
        });




        // Shown on every create that gets this far, including after a configuration change.
        showBackgroundLocationDialog();
    }

    private void showDenyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        builder.setTitle(Html.fromHtml("<font color=#000000>Permission Error</font>"))
                .setMessage("The app does not have critical permissions needed to run. Please check your permission setting.")
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    private void intiSendSms(String number){
        sentNumber = number;
        SendSmsService sendSmsService = new SendSmsService(VerifyNumberActivity.this, number, mMetadata, VerifyNumberActivity.this);
        sendSmsService.initialize();
    }

    /**
     * Accepts exactly ten characters that are all digits. For example "9876543210" passes, while
     * "98765 43210" (space) and "+919876543210" (13 characters) fail. The isEmpty check is already
     * implied by the length test.
     */
    private boolean isNumberValid(String number) {
        boolean result = false;
        if(!TextUtils.isEmpty(number) && number.length() == 10 && TextUtils.isDigitsOnly(number)){
            result = true;
        }
        return result;
    }

    @Override
    public void onCancelled(Object mMetadata) {
        // Expects the cancel metadata to be a HashMap whose CANCELLED_MESSAGE key holds the reason
        // text.
        String message = (String) ((HashMap) mMetadata).get("CANCELLED_MESSAGE");

        // The no-network case is found by exact text match, so any change to that wording on the
        // sending side falls through to the toast branch.
        if ("Your device is not connected to internet. Please check your WiFi / Packet Data settings.".equals(message)) {
            showNoNetworkAvailableDialog();
        } else if (message != null && !message.trim().equals("")) {
            showToast(message);

        } else {
            showToast(getString(R.string.msg_login_error));
        }
    }

    private void showToast(String toastText) {
        Toast.makeText(VerifyNumberActivity.this, toastText, Toast.LENGTH_LONG).show();
    }
    /**
     * ShowError dialog
     */

    public void showNoNetworkAvailableDialog() {
        // Each call builds a new dialog and replaces errorDialog. The OK button dismisses
        // the dialog it belongs to.
        final Dialog dialog = errorDialog = new Dialog(VerifyNumberActivity.this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView heading = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
        heading.setText(getString(R.string.app_name));
        TextView message = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
        message.setText(getString(R.string.error_message_no_network_available));
        Button okButton = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        errorDialog.show();
    }

    @Override
    public void onPreExecute(Object mMetadata) {

    }

    @Override
    public void onPostExecute(String result, Object mMetadata) {
        // Dispatches on which request finished. Any other tag is ignored, and JSON parse errors in
        // either branch are only logged.
        if(mMetadata.equals(this.mMetadata)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The OTP endpoint signals success with the string "SUCCESS", while the user-info
                // endpoint below uses "200".
                if ("SUCCESS".equals(jsonObject.getString("code"))) {
                    // Uses the number the OTP was sent to, not the field's current contents.
                    // It is checked again before the OTP screen opens.
                    String number =  sentNumber;
                    if(isNumberValid(number)){
                        startVerifyOtpScreen(number, isCalledFromMfieldApp);
                    }
                } else {
                    // Server-side failure text is shown in the inline error label, not as a toast.
                    errorMessage.setText(jsonObject.getString("message"));
                    errorMessage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLogging.getInstance().log(VerifyNumberActivity.class, e );
            }
        } else if (mMetadata.equals(this.mMetadataUserInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if ("200".equals(jsonObject.getString("code"))) {
                    if (jsonObject.has("result")) {
                        AppLogging.getInstance().log(VerifyNumberActivity.class, Level.INFO, "User Info : " + jsonObject.getString("result"));
                        if (jsonObject.getString("result") != null ) {
                            // The result string is stored before the dialog opens, presumably for
                            // UserInfoFragment to read back.
                            BasicUtils.saveUserInfo(VerifyNumberActivity.this, jsonObject.getString("result"));
                            showInfo();
                        }
                    }
                } else {
                    errorMessage.setText(jsonObject.getString("message"));
                    errorMessage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLogging.getInstance().log(VerifyNumberActivity.class, e );
            }

        }
    }

    /**
     * Started for a result so EnterOtpActivity's outcome returns through onActivityResult.
     */
    void startVerifyOtpScreen(String number, Boolean isCalledFromMfieldApp){
        Intent intent = new Intent(VerifyNumberActivity.this, EnterOtpActivity.class);
        intent.putExtra("NUMBER", number);
        intent.putExtra("isCalledFromMfieldApp", isCalledFromMfieldApp);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Whatever EnterOtpActivity returned becomes this activity's result, even when the
            // screen stays open.
            setResult(resultCode, data);
            if(data != null) {
                // An IMEI mismatch keeps this screen open with the error on the number field so
                // another number can be tried. Any other message closes it and hands the result to
                // the caller. With null data nothing happens.
                if (data.getStringExtra("MESSAGE").equals("IMEI_NUMBER_NOT_MATCHED")) {
                    numberEt.setError(data.getStringExtra("ERROR_MESSAGE"));
                } else
                    finish();
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Backing out always reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    void getUserInfo(){
        UserInfoService UserInfoService = new UserInfoService(VerifyNumberActivity.this, mMetadataUserInfo, VerifyNumberActivity.this);
        UserInfoService.initialize();
    }

    void showInfo() {
        FragmentManager fm = getFragmentManager();
        UserInfoFragment dialog = new UserInfoFragment();
        dialog.show(fm, "fragment_user_info");
    }


    private void showBackgroundLocationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        builder.setMessage(R.string.location_disclaimer_message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        String[] permission = {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        };
                        // On Android 10 (Q) background location can be asked for together with
                        // foreground location. On later versions it must be requested separately,
                        // after foreground access is granted.
                        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
                            permission = new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            };
                        }
                        // Passes null for the rationale and options, so the library's defaults
                        // apply.
                        Permissions.check(VerifyNumberActivity.this, permission, null, null, new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                // On Q or earlier there is no second request, because background
                                // access was already part of the first set or does not exist as a
                                // separate permission.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                    String[] backgroundLocation = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                                    // Android 11 (R) or allow "all the time" in the runtime location request
                                    requestPermissions(backgroundLocation, REQUEST_PERMISSION_BACKGROUND_LOCATION);
                                }

                            }

                            @Override
                            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                // permission denied, block the feature.
                                showDenyDialog();
                            }
                        });
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_BACKGROUND_LOCATION) {
            // An empty result array, as when the request is interrupted, is not treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showDenyDialog();
            }
        }

    }

}
