/*
 * Shows a one-button alert: the message from the launching intent appears under the app name, the
 * device vibrates, and OK can launch a follow-up action before the dialog closes. The action to
 * handle picks the follow-up. "Update" adds nothing, the OTP verification action opens
 * SplashActivity in one of two ways depending on the boolean code extra, and any other text is
 * fired as an implicit intent action. The cancel button is wired to close the dialog, but it is
 * hidden.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.VibrationAlert;

import org.apache.log4j.Level;

public class GeneralDialogActivity extends Activity {
    /**
     * Boolean extra; when it is absent it reads as false, as it does for dialogs opened by
     * EndTravelActivity.
     */
    public static final String INTENT_EXTRA_CODE = "INTENT_EXTRA_CODE";
    public static final String INTENT_EXTRA_ACTION_TO_HANDLE = "INTENT_EXTRA_ACTION_TO_HANDLE";
    public static final String INTENT_EXTRA_MESSAGE = "INTENT_EXTRA_MESSAGE";
    public static final String INTENT_ACTION_OFFLINE = "com.syrelio.dialog.offline";
    public static final String INTENT_ACTION_NO_INTERNET = "com.syrelio.dialog.nointernet";
    public static final String INTENT_ACTION_LOCATION_SOURCES_OFF = "com.syrelio.dialog" +
            ".locationsourcesoff";
    public static final String INTENT_ACTION_AIRPLANE_MOE_ON = "com.syrelio.dialog" +
            ".airplanemodeon";
    /**
     * Kept in a field so the OK listener can read the value taken from the launching intent.
     */
    private String actionToHandle;
    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lg_sf_alert_dialog_layout);

        Intent intent = getIntent();
        // With no intent, the layout is shown as inflated and no listeners are attached to its
        // buttons.
        if (intent != null) {
            String message = intent.getStringExtra(INTENT_EXTRA_MESSAGE);
            final boolean code = intent.getBooleanExtra(INTENT_EXTRA_CODE, false);
            actionToHandle = intent.getStringExtra(INTENT_EXTRA_ACTION_TO_HANDLE);

            TextView titleTxtView = (TextView) findViewById(R.id
                    .lg_sf_message_dialog_alertTitle);
            titleTxtView.setText(getString(R.string.app_name));

            TextView dialogMessageTxt = (TextView) findViewById(R.id.lg_sf_message_dialog_message);
            dialogMessageTxt.setText(message);

            Button okButton = (Button) findViewById(R.id.lg_sf_notification_dialog_button1);
            okButton.setText(getString(R.string.text_ok));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null action only closes the dialog.
                    if (actionToHandle != null) {
                        try {
                            if (actionToHandle.equals("Update")) {
                                // Update requests need no further handling here.
                            } else if (actionToHandle.equals("syrelio.jiotrack.startOtpVerification")) {
                                // With code true, SplashActivity is started in a new task with the
                                // activities above it cleared. Otherwise it is started for a
                                // result with request code 101, and nothing above it is cleared.
                                if (code) {
                                    Intent intentSplash = new Intent(GeneralDialogActivity.this, SplashActivity.class);
                                    intentSplash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intentSplash);
                                } else {
                                    Intent intent = new Intent(GeneralDialogActivity.this, SplashActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivityForResult(intent,101);
                                }

                            } else {
                                // Any other value is used as an intent action; if nothing handles
                                // it, the ActivityNotFoundException is logged and the dialog still
                                // closes.
                                Intent intent = new Intent(actionToHandle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                        .FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            appLogging.log(GeneralDialogActivity.class, Level.INFO, e.getMessage());
                            appLogging.log(GeneralDialogActivity.class, e);
                        }
                    }
                    // Runs on every path, so OK always dismisses the dialog.
                    finish();
                }
            });

            Button cancelButton = (Button) findViewById(R.id.lg_sf_notification_dialog_button2);
            cancelButton.setText(getString(R.string.cancel));
            // Hidden, so OK is the only visible button.
            cancelButton.setVisibility(View.GONE);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            VibrationAlert vibrationAlert = new VibrationAlert(GeneralDialogActivity.this,
                    400);
            vibrationAlert.startAlert();

            //Dialog displayed to user.
            appLogging.log(GeneralDialogActivity.class, Level.INFO, "Dialog displayed - " + message);
        }
    }
}
