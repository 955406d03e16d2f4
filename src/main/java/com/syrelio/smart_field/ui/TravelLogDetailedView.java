/*
 * Shows one Travel record, received as a serializable intent extra, on a read-only detail screen.
 * onCreate reads the extra and formats the start and end timestamps into date and 12-hour time
 * strings. It looks up the activity name through the activity-form mapping collection, builds a
 * site label, and fills the text views. If the intent is missing or the extra is not a Travel,
 * only a long toast is shown and the layout keeps its own contents.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.travelReimbursementModel.Travel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TravelLogDetailedView extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_travel_detailed_view);
		
		Intent intent = getIntent();
		// Both failure branches end in the same toast without finishing the activity, so the
		// screen stays open showing the layout as defined.
		if(intent != null){
			Serializable travelObject = intent.getSerializableExtra(getString(R.string.intent_extra_travel));
			// The instanceof test guards the cast below; any other Serializable type falls through
			// to the toast branch.
			if((travelObject != null) && (travelObject instanceof Travel)){
				Travel travel = (Travel)travelObject;
				
				// The activity stays "-" and the site stays empty when the travel has no activity;
				// the other defaults are always overwritten below.
				String startTimeData = "-";
				String startAddressData = "-";
				String endTimeData = "-";
				String endAddressData = "-";
				String activityData = "-";
				String siteData = "";
				String distanceData = "-";
				
				/**
				 * Controllers for UI components.
				 */
				TextView txtModeData = (TextView)findViewById(R.id.lg_sf_txtModeData);
				TextView txtStartTime = (TextView)findViewById(R.id.lg_sf_txtStartTime);
				TextView txtStartAddress = (TextView)findViewById(R.id.lg_sf_txtStartAddress);
				TextView txtEndTime = (TextView)findViewById(R.id.lg_sf_txtEndTime);
				TextView txtEndAddress = (TextView)findViewById(R.id.lg_sf_txtEndAddress);
				TextView txtActivity = (TextView)findViewById(R.id.lg_sf_txtActivity);
				TextView txtActivitySite = (TextView)findViewById(R.id.lg_sf_txtSite);
				TextView txtDistanceData = (TextView)findViewById(R.id.lg_sf_txtDistanceData);
				TextView txtNotesData = (TextView)findViewById(R.id.lg_sf_txtNotesData);
				
				// Set the data to the UI contols from data model.
				/**
				 * Mode data.
				 */
				txtModeData.setText(travel.getTravelMode().getModeName());
				
				/**
				 * Start and end time and date data.
				 */
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
				
				/**
				 * Time displayed in tracking time.
				 * "hh:mm a" = 11:30 AM.
				 */
				SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
				
				// Start time and date of travel.
				Date travelStartTime = new Date(travel.getStartTime());
				
				// Formats into dd-MM-yyyy.
				String travelStartDate = simpleDateFormat.format(travelStartTime);
				// Formats into hh:mm a (11:30 AM). 
				String travelStartTimeString = timeFormat.format(travelStartTime);
				// The date and time are joined with a comma in the form "dd-MM-yyyy, hh:mm a";
				// both formatters use the device's default locale and time zone.
				startTimeData = travelStartDate + ", " + travelStartTimeString; 
				txtStartTime.setText(startTimeData);
				
				startAddressData = travel.getStartAddress();
				txtStartAddress.setText(startAddressData);
				
				// The end time goes through the same two formatters, so start and end read alike.
				Date travelEndTime = new Date(travel.getEndTime());
				// Formats into dd-MM-yyyy.
				String travelEndDate = simpleDateFormat.format(travelEndTime);
				String travelEndTimeString = timeFormat.format(travelEndTime);
				endTimeData = travelEndDate + ", " + travelEndTimeString;  
				txtEndTime.setText(endTimeData);
				
				endAddressData = travel.getEndAddress();
				txtEndAddress.setText(endAddressData);
				
				
				if(travel.getActivity() != null){
					int activityTypeId = travel.getActivity().getTaskType(); 
					ActivityFormMappingCollection formMappingCollection = ActivityFormMappingCollection.getInstance();
					// The int task type is turned into a string key for the lookup, and the
					// returned name replaces the dash as is.
					activityData = formMappingCollection.getActivityNameForActivityId(String.valueOf(activityTypeId));
					
					if(travel.getActivity().getSite() != null){
						Place site = travel.getActivity().getSite();
						String siteAddress = "";
						if(site.getAddress() != null){
							Address address = site.getAddress();
							if((address != null) && (address.getTitle() != null) && (!address.getTitle().equals(""))){
								siteAddress = address.getTitle();
							}
						}
						// Worked cases: an address title "Depot" with second name "North" gives
						// "Depot (North)"; a missing or empty title gives "(North)".
						siteData = siteAddress.equals("") ? "(" + site.getPlaceSecondName() + ")" : siteAddress + " (" + site.getPlaceSecondName() + ")";
					}
				}
				
				txtActivity.setText(activityData);
				txtActivitySite.setText(siteData);
				/**
				 * Travel distance data.
				 */
				distanceData = String.valueOf(travel.getDistance());
				// The distance is printed through String.valueOf, with no rounding or unit added.
				txtDistanceData.setText(distanceData);
				
				/**
				 * For notes.
				 */
				if((travel.getNote() != null) && (!travel.getNote().equals(""))){
					// A note is set only when it is non-null and non-empty; otherwise the view
					// keeps whatever the layout defines.
					txtNotesData.setText(travel.getNote());
				}
				
			}else{
				/**
				 * Display toast to the user if cannot able display.
				 */
				displayToast(getString(R.string.msg_cannot_display_detailed_view));
			}
		}else{
			/**
			 * Display toast to the user if cannot able display.
			 */
			displayToast(getString(R.string.msg_cannot_display_detailed_view));
		}
		
		
	}
	
	/**
	 * Displays toast message.
	 * 
	 * @param message Message to display in the toast.
	 */
	private void displayToast(String message){
		Toast.makeText(TravelLogDetailedView.this, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called when the orientation of the device changes.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// Only defers to the superclass; no views are rebuilt or refilled here.
		super.onConfigurationChanged(newConfig);
	}
}
