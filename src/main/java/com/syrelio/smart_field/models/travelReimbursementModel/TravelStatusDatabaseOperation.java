/*
 * Reads, inserts, updates and deletes rows behind the travel-status URI, each linking a status
 * code, an activity id and a travel management id. Queries for the active status sort by
 * travel_management_id in ascending order. getActiveTravelStatusId reads the first such row, while
 * populateTravelStatus keeps overwriting one object and so ends with the last.
 * updateActiveTravelStatus first resolves the active management id and then updates the rows that
 * carry it.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;

import org.apache.log4j.Level;

public class TravelStatusDatabaseOperation {

    public TravelStatus getActiveTravelStatus(Context mContext) {

        // status 1 marks the active travel
        String[] selectionArgs = new String[]{String.valueOf(1)};
        // The cursor goes to populateTravelStatus, which closes it; the result is null when no row
        // is active.
        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TRAVEL_STATUS_URI, null, "status == ?", selectionArgs, "travel_management_id ASC");

        return populateTravelStatus(cursor);

    }


    /**
     * Returns the management id of the first active row in ascending order, or null; the cursor is
     * closed in the finally block.
     */
    public String getActiveTravelStatusId(Context mContext) {

        String travelStatusId = null;
        String projection[] = new String[]{"travel_management_id"};
        String selectionArgs[] = new String[]{String.valueOf(1)};
        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TRAVEL_STATUS_URI, projection, "status == ?", selectionArgs, "travel_management_id ASC");
        try {
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {

                    travelStatusId = cursor.getString(cursor.getColumnIndex("travel_management_id"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return travelStatusId;
    }

    public int insertTravelStatus(Context mContext, TravelStatus travelStatus) {

        int databaseId = -1;

        if (travelStatus != null) {

            ContentValues values = new ContentValues();
            values.put("status", travelStatus.getStatus());
            values.put("activity_id", travelStatus.getActivityId());
            values.put("travel_management_id", travelStatus.getTravelManagementId());

            Uri uri = mContext.getContentResolver().insert(TaskContentProvider.TRAVEL_STATUS_URI, values);
            // Only the second '/'-separated segment of the returned URI string is taken as the row
            // id. A null URI or an empty segment leaves -1, and non-numeric text makes
            // Integer.parseInt throw.
            String[] parts = uri == null ? null : uri.toString().split("/");
            if (parts != null && parts.length > 1 && parts[1].length() > 0) {
                AppLogging.getInstance().log(TravelStatusDatabaseOperation.class, Level.INFO, "inserted row number- " + parts[1].trim());
                databaseId = Integer.parseInt(parts[1].trim());

            }
        }
        return databaseId;
    }

    public void deleteTravelStatus(Context mContext, String travelManagementId) {
        String selectionArgs[] = new String[]{travelManagementId};
        // Removes every status row carrying this management id, not just the active one.
        mContext.getContentResolver().delete(TaskContentProvider.TRAVEL_STATUS_URI, "travel_management_id == ?", selectionArgs);
    }

    /**
     * Each row overwrites the same object, so the result holds the values of the last row; it is
     * null for a null or empty cursor, and the cursor is closed on every path.
     */
    public TravelStatus populateTravelStatus(Cursor cursor) {


        TravelStatus travelStatus = null;
        try {
            if (cursor != null && cursor.getCount() > 0) {

                travelStatus = new TravelStatus();
                if (cursor.moveToFirst()) {

                    do {

                        travelStatus.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
                        travelStatus.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        // activity_id is read as a long, whereas the management id is read as a
                        // string.
                        travelStatus.setActivityId(cursor.getLong(cursor.getColumnIndex("activity_id")));
                        travelStatus.setTravelManagementId(cursor.getString(cursor.getColumnIndex("travel_management_id")));

                    } while (cursor.moveToNext());

                }
                cursor.close();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return travelStatus;
    }

    /**
     * Updates every row that shares the active row's management id; setting any status other than
     * 1 means those rows no longer count as active.
     */
    public void updateActiveTravelStatus(Context context, int toNowTravelStatus) {

        String activeTravelStatusId = getActiveTravelStatusId(context);
        String selectionArgs[] = new String[]{activeTravelStatusId};

        ContentValues values = new ContentValues();
        values.put("status", toNowTravelStatus);

        context.getContentResolver().update(TaskContentProvider.TRAVEL_STATUS_URI, values, "travel_management_id=?", selectionArgs);

    }
}
