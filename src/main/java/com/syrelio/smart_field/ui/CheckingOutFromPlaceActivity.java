/*
 * Shows the comment recorded at place check-in and collects a check-out comment. When the button
 * is pressed, a network request row of type COL is inserted through the task content provider,
 * carrying the trimmed comment, the current time, a stored battery state and the location status
 * "found". Only when the insert returns a URI are the checked-in flag and the stored check-in
 * comment cleared, the request sync service started with the value 200, and the screen closed.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.utils.BasicUtils;

public class CheckingOutFromPlaceActivity extends Activity implements
		View.OnClickListener {

	private TextView checkInComment;
	private EditText checkOutComment;
	private Button btnCheckOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_checkout_from_place);

		checkInComment = (TextView) findViewById(R.id.lg_sf_checkin_place_comment);
		checkInComment.setText(TaskPreferences.getCheckInPlaceComments(this));

		checkOutComment = (EditText) findViewById(R.id.lg_sf_checkout_place_comment);

		btnCheckOut = (Button) findViewById(R.id.lg_sf_checkout_place_btn);
		btnCheckOut.setText(R.string.check_out);
		btnCheckOut.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.lg_sf_checkout_place_btn) {
			// Falls back to an empty string when no battery state has been stored.
			String batteryState = new DBSharedPreferences(this).getString(
					"BATTERY_STATE", "");

			ContentValues contentValues = new ContentValues();
			contentValues.put("comments",
					checkOutComment.getText().toString().trim());
			contentValues.put("requestType", "COL");

			// System.currentTimeMillis() is written as a decimal string rather than as a long.
			contentValues.put("requestTime",
					String.valueOf(System.currentTimeMillis()));
			contentValues.put("battery_status", batteryState);
			contentValues.put("locationStatus", "found");
			Uri payLoadUri = getContentResolver().insert(
					TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
					contentValues);

			// A null URI leaves the user on this screen, still checked in, with the comment field
			// keeping its text.
			if (payLoadUri != null) {
				TaskPreferences.setCheckedInStatus(this, false);
				TaskPreferences.setCheckInPlaceComments(this, "");
				BasicUtils.checkAndStartRequestSyncService(this, 200L);

				finish();
			}
		}
	}
}
