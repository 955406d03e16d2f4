/*
 * Gates entry to the app behind a lock, then routes to the next screen. onCreate asks
 * checkForUnlock for the device credential or the in-app PIN, the latter possibly after a dialog
 * asking the user to set a lock. Each lock screen is started for a result, and onActivityResult
 * sends a successful unlock to proceedOnUnlock. proceedOnUnlock either opens the uninstall screen
 * or runs checkAppRequirements, which sets the shared canDisplayNextScreen flag. startNextActivity
 * reads that flag to choose the licence, verification or main screen, and on first launch runs
 * only after a 3000 ms tappable splash.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syrelio.application_location_manager.fused_location_components.exceptions.PlayServiceException;
import com.syrelio.application_location_manager.fused_location_components.utils.Utilities;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.registration.VerifyAndroidIdActivity;
import com.syrelio.smart_field.settings.AppPreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;
import com.syrelio.smart_field.utils.RootUtils;

import org.apache.log4j.Level;

public class SplashActivity extends Activity {
	private AppLogging appLogging = null;
	/**
	 * Set to true only at the end of checkAppRequirements, once every requirement passes; while it
	 * is false startNextActivity opens nothing but still finishes.
	 */
	private boolean canDisplayNextScreen = false;
	private static final int UNLOCK_APP_REQUEST_CODE = 102;
	private static final int SET_SECURITY_REQUEST_CODE = 103;

	private Dialog confirmDialog;

	private ImageView splashView;
	/**
	 * Set when the update dialog is shown, so proceedOnUnlock starts neither the splash nor the
	 * next screen while that dialog decides the outcome.
	 */
	private boolean isUpdateAvailable;
	private static final int PLAY_SERVICE_ERROR_DIALOG_REQUEST_CODE = 1001;
	private static final long SPLASH_TIMEOUT = 3000;
	/**
	 * Created only when the timed splash is shown and null otherwise, hence the null check in
	 * onBackPressed.
	 */
	private Handler handler;

	/**
	 * Posted with SPLASH_TIMEOUT as the delay, so after 3000 ms without a tap the next screen
	 * opens by itself.
	 */
	private Runnable splashTimeOutEvent = new Runnable() {
		@Override
		public void run() {
			startNextActivity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appLogging = AppLogging.getInstance();
		appLogging.log(SplashActivity.class, Level.INFO,
				"SplashActivity started");
		// Root status is only logged here; proceedOnUnlock checks it again and acts on it.
		boolean isdeviceRooted = RootUtils.isDeviceRooted();

		appLogging.log(SplashActivity.class, Level.INFO, " isDeviceRooted "
				+ isdeviceRooted);
		// Already running task brought to front: don't show the splash again
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		// No layout is set yet; the splash layout appears only in proceedOnUnlock after a
		// successful unlock.
		checkForUnlock();
	}

	@Override
	public void onBackPressed() {
		if (handler != null) {
			// Removing the pending timeout stops startNextActivity from launching a screen after
			// the user has backed out.
			handler.removeCallbacks(splashTimeOutEvent);
		}
		super.onBackPressed();
	}

	/**
	 * Always finishes the splash, even when canDisplayNextScreen is false. An unaccepted licence
	 * leads to the licence screen, then verification if BasicUtils reports it is needed, else the
	 * main screen.
	 */
	private void startNextActivity() {
		if (canDisplayNextScreen) {
			// Clearing this flag makes later launches skip the timed splash in proceedOnUnlock and
			// come straight here.
			AppPreferences.setKeyIsAppInstalledFirstTime(this, false);
			DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(
					this);
			boolean licenceAccepted = dbSharedPreferences.getBoolean(
					"LICENCE_ACCEPTED", false);
			if (licenceAccepted) {
				if (!BasicUtils.isVerificationNeeded(this)) {
					Intent intent = new Intent(this,
							MainWithServiceActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							VerifyAndroidIdActivity.class);
					startActivityForResult(intent, 101);
				}
			} else {
				Intent intent = new Intent(this, LicenseAgreementActivity.class);
				startActivity(intent);
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		appLogging.log(SplashActivity.class, Level.INFO, "Request Code - "
				+ requestCode);
		appLogging.log(SplashActivity.class, Level.INFO, "Result Code - "
				+ resultCode);
		appLogging.log(SplashActivity.class, Level.INFO, "Intent data - "
				+ String.valueOf(data));
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the Play services resolution dialog: all checks run again and the app
		// continues only if they now pass.
		if (requestCode == PLAY_SERVICE_ERROR_DIALOG_REQUEST_CODE) {
			checkAppRequirements();
			if (canDisplayNextScreen) {
				startNextActivity();
			}
		}
		// Any result other than RESULT_OK from the credential or PIN screen, including backing
		// out, closes the app.
		if (requestCode == UNLOCK_APP_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				proceedOnUnlock();
			} else {
				finish();
			}
		}

		// After the PIN setup screen, success reruns the unlock decision, which takes the in-app
		// PIN path if a PIN is now stored; failure shows the lock-required dialog again.
		if (requestCode == SET_SECURITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			checkForUnlock();
		} else if (requestCode == SET_SECURITY_REQUEST_CODE
				&& resultCode != RESULT_OK) {
			showSecurityDialog(true);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a dialog instead of
	 * continuing; only when Play services, the SD card and the update check all pass is
	 * canDisplayNextScreen set.
	 */
	private void checkAppRequirements() {
		try {
			boolean isGooglePlayAvailable = Utilities
					.isGooglePlayServicesAvailable(this);
			if (!isGooglePlayAvailable) {
				showAppRequirementDialog(getString(R.string.msg_google_play_services_required));
				return;
			}
		} catch (PlayServiceException e) {
			appLogging.log(SplashActivity.class, e);
			Dialog playServiceDialog = GooglePlayServicesUtil
					.getErrorDialog(e.getErrorCode(), this,
							PLAY_SERVICE_ERROR_DIALOG_REQUEST_CODE);
			playServiceDialog.show();
			return;
		} catch (Exception e) {
			appLogging.log(SplashActivity.class, e);
			showAppRequirementDialog(getString(R.string.msg_google_play_services_required));
			return;
		} catch (Error e) {
			appLogging.log(SplashActivity.class, e);
			showAppRequirementDialog(getString(R.string.msg_google_play_services_required));
			return;
		}

		if (!General.isSDCardAvailable()) {
			showAppRequirementDialog(getString(R.string.msg_sd_card_required));
			return;
		}
		
		if (BasicUtils.isNewUpdateAvailable(this)) {
			isUpdateAvailable = true;
			showUpdateDialog();
			return;
		}
		canDisplayNextScreen = true;
	}

	/**
	 * Either button finishes the splash; the listener itself takes no other action.
	 */
	public void showUpdateDialog() {
		BasicUtils.showUpdateAvailableDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == Dialog.BUTTON_POSITIVE) {
							SplashActivity.this.finish();
						} else {
							dialog.dismiss();
							SplashActivity.this.finish();
						}
					}
				});
	}

	/**
	 * Closing the dialog by any means, including the OK button, finishes the activity through the
	 * dismiss listener.
	 */
	public void showAppRequirementDialog(String message) {
		confirmDialog = new Dialog(this);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		// A transparent window background leaves only the custom layout visible.
		confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppLogging appLogging = AppLogging.getInstance();
				appLogging.log(MainWithServiceActivity.class, Level.INFO,
						"App requirement error dialog dismissed.");
				finish();
			}
		});
		TextView textViewTitle = (TextView) confirmDialog
				.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		textViewTitle.setText(getString(R.string.app_name));

		TextView textViewMessage = (TextView) confirmDialog
				.findViewById(R.id.lg_sf_message_dialog_message);
		textViewMessage.setText(message);

		Button button1 = (Button) confirmDialog
				.findViewById(R.id.lg_sf_notification_dialog_button1);
		button1.setText(getString(R.string.ok));
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
					finish();
				}
			}
		});
		confirmDialog.show();
	}

	/**
	 * With API 23 or later and no in-app PIN, a secure device asks for its own credential, and a
	 * device without a lock gets the lock-required dialog. With a stored PIN, or below API 23, the
	 * in-app PIN path is used.
	 */
	private void checkForUnlock() {
		if (Build.VERSION.SDK_INT >= 23) {
			// "keyguard" is the value of Context.KEYGUARD_SERVICE.
			KeyguardManager km = (KeyguardManager) getSystemService("keyguard");
			if (PreferenceUtils.getInAppPin() == null && km.isDeviceSecure()) {
				Intent intent = km.createConfirmDeviceCredentialIntent(
						getResources().getString(
								R.string.title_security_unlock),
						getResources().getString(
								R.string.description_security_unlock));
				startActivityForResult(intent, UNLOCK_APP_REQUEST_CODE);
			} else {
				if (PreferenceUtils.getInAppPin() == null) {
					showSecurityDialog(true);
				} else {
					checkForInAppLock();
				}
			}
		} else {
			checkForInAppLock();
		}
	}

	/**
	 * Runs only after an unlock screen returned RESULT_OK.
	 */
	private void proceedOnUnlock() {
		DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(this);
		dbSharedPreferences.putLong("KEY_NUMBER_VERIFY_INTERVAl", 86400000L);
		// A CLEAR_DATA extra or a rooted device opens the uninstall screen and kills the process
		// instead of continuing.
		if (!getIntent().getBooleanExtra("CLEAR_DATA", false)
				&& !RootUtils.isDeviceRooted()) {
			// With the imeiUpdated extra, the licence is marked accepted and a message screen
			// carrying the OTP verification action is shown; the splash finishes without going
			// through startNextActivity.
			if (getIntent().getBooleanExtra("imeiUpdated", false)) {
				((TeampPilotApplication) getApplication()).onCreate();
				checkAppRequirements();
				dbSharedPreferences.putBoolean("LICENCE_ACCEPTED", true);
				Intent intent = new Intent(this, GeneralDialogActivity.class);
				intent.putExtra("INTENT_EXTRA_MESSAGE",
						getString(R.string.mobile_imei_updated_title)
								+ getString(R.string.mobile_imei_updated_msg));
				intent.putExtra("INTENT_EXTRA_ACTION_TO_HANDLE",
						"syrelio.jiotrack.startOtpVerification");
				startActivity(intent);
				finish();
			} else {
				setContentView(R.layout.layout_splash);
				checkAppRequirements();
				// Continues only when checkAppRequirements passed and no update dialog is open;
				// otherwise the dialog it opened decides what happens.
				if (!isUpdateAvailable && canDisplayNextScreen) {
					boolean isAppInstallFirstTime = AppPreferences
							.isAppInstalledFirstTime(this);
					// The timed splash appears only while the first-launch flag is set, since
					// startNextActivity clears it.
					if (isAppInstallFirstTime) {
						AppLogging appLogging = AppLogging.getInstance();
						appLogging.log(SplashActivity.class, Level.INFO,
								"Application launched");
						splashView = (ImageView) findViewById(R.id.lg_sf_img_splash);
						// Application type 2 swaps in the alternate splash drawable; other types
						// keep the layout's image.
						if (TeampPilotApplication.getApplicationType() == 2) {
							splashView.setImageDrawable(getResources()
									.getDrawable(R.drawable.smart_field_splash));
						}
						splashView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Cancelling the timeout and disabling further taps makes
										// sure the next screen is started only once.
										handler.removeCallbacks(splashTimeOutEvent);
										splashView.setClickable(false);
										startNextActivity();
									}
								});
						handler = new Handler();
						handler.postDelayed(splashTimeOutEvent,
								SPLASH_TIMEOUT);

					} else {
						startNextActivity();
					}

				}
			}
		} else {
			// Data clear requested or rooted device: ask to uninstall the app and quit
			appLogging.log(SplashActivity.class, Level.INFO, "Package Name - "
					+ getApplicationContext().getPackageName());
			Uri packageURI = Uri.parse("package:"
					+ getApplicationContext().getPackageName());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			// NEW_TASK with CLEAR_TASK opens the uninstall screen in a fresh task that replaces
			// the current one.
			uninstallIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(uninstallIntent);
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
	}

	private void checkForInAppLock() {
		if (PreferenceUtils.getInAppPin() != null) {
			Intent intent = new Intent(this, InAppUnlockActivity.class);
			startActivityForResult(intent, UNLOCK_APP_REQUEST_CODE);
		} else {
			Intent intent = new Intent(this, SetInAppLockPinActivity.class);
			startActivityForResult(intent, SET_SECURITY_REQUEST_CODE);
		}
	}

	/**
	 * closeOnDismiss is a one-element array so the anonymous listeners can change it. Both buttons
	 * clear it before dismissing, so only a dismissal by other means, such as back, finishes the
	 * activity.
	 */
	private void showSecurityDialog(boolean lockRequired) {
		final boolean[] closeOnDismiss = { true };
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lg_unlock_alert_dialog_layout);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		TextView textViewTItle = (TextView) dialog
				.findViewById(R.id.lg_unlock_dialog_title);
		textViewTItle.setText(getString(R.string.app_name));
		final TextView textViewMessage = (TextView) dialog
				.findViewById(R.id.lg_unlock_dialog_description);
		textViewMessage
				.setText(getString(R.string.description_security_unlock_required));

		final Button positiveButton = (Button) dialog
				.findViewById(R.id.lg_dialog_positive_button);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOnDismiss[0] = false;
				dialog.dismiss();
				// Starts the unlock decision again from the top, for example once the user has set
				// a device lock.
				checkForUnlock();
			}
		});

		final Button negativeButton = (Button) dialog
				.findViewById(R.id.lg_dialog_negative_button);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOnDismiss[0] = false;
				dialog.dismiss();
				// Falls back to the in-app PIN, which checkForInAppLock has the user set up first
				// when none is stored.
				checkForInAppLock();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (closeOnDismiss[0]) {
					finish();
				}
			}
		});
		// Every caller in this class passes true, so the dialog shows the lock-required text with
		// only the negative (in-app PIN) button.
		if (lockRequired) {
			textViewMessage
					.setText(getString(R.string.description_security_lock_required));
			negativeButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.GONE);
		}

		dialog.show();

	}

}
