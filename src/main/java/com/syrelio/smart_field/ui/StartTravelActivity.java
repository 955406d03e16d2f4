/*
 * Turns a start-travel link from another app into a trip start. For a logged-in install with no
 * pending update and an allowed calling package, the link must be a VIEW intent with the
 * start-travel scheme. Its employee code, work order id and optional timestamp query parameters
 * fill a TripEventsModel for TripEventsManager.startTrip. Each failure path goes through
 * displayMessage, which opens GeneralDialogActivity and finishes. intentInfo collects a trace of
 * every parsing step and is logged once at the end.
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

public class StartTravelActivity extends Activity {

	private AppLogging appLogging = null;
	private DBSharedPreferences dbSharedPreferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appLogging = AppLogging.getInstance();
		appLogging.log(StartTravelActivity.class, Level.INFO,
				"StartTravelActivity started");
		dbSharedPreferences = new DBSharedPreferences(this);
		// Captured on entry so the model's request time is when the link arrived, not when parsing
		// finished.
		long requestTimestamp = System.currentTimeMillis();
		if (PreferenceUtils.isAlreadyLoggedIn()) {
			boolean isUpdateApp = BasicUtils
					.isNewUpdateAvailable(getApplicationContext());
			if (isUpdateApp) {
				BasicUtils.killActivityAndRestartApp(this);
			} else {
				Intent intent = getIntent();
				String infoMessage = "";
				if (intent != null) {
					String intentInfo = "";
					// getCallingPackage is non-null only when the caller used
					// startActivityForResult, so a plain startActivity call arrives with a null
					// package id.
					String packageId = getCallingPackage();
					String intentPackage = "intent package " + packageId;
					if (BasicUtils.isPackageAllowedToLaunchActivity(packageId)) {
						String action = intent.getAction();
						String scheme = intent.getScheme();
						intentInfo = intentPackage + "\n\nIntent Action - "
								+ action;
						intentInfo += "\n\n Intent Scheme - " + scheme;

						// Only ACTION_VIEW is accepted; any other action, or none, shows the error
						// message.
						if (action != null
								&& action.equals(Intent.ACTION_VIEW)) {
							try {
								String dataUri = intent.getDataString();
								intentInfo += "\n\n Data String - " + dataUri;
								// A missing data string makes Uri.parse throw, and the outer catch
								// turns that into the same error message.
								Uri dataUriObj = Uri.parse(dataUri);
								String uriScheme = dataUriObj.getScheme();
								intentInfo += "\n\n Uri Scheme - " + uriScheme;
								if (uriScheme != null
										&& uriScheme
												.equals("syrelio.jiotrack.starttravel")) {

									TripEventsModel model = new TripEventsModel();
									model.eventType = 1;
									model.requestTimestamp = requestTimestamp;

									String employeeCode = "";
									try {
										employeeCode = dataUriObj
												.getQueryParameter("com.syrelio.jiotrack.EXTRA_EC");
										model.employeeCode = employeeCode;
									} catch (Exception e) {
										appLogging
												.log(StartTravelActivity.class,
														Level.INFO,
														"Exception while extracting Employee Code from uri.");
										appLogging.log(StartTravelActivity.class, e);
									}

									intentInfo += "\n\n Scheme data - "
											+ "com.syrelio.jiotrack.EXTRA_EC"
											+ " - " + employeeCode;

									// Blank values and the literal text "null" are rejected, so a
									// link with EXTRA_EC=null stops here with the error message.
									if (employeeCode != null
											&& !employeeCode.trim().equals("")
											&& !employeeCode.trim().equals(
													"null")) {
										String workOrderId = "";
										try {
											workOrderId = dataUriObj
													.getQueryParameter("com.syrelio.jiotrack.EXTRA_WORK_ORDER_ID");
											model.workOrderId = workOrderId;
										} catch (Exception e) {
											appLogging
													.log(StartTravelActivity.class,
															Level.INFO,
															"Exception while extracting Work Order Id from uri.");
											appLogging.log(StartTravelActivity.class, e);
										}
										intentInfo += "\n\n Scheme data - "
												+ "com.syrelio.jiotrack.EXTRA_WORK_ORDER_ID"
												+ " - " + workOrderId;

										if (workOrderId != null
												&& !workOrderId.trim()
														.equals("")
												&& !workOrderId.trim().equals(
														"null")) {
											try {
												String intentTime = dataUriObj
														.getQueryParameter("com.syrelio.jiotrack.EXTRA_TIMESTAMP");
												// The timestamp is optional: when it is absent or
												// fails to parse, intentTimestamp is left unset and
												// the trip still starts.
												if (intentTime != null) {
													try {
														intentInfo += "\n\n intentTime - "
																+ intentTime;
														// The parameter must match the pattern yyyyMMdd
														// HH:mm:ss; any other form lands in the catch below.
														long timeInLong = DateTimeUtility
																.getDateTimeInLong(
																		intentTime,
																		"yyyyMMdd HH:mm:ss");
														intentInfo += "\n\n Scheme data - "
																+ "com.syrelio.jiotrack.EXTRA_TIMESTAMP"
																+ " - "
																+ timeInLong;
														model.intentTimestamp = timeInLong;
													} catch (Exception e) {
														appLogging
																.log(StartTravelActivity.class,
																		Level.INFO,
																		"Exception while extracting Timestamp from uri.");
														appLogging
																.log(StartTravelActivity.class,
																		e);
													}
												}
											} catch (Exception e) {
												appLogging
														.log(StartTravelActivity.class,
																Level.INFO,
																"Time Parse Error");
												appLogging.log(StartTravelActivity.class, e);
											}
											// The employee code is stored under KEY_BPID before
											// the trip starts, whatever startTrip then returns.
											dbSharedPreferences
													.putString(
															"KEY_BPID",
															employeeCode);
											TripEventsManager tripEventsManager = new TripEventsManager(
													this);
											boolean isTripStarted = tripEventsManager
													.startTrip(model);
											appLogging.log(
													StartTravelActivity.class,
													Level.INFO,
													"Is trip started now - "
															+ isTripStarted);
											// Both outcomes finish without a message screen; only
											// the logged trace differs.
											if (isTripStarted) {
												intentInfo += "\n\n Travel started.";
												finish();
											} else {
												intentInfo += "\n\n Travel already started.";
												finish();
											}
										} else {
											displayMessage(getString(R.string.msg_some_problem_occurred_while_starting_a_travel));
											intentInfo += "\n\n Work Order ID is not specified - "
													+ workOrderId;
										}
									} else {
										displayMessage(getString(R.string.msg_some_problem_occurred_while_starting_a_travel));
										intentInfo += "\n\n Employee Code is not specified - "
												+ employeeCode;
									}
								} else {
									displayMessage(getString(R.string.msg_some_problem_occurred_while_starting_a_travel));
									intentInfo += "\n\n Intent scheme is not proper";
								}
							} catch (Exception e) {
								appLogging.log(StartTravelActivity.class,
										Level.INFO,
										"Exception while parsing uri");
								appLogging.log(StartTravelActivity.class, e);
								displayMessage(getString(R.string.msg_some_problem_occurred_while_starting_a_travel));
								intentInfo += "\n\n Intent scheme is not proper";
							}
						} else {
							displayMessage(getString(R.string.msg_some_problem_occurred_while_starting_a_travel));
							intentInfo += "\n\n Intent action is mandatory.";
						}
						// Only the allowed-caller branch adds the detailed trace to the final log
						// line.
						infoMessage = intentInfo;
					} else {
						appLogging.log(StartTravelActivity.class, Level.INFO,
								"Intent info for start travel - "
										+ intentPackage);
						// An unrecognized caller is shown the message screen and the activity
						// finishes.
						displayMessage(getString(R.string.msg_some_problem_occurred_while_starting_a_travel));
					}
				} else {
					displayMessage(getString(R.string.msg_some_problem_occurred_while_starting_a_travel));
					infoMessage = "Intent is null";
					infoMessage += "\n\n Intent is null";
				}
				appLogging.log(StartTravelActivity.class, Level.INFO,
						"Intent info for start travel - " + infoMessage);
			}
		} else {
			appLogging.log(StartTravelActivity.class, Level.INFO,
					"App is not configured.");
			// Not logged in: the app name is filled into the message through its format argument.
			displayMessage(getString(R.string.msg_app_is_not_configured,
					getString(R.string.app_name)));
		}
	}

	/**
	 * This short form never adds the OTP verification action.
	 */
	private void displayMessage(String message) {
		displayMessage(message, false);
	}

	/**
	 * Opens the message screen and finishes this one; when isVerificationScreenNeeded is true the
	 * screen also gets the OTP verification action string.
	 */
	private void displayMessage(String message,
			boolean isVerificationScreenNeeded) {
		Intent intent = new Intent(this, GeneralDialogActivity.class);
		intent.putExtra("INTENT_EXTRA_MESSAGE", message);
		if (isVerificationScreenNeeded) {
			intent.putExtra("INTENT_EXTRA_ACTION_TO_HANDLE",
					"syrelio.jiotrack.startOtpVerification");
		}

		startActivity(intent);
		finish();
	}

}
