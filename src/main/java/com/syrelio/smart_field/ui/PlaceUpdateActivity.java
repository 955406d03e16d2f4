/*
 * Lets the user mark a Place, received as a serialized intent extra, as completed (status 5) or
 * pending (status 6), with an optional comment. Pressing the update button first queues the choice
 * as an "UP" row in the network request table for a background sync service. Only if that insert
 * returns a URI is the place table updated and the sync service started, after which the screen
 * closes. The place row is matched by id and route id, and also by trip id when the application
 * type is 1 and the subtype is 2.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.utils.BasicUtils;

import java.net.URLEncoder;

public class PlaceUpdateActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "PlaceUpdateActivity";
	/**
	 * Read from the intent extra intent_selected_place_to_update. onCreate reads its address title
	 * at once, so the extra has to be present.
	 */
	private Place selectedPlace;
	private EditText comment;
	private RadioButton taskCompleted, taskPending;
	private Button btnUpdateStatus, btnAttachPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		selectedPlace = (Place) getIntent().getSerializableExtra(
				getString(R.string.intent_selected_place_to_update));
		setContentView(R.layout.layout_place_update_status);

		// Setting header title
		setHeader(getString(R.string.update_place_status));

		// Setting place name to the update status screen
		TextView tvTitle = (TextView) findViewById(R.id.lg_sf_place_name_to_update);
		tvTitle.setText(selectedPlace.getAddress().getTitle());

		taskCompleted = (RadioButton) findViewById(R.id.lg_sf_radio_task_completed);
		taskPending = (RadioButton) findViewById(R.id.lg_sf_radio_task_pending);

		RadioGroup rgActions = (RadioGroup) findViewById(R.id.lg_sf_status);
		rgActions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});

		// Preselects the radio button matching the current status: 5 checks completed, 6 checks
		// pending, and any other value leaves both unchecked so the user has to pick one.
		if (selectedPlace.getPlaceStatus() == 5) {
			taskCompleted.setChecked(true);
		} else if (selectedPlace.getPlaceStatus() == 6) {
			taskPending.setChecked(true);
		}

		comment = (EditText) findViewById(R.id.lg_sf_txt_comment);
		// Asks the input method to hide the keyboard for the comment field's window as the screen
		// opens.
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(comment.getWindowToken(), 0);

		btnUpdateStatus = (Button) findViewById(R.id.lg_sf_btn_update_status);
		btnUpdateStatus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.lg_sf_btn_update_status:

			// With nothing chosen, only a toast appears; nothing is written and the screen stays
			// open.
			if (!taskCompleted.isChecked() && !taskPending.isChecked()) {
				Toast.makeText(PlaceUpdateActivity.this,
						getString(R.string.msg_select_status),
						Toast.LENGTH_SHORT).show();
			} else {
				// Status and comment are set on a copy made with Place's copy constructor. The
				// place-table where clauses below still take id, route and trip from
				// selectedPlace.
				Place place = new Place(selectedPlace);
				if (taskCompleted.isChecked()) {
					place.setPlaceStatus(5);
				} else if (taskPending.isChecked()) {
					place.setPlaceStatus(6);
				}
				place.setComment(comment.getText().toString());

				DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(
						this);
				// Battery state comes from the DBSharedPreferences key "BATTERY_STATE", or "" when
				// it was never stored, and is saved with the request.
				String batteryStatus = dbSharedPreferences.getString(
						"BATTERY_STATE", "");

				// save status update request in table, to be sent to server in
				// background
				ContentValues values = new ContentValues();
				// The request time is the current epoch milliseconds as a string. placeStatus, lat
				// and lon are stored as strings too, with the coordinates taken from the place's
				// address rather than from the device.
				values.put("requestTime",
						String.valueOf(System.currentTimeMillis()));
				values.put("requestType", "UP");
				// No device location is taken for a status update; the status lets the sync service send it.
				values.put("locationStatus", "notFound");
				values.put("battery_status", batteryStatus);

				values.put("placeId", String.valueOf(place.getPlaceID()));
				values.put("placeStatus",
						String.valueOf(place.getPlaceStatus()));

				values.put("lat",
						String.valueOf(place.getAddress().getLatitude()));
				values.put("lon",
						String.valueOf(place.getAddress().getLongitude()));
				// URLEncoder.encode form-encodes with the platform default charset, so "on site"
				// is stored as "on+site". It throws on null, so routeId must be set; a route's place
				// has no trip id, stored as "null" as CheckInManager does.
				values.put("comments",URLEncoder.encode(place.getComment()));
				
				values.put("routeId",URLEncoder.encode(place.getRouteId()));
				values.put("tripId",URLEncoder.encode(String.valueOf(place.getTripId())));
				
				// insert returns null when no row was stored. In that case the place table is not
				// touched, no sync is started and the screen stays open, so the user can press
				// update again.
				if (getContentResolver().insert(
						TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
						values) != null) {

					/* apply changes to place table */

					if (TeampPilotApplication.getApplicationType() == 1
							&& TeampPilotApplication.getApplicationSubType() == 2) {
						// In the type 1, subtype 2 case the place row is matched by id, route id
						// and trip id; otherwise only by id and route id. In every branch the
						// chosen status, 5 or 6, is written.
						if (place.getPlaceStatus() == 5) {
							ContentValues values1 = new ContentValues();
							values1.put("status", 5);
							getContentResolver()
									.update(TaskContentProvider.PLACE_CONTENT_URI,
											values1,
											"id=? and route_id =? and trip_id =?",
											new String[] {
													String.valueOf(selectedPlace.getPlaceID()),
													selectedPlace.getRouteId(),
													selectedPlace.getTripId() });
						} else {
							ContentValues values1 = new ContentValues();
							values1.put("status", place.getPlaceStatus());
							getContentResolver()
									.update(TaskContentProvider.PLACE_CONTENT_URI,
											values1,
											"id=? and route_id =? and trip_id =?",
											new String[] {
													String.valueOf(selectedPlace.getPlaceID()),
													selectedPlace.getRouteId(),
													selectedPlace.getTripId() });
						}
					} else {
						if (place.getPlaceStatus() == 5) {
							ContentValues values1 = new ContentValues();
							values1.put("status", 5);
							getContentResolver()
									.update(TaskContentProvider.PLACE_CONTENT_URI,
											values1, "id=? and route_id =?",
											new String[] {
													String.valueOf(selectedPlace.getPlaceID()),selectedPlace.getRouteId() });
						} else {
							ContentValues values1 = new ContentValues();
							values1.put("status", place.getPlaceStatus());
							getContentResolver()
									.update(TaskContentProvider.PLACE_CONTENT_URI,
											values1, "id=? and route_id =?",
											new String[] {
													String.valueOf(selectedPlace.getPlaceID()),selectedPlace.getRouteId() });
						}
					}

					// Starts the request sync service through BasicUtils with 200L only after both
					// writes, then closes the screen.
					BasicUtils.checkAndStartRequestSyncService(this, 200L);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Sets the header of the UI
	 */
	private void setHeader(String headerText) {
		// The text view is looked up inside the header container, so lg_sf_header_text is resolved
		// within that view group.
		ViewGroup headerView = (ViewGroup) findViewById(R.id.lg_sf_update_task_status_header);
		TextView headerTVText = (TextView) headerView
				.findViewById(R.id.lg_sf_header_text);
		headerTVText.setText(headerText);
	}
}
