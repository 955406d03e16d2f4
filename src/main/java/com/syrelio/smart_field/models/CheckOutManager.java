/*
 * Records a check-out of a Place or Task. It queues a network request row marked as awaiting a
 * location, updates the local place or task row with the new status, then asks LocationModel for a
 * fix with itself as the listener. When the fix (or null) arrives in serviceLocationUpdate, the
 * pending request row is completed with the coordinates or a "notFound" status, and the request
 * sync service is started. A found fix is also saved to the local location store through
 * injectInNormalLocationQueue. startCheckOutProcess has to run first, because the callback reads
 * resultUri, which only that method sets.
 */
package com.syrelio.smart_field.models;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Calendar;

import org.apache.log4j.Level;

public class CheckOutManager implements LocationAsServiceListener {

	private static final String TAG = "CheckOutManager";

	/**
	 * Will store reference to object.
	 * This object can be of type Place or Task.
	 * Will be initialized in constructor.
	 * */
	private Object object;

	/**
	 * Will store reference to device Location.
	 * Value will be updated, once location fix
	 * would be provided by location finder.
	 * */
	private Location location;

	/**
	 * Check out status to apply to the Place or Task.
	 * Will be initialized in constructor.
	 * */
	private int status;

	/**
	 * Optional note sent with the request; a null note is written as an empty string.
	 */
	private String comments;

	/**
	 * Set once in startCheckOutProcess, so the request row and the place row carry the same
	 * timestamp.
	 */
	private long checkOutTime;

	public static final double PLACE_VICINITY_THRESHOLD = 0.0;

	private Context context;
	/**
	 * Uri of the inserted network request row, which serviceLocationUpdate uses to find that row
	 * again; it stays null if the insert returned nothing.
	 */
	private Uri resultUri;
	/**
	 * Stays 0 for a Place and is set to 7 for a Task; it becomes the location type of the stored
	 * fix.
	 */
	private int locationType;
	
	/**
	 * Only stores the inputs; no database work happens until startCheckOutProcess is called.
	 */
	public CheckOutManager(final Context context, final Object object, final String comments, final int status) {
		this.context = context;
		this.object = object;
		this.comments= comments;
		this.status = status;
	}
	
	/**
	 * Does nothing when object is null. An object that is neither a Place nor a Task still gets a
	 * request row with only the shared values, and location finding still starts for it.
	 */
	public void startCheckOutProcess() {
		if (object != null) {
			final DBSharedPreferences pSharedPreferences = new DBSharedPreferences(context);
			final String batteryStatus = pSharedPreferences.getString("BATTERY_STATE", "");
			ContentValues values = new ContentValues();
			checkOutTime = System.currentTimeMillis();
			// Put as a long here; the Place branch replaces it with the same value as a string.
			values.put("requestTime", checkOutTime);
			values.put("locationStatus", "getting");
			values.put("battery_status",batteryStatus);

			if (object instanceof Place) {
				Place place = (Place)object;
				values.put("requestType", "COP");
				values.put("requestTime", checkOutTime+"");
				values.put("placeId",place.getPlaceID()+"");
				values.put("placeStatus",this.status+"");
				values.put("routeId", place.getRouteId());
				values.put("tripId", place.getTripId());
				if(comments != null){
					values.put("comments",comments);
				}else{
					values.put("comments","");
				}

			} else if (object instanceof Task) {
				Task task = (Task) object;
				locationType=7;
				createTaskCheckOutNetworkRequestParams(task, values);
			}
			// The local row is changed and location finding started only when this insert returns
			// a Uri, so a failed insert leaves everything else untouched.
			resultUri = context.getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
			if(resultUri != null) {
				if (object instanceof Place) {
					Place place = (Place)object;

					ContentValues values1 = new ContentValues();
					values1.put("status",this.status);
					values1.put("check_out_time",checkOutTime);
					// For this application type and subtype the place row is matched on trip as
					// well, so only the row for this place's trip is updated, not other rows with
					// the same id and route.
					if(TeampPilotApplication.getApplicationType() == 1 && TeampPilotApplication.getApplicationSubType() == 2){
						String whereClause = "id=? AND route_id =? AND trip_id =?";
						String [] whereArgs=new String[]{String.valueOf(place.getPlaceID()),place.getRouteId(),place.getTripId()};

						context.getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI,values1,whereClause,whereArgs);

					}else{
						String whereClause = "id=? AND route_id =?";
						String [] whereArgs=new String[]{String.valueOf(place.getPlaceID()),place.getRouteId()};
	 					context.getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI,values1,whereClause,whereArgs);

					}
					AppLogging.getInstance().log(CheckOutManager.class, Level.INFO, "Place Checking out");
		    		Log.v(TAG, "Place Checking out");

				} else if (object instanceof Task) {
					Task task = (Task) object;
		    		updateTaskData(task);
				}
				AppLogging.getInstance().log(CheckOutManager.class, Level.INFO, "Starting location finding process.");
	    		Log.v(TAG, "Starting location finding process.");
				// Location finding starts only after both rows are written, so the callback finds
				// a request row to complete.
				LocationModel.getInstance(context).startFindingLocation(this);
			}
		}
	}
	
	/**
	 * Writes only the status column of the task row matched by task id; no check-out time is
	 * stored for tasks, unlike places.
	 */
	private void updateTaskData(Task task) {
		if (task != null) {
			final ContentValues values = new ContentValues();
			values.put("status", this.status);
			String whereClause = "id=?";
			String [] whereArgs=new String[]{String.valueOf(task.getTaskId())};
			context.getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values,whereClause,whereArgs);
			AppLogging.getInstance().log(CheckOutManager.class, Level.INFO, "Task Checking out");
		}
	}

	/**
	 * Fills only the task-specific request columns; requestTime, locationStatus and battery_status
	 * are already set by the caller.
	 */
	private void createTaskCheckOutNetworkRequestParams(final Task task,final ContentValues values) {
		if (task != null) {
			values.put("requestType", "COT");
			values.put("taskId", task.getTaskId()+"");
			values.put("taskStatus", this.status+"");
			if(comments != null){
				values.put("comments",comments);
			}else{
				values.put("comments","");
			}

		}
	}
	
	/**
	 * Called with the location fix (or null when none was found).
	 * Stores the location on the pending network request and
	 * starts the request sync service.
	 *
	 * @param location with which we will work to complete our process.
	 * */
	@Override
	public void serviceLocationUpdate(final Location location,final String provider, final int priority) {

		ContentValues values = new ContentValues();
		if(location != null){
			 // The fix is kept in the field before injectInNormalLocationQueue runs, because that
			 // method reads it from there.
			 this.location = location;
			 injectInNormalLocationQueue();
			values.put("lat", location.getLatitude());
			values.put("lon", location.getLongitude());
			values.put("locationStatus", "found");
			values.put("accuracy", location.getAccuracy());
			values.put("provider", location.getProvider());
			// A fix with no timestamp (0 or less) gets the current time instead.
			if(location.getTime()>0) {
				values.put("locTime", location.getTime());
			}else{
				values.put("locTime", Calendar.getInstance().getTime().getTime());

			}
		}else {
			values.put("locationStatus", "notFound");
		}

		// The row id is taken from the second "/"-separated part of the Uri string; if that part
		// is missing or empty, the row is left as it is, but the sync service still starts.
		String[] bits = resultUri.toString().split("/");
		if(bits != null && bits.length > 1 && bits[1].length() > 0){
			String whereClause = "locationStatus=? AND _id=?";
			// Also matching on "getting" means a row whose location status was already set is not
			// overwritten.
			String [] whereArgs=new String[]{"getting",bits[1].trim()};
			context.getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values, whereClause, whereArgs);
		}
		BasicUtils.checkAndStartRequestSyncService(context,200L);
	}

	/**
	 * Copies the fix into a LocalizedLocation along with the battery state (-1 if unset), sync
	 * status 1, an id built from the fix time, the stored BPID and this check-out's location type.
	 * It then saves that record and starts the bulk location sync.
	 */
	private void injectInNormalLocationQueue(){
		if (location != null) {

			final DBSharedPreferences sp = new DBSharedPreferences(context);
			final LocalizedLocation localizedLocation = new LocalizedLocation(location.getProvider());
			localizedLocation.set(location);
			localizedLocation.setBatteryState(sp.getInt("BATTERY_STATE", -1));
			localizedLocation.setSyncStatus(1);
			localizedLocation.setLocId(location.getTime()+"");
			localizedLocation.setBpid(sp.getString("KEY_BPID", ""));
			localizedLocation.setLocationType(locationType);
			localizedLocation.setIsUnifiedLocation(1);
			LocalLocationDatabaseOperation.getInstance().performRequiredActions(context, localizedLocation);
			BasicUtils.checkAndStartBulkLocationSyncService(context,200L);
		}
	}
}
