/*
 * Shows a confirmation dialog over the lock screen, with vibration, when a task's status change
 * needs the user's approval; the message names the task site's address title. The intent must
 * carry a location, the task, the network request row id, the status event row id and the task's
 * previous status, or the screen closes at once. "Yes" removes the queued network request, stores
 * status 14 for the task and starts TaskService to report it. "No" removes the status event row
 * and the request, then restores the previous status. Both buttons broadcast a task model change
 * and finish.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.TaskService;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.apache.log4j.Level;

public class TaskStatusConfirmationActivity extends Activity {
	/**
	 * -1 means "not received": mColumnId is the _id of the network request row, mStatusColumnId
	 * the _id of the task status event row, and mTaskPreviousStatus is the status written back on
	 * "No".
	 */
	private int mColumnId = -1, mStatusColumnId = -1, mTaskPreviousStatus;
	private Vibrator mVibrator;
	private Location mLocation;
	private Task mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lg_sf_alert_dialog_layout);
		// to show window over the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// to turn on the screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		Intent intent = getIntent();
		// Every extra is keyed by a string resource, so the sender must build its intent with the
		// same resource names.
		Parcelable tempLocation = intent.getParcelableExtra(getString(R.string.intent_parcelable_extra_location));
		Serializable tempTask = intent.getSerializableExtra(getString(R.string.intent_selected_task_to_update));
		// A default of -1 also marks a missing int extra, so a real id or status of -1 is treated
		// as absent.
		int columnId = intent.getIntExtra(getString(R.string.intent_extra_column_id), -1);
		int taskStatusColumnId = intent.getIntExtra(getString(R.string.intent_extra_status_column_id), -1);
		int taskPreviousStatus = intent.getIntExtra(getString(R.string.intent_extra_task_status), -1);

		AppLogging.getInstance().log(TaskStatusConfirmationActivity.class, Level.INFO, "Received Alert for confirmation");
		// When finishing here, no fields are set and no listeners are attached; mVibrator stays
		// null, so cancelVibrateAlert does nothing.
		if (tempLocation == null || tempTask == null || columnId == -1 || taskPreviousStatus == -1 || taskStatusColumnId == -1) {
			AppLogging.getInstance().log(TaskStatusConfirmationActivity.class, Level.INFO, "Closing Alert confirmation screen since the required field are not available");
			this.finish();
		} else {
			//to start vibration
			mVibrator = BasicUtils.vibrate(this);

			mLocation = (Location) tempLocation;
			mColumnId = columnId;
			mTask = (Task) tempTask;
			mTaskPreviousStatus = taskPreviousStatus;
			mStatusColumnId = taskStatusColumnId;

			TextView title = ((TextView) findViewById(R.id.lg_sf_message_dialog_alertTitle));
			title.setText(R.string.app_name);
			title.setTypeface(TeampPilotApplication.getTypeFace(this));

			TextView message = ((TextView) findViewById(R.id.lg_sf_message_dialog_message));
			// A task without a site or address would throw a NullPointerException while this text
			// is built.
			message.setText(getString(R.string.msg_task_status_change_not_in_location1) + " "
					+ mTask.getSite().getAddress().getTitle() + " "
					+ getString(R.string.msg_task_status_change_not_in_location2));
			message.setTypeface(TeampPilotApplication.getTypeFace(this));

			Button btnYes = ((Button) findViewById(R.id.lg_sf_notification_dialog_button1));
			btnYes.setText(R.string.txt_yes);
			btnYes.setTypeface(TeampPilotApplication.getTypeFace(this));
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Vibration stops first, then the request row is removed before the new status
					// is stored, and listeners are told only after both writes.
					cancelVibrateAlert();
					deleteTheRequestExisting();
					updateTaskStatus();
					// notify listeners that the task model has changed
					Intent i = new Intent();
					i.setAction(getString(R.string.intent_filter_update_in_task_model));
					sendBroadcast(i);
					finish();
				}
			});

			Button btnNo = ((Button) findViewById(R.id.lg_sf_notification_dialog_button2));
			btnNo.setVisibility(View.VISIBLE);
			btnNo.setText(R.string.txt_no);
			btnNo.setTypeface(TeampPilotApplication.getTypeFace(this));
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelVibrateAlert();
					// to delete the status from local database
					deleteTaskStatusFromDatabase(mStatusColumnId);
					deleteTheRequestExisting();
					updateTaskStatusToPreviousOne();
					// notify listeners that the task model has changed
					Intent i = new Intent();
					i.setAction(getString(R.string.intent_filter_update_in_task_model));
					sendBroadcast(i);
					finish();
				}
			});
		}
	}

	/**
	 * Any exception from cancel is only logged, so the button handler still deletes, updates,
	 * broadcasts and finishes.
	 */
	private void cancelVibrateAlert() {
		if (mVibrator != null) {
			try {
				mVibrator.cancel();
			} catch (Exception e) {
				AppLogging.getInstance().log(TaskStatusConfirmationActivity.class, e);
			}
		}
	}

	/**
	 * Deletes by _id in the status event table; for columnId 7 the argument is {"7"}, and no match
	 * deletes nothing without error.
	 */
	private void deleteTaskStatusFromDatabase(int columnId) {
		String deleteTaskStatusWhere = "_id=? ";
		String[] deleteTaskStatusArgs = new String[] { String.valueOf(columnId) };
		this.getContentResolver().delete(TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI, deleteTaskStatusWhere, deleteTaskStatusArgs);
	}
	
	/**
	 * Removes the queued request row whose _id is mColumnId.
	 */
	private void deleteTheRequestExisting() {
		String where = "_id =? ";
		String[] selectionArgs = new String[] { String.valueOf(mColumnId) };
		getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, where, selectionArgs);
	}

	/**
	 * Matches on the task table's "id" column, not "_id", using the task's own id.
	 */
	private void updateTaskStatusToPreviousOne() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", mTaskPreviousStatus);
		String where = "id =? ";
		String[] selectionArgs = new String[] { String.valueOf(mTask.getTaskId()) };
		getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, contentValues, where, selectionArgs);
	}

	/**
	 * The status sent to TaskService as previous is read from mTask before it is set to 14, not
	 * taken from mTaskPreviousStatus in the intent.
	 */
	private void updateTaskStatus() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", 14);
		String where = "id =? ";
		String[] selectionArgs = new String[] { String.valueOf(mTask.getTaskId()) };
		getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, contentValues, where, selectionArgs);
		if (mTask != null) {
			int taskPreviousStatus = mTask.getTaskStatus();
			mTask.setTaskStatus(14);
			TaskService task = new TaskService(this, mTask, TaskService.ACTION_TASK_STATUS_UPDATE);
			task.setTaskPreviousStatus(taskPreviousStatus);
			task.startService();
		}
	}

	@SuppressWarnings("unused")
	private void updateTheRequestWithLocation() {
		ContentValues contentValues = new ContentValues();
		if (mLocation != null) {
			contentValues.put("lat", mLocation.getLatitude());
			contentValues.put("lon", mLocation.getLongitude());
			contentValues.put("locationStatus", "found");
			contentValues.put("accuracy", mLocation.getAccuracy());
			contentValues.put("provider", mLocation.getProvider());
			if (mLocation.getTime() > 0) {
				contentValues.put("locTime", mLocation.getTime());
			} else {
				contentValues.put("locTime", Calendar.getInstance().getTime().getTime());
			}
		} else {
			contentValues.put("locationStatus", "notFound");
		}

		String where = "locationStatus=? AND _id=?";
		String[] selectionArgs = new String[] { "getting", String.valueOf(mColumnId) };
		getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, contentValues, where, selectionArgs);
	}

	// back navigation is disabled; the user has to answer the confirmation
	@Override
	public void onBackPressed() {
	}

}
