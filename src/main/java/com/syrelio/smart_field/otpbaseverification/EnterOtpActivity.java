/*
 * Collects a six-character code for the number passed in the launching intent, sends it for
 * verification through VerifyOtpService, and can request a new code through SendSmsService. Both
 * services call back into this activity as their BaseNetworkProcessListener. The metadata string
 * given to each request is what onPreExecute, onPostExecute and onCancelled use to tell a resend
 * from a verify. While the activity is resumed, a local broadcast receiver can fill in the code
 * from an incoming message and submit it. Results go to the caller through setResult: RESULT_OK
 * with STATUS and MESSAGE extras when verification succeeds or a resend returns OTP006, and
 * RESULT_CANCELED on back.
 */
package com.syrelio.smart_field.otpbaseverification;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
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
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.ui.MainWithServiceActivity;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONObject;

public class EnterOtpActivity extends Activity implements BaseNetworkProcessListener {
    private EditText otpEt;
    private Button btnVerify;
    private TextView resendOtpTimerTxt,otp_sent_check_msg,otp_sent_msg;
    private ImageView backBtn;
    private TextView btnResend;
    String number;
    private TextView numberTv,errorMessage;
    private ProgressDialog progressDialog;
    private Dialog errorDialog;
    private AppLogging appLogging=AppLogging.getInstance();
    Boolean isCalledFromMfieldApp;
    /**
     * Only mMetadataResend is compared in the callbacks, so any other value, including this one,
     * is treated as a verify request.
     */
    private String metadeta = "VERIFY_OTP";
    private String mMetadataResend = "ResendOtp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_otp);
        final Intent intent = getIntent();
        // The same number is shown on screen and used for every resend and verify request made
        // from this screen.
        number = intent.getStringExtra("NUMBER");
        isCalledFromMfieldApp=intent.getBooleanExtra("isCalledFromMfieldApp", false);
        otp_sent_check_msg=(TextView)findViewById(R.id.otp_sent_check_msg);
        otp_sent_msg=(TextView)findViewById(R.id.otp_sent_msg);
        numberTv = (TextView) findViewById(R.id.number_value);
        numberTv.setText(number);
        errorMessage = (TextView) findViewById(R.id.error_msg);
        btnResend = (TextView) findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorMessage.setVisibility(View.GONE);
                // The countdown starts before the request, so the resend button is disabled while
                // the request is in flight.
                startResendCountDown();
                resendOtp(number);
            }
        });
        resendOtpTimerTxt = (TextView)findViewById(R.id.resend_otp_timer_txt);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorMessage.setVisibility(View.GONE);
                // otpEt is assigned at the end of onCreate, and it is only read here when a click
                // happens after onCreate has returned.
                String otp = otpEt.getText().toString();
                if(isOtpValid(otp))
                    verifyOtp(otp);
                else
                    otpEt.setError("Please enter valid otp");
            }
        });
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Resend is locked for the first 60 seconds after the screen opens, just as it is after
        // each resend.
        startResendCountDown();
        otpEt=(EditText)findViewById(R.id.otp_value);
    }

    /**
     * Ticks every 1000 ms, and integer division drops the fraction: 45,500 ms remaining shows
     * "wait 45 seconds". Each call starts a separate timer.
     */
    void startResendCountDown(){
        // Disables resend for 60 seconds and shows the remaining time
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendOtpTimerTxt.setVisibility(View.VISIBLE);
                resendOtpTimerTxt.setText("wait "+millisUntilFinished / 1000 +" seconds");
                btnResend.setEnabled(false);
                btnResend.setTextColor(Color.GRAY);
            }
            @Override
            public void onFinish() {
                resendOtpTimerTxt.setVisibility(View.INVISIBLE);
                btnResend.setEnabled(true);
                // An opaque ARGB colour replaces the gray used while the button is disabled.
                btnResend.setTextColor(0xFF282b60);
            }
        }.start();
    }

    /**
     * Only emptiness and a length of exactly 6 are checked, so "12345" is rejected and any six
     * characters pass.
     */
    boolean isOtpValid(String otp){
        return !TextUtils.isEmpty(otp) && otp.length() == 6;
    }

    void verifyOtp(String otp){
        // The activity acts both as the context and as the listener that receives this request's
        // callbacks.
        VerifyOtpService verifyOtpService = new VerifyOtpService(this,otp,number,metadeta,this);
        verifyOtpService.initialize();
    }

    void resendOtp(String number){
        SendSmsService sendSmsService = new SendSmsService(this,number,mMetadataResend,this);
        sendSmsService.initialize();
    }

    /**
     * One dialog instance is created lazily and reused, with only its message changed for each
     * request.
     */
    void showProgressDialog(String msg) {
        if (progressDialog == null)
            progressDialog=new ProgressDialog(this,R.style.MyTheme);

        if (progressDialog != null) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Expects a HashMap of strings. An exact match on the no-network text shows the blocking
     * dialog; any other non-blank message is shown as a toast, and a null or blank message falls
     * back to the generic login error string. The progress dialog is hidden in every case.
     */
    @Override
    public void onCancelled(Object o) {
        HashMap<String, String> results = (HashMap<String, String>) o;
        String cancellationMsg = results.get("CANCELLED_MESSAGE");
        if("Your device is not connected to internet. Please check your WiFi / Packet Data settings.".equals(cancellationMsg))
            showNoNetworkAvailableDialog();
        else if(cancellationMsg!=null && !cancellationMsg.trim().equals(""))
            showToast(cancellationMsg);
        else
            showToast(getString(R.string.msg_login_error));

        if(mMetadataResend.equals(results.get("CANCELLED_METADATA"))){
            showErrorSendingOtp(false);
        }
        hideProgressDialog();
    }
    /**
     * true shows the sent text and the check hint; false shows the failure text and hides the
     * hint.
     */
    private void showErrorSendingOtp(boolean isOtpSent){
        if(isOtpSent){
            otp_sent_msg.setText("OTP has been sent to you on your mobile phone.");
            otp_sent_check_msg.setVisibility(View.VISIBLE);
        }
        else{
            otp_sent_msg.setText("Failed to send OTP to you on your mobile phone.");
            otp_sent_check_msg.setVisibility(View.INVISIBLE);
        }
    }
    private void showToast(String text){
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Notification for no internet alert dialog
     */
    public void showNoNetworkAvailableDialog() {
        // A new dialog is built on each call. Because it cannot be cancelled by touch or back,
        // only its OK button closes it.
        errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);

        TextView title = (TextView) errorDialog.
                findViewById(R.id.lg_sf_message_dialog_alertTitle);
        title.setText(getString(R.string.app_name));

        TextView msg = (TextView) errorDialog.
                findViewById(R.id.lg_sf_message_dialog_message);
        msg.setText(getString(R.string.error_message_no_network_available));

        Button btnOk = (Button) errorDialog.
                findViewById(R.id.lg_sf_notification_dialog_button1);
        // The listener captures this exact dialog, so it dismisses the right one even if
        // errorDialog is later reassigned.
        final Dialog shownDialog = errorDialog;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shownDialog != null)
                    shownDialog.dismiss();
            }
        });

        errorDialog.show();
    }

    @Override
    public void onPostExecute(String s, Object o) {
        // For a resend, "SUCCESS" shows the sent message. "OTP006" ends the screen with RESULT_OK
        // and the server's message as ERROR_MESSAGE, with STATUS taken from the verified flag
        // already stored. Any other code shows the server message, and a parse error shows the
        // failure text.
        if(mMetadataResend.equals(o)) {
            try {
                AppLogging.getInstance().log(EnterOtpActivity.class, org.apache.log4j.Level.INFO, "response============ " + s);
                JSONObject JsonObj = new JSONObject(s);//get json object
                String code = JsonObj.getString("code");
                String status;
                if ("SUCCESS".equals(code)) {
                    errorMessage.setVisibility(View.GONE);
                    showErrorSendingOtp(true);
                }
                else if("OTP006".equals(code)){

                    Intent intent = new Intent();
                    status="FAILED";
                    if(BasicUtils.isVerified(this))
                        status= "SUCCESS";
                    String message=JsonObj.getString("message");
                    intent.putExtra("STATUS", status);
                    intent.putExtra("MESSAGE", "IMEI_NUMBER_NOT_MATCHED");
                    intent.putExtra("ERROR_MESSAGE", message);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    errorMessage.setText(JsonObj.getString("message"));
                    errorMessage.setVisibility(View.VISIBLE);
                    showErrorSendingOtp(false);
                }
            }
            catch ( Exception e) {
                appLogging.log(EnterOtpActivity.class, e);
                showErrorSendingOtp(false);
            }
        }
        else {
            try {
                JSONObject JsonObj = new JSONObject(s);//get json object
                // A missing "code" key throws, and that lands in the catch below as a connection
                // error.
                String code = JsonObj.getString("code");
                if ("SUCCESS".equals(code)) {
                    // The flag is set before it is read back, so STATUS reflects the value that
                    // was just stored.
                    BasicUtils.setVerified(this, true);
                    BasicUtils.setAlarmDateForExpireOTP(this);
                    Intent intent = new Intent();
                    String status = "FAILED";
                    if (BasicUtils.isVerified(this))
                        status = "SUCCESS";
                    intent.putExtra("STATUS", status);
                    intent.putExtra("MESSAGE", "SUCCESS");
                    setResult(RESULT_OK, intent);
                    // Opens the main screen and closes this one. The result set above is still
                    // delivered to whoever started this activity.
                    startActivity(new Intent(this, MainWithServiceActivity.class));
                    errorMessage.setVisibility(View.GONE);
                    Toast.makeText(this, "OTP verified successfully", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    errorMessage.setText(JsonObj.getString("message"));
                    errorMessage.setVisibility(View.VISIBLE);
                    // A rejected code clears any earlier verified state.
                    BasicUtils.setVerified(this, false);
                }
            } catch (Exception e) {
                appLogging.log(EnterOtpActivity.class, e);
                errorMessage.setText(getString(R.string.connection_error));
                errorMessage.setVisibility(View.VISIBLE);
                BasicUtils.setVerified(this, false);
            }
        }

        // Hides the progress dialog on every path, including those that have already called
        // finish.
        hideProgressDialog();
    }

    @Override
    public void onPreExecute(Object o) {
        if(mMetadataResend.equals(o)){
            showProgressDialog("Sending OTP..");
        }
        else
            showProgressDialog("Verifying OTP..");
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, so the caller sees a cancel when back closes the screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The filter registered below already limits the action to "otp", and this check
            // repeats it without regard to case.
            if (action.equalsIgnoreCase("otp")) {

                String message = intent.getStringExtra("message");
                String senterNumber = intent.getStringExtra("sender");
                appLogging.log(EnterOtpActivity.class,Level.INFO," message received From sender "+senterNumber);
                // Only messages whose sender contains a fixed tag are used. The first six
                // characters become the code, and the simulated click sends them through the same
                // isOtpValid check as a manual entry.
                if(senterNumber.contains("JIONET")){
                    String otp = message.substring(0,6);
                    otpEt.setText(otp);
                    btnVerify.performClick();
                }
            }
        }
    };
    @Override
    public void onResume() {

        // The receiver is registered only between onResume and onPause, so auto-fill works only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
