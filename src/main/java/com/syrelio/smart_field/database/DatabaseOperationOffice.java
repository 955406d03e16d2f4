/*
 * Syncs the office table with offices received as models, on a background thread. If there are no
 * local offices, or the network request table is empty, every row except id -1 is deleted and all
 * given offices are inserted. Otherwise only offices whose id is not stored locally are inserted,
 * and existing rows keep their local values. Each office is inserted with its own provider call.
 * Completion is reported to the listener with the caller's metadata.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.officemodel.Office;

import java.util.Vector;

public class DatabaseOperationOffice extends AsyncTask {

	Vector<Office> mOfficeVector;
	private Context mContext;
	private TaskDatabaseOperationListener mListener;
	private Object mMetadata;

	public DatabaseOperationOffice(Context mContext, Vector<Office> mOfficeVector, TaskDatabaseOperationListener listener, Object metadata) {
		this.mOfficeVector = mOfficeVector;
		this.mContext = mContext;
		this.mListener = listener;
		this.mMetadata = metadata;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A null vector changes nothing, but the listener is still notified.
		if(mOfficeVector==null)
			return null;
		long[] officeIds = getExistingOfficeIds();
		// The short-circuit means pending requests are counted only when local ids exist. Example:
		// local ids {5, 7}, 2 pending requests, and server ids {7, 9}: the merge branch runs, only
		// 9 is inserted, and 7 keeps its stored data.
		if(officeIds==null || officeIds.length<=0 || getPendingRequestsCount()<=0){//No existing office or no pending request then delete all office and insert new
			//Delete previous All Office Details
			mContext.getContentResolver().delete(TaskContentProvider.OFFICE_CONTENT_URI, "id!=?", new String[]{"-1"});
			//Insert New Details of Office
			for (Office office : mOfficeVector) {

				// Full-replace path: one insert call per office, with no batching or transaction.
				ContentValues newValues = new ContentValues();
				newValues.put("id", office.getOfficeID());
				newValues.put("title", office.getOfficeName());

				// If the office has no address, the address and coordinate columns are left out of
				// the insert.
				if(office.getOfficeAddress()!=null) {
					newValues.put("address", office.getOfficeAddress().getAddress());
					newValues.put("latitude", office.getOfficeAddress().getLatitude());
					newValues.put("longitude", office.getOfficeAddress().getLongitude());
				}

				mContext.getContentResolver().insert(TaskContentProvider.OFFICE_CONTENT_URI, newValues);
			}
		}else {
			for (Office office : mOfficeVector) {
				boolean isExist = false;
				// Linear scan of the local ids for each office, so the cost grows with local rows
				// times incoming offices.
				for (long id : officeIds) {
					if (id == office.getOfficeID()) {
						isExist = true;
						break;
					}
				}
				if(!isExist){//If office from server does not exist then insert else ignore
					ContentValues newValues = new ContentValues();
					newValues.put("id", office.getOfficeID());
					newValues.put("title", office.getOfficeName());

					if(office.getOfficeAddress()!=null) {
						newValues.put("address", office.getOfficeAddress().getAddress());
						newValues.put("latitude", office.getOfficeAddress().getLatitude());
						newValues.put("longitude", office.getOfficeAddress().getLongitude());
					}

					mContext.getContentResolver().insert(TaskContentProvider.OFFICE_CONTENT_URI, newValues);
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
	 * Returns null, not an empty array, when the query gives no cursor or no rows; the caller
	 * treats null and empty the same way.
	 */
	private long[] getExistingOfficeIds() {
		long[] ids = null;
		Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.OFFICE_CONTENT_URI, null, null, null, null);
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
	 * Counts every row in the network request table, with no filter; a null cursor counts as 0,
	 * which sends the caller to full replace.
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
