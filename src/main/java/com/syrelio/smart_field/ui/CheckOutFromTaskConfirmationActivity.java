/*
 * Shows a check-out form for one task passed in the launching intent, pre-selecting a status radio
 * button from the task's current status and taking an optional comment. When the check-out button
 * is pressed, a comment containing a semicolon or backslash is rejected with a toast. Otherwise
 * the checked radio button is mapped to a number and handed, with the task and comment, to a
 * CheckOutManager, and the screen closes after that manager's process is started.
 */
package com.syrelio.smart_field.ui;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.CheckOutManager;
import com.syrelio.smart_field.models.taskmodel.Task;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

public class CheckOutFromTaskConfirmationActivity extends GDActivity implements
		View.OnClickListener {

	public static final String PREFERENCES_FILE = "PREFERENCES_FILE";

	private Button btnCheckOut;
	private RadioButton taskPending;
	private RadioButton taskCompleted;
	private EditText comment;
	private Task selectedTask;

	private static final String TAG = CheckOutFromTaskConfirmationActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry a Task under this key, because the lines below
		// dereference it without a null check.
		selectedTask = (Task) getIntent().getSerializableExtra(
				getString(R.string.intent_selected_task_to_check_out));

		// Subtype 1 gets the image-and-text bar with the app name. Every other subtype gets an
		// empty bar and the check-out title.
		if (TeampPilotApplication.getApplicationSubType() == 1) {
			getActionBars().setType(ActionBar.Type.ImageLeftTextRight);
			getActionBars().setTitle(getString(R.string.app_name));
		} else {
			getActionBars().setType(ActionBar.Type.Empty);
			setTitle(getString(R.string.check_out));
		}

		setActionBarContentView(R.layout.layout_checkout_from_task);

		String selectedTaskName = selectedTask.getTitle();
		String displayableTaskId = selectedTask.getDisplayableTaskId();

		// A blank or whitespace-only title falls back to the service-order label. For example,
		// title "Pump" with id "T-12" shows "Pump (T-12)", while a title of "  " shows the
		// service-order string followed by " - T-12".
		if (selectedTaskName != null
				&& !selectedTaskName.trim().equals(""))
			selectedTaskName = selectedTaskName + " (" + displayableTaskId
					+ ")";
		else
			selectedTaskName = getString(R.string.service_order)
					+ " - " + displayableTaskId;

		((TextView) findViewById(R.id.lg_sf_checkout_task_name))
				.setText(selectedTaskName);
		taskCompleted = (RadioButton) findViewById(R.id.lg_sf_radio_task_completed);
		taskPending = (RadioButton) findViewById(R.id.lg_sf_radio_task_pending);
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.lg_sf_status);

		// Only status 0 pre-selects pending; every other status, including 2, pre-selects
		// completed.
		if (selectedTask.getTaskStatus() == 0)
			taskPending.setChecked(true);
		else
			taskCompleted.setChecked(true);

		comment = (EditText) findViewById(R.id.lg_sf_checkout_task_comment);
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(comment.getWindowToken(), 0);
		btnCheckOut = (Button) findViewById(R.id.lg_sf_checkout_task_button);
		btnCheckOut.setText(R.string.check_out);
		btnCheckOut.setOnClickListener(this);
	}

	private void showCommentValidationToast() {
		Toast.makeText(this, "; and \\ are not allowed", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.lg_sf_checkout_task_button) {
			// Get the comment and make sure it does not contain any invalid
			// characters.
			String commentToSend = null;
			// Returning early leaves the screen open with the typed text intact, and no check-out
			// is started.
			if (comment.getText() != null) {
				commentToSend = comment.getText().toString();
				if (commentToSend.contains(";") || commentToSend.contains("\\")) {
					showCommentValidationToast();
					return;
				}
			}
			// The value stays -1 only if neither radio button is checked. Completed maps to 2 and
			// pending maps to 0, the same 0 that onCreate uses to pre-select pending.
			int taskStatus = -1;

			/** Checking which radio button is selected **/
			if (taskCompleted.isChecked()) {
				taskStatus = 2;
			} else if (taskPending.isChecked()) {
				taskStatus = 0;
			}

			CheckOutManager checkOutManager = new CheckOutManager(this,
					selectedTask, commentToSend, taskStatus);
			checkOutManager.startCheckOutProcess();
			// The screen closes as soon as startCheckOutProcess returns, whatever that process
			// goes on to do.
			finish();
		}
	}

}
