/*
 * Syncs the route table with routes received as models, on a background thread. With no local
 * routes, or no queued network requests, the table is cleared (every row except id -1) and each
 * given route is inserted. Otherwise routes already stored by id are left unchanged and only new
 * ids are inserted. Start and end addresses are optional and are written independently. The
 * listener is told when the task completes and gets back the caller's metadata.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.routemodel.Route;

import java.util.Vector;

public class DatabaseOperationRoute extends AsyncTask {

	Vector<Route> mRouteVector;
	private Context mContext;
	private TaskDatabaseOperationListener mListener;
	private Object mMetadata;

	public DatabaseOperationRoute(Context mContext, Vector<Route> mRouteVector, TaskDatabaseOperationListener listener, Object metadata) {
		this.mRouteVector = mRouteVector;
		this.mContext = mContext;
		this.mListener = listener;
		this.mMetadata = metadata;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A null vector skips all database work, but the listener is still called.
		if(mRouteVector==null)
			return null;
		long[] routeIds = getExistingRouteIds();
		// Counting pending requests happens only when local ids exist. Example: local ids {10}, 3
		// queued requests, and server routes {10, 11}: only route 11 is inserted, and route 10
		// keeps its local status.
		if(routeIds==null || routeIds.length<=0 || getPendingRequestsCount()<=0){//No existing route or no pending request then delete all route and insert new
			//Delete previous All Route Details
			mContext.getContentResolver().delete(TaskContentProvider.ROUTE_CONTENT_URI, "id!=?", new String[]{"-1"});
			//Insert New Details of Routes
			for (Route route : mRouteVector) {

				// Full-replace path: one insert per route, with no batching or transaction.
				ContentValues newValues = new ContentValues();
				newValues.put("id", route.getRouteId());
				newValues.put("trip_id", route.getTripId());
				newValues.put("status", route.getRouteStatus());
				newValues.put("route_title", route.getRouteTitle());
				newValues.put("priority", route.getRoutePriority());
				newValues.put("date", route.getDate());
				newValues.put("route_schedule", route.getRouteSchedule());
				newValues.put("route_start_time", route.getStartTime());
				newValues.put("trip_name", route.getTripName());
				// Stored as a Boolean value through ContentValues.
				newValues.put("is_auto_check_in", route.isAutoCheckIn());

				// Either address may be null, and each one only controls its own three columns.
				Address startAddress = route.getStartAddress();
				Address endAddress = route.getEndAddress();

				// If there is no start address, the start address and coordinate columns are
				// omitted from this row.
				if (startAddress != null){
					newValues.put("start_address", startAddress.getAddress());
					newValues.put("start_latitude", startAddress.getLatitude());
					newValues.put("start_longitude", startAddress.getLongitude());
				}

				// The same rule applies to the end address, independently of the start address.
				if (endAddress != null){
					newValues.put("end_address", endAddress.getAddress());
					newValues.put("end_latitude", endAddress.getLatitude());
					newValues.put("end_longitude", endAddress.getLongitude());
				}

				mContext.getContentResolver().insert(TaskContentProvider.ROUTE_CONTENT_URI, newValues);
			}
		}else {
			for (Route route : mRouteVector) {
				boolean isExist = false;
				// Linear scan of the local route ids for each incoming route.
				for (long id : routeIds) {
					if (id == route.getRouteId()) {
						isExist = true;
						break;
					}
				}
				// The values here repeat the full-replace path field for field; keep both lists in
				// step when adding columns.
				if(!isExist){//If route from server does not exist then insert else ignore
					ContentValues newValues = new ContentValues();
					newValues.put("id", route.getRouteId());
					newValues.put("trip_id", route.getTripId());
					newValues.put("status", route.getRouteStatus());
					newValues.put("route_title", route.getRouteTitle());
					newValues.put("priority", route.getRoutePriority());
					newValues.put("date", route.getDate());
					newValues.put("route_schedule", route.getRouteSchedule());
					newValues.put("route_start_time", route.getStartTime());
					newValues.put("trip_name", route.getTripName());
					newValues.put("is_auto_check_in", route.isAutoCheckIn());

					Address startAddress = route.getStartAddress();
					Address endAddress = route.getEndAddress();

					if (startAddress != null){
						newValues.put("start_address", startAddress.getAddress());
						newValues.put("start_latitude", startAddress.getLatitude());
						newValues.put("start_longitude", startAddress.getLongitude());
					}

					if (endAddress != null){
						newValues.put("end_address", endAddress.getAddress());
						newValues.put("end_latitude", endAddress.getLatitude());
						newValues.put("end_longitude", endAddress.getLongitude());
					}
					mContext.getContentResolver().insert(TaskContentProvider.ROUTE_CONTENT_URI, newValues);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object o) {
		super.onPostExecute(o);
		if (mListener != null) {
			mListener.onDatabaseOperationCompleted(mMetadata, null);
		}
	}

	/**
	 * Returns null when the route table is empty or the query returns no cursor; otherwise it
	 * returns one id per row, taken from the "id" column.
	 */
	private long[] getExistingRouteIds() {
		long[] ids = null;
		Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ROUTE_CONTENT_URI, null, null, null, null);
		if(cursor!=null){
			if (cursor.moveToFirst()){
				ids = new long[cursor.getCount()];
				int i = 0;
				do{
					ids[i++] = cursor.getLong(cursor.getColumnIndex("id"));
				}while (cursor.moveToNext());
			}
			cursor.close();
		}
		return ids;
	}

	/**
	 * Returns the total number of rows in the network request table, or 0 if the query returns no
	 * cursor.
	 */
	private int getPendingRequestsCount() {
		Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, null, null, null);
		if(cursor!=null){
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

}
