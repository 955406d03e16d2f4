/*
 * Stores offline travel locations through the task content provider in one bulk insert, and reads
 * back those whose time span touches a window around a given time. Reading goes from
 * getLocationsForGivenTime through the content resolver query to populateOfflineLocations, which
 * builds one OfflineLocation per row and closes the cursor. The column names used here must match
 * the table behind OFFLINE_TRAVEL_LOCATION_URI.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;

import java.util.ArrayList;

import org.apache.log4j.Level;

/**
 * Insert and query operations for the offline travel locations.
 */
public class OfflineLocationDatabaseOperation {

    /**
     * Returns -1 when the list is null or empty or holds only null entries; otherwise returns the
     * count that bulkInsert reports. Null entries are skipped without affecting the rest.
     */
    public int insertOfflineLocationsInDB(Context context, ArrayList<OfflineLocation> offlineLocations){
        int returnedRowCount = -1;
        if(offlineLocations!=null && offlineLocations.size()>0){
            ArrayList<ContentValues> contentValueList = new ArrayList<ContentValues>();
            for(OfflineLocation offlineLocation: offlineLocations){
                if(offlineLocation!=null){
                    ContentValues values = new ContentValues();
                    values.put("id",offlineLocation.getId());
                    values.put("accuracy",offlineLocation.getAccuracy());
                    values.put("provider",offlineLocation.getProvider());
                    values.put("start_time", offlineLocation.getStartTime());
                    values.put("end_time", offlineLocation.getEndTime());
                    values.put("latitude", offlineLocation.getLatitude());
                    values.put("longitude", offlineLocation.getLongitude());
                    values.put("address", offlineLocation.getAddress());
                    contentValueList.add(values);
                }
            }
            // This guard keeps bulkInsert from being called with an empty array when every entry
            // was null.
            if(contentValueList.size()>0) {
                ContentValues[] cv = new ContentValues[contentValueList.size()];
                contentValueList.toArray(cv);
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = TaskContentProvider.OFFLINE_TRAVEL_LOCATION_URI;
                returnedRowCount = contentResolver.bulkInsert(uri, cv);
                AppLogging.getInstance().log(OfflineLocationDatabaseOperation.class,Level.INFO,"inserted row number- "+returnedRowCount);
            }
        }

        return returnedRowCount;
    }

    /**
     * The window is offlineTime plus or minus the interval. Example: offlineTime 10000 and
     * interval 2000 give 8000 to 12000. A row spanning 9000 to 9500 matches because its start lies
     * in the window, and a row spanning 5000 to 20000 matches because a window end lies inside it.
     * Rows come back in ascending start_time order, and the method returns null when nothing
     * matches.
     */
    public ArrayList<OfflineLocation> getLocationsForGivenTime(Context context, long offlineTime, long travelLoggingLocationInterval){
        ArrayList<OfflineLocation> offlineLocationsList;
        String sortOrder = "start_time ASC";
        // Locations whose time span overlaps the range around the given time
        String selection = " (? BETWEEN start_time AND end_time OR ? BETWEEN start_time AND end_time )  OR ( start_time BETWEEN ? AND ? OR end_time BETWEEN ? AND ? )";
        AppLogging.getInstance().log(OfflineLocationDatabaseOperation.class,Level.INFO,"Query String- "+selection);
        String time1 = String.valueOf(offlineTime-travelLoggingLocationInterval);
        String time2 = String.valueOf(offlineTime+travelLoggingLocationInterval);
        // The six placeholders are bound left to right, so time1 and time2 alternate to fill each
        // BETWEEN pair.
        String[] selectionArgs = new String[]{time1, time2,time1, time2,time1, time2};
        Cursor offlineLocations = context.getContentResolver().query(TaskContentProvider.OFFLINE_TRAVEL_LOCATION_URI, null, selection, selectionArgs, sortOrder);
        offlineLocationsList = populateOfflineLocations(offlineLocations);
        return offlineLocationsList;
    }

    /**
     * Returns null, not an empty list, for a null or empty cursor, so callers must check for null.
     * The finally block closes the cursor on every path, including the early return.
     */
    public ArrayList<OfflineLocation> populateOfflineLocations(Cursor cursor){
        ArrayList<OfflineLocation> offlineLocations = null;
        try {
            if (cursor == null || cursor.getCount() <= 0)
                return null;
            offlineLocations = new ArrayList<OfflineLocation>();
            if (cursor.moveToFirst()) {
                do {
                    // The object is built with an empty string and then filled column by column
                    // from the current row.
                    OfflineLocation offlineLocation = new OfflineLocation("");
                    offlineLocation.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    offlineLocation.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                    offlineLocation.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
                    offlineLocation.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    offlineLocation.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
                    offlineLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    offlineLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    offlineLocation.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    offlineLocations.add(offlineLocation);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }

        return offlineLocations;
    }
}
