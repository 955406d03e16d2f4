/*
 * Lets the user enter a new in-app lock PIN twice in two OtpView fields; once both entries are
 * complete and equal, it stores the PIN through PreferenceUtils.saveInAppPin and finishes with
 * RESULT_OK. onCreate inflates the layout, then initComponent looks up the views and attaches the
 * click handlers. The back image and the system back key both end with RESULT_CANCELED. The same
 * empty callbackIntent is returned in both cases, so callers get only the result code.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.utils.PreferenceUtils;
import com.mukesh.OtpView;

public class SetInAppLockPinActivity extends Activity {

    public static final String TAG = "SetInAppLockPin";
    private Context context;
    private ImageView backBtn;
    private OtpView newPinText, confirmPinText;
    private Button submitPin;
    private Intent callbackIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_in_app_lock_pin_activity);
        this.context = this;
        callbackIntent = new Intent();
        initComponent();
    }

    private void initComponent() {
        // Views must be looked up before registerEvents attaches listeners to them; reversing
        // these calls would dereference null fields.
        generateId();
        registerEvents();
        initData();
    }

    private void initData() {

    }

    private void generateId() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        submitPin = (Button) findViewById(R.id.btn_set_pin);
        newPinText = (OtpView) findViewById(R.id.text_new_pin);
        confirmPinText = (OtpView) findViewById(R.id.text_pin_confirmation);
    }

    private void registerEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the back image reports the same canceled result
                // as the hardware key.
                onBackPressed();
            }
        });

        submitPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = newPinText.getText().toString();
                String confirmPin = confirmPinText.getText().toString();
                if (validPin(pin, confirmPin)) {
                    PreferenceUtils.saveInAppPin(pin);
                    Toast.makeText(context, "New Pin Has Been Set Successfully", Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK, callbackIntent);
                    finish();
                } else {
                    // validPin fails on a mismatch or an incomplete PIN; this message is shown for
                    // every rejected submit.
                    confirmPinText.setError("PIN do not match");
                    Toast.makeText(context, "PIN do not match", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Both entries must be equal and fill every box of the PIN field.
     */
    private boolean validPin(String newPin, String pinConfirmation) {
        // For example, with a four-box field, 1234 and 1234 pass; 123 and 123 fail on length even
        // though they match, and 1234 and 1243 fail on equality.
        return newPin.length() == newPinText.getItemCount() && newPin.equals(pinConfirmation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, callbackIntent);
    }
}
