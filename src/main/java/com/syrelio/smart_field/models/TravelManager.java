/*
 * Records travel legs for reimbursement as rows in the travel-mode table, reached through the
 * content provider, attaches start and end locations to them, and queues JSON requests in the
 * network-request table for later syncing. A live leg begins in travelStarted, which inserts the
 * row and asks LocationModel for a fix. travelEnded closes the current row, creates a
 * network-request row and builds its JSON. The serviceLocationUpdate callback later replaces the
 * recorded location and rebuilds that JSON. The instance keeps the current travel row id, the
 * network-request row id and a started/ended flag between these calls, and recordOfflineTravel and
 * deleteTravel reuse the same id fields.
 */
package com.syrelio.smart_field.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.travelReimbursementModel.Travel;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelDatabaseOperation;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelStatusDatabaseOperation;
import com.syrelio.smart_field.settings.TravelPreferences;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Calendar;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own location listener: startLocationModel registers this instance, so the callback
 * acts on whatever row ids and started/ended flag the object holds when the fix arrives.
 */
public class TravelManager implements LocationAsServiceListener {

	public static final String TAG = "TravelManager";
	private Context context;
	/**
	 * Id of the network-request row made by createNetworkRequestWithLocation.
	 * createTravelRequestObject, createDeleteTravelRequest and the location callback write into
	 * this row, and each skips that write while the id is null.
	 */
	private String networkRequestTableId;
	/**
	 * Id of the travel-mode row being worked on, set by an insert, by the current-travel lookup in
	 * travelEnded or by deleteTravel; the callback writes nothing while it is null.
	 */
	private String travelDatabaseId;
	/**
	 * URI from the last network-request insert; only its second '/'-separated piece is used, as
	 * networkRequestTableId.
	 */
	private Uri resultUri;
	private int travelType;
	
	//0 specifies travel started and 1 specifies travel ended.
	private int isTravelStartedOrEnded = -1;
	/**
	 * Values for isTravelStartedOrEnded; the field starts at -1, which matches neither, so before
	 * any start or end call the callback and insertInitialLocationForTravel write no location
	 * columns.
	 */
	private static final int STARTED  = 0;
	private static final int ENDED  = 1;
	private AppLogging appLogging;
	
	/**
	 * Keeps the context for every content-resolver call and location lookup; no database work
	 * happens until a public method is called.
	 */
	public TravelManager(Context context) {
		this.context = context;
		appLogging = AppLogging.getInstance();
	}

	/**
	 * Overload for starts without an activity; passing -1 means activity_id is never written.
	 */
	public void travelStarted(String mode, long startTime, int type, String groupId) {
		travelStarted(mode, startTime, type, groupId, -1);
	}

	/**
	 * Inserts a new current travel-mode row, then starts a location search whose callback
	 * overwrites the start location. activity_id is stored only when type is 0 and activityId is
	 * not -1: type 0 with id 42 stores 42, type 1 with id 42 stores nothing.
	 */
	public void travelStarted(String mode, long startTime, int type, String groupId, long activityId) {
		appLogging.log(TravelManager.class, Level.INFO, "Starting travel.");
		appLogging.log(TravelManager.class, Level.INFO, "Travel Mode - " + mode);
		appLogging.log(TravelManager.class, Level.INFO, "Travel Start Time - " + startTime);
		appLogging.log(TravelManager.class, Level.INFO, "Travel type - " + type);
		appLogging.log(TravelManager.class, Level.INFO, "Travel Group Id - " + groupId);
		appLogging.log(TravelManager.class, Level.INFO, "Travel activityId - " + activityId);

		travelType = type;
		// Set before insertInitialLocationForTravel and before the location search, because both
		// use this flag to pick the start columns.
		isTravelStartedOrEnded = STARTED;
		ContentValues contentValues = new ContentValues();
		contentValues.put("mode", mode);
		
		if(type == 0 && activityId != -1) {
			contentValues.put("activity_id", activityId);	
		}
		
		contentValues.put("mode_start_time", startTime);
		// travelEnded later finds this row through TravelDatabaseOperation.getCurrentTravelId and
		// sets is_current back to false.
		contentValues.put("is_current", true);
		contentValues.put("travel_management_id", groupId);
		// travel_type is written as 0 for every leg started here, whatever type was passed;
		// recordOfflineTravel writes 1, and isOfflineTravelId tests for 1.
		contentValues.put("travel_type", 0);
		// delete_status is 1 on insert; updateTravelModeToDeleted later changes it to 2.
		contentValues.put("delete_status", 1);
		
		// Adds mode_start_loc with type 1 when a recent enough GPS fix exists, otherwise only
		// mode_start_loc_type 2.
		contentValues = insertInitialLocationForTravel(isTravelStartedOrEnded, contentValues);
		Uri finalUri = context.getContentResolver().insert(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues);
		
		if(finalUri != null) {
			// The id is taken as the second '/'-separated piece of the returned URI; if that piece
			// is missing or empty, travelDatabaseId keeps its previous value.
			String [] uri = finalUri.toString().split("/");

			if (uri != null && uri.length > 1 && uri[1].length() > 0) {
				travelDatabaseId = uri[1].trim();
				appLogging.log(TravelManager.class, Level.INFO, "TravelDatabaseId created - " + travelDatabaseId);
			} 
		}
		// Runs even when the insert returned null, in which case the callback acts on whatever
		// travelDatabaseId held before.
		startLocationModel();
	}
	
	/**
	 * Closes the current leg. Both branches update the row found by getCurrentTravelId, attach a
	 * recent GPS fix if any, create a network-request row that starts a fresh location search, and
	 * build the JSON request. They differ in travel_end_type (0 when the mode changed, 1
	 * otherwise), and only the unchanged-mode branch inserts an end-only row when no current leg
	 * exists, ends the active travel status and starts the sync service.
	 */
	public void travelEnded(long endTime, boolean isModeChanged) {
		
		appLogging.log(TravelManager.class, Level.INFO, "Travel Mode Changed - " + isModeChanged);
		
		if(isModeChanged) {
			
			appLogging.log(TravelManager.class, Level.INFO, "Ending travel.");
			appLogging.log(TravelManager.class, Level.INFO, "Travel EndTime - " + endTime);
			
			// Set before the lookup and the location search so that the callback updates end
			// columns, not start columns.
			isTravelStartedOrEnded = ENDED;

			/* Get the id of the current travel mode entry. */
			travelDatabaseId = TravelDatabaseOperation.getCurrentTravelId(context);
			appLogging.log(TravelManager.class, Level.INFO, "TravelDatabaseId while ending travel - " + travelDatabaseId);
			
			// With no current leg, the mode-changed branch writes nothing and creates no network
			// request.
			if(travelDatabaseId != null) {
				appLogging.log(TravelManager.class, Level.INFO, "Updating travel id database.");
				
				String[] arguments = new String [] {travelDatabaseId};
				ContentValues contentValues = new ContentValues();
				contentValues.put("is_current", false);
				contentValues.put("mode_end_time", endTime);
				contentValues.put("travel_end_type", 0);
				
				// Reuses the start-location helper; with the flag now ENDED it fills mode_end_loc
				// and mode_end_loc_type instead.
				contentValues = insertInitialLocationForTravel(isTravelStartedOrEnded, contentValues);

				int updateValue = context.getContentResolver().update(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues, 
						"_id=?", arguments);
				
				appLogging.log(TravelManager.class, Level.INFO, "No. of travel records updated after updating end parameters - " + updateValue);
	
				// Passing true stores locationStatus 'getting' and starts another location search;
				// the request row gets mappingTableId from the travelDatabaseId just looked up.
				createNetworkRequestWithLocation(true);
				
				// The JSON is built now from the end data already stored; serviceLocationUpdate
				// rebuilds it once a fresh fix, or none, arrives.
				if(networkRequestTableId != null) {
					createTravelRequestObject();
				}
			} 
		} else {
			
			appLogging.log(TravelManager.class, Level.INFO, "Ending travel.");
			appLogging.log(TravelManager.class, Level.INFO, "Travel EndTime - " + endTime);
			
			isTravelStartedOrEnded = ENDED;

			/* Get the id of the current travel mode entry. */
			travelDatabaseId = TravelDatabaseOperation.getCurrentTravelId(context);
			appLogging.log(TravelManager.class, Level.INFO, "TravelDatabaseId while ending travel - " + travelDatabaseId);
			
			if(travelDatabaseId != null) {
				appLogging.log(TravelManager.class, Level.INFO, "Updating travel id database.");
				
				String[] arguments = new String [] {travelDatabaseId};
				ContentValues contentValues = new ContentValues();
				contentValues.put("is_current", false);
				contentValues.put("mode_end_time", endTime);
				contentValues.put("travel_end_type", 1);
				
				contentValues = insertInitialLocationForTravel(isTravelStartedOrEnded, contentValues);

				int updateValue = context.getContentResolver().update(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues, 
						"_id=?", arguments);
				
				appLogging.log(TravelManager.class, Level.INFO, "No. of travel records updated after updating end parameters - " + updateValue);
	
				createNetworkRequestWithLocation(true);
				
				if(networkRequestTableId != null) {
					createTravelRequestObject();
				}
			} else {
				// No current leg exists, so an end-only row is inserted, linked to the active
				// travel status id, with travel_type 0 and no start time or location columns.
				appLogging.log(TravelManager.class, Level.INFO, "Inserting travel end without start");
				
				TravelStatusDatabaseOperation travelStatusDatabaseOperation = new TravelStatusDatabaseOperation();
				
				ContentValues contentValues = new ContentValues();
				contentValues.put("is_current", false);
				contentValues.put("mode_end_time", endTime);
				contentValues.put("travel_end_type", 1);
				contentValues.put("travel_management_id", travelStatusDatabaseOperation.getActiveTravelStatusId(context));
				contentValues.put("travel_type", 0);
				
				Uri finalUri = context.getContentResolver().insert(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues);
				
				if(finalUri != null) {
					String [] uri = finalUri.toString().split("/");

					if (uri != null && uri.length > 1 && uri[1].length() > 0) {
						travelDatabaseId = uri[1].trim();
						appLogging.log(TravelManager.class, Level.INFO, "TravelDatabaseId created - " + travelDatabaseId);
					}
				} 
				
				// false stores locationStatus 'notFound' and starts no location search, so no
				// callback later updates this row.
				createNetworkRequestWithLocation(false);
				
				if(networkRequestTableId != null) {
					createTravelRequestObject();
				}
			}
			
			// Runs in both outcomes of this branch, after the request JSON has been built, and
			// passes 2 to updateActiveTravelStatus.
			endActiveTravelStatus();
			// Calls the sync-service starter with 200, the same value used by the callback and by
			// the delete request.
			BasicUtils.checkAndStartRequestSyncService(context, 200);
		}
	}
	
	/**
	 * Stores the last known GPS location, if it is recent enough, and puts its
	 * id into the values as start or end location of the travel record together
	 * with the matching location type. Otherwise only the location type is set
	 * as unavailable.
	 */
	private ContentValues insertInitialLocationForTravel(int isTravelStartedOrEnded, ContentValues contentValues) {
		// A null input is returned unchanged without reading any location.
		if(contentValues != null) {
			long lastLocPreferredAge = TravelPreferences.getPreferredAgeOfLastKnownLocation(context);
			Location lastKnownLocation = BasicUtils.getLastKnownLocationByProvider(context, LocationManager.GPS_PROVIDER);
			
			appLogging.log(TravelManager.class, Level.INFO, "LastKnown Location - " + String.valueOf(lastKnownLocation));
			appLogging.log(TravelManager.class, Level.INFO, "LastKnown Location Preferred Age - " + lastLocPreferredAge);

			// A fix counts only when its age in milliseconds is at most the preferred age.
			// Example: with a limit of 120000 ms, a fix taken 90000 ms ago gives 90000 <= 120000
			// and is stored with type 1. A fix 150000 ms old fails, and only the type-2 marker is
			// set.
			if((lastKnownLocation != null) && ((System.currentTimeMillis() - lastKnownLocation.getTime()) <= lastLocPreferredAge)) {
				appLogging.log(TravelManager.class, Level.INFO, "Considering last known location.");
				String inserted_Location_Id = insertLocation(lastKnownLocation);
				
				appLogging.log(TravelManager.class, Level.INFO, "Inserted Location Database Id - " + inserted_Location_Id);
				
				// If the location insert yields no id, no column is added at all, not even the
				// type-2 marker.
				if(inserted_Location_Id != null) {
					// With the flag still at -1, neither branch runs and the values go back
					// unchanged.
					if(isTravelStartedOrEnded == STARTED) {
						contentValues.put("mode_start_loc", inserted_Location_Id);
						contentValues.put("mode_start_loc_type", 1);
					} else if(isTravelStartedOrEnded == ENDED) {
						contentValues.put("mode_end_loc", inserted_Location_Id);
						contentValues.put("mode_end_loc_type", 1);
					}
				}
			} else {
				appLogging.log(TravelManager.class, Level.INFO, "LastKnownLocation not considering.");
				if(isTravelStartedOrEnded == STARTED) {
					contentValues.put("mode_start_loc_type", 2);
				} else if(isTravelStartedOrEnded == ENDED) {
					contentValues.put("mode_end_loc_type", 2);
				}
			}
		}
		return contentValues;
	}
	
	/**
	 * Inserts a network-request row of type 'TravelRe' for the current travelDatabaseId and
	 * remembers its id in networkRequestTableId. The boolean picks locationStatus: true gives
	 * 'getting' and starts a location search, false gives 'notFound' and starts none.
	 */
	private void createNetworkRequestWithLocation(boolean isLocationFeatureOn) {
		 
		DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);
		String batteryState = dbSharedPreferences.getString("BATTERY_STATE", "");
		
		appLogging.log(TravelManager.class, Level.INFO, "Initiating network request entry for travel end and finding location."); 
		String locationStatus = isLocationFeatureOn? "getting" : "notFound";
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("requestTime", System.currentTimeMillis());
		contentValues.put("requestType", "TravelRe");
		contentValues.put("battery_status", batteryState);
		contentValues.put("locationStatus", locationStatus);
		// Links the request to the travel row; createTravelRequestObject writes this column again
		// when it stores the JSON.
		contentValues.put("mappingTableId", travelDatabaseId);
		
		resultUri = context.getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, contentValues);
		
		if(resultUri != null) {
			String[] uri = resultUri.toString().split("/");
			
			// Parsed the same way as travel row ids; if the URI gives no id, networkRequestTableId
			// is left as it was.
			if(uri != null && uri.length > 1 && uri[1].length() > 0) {
				networkRequestTableId = uri[1].trim();		
				appLogging.log(TravelManager.class, Level.INFO, "NetworkRequestTableId - " + networkRequestTableId);
			}
		}
		
		// Started only after the request row exists, so a callback for an ending leg can mark this
		// row found or notFound.
		if(isLocationFeatureOn) {
			startLocationModel();
		}
	}
	
	/**
	 * Passes 2 to updateActiveTravelStatus for the active travel status; travelEnded calls it only
	 * when the mode did not change.
	 */
	public void endActiveTravelStatus() {
		appLogging.log(TravelManager.class, Level.INFO, "Ending travel status.");
		
		TravelStatusDatabaseOperation travelStatusDatabaseOperation = new TravelStatusDatabaseOperation();
		travelStatusDatabaseOperation.updateActiveTravelStatus(context, 2);
	}
	
	/**
	 * This method is used for starting location model for finding location.
	 */
	private void startLocationModel(){
		// Registers this object as the listener, so the fix arrives in serviceLocationUpdate and
		// is applied to the leg and phase held at that time.
		LocationModel locationModel = LocationModel.getInstance(context);
		locationModel.startFindingLocation(this);
	}
	
	
	/**
	 * Applies a fix from the location search to the current leg. With a fix and a leg not reported
	 * as deleted, it stores the location, removes the previously linked start or end location and
	 * points the row at the new one with type 0. For an ending leg it also marks the request row
	 * 'found' and rebuilds the JSON. With no fix, an ending leg's request is marked 'notFound' and
	 * its JSON rebuilt, while a starting leg is left as it was.
	 */
	@Override
	public void serviceLocationUpdate(Location location, String reachTime, int updateId) {
		
		appLogging.log(TravelManager.class, Level.INFO, "In location callback method - serviceLocationUpdate. :: TravelStartOrEnd - " + isTravelStartedOrEnded);
		appLogging.log(TravelManager.class, Level.INFO, "Location - " + String.valueOf(location));
		
		// Without a travel row id nothing is written, but the sync service is still started below.
		if(travelDatabaseId != null) {
			
			if(location != null) {
				
				TravelDatabaseOperation travelDatabaseOperation = new TravelDatabaseOperation();
				// A leg that TravelDatabaseOperation reports as deleted gets no location, so a
				// late fix writes nothing for it.
				boolean isTravelDeleted = travelDatabaseOperation.isTravelDeleted(context, travelDatabaseId);
				
				appLogging.log(TravelManager.class, Level.INFO, "isTravel - " + travelDatabaseId + " deleted - " + isTravelDeleted);
				
				if(!isTravelDeleted) {
					
					String inserted_Location_Id = insertLocation(location);

					appLogging.log(TravelManager.class, Level.INFO, "Inserted Location Database Id - " + inserted_Location_Id);
					
					// If the location row could not be inserted, the travel row keeps its earlier
					// location.
					if(inserted_Location_Id != null) {
						ContentValues contentValues = new ContentValues();
						String[] arguments = new String [] {travelDatabaseId};
						
						// Stays 0 when the flag is -1, since neither branch below runs and the row
						// is not touched.
						int updateValue = 0;
						if(isTravelStartedOrEnded == STARTED){
							
							// Called before the update, while the row still holds the old
							// mode_start_loc.
							travelDatabaseOperation.deleteTravelStartLocation(context, travelDatabaseId);
							
							contentValues.put("mode_start_loc", inserted_Location_Id);
							// Type 0 marks a location from the search, as opposed to 1 for a
							// last-known or supplied fix and 2 for none, both written elsewhere in
							// this class.
							contentValues.put("mode_start_loc_type", 0);
							
							updateValue = context.getContentResolver().update(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues, 
									"_id=?", arguments);
							
							appLogging.log(TravelManager.class, Level.INFO, "No. of rows updated with current location with start status - " + updateValue);
							
						} else if(isTravelStartedOrEnded == ENDED) {
							
							// Called before the update, while the row still holds the old
							// mode_end_loc.
							travelDatabaseOperation.deleteTravelEndLocation(context, travelDatabaseId);
							
							contentValues.put("mode_end_loc", inserted_Location_Id);
							contentValues.put("mode_end_loc_type", 0);
							
							updateValue = context.getContentResolver().update(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues, 
									"_id=?", arguments);
							
							appLogging.log(TravelManager.class, Level.INFO, "No. of rows updated with current location with end status - " + updateValue);
							
							// Only an ending leg has a request row to complete here; a starting
							// leg just gets its start location.
							if(networkRequestTableId != null) {
								appLogging.log(TravelManager.class, Level.INFO, "Updating network request table with location found status as travel is ending.");
								contentValues = new ContentValues();
								arguments = new String[]{ networkRequestTableId };
								contentValues.put("locationStatus", "found");
								updateValue = context.getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, contentValues, 
										"_id=?", arguments);
								
								appLogging.log(TravelManager.class, Level.INFO, "No. of rows updated with network request location status updated to found state - " + updateValue);
								
								// Rebuilt after the end location is updated, so the stored JSON
								// includes endLat, endLon and the other end fields.
								createTravelRequestObject();
							}
						}
					} 
				}
			} else {
				//In case location is null.
				if(isTravelStartedOrEnded == ENDED) {
					
					/* Only if travel id is not null and the travel is ending, network 
					 * request id should also be updated. */
					if(networkRequestTableId != null) {
						appLogging.log(TravelManager.class, Level.INFO, "Updating network request table with location found status as travel is ending.");
						ContentValues contentValues = new ContentValues();
						String[] arguments = new String[]{ networkRequestTableId };
						// Marks the request notFound, so the stored request carries only the end
						// data saved when the leg ended.
						contentValues.put("locationStatus", "notFound");
						int updateValue = context.getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, contentValues, 
								"_id=?", arguments);	

						appLogging.log(TravelManager.class, Level.INFO, "No. of rows updated with network request location status updated to found state - " + updateValue);
						
						// Rebuilt so the stored JSON still reflects whatever end location, if any,
						// was saved in travelEnded.
						createTravelRequestObject();
					}
				}
			}
		}
		// Called on every callback, whichever branch ran above.
		BasicUtils.checkAndStartRequestSyncService(context, 200);
	}
	
	/**
	 * Reads the travel row for travelDatabaseId and stores its fields as JSON in the requestObject
	 * column of the networkRequestTableId row. Start and end coordinates come from the location
	 * table and are added only when the matching location type is neither 2 nor 3 and the location
	 * id is set. Nothing is stored unless exactly one travel row matches; a null
	 * networkRequestTableId builds the JSON but stores nothing.
	 */
	private void createTravelRequestObject() {
		
		appLogging.log(TravelManager.class, Level.INFO, "Creating travel mode request object.");
		
		JSONObject requestObject = new JSONObject();
		
		String[] arguments = new String [] {travelDatabaseId};
		Cursor travelModeCursor = context.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, null, 
				"_id=?", arguments, null);
		
		if(travelModeCursor != null) {
			if(travelModeCursor.getCount() == 1 && travelModeCursor.moveToFirst()) {
				
				appLogging.log(TravelManager.class, Level.INFO, "Fetching travel mode data.");
				
				String activityId = travelModeCursor.getString(travelModeCursor.getColumnIndex("activity_id"));
				String mode = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode"));
				String start_time = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode_start_time"));
				String end_time = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode_end_time"));
				// travel_end_type is sent as reMode: 0 after a mode-change end, 1 after other ends
				// and for offline legs; delete requests send 2 instead.
				int traveEndLocationType = travelModeCursor.getInt(travelModeCursor.getColumnIndex("travel_end_type"));
				int startLocationType = travelModeCursor.getInt(travelModeCursor.getColumnIndex("mode_start_loc_type"));
				int endLocationType = travelModeCursor.getInt(travelModeCursor.getColumnIndex("mode_end_loc_type"));
				String travelManagementId = travelModeCursor.getString(travelModeCursor.getColumnIndex("travel_management_id"));
				int travelType = travelModeCursor.getInt(travelModeCursor.getColumnIndex("travel_type"));
				String startAddress = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode_start_address"));
				String endAddress = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode_end_address"));
				String comments = travelModeCursor.getString(travelModeCursor.getColumnIndex("comments"));
				String distance = travelModeCursor.getString(travelModeCursor.getColumnIndex("distance_travelled"));
				
				try {
					
					// taskId is a one-element array holding the activity id, and it is left out
					// when the row has no activity.
					if(activityId != null) {
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(activityId);
						requestObject.put("taskId", jsonArray);
					}
					
					requestObject.put("mode", mode);
					requestObject.put("stTime", start_time);
					requestObject.put("endTime", end_time);
					requestObject.put("reMode", traveEndLocationType);
					
					requestObject.put("stLocType", startLocationType);
					requestObject.put("endLocType", endLocationType);
					requestObject.put("travelUid", travelManagementId);
					requestObject.put("requestType", travelType);
					
					requestObject.put("stAdd", startAddress);
					requestObject.put("endAdd", endAddress);
					
					requestObject.put("comment", comments);
					requestObject.put("distance", distance);
					
				} catch(Exception e) {
					// A JSON error here leaves the object partly filled, and the code still goes
					// on to add locations and store it.
					Log.v(TAG, " exception while storing travel data - " + e.getMessage());
					appLogging.log(TravelManager.class, Level.ERROR, e.getMessage());
					appLogging.log(TravelManager.class, e);
				}

				//Only location types other than 2 and 3 carry location data.
				if(startLocationType != 2 && startLocationType != 3){
					appLogging.log(TravelManager.class, Level.INFO, "Fetching location data for travel start mode.");
					
					// A null location id skips the lookup, leaving stLat and the related keys out
					// of the JSON.
					String startLocationId = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode_start_loc"));
					
					if(startLocationId != null) {
						arguments = new String[] {startLocationId};
						Cursor locationCursor = context.getContentResolver().query(TaskContentProvider.LOCATION_CONTENT_URI, null, 
								"_id=?", arguments, null);

						if(locationCursor != null) {
							if(locationCursor.getCount() == 1 && locationCursor.moveToFirst()) {

								// Values are read as strings, so coordinates, time and accuracy go
								// into the JSON as text.
								String latitude = locationCursor.getString(locationCursor.getColumnIndex("Lat"));
								String longitude = locationCursor.getString(locationCursor.getColumnIndex("Long"));
								String time = locationCursor.getString(locationCursor.getColumnIndex("Time"));
								String provider = locationCursor.getString(locationCursor.getColumnIndex("Provider"));
								String accuracy = locationCursor.getString(locationCursor.getColumnIndex("Accuracy"));

								try {
									requestObject.put("stLat", latitude);
									requestObject.put("stLon", longitude);
									requestObject.put("stLocTime", time);
									requestObject.put("stPro", provider);
									requestObject.put("stErrMargin", accuracy);

								} catch(Exception e) {
									Log.v(TAG, " exception while storing startTravel data - " + e.getMessage());
									appLogging.log(TravelManager.class, Level.ERROR, e.getMessage());
									appLogging.log(TravelManager.class, e);
								}
							}
							// Closed whether or not a row matched.
							locationCursor.close();
						}
					}
				}
				
				//Only location types other than 2 and 3 carry location data.
				if(endLocationType != 2 && endLocationType != 3){
					appLogging.log(TravelManager.class, Level.INFO, "Fetching location data for travel end mode.");
					// End location fields are filled the same way as the start fields, under the
					// end keys.
					String endLocationId = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode_end_loc"));
					
					if(endLocationId != null) {
						arguments = new String[] {endLocationId};
						Cursor locationCursor = context.getContentResolver().query(TaskContentProvider.LOCATION_CONTENT_URI, null, 
								"_id=?", arguments, null);

						if(locationCursor != null) {
							if(locationCursor.getCount() == 1 && locationCursor.moveToFirst()) {

								String latitude = locationCursor.getString(locationCursor.getColumnIndex("Lat"));
								String longitude = locationCursor.getString(locationCursor.getColumnIndex("Long"));
								String time = locationCursor.getString(locationCursor.getColumnIndex("Time"));
								String provider = locationCursor.getString(locationCursor.getColumnIndex("Provider"));
								String accuracy = locationCursor.getString(locationCursor.getColumnIndex("Accuracy"));

								try {
									requestObject.put("endLat", latitude);
									requestObject.put("endLon", longitude);
									requestObject.put("endLocTime", time);
									
									requestObject.put("endPro", provider);
									requestObject.put("endErrMargin", accuracy);

								} catch(Exception e) {
									Log.v(TAG, " exception while storing endTravel data - " + e.getMessage());
									appLogging.log(TravelManager.class, Level.ERROR, e.getMessage());
									appLogging.log(TravelManager.class, e);
								}
							}
							locationCursor.close();
						}
					}
				}	
				
				// mappingTableId is written again along with the JSON, so the request row points
				// at the same travel row it describes.
				if(networkRequestTableId != null) {
					
					appLogging.log(TravelManager.class, Level.INFO, "Storing request object.");
						
					arguments = new String[] { networkRequestTableId };
					ContentValues contentValues = new ContentValues();
					contentValues.put("mappingTableId", travelDatabaseId);
					contentValues.put("requestObject", String.valueOf(requestObject));
					int updateValues = context.getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, 
							contentValues, "_id=?", arguments);
					appLogging.log(TravelManager.class, Level.INFO, "No. of network requests records updated - " + updateValues);
				}
			} 
			travelModeCursor.close();
		}
	}
	
	/**
	 * Inserts a location row and returns its id parsed from the URI, or null when the location is
	 * null or no id can be parsed. A fix time of 0 or less is replaced by the current time, so a
	 * fix with time 0 is stored with the moment of insertion.
	 */
	private String insertLocation(Location location) {
		String entryId = null;
		ContentValues contentValues = new ContentValues();
		
		if(location != null) {
			contentValues.put("Lat", location.getLatitude());
			contentValues.put("Long", location.getLongitude());
			contentValues.put("Accuracy", location.getAccuracy());
			contentValues.put("Provider", location.getProvider());
			
			if(location.getTime() > 0) {
				contentValues.put("Time", location.getTime());	
			} else {
				contentValues.put("Time", Calendar.getInstance().getTime().getTime());
			}
			
			Uri tempUri = context.getContentResolver().insert(TaskContentProvider.LOCATION_CONTENT_URI, contentValues);
			
			if(tempUri != null) {
				String[] uri = tempUri.toString().split("/");
				
				if(uri != null && uri.length > 1 && uri[1].length() > 0) {
					entryId = uri[1].trim();
				}
			}
		}
		
		return entryId;
	}
	/**
	 * Removes a leg in one of three ways. An offline leg (travel_type 1) and a live leg that has
	 * an end time both get a network request carrying a delete JSON. The offline row is then
	 * deleted, while the ended live row is kept with delete_status 2. A live leg with no end time
	 * is deleted locally, with its locations, and no request is made.
	 */
	public void deleteTravel(String travelDatabaseId) {
		
		// Stored in the field because createNetworkRequestWithLocation and
		// createDeleteTravelRequest read the id from there.
		this.travelDatabaseId = travelDatabaseId;
		appLogging.log(TravelManager.class, Level.INFO, "Deleting travel with id - " + travelDatabaseId);
		
		if(isOfflineTravelId(travelDatabaseId)) {
			createNetworkRequestWithLocation(false);
			// Must run before deleteTravelMode, since it reads the travel row to build the JSON.
			createDeleteTravelRequest();
			
			deleteTravelMode(travelDatabaseId);
		} else if(isModeEndedForID(travelDatabaseId)) {
			createNetworkRequestWithLocation(false);
			createDeleteTravelRequest();
			
			updateTravelModeToDeleted(travelDatabaseId);
		} else {
			
			// A live leg without an end time gets no request: only its locations and its row are
			// removed.
			TravelDatabaseOperation travelDatabaseOperation = new TravelDatabaseOperation();
			travelDatabaseOperation.deleteTravelLocations(context, travelDatabaseId);
			
			deleteTravelMode(travelDatabaseId);
		}
	}
	
	/**
	 * This method takes travel database id as argument and deletes 
	 * the travel entry from the travel database table.
	 * @param travelId
	 */
	private void deleteTravelMode(String travelId) {
		String[] arguments = new String[] { travelId };
		// Deletes every row whose _id equals travelId and logs the count, which is 0 when none
		// matched.
		int deleteValues = context.getContentResolver().delete(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, "_id=?" , arguments);
		appLogging.log(TravelManager.class, Level.INFO, "No of rows deleted - " + deleteValues);
	}
	
	/**
	 * This method takes travel database id as an input and checks if
	 * the travel mode has ended.
	 * @param travelId
	 * @return
	 */
	private boolean isModeEndedForID(String travelId) {
		
		String[] arguments = new String[] {travelId};
		// Returns false as soon as a matching row has a null or empty mode_end_time, and true
		// otherwise, including when the query gives no cursor or no rows.
		Cursor cursor = context.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, null, "_id == ?", arguments, null);
		try {
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						do {
							String temp = cursor.getString(cursor.getColumnIndex("mode_end_time"));
							if(temp == null || temp.length() == 0) {
								return false;
							}
						} while(cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} finally {
			if(cursor!=null){
			cursor.close();
			}
		}
		
		return true;
	}
	
	/**
	 * This method takes travel db id and checks on offline flag 
	 * in travel type field of travel mode table. 
	 * @param travelId
	 * @return
	 */
	private boolean isOfflineTravelId(String travelId){
		
		String[] arguments = new String[] {travelId};
		// Returns true as soon as a matching row has travel_type 1; a missing cursor or no
		// matching row gives false.
		Cursor cursor = context.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, null, "_id == ?", arguments, null);
		try {
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						do {
							int temp = cursor.getInt(cursor.getColumnIndex("travel_type"));
							if(temp == 1) {
								return true;
							}
						} while(cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} finally {
			if(cursor != null){
			cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * Keeps the row but sets delete_status to 2; deleteTravel uses this for ended live legs after
	 * queuing their delete request.
	 */
	private void updateTravelModeToDeleted(String travelId) {
		
		String[] arguments = new String [] {travelId};
		ContentValues contentValues = new ContentValues();
		contentValues.put("delete_status", 2);
		
		int updateValue = context.getContentResolver().update(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues, 
				"_id=?", arguments);
		
		appLogging.log(TravelManager.class, Level.INFO, "No. of travel records updated after changing the state to deleted - " + updateValue);
	}
	
	/**
	 * Builds a shorter JSON for a delete: task, mode, times, travel uid and type, with reMode
	 * fixed at 2 and no locations, addresses, comments or distance. It overwrites only
	 * requestObject on the request row, then starts the sync service even when no travel row
	 * matched.
	 */
	private void createDeleteTravelRequest() {
		
		appLogging.log(TravelManager.class, Level.INFO, "Creating travel mode delete request object.");
		
		JSONObject requestObject = new JSONObject();
		
		String[] arguments = new String [] {travelDatabaseId};
		Cursor travelModeCursor = context.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, null, 
				"_id=?", arguments, null);
		
		if(travelModeCursor != null) {
			if(travelModeCursor.getCount() == 1 && travelModeCursor.moveToFirst()) {
				
				appLogging.log(TravelManager.class, Level.INFO, "Fetching travel mode data.");
				
				String activityId = travelModeCursor.getString(travelModeCursor.getColumnIndex("activity_id"));
				String mode = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode"));
				String start_time = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode_start_time"));
				String end_time = travelModeCursor.getString(travelModeCursor.getColumnIndex("mode_end_time"));
				String travelManagementId = travelModeCursor.getString(travelModeCursor.getColumnIndex("travel_management_id"));
				int travelType = travelModeCursor.getInt(travelModeCursor.getColumnIndex("travel_type"));
				try {
					
					if(activityId != null) {
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(activityId);
						requestObject.put("taskId", jsonArray);
					}
					
					requestObject.put("mode", mode);
					requestObject.put("stTime", start_time);
					requestObject.put("endTime", end_time);
					requestObject.put("reMode", 2);
					requestObject.put("travelUid", travelManagementId);
					requestObject.put("requestType", travelType);
					
				} catch(Exception e) {
					Log.v(TAG, " exception while storing travel data - " + e.getMessage());
					appLogging.log(TravelManager.class, Level.ERROR, e.getMessage());
					appLogging.log(TravelManager.class, e);
				}
				
				if(networkRequestTableId != null) {
					
					appLogging.log(TravelManager.class, Level.INFO, "Storing request object.");
						
					arguments = new String[] { networkRequestTableId };
					ContentValues contentValues = new ContentValues();
					contentValues.put("requestObject", String.valueOf(requestObject));
					int updateValues = context.getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, 
							contentValues, "_id=?", arguments);
					appLogging.log(TravelManager.class, Level.INFO, "No. of network request records updated - " + updateValues);
				}
			} 
			travelModeCursor.close();
		}
		BasicUtils.checkAndStartRequestSyncService(context, 200);
	}
	
	/**
	 * This method records an offline travel as a standalone travel entry and
	 * creates the network request entry and travel request for it.
	 */
	public void recordOfflineTravel(Travel travel, long activityId, long travelTime, String travelmanagementId, String travelComments, String travelDistance, 
			int startLocationType, int endLocationType, boolean viewed) {
		
		// A null travel makes the call do nothing, touching no row and making no request.
		if(travel != null) {
			ContentValues contentValues = new ContentValues();
			// mode stores the id of the travel's mode object.
			contentValues.put("mode", travel.getTravelMode().getId());
			contentValues.put("travel_date", travelTime);
			contentValues.put("comments", travelComments);
			contentValues.put("distance_travelled", travelDistance);
			contentValues.put("can_viewed", viewed);
			
			if(activityId != -1) {
				contentValues.put("activity_id", activityId);
			}
			contentValues.put("mode_start_time", travel.getStartTime());
			contentValues.put("travel_management_id", travelmanagementId);
			// travel_type 1 marks the leg as offline; isOfflineTravelId checks for it when
			// deleting.
			contentValues.put("travel_type", 1);
			contentValues.put("delete_status", 1);
			
			// Start and end times both come from the travel, so the row is stored already ended,
			// with travel_end_type 1 and no is_current value.
			contentValues.put("mode_end_time", travel.getEndTime());
			contentValues.put("travel_end_type", 1);
			
			//If start location type is not 3
			if(startLocationType != 3){
				//If start location is not available, set start location type as unavailable
				if (travel.getStartLocation() != null){
					// The id from insertLocation is stored as given, so it is null if that insert
					// produced no id.
					contentValues.put("mode_start_loc", insertLocation(travel.getStartLocation()));
					//set the start location type as current
					contentValues.put("mode_start_loc_type", 1);
				} else {
					//set the start location type as unavailable
					contentValues.put("mode_start_loc_type", 2);
				}
			} else {
				//set the start location type as later updated with location. So the location should be sent on demand by server.
				contentValues.put("mode_start_loc_type", 3);
			}
			
			//If end location type is not 3
			if(endLocationType != 3){
				//If end location is not available, set end location type as unavailable
				if (travel.getEndLocation() != null){
					contentValues.put("mode_end_loc", insertLocation(travel.getEndLocation()));
					//set the end location type as current
					contentValues.put("mode_end_loc_type", 1);					
				} else {
					//set the end location type as unavailable
					contentValues.put("mode_end_loc_type", 2);
				}
			} else {
				//set the end location type as later updated with location. So the location should be sent on demand by server.
				contentValues.put("mode_end_loc_type", 3);
			}
			
			// Addresses are written only when present; createTravelRequestObject sends them as
			// stAdd and endAdd.
			if(travel.getStartAddress() != null){
				contentValues.put("mode_start_address", travel.getStartAddress());	
			} 
			
			if(travel.getEndAddress() != null){
				contentValues.put("mode_end_address", travel.getEndAddress());	
			}
			
			Uri tempUri = context.getContentResolver().insert(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues);
			
			if(tempUri != null) {
				String[] uri = tempUri.toString().split("/");

				if(uri != null && uri.length > 1 && uri[1].length() > 0) {
					travelDatabaseId = uri[1].trim();
					
					appLogging.log(TravelManager.class, Level.INFO, "TravelDatabaseId created - " + travelDatabaseId);
				}
			} 

			// false starts no location search, so no callback changes this leg later, and the
			// request row gets locationStatus 'notFound'.
			createNetworkRequestWithLocation(false);			
			// The JSON is built right away, since no callback will rebuild it; locations of type 3
			// are left out of it.
			createTravelRequestObject();
		}
	}
}
