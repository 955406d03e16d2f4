/*
 * Opens on the task passed in the intent and preselects its current status. On the button press it
 * copies the task with the chosen status (2 or 0) and comment. It queues a "UT" row in the network
 * request table with the time, the stored battery state and the URL-encoded comment. Only when
 * that insert returns a Uri does it write the status to the task row, call the request sync helper
 * and close.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.utils.BasicUtils;

import java.net.URLEncoder;

/**
 * Lets the user mark the selected task as completed or pending with a comment,
 * queues an update request and updates the stored task status.
 */
public class TaskUpdateActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TaskUpdateActivity";
	private Button btnAttachPhoto, btnUpdateStatus;
	private RadioButton taskCompleted;
	private RadioButton taskPending;
	private EditText comment;
	private Task selectedTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra must be present, since the title is read from it a few lines below.
		selectedTask = (Task) intent.getSerializableExtra(getString(R.string.intent_selected_task_to_update));

		setContentView(R.layout.layout_update_status);
		setHeader(getString(R.string.update_task_status));
		TextView header = ((TextView) findViewById(R.id.lg_sf_task_name_to_update));
		header.setText(selectedTask.getTitle());
		
		taskCompleted = (RadioButton) findViewById(R.id.lg_sf_radio_task_completed);
		taskPending = (RadioButton) findViewById(R.id.lg_sf_radio_task_pending);
		RadioGroup rdGroup = (RadioGroup) findViewById(R.id.lg_sf_status);
		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
		
		//to show the task current status. if the status is completed it will select the task completed radiobutton and if the status is pending it will selected the task pending radiobutton.
		if (selectedTask.getTaskStatus() == 2) {
			// Any status other than 2 or 0 leaves both buttons unchecked, so the user must choose
			// one before saving.
			taskCompleted.setChecked(true);
		} else if (selectedTask.getTaskStatus() == 0) {
			taskPending.setChecked(true);
		}
		comment = (EditText) findViewById(R.id.lg_sf_txt_comment);
		InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks the input method manager to hide the soft keyboard for the comment field's window.
		iMM.hideSoftInputFromWindow(comment.getWindowToken(), 0);

		btnUpdateStatus = (Button) findViewById(R.id.lg_sf_btn_update_status);
		btnUpdateStatus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lg_sf_btn_update_status) {
			// With neither button checked, only a toast is shown and nothing is written.
			if (taskCompleted.isChecked() || taskPending.isChecked()) {
				// The copy takes the new status and comment, while selectedTask keeps its values;
				// its id selects the row to update.
				Task task = new Task(selectedTask);
				if (taskCompleted.isChecked()) {
					task.setTaskStatus(2);
				} else if (taskPending.isChecked()) { 
					task.setTaskStatus(0);
				}
				task.setComment(comment.getText().toString());
				DBSharedPreferences localPreference = new DBSharedPreferences(this);
				// An empty string is stored when no battery state was saved.
				String batteryState = localPreference.getString("BATTERY_STATE", "");
				ContentValues values = new ContentValues();
				values.put("requestTime", String.valueOf(System.currentTimeMillis()));
				values.put("requestType", "UT");
				values.put("battery_status", batteryState);
				// The status is stored as "found" even though no lat or lon values are added.
				values.put("locationStatus", "found");
				values.put("taskId", String.valueOf(task.getTaskId()));
				values.put("taskStatus", String.valueOf(task.getTaskStatus()));
				// The comment is form-encoded, so "needs parts" is stored as "needs+parts".
				values.put("comments", URLEncoder.encode(task.getComment()));
				Uri url = getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
				// A null Uri means the insert failed: the task row stays unchanged and the screen
				// remains open so the user can try again.
				if (url != null) {
					if (task.getTaskStatus() == 2) {
						values = new ContentValues();
						values.put("status", 2);
						getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values,
								"id=?",
								new String[] { String.valueOf(selectedTask.getTaskId()) });
					} else {
						values = new ContentValues();
						values.put("status", task.getTaskStatus());
						getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values,
								"id=?",
								new String[] { String.valueOf(selectedTask.getTaskId()) });
					}
					// Sync is started only after the request row exists, passing 200L to the
					// helper.
					BasicUtils.checkAndStartRequestSyncService(this, 200L);
					finish();
				}
			} else {
				Toast.makeText(this, getString(R.string.msg_select_status), Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * The title TextView is looked up inside the header view.
	 */
	private void setHeader(String text) {
		ViewGroup taskHeader = (ViewGroup) findViewById(R.id.lg_sf_update_task_status_header);
		TextView taskText = ((TextView) taskHeader.findViewById(R.id.lg_sf_header_text));
		taskText.setText(text);
	}
}
