/*
 * Collects a past journey entered by hand (date, start and end time, start and end address,
 * activity, travel mode, distance and note), checks it and hands it to TravelManager to record as
 * offline travel. Picking a date resets the form and reloads the activity spinner from the local
 * table. When that table has nothing for the date, it asks OfflineLocationService, whose reply
 * arrives in onPostExecute. Picking a start or end time reloads the matching address spinner with
 * de-duplicated locations recorded near that time. The chosen values live in fields shared by the
 * picker callbacks, the spinner listener and saveTravelData, so a time can only be picked after a
 * date, and an end time only after a start time.
 */
package com.syrelio.smart_field.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.ActivitySiteSpinnerAdapter;
import com.syrelio.smart_field.adapters.AddressSpinnerAdapter;
import com.syrelio.smart_field.models.TravelManager;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineLocation;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineLocationDatabaseOperation;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineTravelActivityDetailsTableDatabaseOperation;
import com.syrelio.smart_field.models.travelReimbursementModel.Travel;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelDatabaseOperation;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelMode;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelModeCollection;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelStatus;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network_contoller_services.OfflineLocationService;
import com.syrelio.smart_field.settings.TravelPreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.DateTimeUtility;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;

/**
 * Acts as the listener for its own buttons, date and time fields, pickers, spinners and network
 * callbacks, so each callback switches on the view id or the metadata to find where the event came
 * from.
 */
public class OfflineTravelActivity extends GDActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener, NetworkProcessListener, AdapterView.OnItemSelectedListener {
	
	private EditText edttxtTravelDate, edttxtTravelStartTime, edttxtTravelEndTime, edttxtStartAddress, edttxtEndAddress, edttxtDistanceTravelled, edttxtNote;
	private Spinner spinnerActivitySite, spinnerStartAddress, spinnerEndAddress, spinnerTravelMode;
	private Button btnSave, btnSaveAndContinue;
	
	/**
	 * Item id of the action bar list button; onHandleActionBarItemClick matches it to open the
	 * travel history screen.
	 */
	private static final int ACTION_BAR_ITEM_LIST = 1001;
	/**
	 * View id of the time field that opened the current TimePickerDialog; displayTimePicker uses
	 * it for the title and onTimeSet uses it to decide whether the picked time is the start or the
	 * end.
	 */
	private int timePickerDisplayedForView;
	
	/**
	 * Epoch milliseconds, where -1 (set by clearTravelData) or the initial 0 means not chosen; the
	 * code tests this with < 1 and > 1. travelDate is midnight of the picked day, and each time is
	 * that day with the hour and minute replaced.
	 */
	private long travelDate, startTime, endTime;
	private Location startLocation, endLocation;
	/**
	 * Currently selected items of the address spinners, which can be the placeholder or
	 * manual-entry items; onItemSelected moves their selected flag when the choice changes.
	 */
	private OfflineLocation startAddress, endAddress;
	/**
	 * True when the address is typed into the text field instead of picked; saveTravelData turns
	 * this into the address source code.
	 */
	private boolean isStartAddressManual, isEndAddressManual;
	private TravelMode travelMode;
	private TravelStatus startedTravelStatus;
	/**
	 * Maximum age in days of a travel date; -1 turns the check in onDateSet off.
	 */
	private int offlineTravelDaysLimit;
	/**
	 * activityId holds the chosen task id as a string, or null for the placeholder; comments takes
	 * the note text at save time.
	 */
	private String activityId, comments;
	
	/**
	 * Last task picked in the activity spinner, kept so its selected flag can be cleared when
	 * another task is picked.
	 */
	private Task selectedActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.layout_offline_travel);
		
		getActionBars().setType(ActionBar.Type.Dashboard);
		getActionBars().setTitle(getString(R.string.app_name));
		getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
		getActionBars().getItem(0).setDrawable(R.drawable.quickactionmenu_icon);
		
		edttxtTravelDate = (EditText) findViewById(R.id.lg_sf_edttxtTravelDate);
		edttxtTravelStartTime = (EditText) findViewById(R.id.lg_sf_edttxtTravelStartTime);
		edttxtTravelEndTime = (EditText) findViewById(R.id.lg_sf_edttxtTravelEndTime);
		edttxtStartAddress = (EditText) findViewById(R.id.lg_sf_edttxtStartAddress);
		edttxtEndAddress = (EditText) findViewById(R.id.lg_sf_edttxtEndAddress);
		edttxtDistanceTravelled = (EditText) findViewById(R.id.lg_sf_edttxtDistanceTravelled);
		edttxtNote = (EditText) findViewById(R.id.lg_sf_edttxtNote);
		spinnerActivitySite = (Spinner) findViewById(R.id.lg_sf_spinnerActivitySite);
		spinnerStartAddress = (Spinner) findViewById(R.id.lg_sf_spinnerStartAddress);
		spinnerEndAddress = (Spinner) findViewById(R.id.lg_sf_spinnerEndAddress);
		spinnerTravelMode = (Spinner) findViewById(R.id.lg_sf_spinnerTravelMode);
		btnSave = (Button) findViewById(R.id.lg_sf_btnSave);
		btnSaveAndContinue = (Button) findViewById(R.id.lg_sf_btnSaveContinue);
		
		btnSave.setOnClickListener(this);
		btnSaveAndContinue.setOnClickListener(this);
		spinnerActivitySite.setOnItemSelectedListener(this);
		spinnerStartAddress.setOnItemSelectedListener(this);
		spinnerEndAddress.setOnItemSelectedListener(this);
		spinnerTravelMode.setOnItemSelectedListener(this);
		
		// The date and time fields open their pickers both on click and on gaining focus, so a tap
		// that only gives focus still shows the dialog.
		edttxtTravelDate.setOnClickListener(this);
		edttxtTravelStartTime.setOnClickListener(this);
		edttxtTravelEndTime.setOnClickListener(this);
		
		edttxtTravelDate.setOnFocusChangeListener(this);
		edttxtTravelStartTime.setOnFocusChangeListener(this);
		edttxtTravelEndTime.setOnFocusChangeListener(this);
		
		// Read before the spinners are built. With travelDate, startTime and endTime still 0, each
		// spinner gets only its fixed entries and no database query runs.
		offlineTravelDaysLimit = TravelPreferences.getOfflineTravelDaysLimit(this);
		setDataForActivitySiteSpinner(false);
		setDataForStartAddressSpinner();
		setDataForEndAddressSpinner();
		setDataForTravelModeSpinner();
	}
	
	/**
	 * Puts the prompt string first and then each mode name; onItemSelected maps a name back to a
	 * TravelMode and treats the prompt as no choice.
	 */
	private void setDataForTravelModeSpinner() {
		ArrayList<TravelMode> travelModeList = TravelModeCollection.getInstance(this).getTravelModes();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(OfflineTravelActivity.this, R.layout.textview);
		adapter.add(new String(getString(R.string.travel_mode)));
		if(travelModeList != null && travelModeList.size() > 0) {
			for(TravelMode travelMode : travelModeList) {
				adapter.add(travelMode.getModeName());
			}
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinnerTravelMode.setAdapter(adapter);
	}
	
	/**
	 * Builds a location with an empty address that carries only an id, used for the placeholder
	 * and manual-entry spinner items.
	 */
	private OfflineLocation getOfflineLocationInstanceWithId(int id) {
		OfflineLocation location = new OfflineLocation("");
		location.setId(id);
		return location;
	}
	
	/**
	 * Rebuilds the end address list as placeholder, then unique locations near endTime, then the
	 * manual-entry item. It also switches back from the typed field to the spinner.
	 */
	private void setDataForEndAddressSpinner() {
		ArrayList<OfflineLocation> locationList = null;
		// A check of > 1 skips the query while no end time is set, whether it is -1 or 0.
		if(endTime > 1) {
			OfflineLocationDatabaseOperation dbOperation = new OfflineLocationDatabaseOperation();
			// Locations recorded within 30 minutes of the end time
			locationList = dbOperation.getLocationsForGivenTime(this, endTime, 1800000L);
			locationList = getUniqueOfflineLocationsByAddress(locationList);
		}
		AddressSpinnerAdapter adapter = new AddressSpinnerAdapter(OfflineTravelActivity.this, -1);
		// -1002: placeholder entry for "no end address selected"
		OfflineLocation location = getOfflineLocationInstanceWithId(-1002);
		location.setSelected(true);
		adapter.add(location);
		if(locationList != null && locationList.size() > 0) {
			for(OfflineLocation location1 : locationList) {
				adapter.add(location1);
			}
		}
		// -1004: entry that switches to manual end address input
		location = getOfflineLocationInstanceWithId(-1004);
		location.setSelected(false);
		adapter.add(location);
		spinnerEndAddress.setAdapter(adapter);
		setEndAddressViewVisibility(false);
	}
	
	/**
	 * Same layout as the end address spinner, built around startTime and its own placeholder and
	 * manual-entry ids.
	 */
	private void setDataForStartAddressSpinner() {
		ArrayList<OfflineLocation> locationList = null;
		if(startTime > 1) {
			OfflineLocationDatabaseOperation dbOperation = new OfflineLocationDatabaseOperation();
			// Locations recorded within 30 minutes of the start time
			locationList = dbOperation.getLocationsForGivenTime(this, startTime, 1800000L);
			locationList = getUniqueOfflineLocationsByAddress(locationList);
		}
		AddressSpinnerAdapter adapter = new AddressSpinnerAdapter(OfflineTravelActivity.this, -1);
		// -1001: placeholder entry for "no start address selected"
		OfflineLocation location = getOfflineLocationInstanceWithId(-1001);
		location.setSelected(true);
		adapter.add(location);
		if(locationList != null && locationList.size() > 0) {
			for(OfflineLocation location1 : locationList) {
				adapter.add(location1);
			}
		}
		// -1003: entry that switches to manual start address input
		location = getOfflineLocationInstanceWithId(-1003);
		location.setSelected(false);
		adapter.add(location);
		spinnerStartAddress.setAdapter(adapter);
		setStartAddressViewVisibility(false);
	}
	
	/**
	 * Removes, in place, each later entry whose address equals an earlier one, keeping the first
	 * occurrence, and returns the same list (or null for null). For addresses A, B, A, C the list
	 * becomes A, B, C.
	 */
	private ArrayList<OfflineLocation> getUniqueOfflineLocationsByAddress(ArrayList<OfflineLocation> locationList) {
		if(locationList != null) {
			for(int i=0; i<locationList.size(); i++) {
				String address = locationList.get(i).getAddress();
				for(int j=i+1; j<locationList.size(); j++) {
					if(address.equals(locationList.get(j).getAddress())) {
						locationList.remove(j);
						// Stepping j back re-checks the element that shifted into slot j after a
						// removal; without it, two adjacent duplicates would leave one behind.
						j--;
					}
				}
			}
		}
		
		return locationList;
	}
	
	/**
	 * Switches the start address between the spinner and the free-text field and records which one
	 * is in use; switching to manual empties the field.
	 */
	private void setStartAddressViewVisibility(boolean isManuallySelected) {
		isStartAddressManual = isManuallySelected;
		if(isStartAddressManual) {
			spinnerStartAddress.setVisibility(View.GONE);
			edttxtStartAddress.setText("");
			edttxtStartAddress.setVisibility(View.VISIBLE);
			edttxtStartAddress.setFocusable(true);
		} else {
			edttxtStartAddress.setVisibility(View.GONE);
			spinnerStartAddress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * End-address counterpart of setStartAddressViewVisibility.
	 */
	private void setEndAddressViewVisibility(boolean isManuallySelected) {
		isEndAddressManual = isManuallySelected;
		if(isEndAddressManual) {
			spinnerEndAddress.setVisibility(View.GONE);
			edttxtEndAddress.setText("");
			edttxtEndAddress.setVisibility(View.VISIBLE);
			edttxtEndAddress.setFocusable(true);
		} else {
			edttxtEndAddress.setVisibility(View.GONE);
			spinnerEndAddress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the activity spinner with a placeholder and the tasks stored locally for
	 * travelDate. When none are found and queryServer is true, it starts OfflineLocationService
	 * for that date. onPostExecute may rebuild the spinner with queryServer false, which cannot
	 * start another request.
	 */
	private void setDataForActivitySiteSpinner(boolean queryServer) {
		ArrayList<Task> siteList = null;
		if(travelDate > 1) {
			OfflineTravelActivityDetailsTableDatabaseOperation dbOperation = new OfflineTravelActivityDetailsTableDatabaseOperation();
			siteList = dbOperation.getAllActivitySiteDataForDate(this, travelDate);
		}
		ActivitySiteSpinnerAdapter adapter =  new ActivitySiteSpinnerAdapter(this, -1);
		// -1001: placeholder entry for "no activity selected"
		Task task = new Task();
		task.setTaskId(-1001L);
		task.setSelected(true);
		adapter.add(task);
		if(siteList != null && siteList.size() > 0) {
			for(Task task1 : siteList) {
				adapter.add(task1);
			}
		} else if(queryServer) {
			startOfflineLocationService(travelDate);
		}
		spinnerActivitySite.setAdapter(adapter);
	}
	
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Any action bar item click is reported as handled by returning true.
		switch(item.getItemId()) {
			case ACTION_BAR_ITEM_LIST :
				displayTravelLogView();
				break;
		}
		return true;
	}
	
	private void displayTravelLogView() {
		startActivity(new Intent(this, OfflineTravelHistory.class));
	}

	/**
	 * Each time field checks its prerequisites in order: a date must be set before either time,
	 * and a start time before the end time. The picker opens at the value stored in the field's
	 * tag.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.lg_sf_edttxtTravelDate :
				displayDatePicker(v.getTag(R.string.tag_travel_date_key));
				break;
			case R.id.lg_sf_edttxtTravelStartTime :
				if(travelDate < 1) {
					displayToast(getString(R.string.msg_offline_travel_time_without_date));
				} else {
					// Stored before the dialog opens so onTimeSet knows which field the picked
					// time belongs to.
					timePickerDisplayedForView = v.getId();
					displayTimePicker(v.getTag(R.string.tag_travel_start_time_key));
				}
				break;
			case R.id.lg_sf_edttxtTravelEndTime :
				if(travelDate < 1) {
					displayToast(getString(R.string.msg_offline_travel_time_without_date));
				} else if(startTime < 1) {
					displayToast(getString(R.string.msg_offline_travel_no_start_time));
				} else {
					timePickerDisplayedForView = v.getId();
					displayTimePicker(v.getTag(R.string.tag_travel_end_time_key));
				}
				break;
			case R.id.lg_sf_btnSave :
				saveTravelData(false);
				break;
			case R.id.lg_sf_btnSaveContinue :
				saveTravelData(true);
				break;
		}
	}
	
	/**
	 * Opens a 12-hour TimePickerDialog at the tagged Long when it is positive, otherwise at the
	 * current time.
	 */
	private void displayTimePicker(Object val) {
		Calendar c = Calendar.getInstance();
		if(val != null && val instanceof Long) {
			Long timeInMillis = (Long)val;
			if(timeInMillis > 0) {
				c.setTimeInMillis(timeInMillis);
			}
		}
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		
		TimePickerDialog pickerDialog = new TimePickerDialog(this, this, hour, min, false);
		if(timePickerDisplayedForView == R.id.lg_sf_edttxtTravelStartTime) {
			pickerDialog.setTitle(getString(R.string.start_time));
		} else if(timePickerDisplayedForView == R.id.lg_sf_edttxtTravelEndTime) {
			pickerDialog.setTitle(getString(R.string.end_time));
		}
		pickerDialog.show();
	}
	
	/**
	 * Opens a DatePickerDialog at the tagged date, or at today when the tag is missing or not
	 * positive.
	 */
	private void displayDatePicker(Object val) {
		Calendar c = Calendar.getInstance();
		if(val != null && val instanceof Long) {
			Long timeInMillis = (Long)val;
			if(timeInMillis > 0) {
				c.setTimeInMillis(timeInMillis);
			}
		}
		
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		
		DatePickerDialog pickerDialog = new DatePickerDialog(this, this, year, month, day);
		pickerDialog.setTitle(getString(R.string.travel_date));
		pickerDialog.show();
	}
	
	/**
	 * 
	 * This method is executed once user presses ok after
	 * selecting date in the DatePicker Dialog.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The form is cleared before validation, so a rejected date still leaves the screen with
		// no date and no times.
		clearTravelData(true);
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day so only the picked day remains; with hour, minute
		// and seconds at 0 and AM, the log shows 12:00 AM of that day.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.AM_PM, Calendar.AM);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
		AppLogging.getInstance().log(OfflineTravelActivity.class, Level.INFO, "Selected Date with Time - " + sdf.format(c.getTimeInMillis()));
		Date nowDate = new Date(System.currentTimeMillis());
		// A future day is rejected; today passes because its midnight is not after now.
		if(c.getTime().after(nowDate)) {
			displayToast(getString(R.string.msg_please_select_valid_date));
			return;
		}
		// Rejected only when the day count from DateTimeUtility exceeds the limit; a count equal
		// to the limit passes.
		if(offlineTravelDaysLimit != -1 && DateTimeUtility.getNoOfDaysBetween2Dates(c.getTime(), nowDate) > offlineTravelDaysLimit) {
			displayToast(getString(R.string.msg_offline_travel_days_limit_validation, offlineTravelDaysLimit));
			return;
		}
		travelDate = c.getTimeInMillis();
		// monthOfYear is zero-based, hence the +1 for display; the tag keeps the millis so the
		// picker reopens on this day.
		edttxtTravelDate.setText(dayOfMonth + "/" + (monthOfYear+1) + "/" + year);
		edttxtTravelDate.setTag(R.string.tag_travel_date_key, new Long(travelDate));
		// Passing true lets an empty local result start the server request.
		setDataForActivitySiteSpinner(true);
		AppLogging.getInstance().log(OfflineTravelActivity.class, Level.INFO, "Selected Date - " + travelDate);
	}
	
	/**
	 * Requests location data for the given day with a progress animation. The metadata string
	 * identifies the reply in onCancelled and onPostExecute. Days that are not positive are
	 * ignored.
	 */
	private void startOfflineLocationService(long activityDate) {
		if(activityDate > 0) {
			BaseCommunicationModel offlineLocationServiceModel = new OfflineLocationService(this, new Date(activityDate), getString(R.string.metadata_offline_location_service), this);
			offlineLocationServiceModel.setNetworkAnimationRequired(true);
			offlineLocationServiceModel.initialize();
		}
	}
	
	/**
	 * @param	date
	 * @return	Time of the given date in "hh:mm a" format, or null if the date is null
	 */
	private String getDisplayableTime(Date date) {
		if(date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
			return sdf.format(date.getTime());
		}
		return null;
	}

	/**
	 * 
	 * This method is executed once user presses ok after
	 * selecting time in the TimePicker Dialog.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Applies the picked hour and minute to travelDate's day; seconds and millis stay at the
		// zero set in onDateSet.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(travelDate);
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		Date nowDate = new Date(System.currentTimeMillis());
		// A time later than now is rejected, which matters when the travel date is today.
		if(c.getTime().after(nowDate)) {
			displayToast(getString(R.string.msg_please_select_valid_time));
			return;
		}
		String timeVal = getDisplayableTime(c.getTime());
		if(timePickerDisplayedForView == R.id.lg_sf_edttxtTravelStartTime) {
			startTime = c.getTimeInMillis();
			edttxtTravelStartTime.setText(timeVal);
			edttxtTravelStartTime.setTag(R.string.tag_travel_start_time_key, new Long(startTime));
			AppLogging.getInstance().log(OfflineTravelActivity.class, Level.INFO, "Selected Start Time - " + startTime);
			// The start address list depends on startTime, so it is rebuilt for the new value.
			setDataForStartAddressSpinner();
			// An end time that is no longer after the new start time is cleared.
			if(endTime > 0 && endTime <= startTime) {
				endTime = -1;
				edttxtTravelEndTime.setText("");
				edttxtTravelEndTime.setTag(R.string.tag_travel_end_time_key, null);
				setDataForEndAddressSpinner();
			}
		} else if(timePickerDisplayedForView == R.id.lg_sf_edttxtTravelEndTime) {
			// The end time must be strictly after startTime. With a start of 09:00, an end of
			// 09:00 is rejected and 09:01 passes.
			long newEndTime = c.getTimeInMillis();
			Date startDate = new Date(startTime);
			Date endDate = new Date(newEndTime);
			if(endDate.before(startDate) || endDate.equals(startDate)) {
				displayToast(getString(R.string.msg_please_select_valid_time));
				return;
			}
			endTime = newEndTime;
			edttxtTravelEndTime.setText(timeVal);
			edttxtTravelEndTime.setTag(R.string.tag_travel_end_time_key, new Long(endTime));
			AppLogging.getInstance().log(OfflineTravelActivity.class, Level.INFO, "Selected End Time - " + endTime);
			setDataForEndAddressSpinner();
		}
	}

	/**
	 * Repeats the onClick picker logic when a field gains focus, hiding the keyboard first so only
	 * the dialog appears.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			switch(v.getId()) {
				case R.id.lg_sf_edttxtTravelDate :
					hideSoftKeyboard(edttxtTravelDate);
					displayDatePicker(v.getTag(R.string.tag_travel_date_key));
					break;
				case R.id.lg_sf_edttxtTravelStartTime :
					hideSoftKeyboard(edttxtTravelStartTime);
					if(travelDate < 1) {
						displayToast(getString(R.string.msg_offline_travel_time_without_date));
					} else {
						timePickerDisplayedForView = v.getId();
						displayTimePicker(v.getTag(R.string.tag_travel_start_time_key));
					}
					break;
				case R.id.lg_sf_edttxtTravelEndTime :
					hideSoftKeyboard(edttxtTravelEndTime);
					if(travelDate < 1) {
						displayToast(getString(R.string.msg_offline_travel_time_without_date));
					} else if(startTime < 1) {
						displayToast(getString(R.string.msg_offline_travel_no_start_time));
					} else {
						timePickerDisplayedForView = v.getId();
						displayTimePicker(v.getTag(R.string.tag_travel_end_time_key));
					}
					break;
			
			}
		}
	}
	
	/**
	 * Resets times and selections to their unset values (-1 or null) and rebuilds all four
	 * spinners from that state. With clearTravelDate false the date is kept, and the activity
	 * spinner is refilled from the local table for that date without a server request.
	 */
	private void clearTravelData(boolean clearTravelDate) {
		if(clearTravelDate) {
			edttxtTravelDate.setText("");
			travelDate = -1;
			edttxtTravelDate.setTag(R.string.tag_travel_date_key, null);
		}
		edttxtTravelStartTime.setText("");
		edttxtStartAddress.setText("");
		edttxtTravelEndTime.setText("");
		edttxtEndAddress.setText("");
		edttxtDistanceTravelled.setText("");
		edttxtNote.setText("");
		startTime = -1;
		endTime = -1;
		startLocation = null;
		endLocation = null;
		startAddress = null;
		endAddress = null;
		activityId = null;
		comments = null;
		travelMode = null;
		edttxtTravelStartTime.setTag(R.string.tag_travel_start_time_key, null);
		edttxtTravelEndTime.setTag(R.string.tag_travel_end_time_key, null);
		setDataForActivitySiteSpinner(false);
		setDataForStartAddressSpinner();
		setDataForEndAddressSpinner();
		setDataForTravelModeSpinner();
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast: date, start
	 * time, start address, end time, end address, travel mode, distance. Only then does it build a
	 * Travel, record it through TravelManager and clear the form, keeping the date when
	 * isContinuing is true.
	 */
	private void saveTravelData(boolean isContinuing) {
		// Shows the general no-data message when nothing has been entered; the later checks give a
		// message for each field.
		if(travelDate < 1 && startTime < 1 && endTime < 1 && travelMode == null && 
				(startAddress == null || (edttxtStartAddress.getText() == null || edttxtStartAddress.getText().toString().equals("")))
				&& (endAddress == null || (edttxtEndAddress.getText() == null || edttxtEndAddress.getText().toString().equals(""))) &&
				(edttxtDistanceTravelled.getText() == null || edttxtDistanceTravelled.getText().toString().equals(""))) {
			displayToast(getString(R.string.msg_offline_travel_no_data));
			return;
		}
		if(travelDate < 1) {
			displayToast(getString(R.string.msg_offline_travel_no_data));
			return;
		}
		if(startTime < 1) {
			displayToast(getString(R.string.msg_offline_travel_no_start_time));
			return;
		}
		// A missing or placeholder start address is accepted only while the manual field is
		// showing; the next check then requires that field to be non-empty.
		if(startAddress == null || startAddress.getId() == -1001) {
			if(edttxtStartAddress.getVisibility() != View.VISIBLE) {
				displayToast(getString(R.string.msg_start_address_not_selected));
				return;
			}
		}
		if(edttxtStartAddress.getVisibility() == View.VISIBLE && (edttxtStartAddress.getText()==null || edttxtStartAddress.getText().toString().equals(""))) {
			displayToast(getString(R.string.msg_start_address_not_selected));
			return;
		}
		if(endTime < 1) {
			displayToast(getString(R.string.msg_offline_travel_no_end_time));
			return;
		}
		// Same rule as the start address, using the end placeholder id.
		if(endAddress == null || endAddress.getId() == -1002) {
			if(edttxtEndAddress.getVisibility() != View.VISIBLE) {
				displayToast(getString(R.string.msg_end_address_not_selected));
				return;
			}
		}
		if(edttxtEndAddress.getVisibility() == View.VISIBLE && (edttxtEndAddress.getText()==null || edttxtEndAddress.getText().toString().equals(""))) {
			displayToast(getString(R.string.msg_end_address_not_selected));
			return;
		}
		if(travelMode == null) {
			displayToast(getString(R.string.msg_travel_mode_not_selected));
			return;
		}
		if(edttxtDistanceTravelled.getText() == null || edttxtDistanceTravelled.getText().toString().equals("")) {
			displayToast(getString(R.string.msg_distance_travelled_not_entered));
			return;
		}
		
		String distanceKm = edttxtDistanceTravelled.getText().toString();
		String startAddressString = null, endAddressString = null;
		// The visible view decides the address text: typed text when the manual field shows,
		// otherwise the address of the chosen spinner item.
		if(edttxtStartAddress.getVisibility() == View.VISIBLE) {
			startAddressString = edttxtStartAddress.getText().toString();
		} else {
			startAddressString = startAddress.getAddress();
		}
		if(edttxtEndAddress.getVisibility() == View.VISIBLE) {
			endAddressString = edttxtEndAddress.getText().toString();
		} else {
			endAddressString = endAddress.getAddress();
		}
		if(edttxtNote.getText() != null) {
			comments = edttxtNote.getText().toString();
		}
		Travel travel = new Travel();
		travel.setTravelMode(travelMode);
		travel.setStartTime(startTime);
		travel.setEndTime(endTime);
		travel.setStartAddress(startAddressString);
		travel.setStartLocation(startAddress);
		travel.setEndAddress(endAddressString);
		travel.setEndLocation(endAddress);
		travel.setNote(comments);
		// Address source: 3 = manually entered, 1 = picked from location history
		int startAddressId = -1;
		int endAddressId = -1;
		if(isStartAddressManual) {
			startAddressId = 3;
		} else {
			startAddressId = 1;
		}
		if(isEndAddressManual) {
			endAddressId = 3;
		} else {
			endAddressId = 1;
		}
		TravelManager travelManager = new TravelManager(this);
		// A missing or blank activity id becomes -1. A non-empty id came from a task id through
		// String.valueOf, so parsing it gives back that long.
		long activityId = (this.activityId != null && !this.activityId.trim().equals(""))? Long.parseLong(this.activityId) : -1L;
		
		travelManager.recordOfflineTravel(travel, activityId, travelDate, getUniqueTravelManagementId(), comments, distanceKm, startAddressId, endAddressId, true);
		
		// Save and continue keeps the date so another journey on the same day can be entered
		// straight away.
		if(isContinuing) {
			clearTravelData(false);
		} else {
			clearTravelData(true);
		}
	}
	
	/**
	 * Joins the device IMEI from BasicUtils and the current time in millis with an underscore.
	 */
	public String getUniqueTravelManagementId() {
		String managementId = "";
		
		managementId = BasicUtils.getIMEINumber(this) + "_" + System.currentTimeMillis();
		
		return managementId;
	}
	
	/**
	 * TYPE_NULL keeps the field from bringing up the keyboard again, and hideSoftInputFromWindow
	 * closes one that is already open.
	 */
	private void hideSoftKeyboard(EditText editText) {
		editText.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Reports cancellation only for requests whose metadata matches the offline location service
	 * string.
	 */
	@Override
	public void onCancelled(Object metaData) {
		if(metaData != null && metaData instanceof String) {
			if(((String)metaData).trim().equals(getString(R.string.metadata_offline_location_service))) {
				displayToast(getString(R.string.msg_travel_location_data_request_cancelled));
			}
		}
	}
	
	private void displayToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPostExecute(CommunicationResult data, Object metaData) {
		if(metaData != null && metaData instanceof String) {
			if(((String)metaData).trim().equals(getString(R.string.metadata_offline_location_service))) {
				if(data == null) {
					setDataForActivitySiteSpinner(false);
				} else if(data != null && data.isSuccessOrError().equals("ERROR")) {
					String error = data.getErrorMessage();
					if(error == null || error.trim().equals("")) {
						displayToast(getString(R.string.msg_travel_location_data_request_cancelled));
					} else {
						displayToast(error);
					}
				} else {
					displayToast(getString(R.string.msg_travel_location_data_request_cancelled));
				}
			}
		}
	}

	@Override
	public void onPreExecute(Object metaData) {}

	/**
	 * Stores the picked item of whichever spinner fired, moving the selected flag from the
	 * previous item to the new one.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()) {
			case R.id.lg_sf_spinnerActivitySite :
				if(selectedActivity != null) {
					selectedActivity.setSelected(false);
				}
				selectedActivity = (Task) parent.getItemAtPosition(position);
				selectedActivity.setSelected(true);
				if(selectedActivity.getTaskId() == -1001L) {
					activityId = null;
				} else {
					activityId = String.valueOf(selectedActivity.getTaskId());
				}
				break;
			case R.id.lg_sf_spinnerStartAddress :
				if(startAddress != null) {
					startAddress.setSelected(false);
				}
				startAddress = (OfflineLocation) parent.getItemAtPosition(position);
				startAddress.setSelected(true);
				// Picking the manual-entry item swaps the spinner for the text field; the spinner
				// stays hidden until its next rebuild.
				if(startAddress.getId() == -1003) {
					setStartAddressViewVisibility(true);
				}
				break;
			case R.id.lg_sf_spinnerEndAddress :
				if(endAddress != null) {
					endAddress.setSelected(false);
				}
				endAddress = (OfflineLocation) parent.getItemAtPosition(position);
				endAddress.setSelected(true);
				if(endAddress.getId() == -1004) {
					setEndAddressViewVisibility(true);
				}
				break;
			case R.id.lg_sf_spinnerTravelMode :
				String travelModeSelected = (String)parent.getItemAtPosition(position);
				// The prompt string, which is first in the adapter, maps to no travel mode.
				if(travelModeSelected != null && !travelModeSelected.equals(getString(R.string.travel_mode))) {
					travelMode = TravelModeCollection.getInstance(this).getTravelModeForModeName(travelModeSelected);
				} else {
					travelMode = null;
				}
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Leaving by back and destroying the activity both call revertViewableTravel, so it can run
	 * twice when back finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		TravelDatabaseOperation dbOperation = new TravelDatabaseOperation();
		dbOperation.revertViewableTravel(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		TravelDatabaseOperation dbOperation = new TravelDatabaseOperation();
		dbOperation.revertViewableTravel(this);
		super.onDestroy();
	}
}
