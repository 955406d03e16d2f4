/*
 * Asks the user for the in-app PIN and reports the outcome to the caller through the activity
 * result. A match with the saved PIN returns RESULT_OK, and result code 0 (the value of
 * RESULT_CANCELED) is set when no PIN is saved or the user backs out. A wrong PIN keeps the screen
 * open, with an error on the input and a toast.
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

public class InAppUnlockActivity extends Activity {
    public static final String TAG = "InAppUnlock";
    private Context context;
    /**
     * Empty intent returned with every result; it carries no extras.
     */
    private Intent callbackIntent;
    private ImageView backBtn;
    private Button submitPin;
    private OtpView enterPinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_unlock_activity);
        context = InAppUnlockActivity.this;
        callbackIntent = new Intent();
        initComponent();
    }

    /**
     * Views must be found before listeners are attached to them, hence this order.
     */
    private void initComponent() {
        generateId();
        registerEvents();
        initData();
    }

    private void generateId() {
        backBtn = findViewById(R.id.back_btn);
        submitPin = findViewById(R.id.btn_set_pin);
        enterPinText = findViewById(R.id.text_enter_pin);
    }

    private void registerEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the on-screen back button acts like the system
                // back key.
                onBackPressed();
            }
        });


        submitPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredPin = enterPinText.getText().toString();
                String savedPin = PreferenceUtils.getInAppPin();
                if(savedPin == null) {
                    setResult(0, callbackIntent);
                    finish();
                    return;
                }
                // Exact, case-sensitive comparison of the entered text with the stored PIN.
                if(enteredPin.equals(savedPin)) {
                    setResult(Activity.RESULT_OK, callbackIntent);
                    finish();
                } else {
                    enterPinText.setError("You Have Entered Invalid Pin");
                    Toast.makeText(context, "You Have Entered Invalid Pin", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initData() {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(0, callbackIntent);
    }
}
