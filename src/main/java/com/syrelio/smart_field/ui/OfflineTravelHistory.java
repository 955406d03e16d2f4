/*
 * Shows the stored travel log as a table with the newest entry on top. Each row gives the mode,
 * the start and end time with their addresses, the linked activity and site, the distance and the
 * note. onCreate sets up the dashboard action bar, reads the "id" extra and fills the table.
 * Tapping a row opens TravelLogDetailedView with that Travel, and the row's delete icon opens a
 * yes/no dialog. Confirming deletes the entry through TravelManager and rebuilds the whole table
 * from the database instead of removing one view. The row and its delete icon both carry their
 * Travel as the view tag, which is how the shared click handler knows which entry was hit.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.TravelManager;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.travelReimbursementModel.Travel;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelDatabaseOperation;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Level;

/**
 * Implements OnClickListener so that a single onClick serves both the table rows and their delete
 * icons.
 */
public class OfflineTravelHistory extends GDActivity implements View.OnClickListener
{

	private static final String TAG = "OfflineTravelHistory";

	private TableLayout tableLayout;
	private LayoutInflater mInflater;
	/**
	 * Set from the launching intent's "id" extra and left null when the intent has no extras. It
	 * is passed to populateTravelLogTable in onCreate and again after each delete.
	 */
	private String travelManagementId;

	/**
	 * Id given to the single action bar item; onHandleActionBarItemClick matches it to go back.
	 */
	private static final int ACTION_BAR_ITEM_LIST = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.offline_history_table_layout);

		getActionBars().setType(ActionBar.Type.Dashboard);
		getActionBars().setTitle(getString(R.string.app_name));
		getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
		// Index 0 is the List item just added and the only item, so its icon is replaced with the
		// quick-action menu drawable.
		getActionBars().getItem(0).setDrawable(R.drawable.quickactionmenu_icon);

		mInflater = LayoutInflater.from(OfflineTravelHistory.this);

		tableLayout = (TableLayout) findViewById(R.id.lg_sf_tableOfflineTravelHistory);

		// getExtras returns null when the intent carries no extras, hence the guard before reading
		// "id".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			travelManagementId = bundle.getString("id");

		populateTravelLogTable(travelManagementId);

	}

	/**
	 * Builds a header row and then one row per Travel returned by TravelDatabaseOperation. When
	 * the list is null or empty it shows the empty-state text instead. The table is cleared first
	 * because deleteTravel calls this again on the same table; without the clear, the old header
	 * and rows would stay and be duplicated.
	 */
	private void populateTravelLogTable(String travelTypeId)
	{
		// clear all views from table before populating
		tableLayout.removeAllViews();

		TravelDatabaseOperation travelDB = new TravelDatabaseOperation();
		ArrayList<Travel> travelLogList = travelDB.getAllDisplayableTravelData(OfflineTravelHistory.this);

		if (travelLogList != null && travelLogList.size() > 0)
		{

			// inflate and add table row headers
			View tableRowHeader = mInflater.inflate(R.layout.layout_table_row_header1, null);
			tableLayout.addView(tableRowHeader);

			// Counts the rows actually added, not list indexes, so colours alternate from the
			// first shown row: row 0 dark, row 1 light, row 2 dark.
			int counter = 0;

			// newest entries first
			for (int i = travelLogList.size() - 1; i >= 0; i--)
			{

				Travel travel = travelLogList.get(i);

				// inflate the layout
				View view = mInflater.inflate(R.layout.offline_history_table_row, null);
				view.setOnClickListener(OfflineTravelHistory.this);
				// The row and, further down, its delete icon both hold this Travel as their tag;
				// onClick reads it back to know which entry to open or delete.
				view.setTag(travel);
				if (view != null)
				{
					if (counter % 2 == 0)
						view.setBackgroundColor(getResources().getColor(R.color.color_table_data_row_dark));
					else
						view.setBackgroundColor(getResources().getColor(R.color.color_table_data_row_light));

					TextView txtMode = (TextView) view.findViewById(R.id.lg_sf_txtMode);
					TextView txtStartAddressTime = (TextView) view.findViewById(R.id.lg_sf_txtStartAddressTime);
					TextView txtEndAddressTime = (TextView) view.findViewById(R.id.lg_sf_txtEndAddressTime);
					TextView txtActivityType = (TextView) view.findViewById(R.id.lg_sf_txtActivityType);
					TextView txtDistance = (TextView) view.findViewById(R.id.lg_sf_txtDistance);
					TextView txtNotes = (TextView) view.findViewById(R.id.lg_sf_txtNote);
					ImageView btnDelete = (ImageView) view.findViewById(R.id.lg_sf_btnDelete);

					String mode = travel.getTravelMode().getModeName();
					long startTime = travel.getStartTime();
					long endTime = travel.getEndTime();
					// Both formatters use the device's default locale and time zone. "hh:mm a" is
					// a 12-hour clock with an AM/PM marker, so a cell reads "dd-MM-yyyy, hh:mm a"
					// with the address on the next line.
					SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
					SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");

					// A time of 0 or less is treated as unset, and that cell then shows only the
					// address with no date line.
					String startAddressAndTime = "", endAddressAndTime = "";
					Date date = null;

					// display start address along with start date and start
					// time
					if (startTime > 0)
					{
						date = new Date((long) startTime);
						startAddressAndTime = sdfDate.format(date) + ", " + sdfTime.format(date);
						startAddressAndTime = startAddressAndTime + "\n" + travel.getStartAddress();
					}
					else
						startAddressAndTime = travel.getStartAddress();

					// display end address along with end date and end time
					if (endTime > 0)
					{
						date = new Date((long) endTime);
						endAddressAndTime = sdfDate.format(date) + ", " + sdfTime.format(date);
						endAddressAndTime = endAddressAndTime + "\n" + travel.getEndAddress();
					}
					else
						endAddressAndTime = travel.getEndAddress();

					Task task = travel.getActivity();
					String activityName = "", activityPlace = "";
					if (task != null)
					{
						// The activity name is looked up by the task's type id converted to a
						// String. The site text becomes "title\n(second name)", or just "(second
						// name)" when the place has no address. With no task, both parts stay
						// empty and the activity cell shows only a line break.
						activityName = ActivityFormMappingCollection.getInstance().getActivityNameForActivityId(
								String.valueOf(task.getTaskType()));
						Place place = task.getSite();
						if (place != null){
							Address address = place.getAddress();
							if(address!=null){
								activityPlace = address.getTitle() + "\n";
							}
							activityPlace = activityPlace + "(" +place.getPlaceSecondName() + ")";
						}

					}

					// The raw distance value is shown through String.valueOf, with no unit or
					// rounding added.
					final String distance = String.valueOf(travel.getDistance());
					String notes = travel.getNote();

					String activity = activityName + "\n" + activityPlace;

					txtMode.setText(mode);
					txtStartAddressTime.setText(startAddressAndTime);
					txtEndAddressTime.setText(endAddressAndTime);
					txtActivityType.setText(activity);
					txtDistance.setText(distance);
					txtNotes.setText(notes);
					btnDelete.setOnClickListener(OfflineTravelHistory.this);
					btnDelete.setTag(travel);

					tableLayout.addView(view);
					counter++;

				}

			}

		}
		else
		{
			// Reached when the database returns null or no entries.
			displayNoTravelLogView();
		}
	}

	/**
	 * This method displays a text view over the travel log screen when no log
	 * entries are found in the table
	 */
	private void displayNoTravelLogView()
	{

		// Hides the whole table, header included, and reveals the txtNoRows text view from the
		// same layout.
		tableLayout.setVisibility(View.GONE);

		TextView txtNoRows = (TextView) findViewById(R.id.txtNoRows);
		txtNoRows.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem aItem, int position)
	{
		// Only the List item id is handled, and it goes back as the back key would. The method
		// returns true for any item, marking the click as consumed.
		switch (aItem.getItemId())
		{
		case ACTION_BAR_ITEM_LIST:
			// navigate back
			super.onBackPressed();

			break;
		}

		return true;
	}

	@Override
	public void onClick(View v) {

		// Views are told apart by type: a TableRow opens the detail screen, and any other view is
		// acted on only when its id is the delete icon's.
		if (v instanceof TableRow) {

			TableRow row = (TableRow) v;
			AppLogging.getInstance().log(OfflineTravelHistory.class, Level.INFO,"Row number clicked --->>> " + row.getId());

			Travel selectedTravelLog = (Travel) v.getTag();
			displayDetailedView(selectedTravelLog);

		} else {
			AppLogging.getInstance().log(OfflineTravelHistory.class, Level.INFO,"View not a TableRow");

			if (v.getId() == R.id.lg_sf_btnDelete) {

				Travel travelToBeDeleted = (Travel) v.getTag();
				AppLogging.getInstance().log(TravelReimbursementActivity.class, Level.INFO,
						travelToBeDeleted.getTravelMode().getModeName() + " - Delete Travel Clicked");

				// Delete travel
				showTravelDeleteConfirmationDialog(travelToBeDeleted);

			}

		}

	}

	/**
	 * This Method displays a detailed view of a travel log
	 * 
	 * @param data
	 *            Travel object representing a travel log that needs to be
	 *            detailed
	 */
	private void displayDetailedView(Travel data)
	{

		// The Travel goes into the intent under the key from R.string.intent_extra_travel, so the
		// receiving screen needs that same key to read it.
		Intent intent = new Intent(OfflineTravelHistory.this, TravelLogDetailedView.class);
		intent.putExtra(getString(R.string.intent_extra_travel), data);
		startActivity(intent);

	}

	/**
	 * This method will show the travel delete confirmation dialog
	 * 
	 * @param travelToBeDeleted
	 *            , travel to be deleted on confirmation
	 */
	private void showTravelDeleteConfirmationDialog(final Travel travelToBeDeleted) {

		// A plain Dialog built on the app's alert layout. The title bar is removed and the window
		// background is set to ColorDrawable(0), a fully transparent colour, so only the layout's
		// own background shows.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView titleTextView = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		titleTextView.setText(getString(R.string.msg_delete_travel, travelToBeDeleted.getTravelMode().getModeName()));

		final TextView messageTextView = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_message);
		messageTextView.setText(getString(R.string.msg_delete_travel_confirmation));

		// Yes-No button - Button1
		Button button1 = (Button) dialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		button1.setText(getString(R.string.yes));
		button1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// Dismisses first, then deletes; deleting also rebuilds the table behind the
				// dialog.
				dialog.dismiss();

				// delete the travel
				deleteTravel(travelToBeDeleted);

			}

		});

		// Yes-No button - Button 2
		Button button2 = (Button) dialog.findViewById(R.id.lg_sf_notification_dialog_button2);
		button2.setText(getString(R.string.no));

		// Shown explicitly so the dialog offers both Yes and No; No only dismisses and leaves the
		// data unchanged.
		button2.setVisibility(View.VISIBLE);
		button2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Deletes by the Travel's id, then reloads everything from the database, so the removed row
	 * disappears and the row colours are reassigned from the top.
	 */
	private void deleteTravel(Travel travelToBeDeleted) {

		new TravelManager(this).deleteTravel(travelToBeDeleted.getId());
		
		populateTravelLogTable(travelManagementId);

	}
	
}
