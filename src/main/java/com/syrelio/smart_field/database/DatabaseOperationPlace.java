/*
 * Syncs the place table with places received as models, on a background thread. If no places are
 * stored locally, or no network requests are queued, every row except id -1 is deleted and all
 * given places are inserted. Otherwise only places whose id is not found locally are inserted;
 * places already stored keep their local status, check-in and check-out times and other columns.
 * Each place is inserted by its own provider call, without batching. When the task ends, the
 * listener gets the caller's metadata.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.placemodel.Place;

import java.util.Vector;

public class DatabaseOperationPlace extends AsyncTask {

	Vector<Place> mPlaceVector;
	private Context mContext;
	private TaskDatabaseOperationListener mListener;
	private Object mMetadata;

	public DatabaseOperationPlace(Context mContext, Vector<Place> mPlaceVector, TaskDatabaseOperationListener listener, Object metadata) {
		this.mPlaceVector = mPlaceVector;
		this.mContext = mContext;
		this.mListener = listener;
		this.mMetadata = metadata;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A null vector leaves the table as it is, yet onPostExecute still reports completion.
		if(mPlaceVector==null)
			return null;
		long[] placeIds = getExistingPlaceIds();
		// Pending requests are counted only when local ids exist. Example: local ids {3, 4}, 1
		// queued request, and server places {4, 8}: only place 8 is inserted, and place 4 is not
		// overwritten.
		if(placeIds==null || placeIds.length<=0 || getPendingRequestsCount()<=0){//No existing place or no pending request then delete all place and insert new
			//Delete previous All Place Details
			mContext.getContentResolver().delete(TaskContentProvider.PLACE_CONTENT_URI, "id!=?", new String[]{"-1"});
			//Insert New Details of Places
			for (Place place : mPlaceVector) {
				// Full-replace path: title, address and coordinates are read from
				// place.getAddress().
				ContentValues newValues = new ContentValues();
				newValues.put("id", place.getPlaceID());
				newValues.put("status", place.getPlaceStatus());
				newValues.put("title", place.getAddress().getTitle());
				newValues.put("address", place.getAddress().getAddress());
				newValues.put("comment", place.getComment());
				newValues.put("latitude", place.getAddress().getLatitude());
				newValues.put("longitude", place.getAddress().getLongitude());
				newValues.put("route_id", place.getRouteId());
				newValues.put("trip_id", place.getTripId());

				// The route order is written only when it is not blank: "" and "  " both trim to
				// empty and leave the column out of the insert, while "2" is stored as "2".
				if(place.getOrderInRoute()!=null && !place.getOrderInRoute().trim().equals("")) {
					newValues.put("order_in_route_new", place.getOrderInRoute());
				}

				newValues.put("fsr_Status", place.getFsrStatus());
				newValues.put("client_name", place.getClientName());
				newValues.put("contact_no", place.getCustomerContactNo());
				newValues.put("displayable_id", place.getDisplayableId());
				newValues.put("check_in_time", place.getCheckInTime());
				newValues.put("check_out_time", place.getCheckOutTime());
				newValues.put("geofence_id", place.getGeofenceId());
				newValues.put("client_email_id", place.getClientEmailId());
				newValues.put("place_type", place.getPlaceType());

				mContext.getContentResolver().insert(TaskContentProvider.PLACE_CONTENT_URI, newValues);
			}
		}else {
			// Merge path: local rows are not updated, only missing ids are added.
			for (Place place : mPlaceVector) {
				boolean isExist = false;
				// Linear search of the local ids for every incoming place.
				for (long id : placeIds) {
					if (id == place.getPlaceID()) {
						isExist = true;
						break;
					}
				}
				// The values built here match the full-replace path above; a change to one column
				// list needs the same change in both.
				if(!isExist){//If place from server does not exist then insert else ignore
					ContentValues newValues = new ContentValues();
					newValues.put("id", place.getPlaceID());
					newValues.put("status", place.getPlaceStatus());
					newValues.put("title", place.getAddress().getTitle());
					newValues.put("address", place.getAddress().getAddress());
					newValues.put("comment", place.getComment());
					newValues.put("latitude", place.getAddress().getLatitude());
					newValues.put("longitude", place.getAddress().getLongitude());
					newValues.put("route_id", place.getRouteId());
					newValues.put("trip_id", place.getTripId());

					// Same blank check as the full-replace path, so a new row gets no route order
					// unless the server sent a non-blank value.
					if(place.getOrderInRoute()!=null && !place.getOrderInRoute().trim().equals("")) {
						newValues.put("order_in_route_new", place.getOrderInRoute());
					}

					newValues.put("fsr_Status", place.getFsrStatus());
					newValues.put("client_name", place.getClientName());
					newValues.put("contact_no", place.getCustomerContactNo());
					newValues.put("displayable_id", place.getDisplayableId());
					newValues.put("check_in_time", place.getCheckInTime());
					newValues.put("check_out_time", place.getCheckOutTime());
					newValues.put("geofence_id", place.getGeofenceId());
					newValues.put("client_email_id", place.getClientEmailId());
					newValues.put("place_type", place.getPlaceType());

					mContext.getContentResolver().insert(TaskContentProvider.PLACE_CONTENT_URI, newValues);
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
	 * Reads the "id" column of every stored place; returns null when the cursor is null or has no
	 * rows.
	 */
	private long[] getExistingPlaceIds() {
		long[] ids = null;
		Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, null, null, null, null);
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
	 * Any row in the network request table counts as pending; a null cursor gives 0 and so leads
	 * to full replace.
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
