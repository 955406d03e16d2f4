package com.syrelio.smart_field.models;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Calendar;

import org.apache.log4j.Level;

/**
 * Ends a route. It queues an "ER" network request, gives the route row status 2, then fills in the
 * request's location from a fix.
 */
public class EndRouteManager implements LocationAsServiceListener {

	private static final String TAG = "EndRouteManager";
	/**
	 * Used to store instance of location finder.
	 * Used to provide location related service 
	 * in application.
	 * */
	private LocationFinder locationFinder;
	
	/**
	 * Reference to store the route being ended.
	 * */
	private Route object;
	
	/**
	 * Reference to store current context.
	 * */
	private Context mContext;
	
	/**
	 * Will act as a flag to check whether
	 * we get location update/fix or not.
	 * */
	private static boolean isGettingLocation;
	
	/**
	 * Time limit for finding a location.
	 * */
	private static final long LOCATION_TIME_OUT = 90*1000;
	
	private String comments;
	
	/**
	 * -1 means no id was given. The Route constructor leaves it so, which selects the Route path
	 * below.
	 */
	private long mRouteId = -1;

	/**
	 * To represent message for location process.
	 * */
	public static final String GETTING_LOCATION = "getting";
	public static final String LOCATION_FOUND = "found";
	public static final String LOCATION_NOT_FOUND = "notFound";
	private Uri resultUri = null;

	/**
	 * 
	 * 
	 * @param context of this manager.
	 * @param object related to this.
	 * */
	public EndRouteManager(Context context, Route object, String comments) {
		// Nothing is stored for a null route, not even the context.
		if(object != null){
			this.mContext = context;
			if (object != null) {
				this.object = object;
			}
			
			if(comments != null){
				this.comments = comments;
			}
		}
	}

	/**
	 * Id-only form. Requests built from it carry no trip id.
	 */
	public EndRouteManager(Context context, long routeId) {
		this.mContext = context;
		mRouteId = routeId;
	}

	public void startEndRouteProcess() {

		final DBSharedPreferences pSharedPreferences = new DBSharedPreferences(mContext);
		final String batteryStatus = pSharedPreferences.getString("BATTERY_STATE", "");

		ContentValues values = new ContentValues();
		values.put("requestTime", System.currentTimeMillis()+"");
		values.put("locationStatus", "getting");
		values.put("battery_status",batteryStatus);

		// A given id takes precedence over a Route object.
		if(mRouteId != -1){
			values.put("requestType", "ER");
			values.put("routeId", mRouteId+"");
		}else {
			if (object != null && object instanceof Route) {
				Route route = object;
				values.put("requestType", "ER");
				values.put("routeId", route.getRouteId() + "");
				values.put("tripId", route.getTripId() + "");
			}
		}
			// Null comments are sent as an empty string.
			if(comments != null){
				values.put("comments",comments);
			}else{
				values.put("comments","");
			}

		 resultUri = mContext.getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
			// Local status and location lookup follow only an insert that returned a URI.
			if(resultUri != null) {

			if(mRouteId != -1) {
				final ContentValues values1 = new ContentValues();
				// Status 2 is written on the row whose id equals mRouteId.
				values1.put("status", 2);
				String whereClause = "id=?";
				String[] whereArgs = new String[]{String.valueOf(mRouteId)};
				mContext.getContentResolver().update(TaskContentProvider.ROUTE_CONTENT_URI, values1, whereClause, whereArgs);
			}
			if (object != null && object instanceof Route) {
				Route route = (Route)object;
				ContentValues values1 = new ContentValues();
				values1.put("status", 2);
					String whereClause1 = "id=?";
					String [] whereArgs1=new String[]{String.valueOf(route.getRouteId())};
					mContext.getContentResolver().update(TaskContentProvider.ROUTE_CONTENT_URI, values1, whereClause1, whereArgs1);
					AppLogging.getInstance().log(EndRouteManager.class, Level.INFO, "Ending Route");
					Log.v(TAG, "Ending Route");
			}

			AppLogging.getInstance().log(EndRouteManager.class, Level.INFO, "Starting location finding process.");
			Log.v(TAG, "Starting location finding process.");
			// serviceLocationUpdate reads resultUri, so the lookup starts only after the insert.
			LocationModel.getInstance(mContext).startFindingLocation(this);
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
	public void serviceLocationUpdate(Location location, String provider, int priority) {

		ContentValues values = new ContentValues();
		if(location != null){
			values.put("lat", location.getLatitude());
			values.put("lon", location.getLongitude());
			values.put("locationStatus", "found");
			values.put("accuracy", location.getAccuracy());
			values.put("provider", location.getProvider());
			// A fix without a positive time is stamped with the current time instead.
			if(location.getTime()>0) {
				values.put("locTime", location.getTime());
			}else{
				values.put("locTime", Calendar.getInstance().getTime().getTime());

			}
		}else {
			values.put("locationStatus", "notFound");
		}

		String[] bits = resultUri.toString().split("/");
		if(bits != null && bits.length > 1 && bits[1].length() > 0){
			// Only a row still marked "getting" is changed, so a resolved row is not overwritten.
			String whereClause = "locationStatus=? AND _id=?";
			String [] whereArgs=new String[]{"getting",bits[1].trim()};
			mContext.getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values, whereClause, whereArgs);
		}
		// Started even without a fix, so the request also goes out as "notFound".
		BasicUtils.checkAndStartRequestSyncService(mContext,200L);
	}
}
