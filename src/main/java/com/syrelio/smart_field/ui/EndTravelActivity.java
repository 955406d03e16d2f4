/*
 * Handles an outside request to end a travel. Once a user is logged in and no update is pending,
 * it checks which package launched it and reads an employee code, a work order id and an optional
 * timestamp from a VIEW intent's data URI. It then asks TripEventsManager to end the trip. Each
 * rejected or failed step ends in displayMessage, which opens GeneralDialogActivity with a generic
 * error and finishes this activity; only a successful end finishes with no dialog. A text trail of
 * what was found builds up in intentInfo, and each branch appends its reason to it before the
 * trail is logged at the end of onCreate.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.managers.TripEventsManager;
import com.syrelio.smart_field.models.TripEventsModel;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.DateTimeUtility;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

/**Based on supplied information end travel*/
public class EndTravelActivity extends Activity {
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * Preference store used below to save the employee code under KEY_BPID.
     */
    private DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appLogging.log(EndTravelActivity.class, Level.INFO, "EndTravelActivity started");

        // Taken before any checks, so requestTimestamp records when the request arrived rather
        // than when the trip end was processed.
        final long requestTime = System.currentTimeMillis();

        // Without a logged-in user nothing is read from the intent; the else branch shows the
        // not-configured message with the app name filled in.
        if (PreferenceUtils.isAlreadyLoggedIn()) {
            // When an update is pending, the app is restarted and the request is dropped with no
            // dialog and no intent log.
            boolean recentlyUpdaded = BasicUtils.isNewUpdateAvailable(getApplicationContext());
            if (recentlyUpdaded) {
                //block and restart the app.
                BasicUtils.killActivityAndRestartApp(EndTravelActivity.this);
                return;
            }

            String intentInfo = "";

            Intent intent = getIntent();
            if (intent != null) {
                // getCallingPackage returns the caller only when this activity was started for a
                // result; otherwise it returns null, and that null is what the allow check
                // receives.
                String packageName = getCallingPackage();
                intentInfo = "intent package " + packageName;

                boolean packageAllowed = BasicUtils.isPackageAllowedToLaunchActivity(packageName);
                // A rejected caller is shown the message screen before any intent data is read.
                if (!packageAllowed) {
                    appLogging.log(EndTravelActivity.class, Level.INFO, "Intent info for end travel - " + intentInfo);
                    displayMessage(getString(R.string.msg_some_problem_occurred_while_ending_a_travel));
                    return;
                }

                String action = intent.getAction();
                String scheme = intent.getScheme();

                intentInfo += "\n\nIntent Action - " + action;
                intentInfo += "\n\n Intent Scheme - " + scheme;

                // The request travels in the data URI, so only the VIEW action is accepted; any
                // other action, or a null one, gets the error dialog.
                if (action != null && action.equals("android.intent.action.VIEW")) {
                    try {
                        String uriString = intent.getDataString();
                        intentInfo += "\n\n Data String - " + uriString;

                        // Any exception from here down that is not caught by an inner block lands
                        // in the outer catch, which logs it and shows the error dialog.
                        Uri data = Uri.parse(uriString);
                        String s1 = data.getScheme();
                        intentInfo += "\n\n Uri Scheme - " + s1;
                        // The scheme must match exactly, since equals is case-sensitive; any other
                        // scheme gets the error dialog.
                        if (s1 != null && s1.equals("syrelio.jiotrack.endtravel")) {
                            TripEventsModel model = new TripEventsModel();
                            model.eventType = 2;
                            // The model carries the arrival time captured at the top of onCreate.
                            model.requestTimestamp = requestTime;

                            String employeeCode = "";
                            // If reading the parameter throws, employeeCode keeps its initial
                            // value and model.employeeCode is never set, so the check below
                            // rejects the request.
                            try {
                                employeeCode = data.getQueryParameter("com.syrelio.jiotrack.EXTRA_EC");
                                model.employeeCode = employeeCode;
                            } catch (Exception e) {
                                appLogging.log(EndTravelActivity.class, Level.INFO, "Exception while extracting Employee Code from uri.");
                                appLogging.log(EndTravelActivity.class, e);
                            }
                            intentInfo += "\n\n Scheme data - com.syrelio.jiotrack.EXTRA_EC - " + employeeCode;

                            // An absent (null), blank or literal "null" value is rejected; for
                            // example, a URI with EXTRA_EC=null yields the four-letter text, which
                            // trims to "null" and fails the third test.
                            if (employeeCode != null && !employeeCode.trim().equals("") && !employeeCode.trim()
                                    .equals("null")) {
                                String workOrderId = "";
                                try {
                                    workOrderId = data.getQueryParameter("com.syrelio.jiotrack." +
                                            "EXTRA_WORK_ORDER_ID");

                                    model.workOrderId = workOrderId;
                                } catch (Exception e) {
                                    appLogging.log(EndTravelActivity.class, Level.INFO, "Exception while " +
                                            "extracting Work Order Id from uri.");
                                    appLogging.log(EndTravelActivity.class, e);
                                }
                                intentInfo += "\n\n Scheme data - com.syrelio.jiotrack." +
                                        "EXTRA_WORK_ORDER_ID - " + workOrderId;

                                // Same three-way rejection as the employee code; model.workOrderId
                                // is set only when the parameter was read without an exception.
                                if (workOrderId != null && !workOrderId.trim().equals("") && !workOrderId.trim()
                                        .equals("null")) {
                                    // The timestamp is optional: if it is absent or fails to
                                    // parse, model.intentTimestamp is left unset and the trip is
                                    // still ended.
                                    try {
                                        String intentTime = data.getQueryParameter("com.syrelio.jiotrack.EXTRA_TIMESTAMP");
                                        if (intentTime != null) {
                                            try {
                                                intentInfo += "\n\n intentTime - " + intentTime;
                                                // The expected form is an eight-digit date, a space,
                                                // then a 24-hour time with seconds; if parsing
                                                // throws, the error is caught just below and only
                                                // logged.
                                                long time = DateTimeUtility.getDateTimeInLong(intentTime, "yyyyMMdd HH:mm:ss");
                                                intentInfo += "\n\n Scheme data - com.syrelio.jiotrack.EXTRA_" +
                                                        "TIMESTAMP - " + time;
                                                model.intentTimestamp = time;
                                            } catch (Exception e) {
                                                appLogging.log(EndTravelActivity.class, Level.INFO, "Exception " +
                                                        "while extracting " +
                                                        "Timestamp from uri.");
                                                appLogging.log(EndTravelActivity.class, e);
                                            }
                                        }
                                    } catch (Exception e) {
                                        appLogging.log(EndTravelActivity.class, Level.INFO, "Time Parse Error");
                                        appLogging.log(EndTravelActivity.class, e);
                                    }

                                    // Saved before endTrip runs, so the code is kept whether or
                                    // not the trip actually ends.
                                    dbSharedPreferences.putString("KEY_BPID", employeeCode);
                                    TripEventsManager tripEventsManager = new TripEventsManager(EndTravelActivity.this);
                                    boolean isTripStopped = tripEventsManager.endTrip(model);
                                    appLogging.log(EndTravelActivity.class, Level.INFO, "Is trip ended now - " +
                                            isTripStopped);

                                    // Success finishes with no dialog; failure shows the generic
                                    // error.
                                    if (isTripStopped) {
                                        intentInfo += "\n\n Travel ended.";
                                        finish();
                                    } else {
                                        displayMessage(getString(R.string.msg_some_problem_occurred_while_ending_a_travel));
                                        intentInfo += "\n\n Travel not ended.";
                                    }
                                } else {
                                    displayMessage(getString(R.string.msg_some_problem_occurred_while_ending_a_travel));
                                    intentInfo += "\n\n Work Order ID is not specified - " + workOrderId;
                                }
                            } else {
                                displayMessage(getString(R.string.msg_some_problem_occurred_while_ending_a_travel));
                                intentInfo += "\n\n Employee Code is not specified - " + employeeCode;
                            }
                        } else {
                            displayMessage(getString(R.string.msg_some_problem_occurred_while_ending_a_travel));
                            intentInfo += "\n\n Intent scheme is not proper";
                        }
                    } catch (Exception e) {
                        appLogging.log(EndTravelActivity.class, Level.INFO, "Exception while parsing uri");
                        appLogging.log(EndTravelActivity.class, e);
                        displayMessage(getString(R.string.msg_some_problem_occurred_while_ending_a_travel));
                    }
                } else {
                    displayMessage(getString(R.string.msg_some_problem_occurred_while_ending_a_travel));
                    intentInfo += "\n\n Intent action is mandatory.";
                }
            } else {
                displayMessage(getString(R.string.msg_some_problem_occurred_while_ending_a_travel));
                intentInfo = "Intent is null\n\n Intent is null";
            }

            // Every branch except the two early returns reaches this line, so the gathered reasons
            // are logged as one entry.
            appLogging.log(EndTravelActivity.class, Level.INFO, "Intent info for end travel - " + intentInfo);
        } else {
            appLogging.log(EndTravelActivity.class, Level.INFO, "App is not configured.");
            displayMessage(getString(R.string.msg_app_is_not_configured, getString(R.string.app_name)));
        }
    }

    /**
     * Plain error dialogs never ask for OTP verification.
     */
    private void displayMessage(String message) {
        displayMessage(message, false);
    }

    /**
     * Passes the message to GeneralDialogActivity and then finishes this activity. With
     * doOtpVerification set, the dialog's OK button routes to the OTP flow there.
     */
    private void displayMessage(String message, boolean doOtpVerification) {
        Intent intent = new Intent(EndTravelActivity.this, GeneralDialogActivity.class);
        intent.putExtra(GeneralDialogActivity.INTENT_EXTRA_MESSAGE, message);
        if (doOtpVerification) {
            intent.putExtra(GeneralDialogActivity.INTENT_EXTRA_ACTION_TO_HANDLE,
                    "syrelio.jiotrack.startOtpVerification");
        }
        startActivity(intent);
        finish();
    }
}
