package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Full-screen confirmation that turns the screen on and shows over the lock screen. Yes writes the
 * supplied location into the pending network request. No deletes that request and restores the
 * place's earlier status.
 */
public class PlaceCheckInConfirmationActivity extends Activity
{

	private static final String TAG = "PlaceCheckInConfirmationActivity";
	private Place mPlace;
	private Location mLocation;
	/**
	 * -1 means "not supplied". onCreate closes the screen when either int extra is -1.
	 */
	private int mColumnId = -1;
	private int mPlacePreviousStatus;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lg_sf_alert_dialog_layout);

		// Turn the screen on and show the activity above the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		/**
		 * Getting extras from the intent
		 */
		Intent mIntent = getIntent();
		Parcelable locationParcelable = mIntent.getParcelableExtra(getString(R.string.intent_parcelable_extra_location));
		Serializable placeSerializable = mIntent.getSerializableExtra(getString(R.string.intent_selected_place_to_update));
		int colId = mIntent.getIntExtra(getString(R.string.intent_extra_column_id), -1);
		int placePreviousStatus = mIntent.getIntExtra(getString(R.string.intent_extra_place_status), -1);
		// Checking If location object and placeSerializable is null or not.
		if ((null == locationParcelable) || (null == placeSerializable) || (-1 == colId) || (-1 == placePreviousStatus))
		{

			// If any of the four extras is missing, the screen closes without showing anything or
			// touching the database. A real value of -1 cannot be told apart from a missing one.
			finish();
		}
		else
		{
			BasicUtils.vibrate(PlaceCheckInConfirmationActivity.this);
			mLocation = (Location) locationParcelable;
			mColumnId = colId;
			mPlace = (Place) placeSerializable;
			mPlacePreviousStatus = placePreviousStatus;

			/**
			 * Place dialog title
			 */
			TextView tvTitle = (TextView) findViewById(R.id.lg_sf_message_dialog_alertTitle);
			tvTitle.setText(R.string.app_name);
			tvTitle.setTypeface(TeampPilotApplication.getTypeFace(PlaceCheckInConfirmationActivity.this));

			/**
			 * Place dialog message
			 */
			String address = mPlace.getAddress().getTitle();

			TextView tvMessage = (TextView) findViewById(R.id.lg_sf_message_dialog_message);
			String tempTextMessage = getString(R.string.msg_not_in_current_location1) + " " + address + " "
					+ getString(R.string.msg_not_in_current_location2);
			// Bold covers the first occurrence of the address text in the assembled message.
			int startIndex = tempTextMessage.indexOf(address);
			int endIndex = startIndex + address.length();
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			Spannable beautyText = new SpannableStringBuilder(tempTextMessage);
			beautyText.setSpan(boldSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			tvMessage.setText(beautyText);
			tvMessage.setTypeface(TeampPilotApplication.getTypeFace(PlaceCheckInConfirmationActivity.this));

			/**
			 * Yes-No button - Button1
			 */
			Button button1 = (Button) findViewById(R.id.lg_sf_notification_dialog_button1);
			button1.setText(R.string.txt_yes);
			button1.setTypeface(TeampPilotApplication.getTypeFace(PlaceCheckInConfirmationActivity.this));
			button1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{

					/**
					 * updating the location in request record
					 */
					updateTheRequestWithLocation();
					// The request is updated before finishing, so the change is made even though
					// the screen closes right after.
					finish();

				}
			});

			/**
			 * Yes-No button - Button 2
			 */
			Button button2 = (Button) findViewById(R.id.lg_sf_notification_dialog_button2);
			button2.setVisibility(View.VISIBLE);
			button2.setText(R.string.txt_no);
			button2.setTypeface(TeampPilotApplication.getTypeFace(PlaceCheckInConfirmationActivity.this));
			button2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{

					// First removes the queued request, then puts the place status back to the
					// value passed in by the caller.
					deleteTheRequestExisting();
					// Update in place table, reverting the check in status
					updatePlaceStatus();
					finish();

				}
			});

		}

	}

	/**
	 * Inhibit the Back Key press
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Deletes the request row with this id plus later "COP" rows of the same place. For example,
	 * mColumnId 40 removes row 40 and the check-outs queued after it for this place, but keeps
	 * check-outs of other places.
	 */
	private void deleteTheRequestExisting()
	{

		String[] whereClause = { String.valueOf(mColumnId), String.valueOf(mColumnId), "COP",
				String.valueOf(mPlace.getPlaceID()) };
		getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
				"_id=? OR (_id>? AND requestType=? AND placeId=?)", whereClause);

	}

	// This method is reverting the check in status of the place that was changed
	// when user clicked on the check in button.
	private void updatePlaceStatus()
	{

		ContentValues values = new ContentValues();

		values.put("status", mPlacePreviousStatus);

		// For application type 1 with subtype 2, places are also matched by trip_id. Other types
		// match on id and route_id only, as PlaceUpdateActivity does.
		if (TeampPilotApplication.getApplicationType() == 1 && TeampPilotApplication.getApplicationSubType() == 2)
		{
			String[] whereArgs = new String[] { String.valueOf(mPlace.getPlaceID()), mPlace.getRouteId(), mPlace.getTripId() };

			getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, "id=? AND route_id=? AND trip_id=?", whereArgs);
		}
		else
		{
			String[] whereArgs = new String[] { String.valueOf(mPlace.getPlaceID()), mPlace.getRouteId() };

			getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, "id=? AND route_id=?", whereArgs);
		}

	}

	/**
	 * This method updates the pending request entry in the request record table with the location, or marks the
	 * location as not found
	 */
	private void updateTheRequestWithLocation()
	{

		ContentValues values = new ContentValues();
		if (mLocation != null)
		{

			values.put("lat", mLocation.getLatitude());
			values.put("lon", mLocation.getLongitude());
			values.put("locationStatus", "found");
			values.put("accuracy", mLocation.getAccuracy());
			values.put("provider", mLocation.getProvider());
			// A location time of 0 falls back to the current time, so locTime is always set
			// whenever a location exists.
			if (mLocation.getTime() > 0)
			{
				values.put("locTime", mLocation.getTime());
			}
			else
			{

				// fall back to the current time
				Calendar aCalendar = Calendar.getInstance();
				Date locationTime = aCalendar.getTime();
				values.put("locTime", locationTime.getTime());
			}
		}
		else
		{
			values.put("locationStatus", "notFound");
		}

		// Only a row still in the "getting" state is changed. If the request was already resolved
		// or deleted, nothing is updated.
		String where = "locationStatus=? AND _id=?";
		String[] whereArgs = new String[] { "getting", String.valueOf(mColumnId) };

		getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values, where, whereArgs);
	}
}
