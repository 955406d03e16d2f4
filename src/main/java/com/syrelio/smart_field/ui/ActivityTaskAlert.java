/*
 * Shows an alert about new, updated, deleted or ended tasks, built from intent extras, that can
 * wake the screen and appear over the lock screen, and opens the matching list screen when its
 * button is pressed. The application sub type picks the wording set (service orders, trips or
 * plain tasks), and the alert type picks the message and button label. A missing alert type, or
 * one with no case for the sub type, closes the activity at once. When the button needs a manual
 * login first, the list screen is opened from onActivityResult once the login returns RESULT_OK.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.settings.ManualLoginPreferences;

import org.apache.log4j.Level;

public class ActivityTaskAlert extends Activity
{
	private static final String TAG = "ActivityTaskAlert";

	/**
	 * Stored so that the button handler and onActivityResult, which run later, know which screen
	 * to open; -1 means no alert type was given.
	 */
	private int alertType=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The alert-type extra must be present and non-negative; otherwise the activity finishes
		// without showing anything.
		if (intent != null && intent.getIntExtra(getString(R.string.intent_extra_alert_type), -1) > -1) {
			if (TeampPilotApplication.getApplicationSubType() == 1||
					TeampPilotApplication.getApplicationSubType() == 2) {
				setTheme(R.style.Theme_WorkForceMonitoringDialog);
			}
			setContentView(R.layout.lg_sf_alert_dialog_layout);
			// These window flags let the alert turn the screen on and show over the lock screen.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			final TextView bodyTextView =(TextView) findViewById(R.id.lg_sf_message_dialog_alertTitle);
			bodyTextView.setText(R.string.app_name);
			final TextView messageTextView =(TextView) findViewById(R.id.lg_sf_message_dialog_message);
			String body = null;
			// The count defaults to -1 when absent and is inserted by String.format into the new
			// and deleted messages, and into the updated message for plain tasks.
			int taskCount = intent.getIntExtra(getString(R.string.intent_extra_task_count), -1);
			String buttonText = null;
			alertType = intent.getIntExtra(getString(R.string.intent_extra_alert_type), -1);
			// Alert types: 0 new, 1 updated, 3 deleted, 4 trip ended
			if (TeampPilotApplication.getApplicationSubType() == 1) {
				switch (alertType) {
				case 0:
					body = String.format(getString(R.string.msg_alert_new_service_order),taskCount);
					buttonText = getString(R.string.text_view);
					break;
				case 3:
					body = String.format(getString(R.string.msg_alert_deleted_service_order),taskCount);
					buttonText = getString(R.string.text_ok_deleted_service_order);
					break;
				case 1:
					body = getString(R.string.msg_alert_updated_service_order);
					String taskIdentifier = intent.getStringExtra(getString(R.string.intent_extra_task_identifier));
					// A non-blank task identifier is prefixed in quotes; for example, identifier
					// A7 gives "'A7' " followed by the updated message.
					if (taskIdentifier != null && !taskIdentifier.trim().equals("")) {
						body = "'" + taskIdentifier + "' " +body;
					}
					buttonText = getString(R.string.text_view);
					break;
				default:
					this.finish();
					return;
				}
			}else if (TeampPilotApplication.getApplicationSubType() == 2) {
				switch (alertType) {
				case 0:
					body = String.format(getString(R.string.msg_alert_new_trip),taskCount);
					buttonText = getString(R.string.text_view);
					break;
				case 3:
					body = String.format(getString(R.string.msg_alert_deleted_trip),taskCount);
					buttonText = getString(R.string.ok);
					break;
				case 1:
					body = getString(R.string.msg_alert_updated_trip);
					String taskIdentifier = intent.getStringExtra(getString(R.string.intent_extra_task_identifier));
					if (taskIdentifier != null && !taskIdentifier.trim().equals("")) {
						body = "'" + taskIdentifier + "' " +body;
					}
					buttonText = getString(R.string.text_view);
					break;
				// Only sub type 2 has a case for alert type 4; under the other sub types it falls
				// to default and the activity closes.
				case 4:
					body = getString(R.string.msg_alert_trip_ended);
					String taskIdentifier1 = intent.getStringExtra(getString(R.string.intent_extra_task_identifier));
					if (taskIdentifier1 != null && !taskIdentifier1.trim().equals("")) {
						body = "'" + taskIdentifier1 + "' " +body;
					}
					buttonText = getString(R.string.ok);
					break;
				default:
					this.finish();
					return;
				}
			}else{
				// Any sub type other than 1 or 2 uses the plain task wording.
				switch (alertType) {
				case 0:
					body = String.format(getString(R.string.msg_alert_new_task),taskCount);
					buttonText = getString(R.string.txt_view_new_tasks);
					break;
				case 3:
					body = String.format(getString(R.string.msg_alert_deleted_task),taskCount);
					buttonText = getString(R.string.text_ok_deleted_task);
					break;
				case 1:
					body = String.format(getString(R.string.msg_alert_updated_task),taskCount);
					buttonText = getString(R.string.text_view_updated_task);
					break;
				default:
					this.finish();
					return;
				}
			}
			messageTextView.setText(body);

			final Button okButton =(Button)findViewById(R.id.lg_sf_notification_dialog_button1);
			okButton.setText(buttonText);
			okButton.setTypeface(TeampPilotApplication.getTypeFace(this));
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When manual login is required and the user is not logged in, the alert stays
					// open and waits for the login result instead of finishing.
					if (TeampPilotApplication.isManualLoginRequired) {
						if (!ManualLoginPreferences.getUserLoginStatus(ActivityTaskAlert.this)) {
							startManualLoginScreen();
						}else{
							startRequiredActivity(alertType);
							ActivityTaskAlert.this.finish();
						}
					}else{
						startRequiredActivity(alertType);
						ActivityTaskAlert.this.finish();
					}					
				}
			});

			final Button cancelButton =(Button)findViewById(R.id.lg_sf_notification_dialog_button2);
			// The layout's second button is hidden, leaving a single-button alert.
			cancelButton.setVisibility(View.GONE);
			cancelButton.setText(R.string.txt_no);
			cancelButton.setTypeface(TeampPilotApplication.getTypeFace(this));
		}else{
			finish();
		} 
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		AppLogging.getInstance().log(ActivityTaskAlert.class, Level.INFO, "In onNewIntent");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogging.getInstance().log(ActivityTaskAlert.class, Level.INFO, "Request Code - "+requestCode);
		AppLogging.getInstance().log(ActivityTaskAlert.class, Level.INFO, "Result Code - "+resultCode);
		// 1001 is the manual login request
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			startRequiredActivity(alertType);
			ActivityTaskAlert.this.finish();
		}
	}

	private void startManualLoginScreen(){
		Intent intent=new Intent(this, ActivityManualLogin.class);
		startActivityForResult(intent, 1001);
	}

	/**
	 * Application type 2 opens ActivityNewTaskList for alert 0, ActivityTaskList for alert 1, and
	 * nothing for other alert types. Type 1 ignores the alert type and opens the list screen for
	 * the sub type. Any other application type starts nothing, though the callers still finish the
	 * alert.
	 */
	private void startRequiredActivity(int alertType){
		if (TeampPilotApplication.getApplicationType()==2) {
			Intent intent;
			switch (alertType) {
			case 0:
				intent = new Intent(this, ActivityNewTaskList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the list screen forward
				// and clears the activities above it, instead of stacking another copy.
				startActivityForResult(intent, getResources().getInteger(R.integer.activity_accept_reject_status));
				break;
			case 1:
				intent = new Intent(this, ActivityTaskList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, getResources().getInteger(R.integer.activity_accept_reject_status));
				break;
			default:
				break;
			}
		}else if (TeampPilotApplication.getApplicationType()==1) {
			Intent intent;
			switch (TeampPilotApplication.getApplicationSubType()) {
			case 1:
				intent = new Intent(this, ServiceOrderListActivity.class);
				break;
			case 2:
				intent = new Intent(this, TripActivity.class);
				break;
			default:
				intent = new Intent(this, TaskListActivity.class);
				break;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(intent, getResources().getInteger(R.integer.activity_accept_reject_status));
		}
	}
}
