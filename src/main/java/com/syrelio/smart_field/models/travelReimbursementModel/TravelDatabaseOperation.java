/*
 * Reads and deletes travel legs through the task content provider's travel-mode URI, along with
 * the location rows that each leg refers to. Single-value lookups select by leg _id or by
 * is_current, read the first matching row, close the cursor and return null or -1 when nothing
 * matches. populateTravelCollection turns a full-row cursor into Travel objects, taking mode names
 * from the shared TravelModeCollection and attaching activities through a separate operation
 * class. Delete methods look up the start and end location ids before deleting anything, so the
 * leg row must still exist when those lookups run. A can_viewed flag controls which legs are
 * listed for display, and that flag can be cleared in bulk.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Level;

public class TravelDatabaseOperation {


    /**
     * Returns the legs of one travel management id, oldest _id first, skipping soft-deleted rows;
     * the result is null rather than an empty list when nothing matches.
     */
    public ArrayList<Travel> getAllTravelDataForActivity(Context mContext, String travelManagementId) {

        // 2 is the "deleted" delete status
        String selectionArgs[] = new String[]{String.valueOf(travelManagementId),
                String.valueOf(2)};

        // The null projection fetches every column, which populateTravelCollection needs because
        // it reads about a dozen columns by name.
        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, null, "travel_management_id = ? AND delete_status != ?", selectionArgs, "_id ASC");
        return populateTravelCollection(cursor, mContext);

    }


    /**
     * Takes ownership of the cursor and closes it on every path; returns null for a null or empty
     * cursor, so callers must null-check before iterating.
     */
    public ArrayList<Travel> populateTravelCollection(Cursor cursor, Context mContext) {

        ArrayList<Travel> travelList = null;
        try {

            if (cursor != null && cursor.getCount() > 0) {

                travelList = new ArrayList<>();
                if (cursor.moveToFirst()) {

                    // The singleton is fetched once per batch; getInstance also replaces its
                    // stored context with this one.
                    TravelModeCollection travelModeCollection = TravelModeCollection.getInstance(mContext);
                    do {
                        Travel travel = new Travel();
                        TravelMode travelMode = new TravelMode();

                        String travelModeId = cursor.getString(cursor.getColumnIndex("mode"));
                        travelMode.setId(travelModeId);
                        // The mode column holds a mode id such as "BIKE", so the display name
                        // comes from the collection and is null for an id it does not know.
                        travelMode.setModeName(travelModeCollection.getModeNameForModeId(travelModeId));
                        travel.setTravelMode(travelMode);
                        travel.setId(cursor.getString(cursor.getColumnIndex("_id")));
                        String startTime = cursor.getString(cursor.getColumnIndex("mode_start_time"));
                        // A null or blank start time leaves the start time unset on the Travel;
                        // non-numeric text makes Long.parseLong throw, and the finally block still
                        // closes the cursor.
                        if (startTime != null && startTime.length() > 0) {
                            travel.setStartTime(Long.parseLong(startTime));
                        }

                        String endTime = cursor.getString(cursor.getColumnIndex("mode_end_time"));
                        if (endTime != null && endTime.length() > 0) {
                            travel.setEndTime(Long.parseLong(endTime));
                        }

                        // Only the integer 1 counts as current; 0 or any other value yields false.
                        boolean isCurrent = cursor.getInt(cursor.getColumnIndex("is_current")) == 1 ? true : false;

                        travel.setCurrent(isCurrent);
                        travel.setStartAddress(cursor.getString(cursor.getColumnIndex("mode_start_address")));
                        travel.setEndAddress(cursor.getString(cursor.getColumnIndex("mode_end_address")));
                        travel.setNote(cursor.getString(cursor.getColumnIndex("comments")));
                        String distance = cursor.getString(cursor.getColumnIndex("distance_travelled"));
                        if (distance != null && !distance.equals("")) {
                            travel.setDistance(Double.parseDouble(distance));
                        }
                        String activityId = cursor.getString(cursor.getColumnIndex("activity_id"));
                        // Each row with an activity id costs one more provider query, so a cursor
                        // of 10 such legs triggers 10 activity lookups.
                        OfflineTravelActivityDetailsTableDatabaseOperation operation = new OfflineTravelActivityDetailsTableDatabaseOperation();
                        if (activityId != null) {
                            travel.setActivity(operation.getActivityById(mContext, activityId));
                        }

                        travelList.add(travel);
                    } while (cursor.moveToNext());

                }
                cursor.close();
            }

        } finally {
            // This finally block closes the cursor when parsing throws part way through the loop,
            // and also when the cursor is non-null but empty and the inner close is skipped.
            if (cursor != null) {
                cursor.close();
            }
        }
        return travelList;
    }


    /**
     * Static lookup of the leg flagged is_current = 1. No sort order is given, so if several rows
     * carry the flag, the id returned depends on the provider's row order; the result is null when
     * none is flagged.
     */
    public static String getCurrentTravelId(Context mContext) {

        String travelId = null;
        String projection[] = new String[]{"_id"};
        String[] selectionArgs = new String[]{String.valueOf(1)};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "is_current=?", selectionArgs, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                travelId = cursor.getString(cursor.getColumnIndex("_id"));
            }

            cursor.close();
        }

        return travelId;
    }


    /**
     * mode_start_loc holds the _id of a row behind the location URI; the delete methods below use
     * it in exactly that way.
     */
    public String getTravelStartModeLocationId(Context mContext, String travelId) {

        String travelStartLocationId = null;
        String projection[] = new String[]{"mode_start_loc"};
        String[] selectionArgs = new String[]{travelId};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "_id=?", selectionArgs, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                travelStartLocationId = cursor.getString(cursor.getColumnIndex("mode_start_loc"));
            }

            cursor.close();
        }

        return travelStartLocationId;
    }


    /**
     * Same as the start lookup but reads mode_end_loc; null when the leg or the column value is
     * missing.
     */
    public String getTravelEndModeLocationId(Context mContext, String travelId) {

        String travelEndLocationId = null;
        String projection[] = new String[]{"mode_end_loc"};
        String[] selectionArgs = new String[]{travelId};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "_id=?", selectionArgs, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                travelEndLocationId = cursor.getString(cursor.getColumnIndex("mode_end_loc"));

            }

            cursor.close();
        }


        return travelEndLocationId;
    }


    public String getTravelManagementId(Context mContext, String travelId) {

        String travelManagementId = null;
        String projection[] = new String[]{"travel_management_id"};
        String[] selectionArgs = new String[]{travelId};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "_id=?", selectionArgs, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                travelManagementId = cursor.getString(cursor.getColumnIndex("travel_management_id"));
            }

            cursor.close();
        }

        return travelManagementId;
    }

    /**
     * Both location ids are read before the leg row is removed, because the lookups read that row;
     * deleting the leg first would make them return null and leave its location rows behind.
     */
    public void deleteTravelModeData(Context mContext, String travelId) {


        String startLocationId = getTravelStartModeLocationId(mContext, travelId);
        String endLocationId = getTravelEndModeLocationId(mContext, travelId);

        if (startLocationId != null) {
            mContext.getContentResolver().delete(TaskContentProvider.LOCATION_CONTENT_URI, "_id=?", new String[]{startLocationId});
        }

        if (endLocationId != null) {
            mContext.getContentResolver().delete(TaskContentProvider.LOCATION_CONTENT_URI, "_id=?", new String[]{endLocationId});
        }

        mContext.getContentResolver().delete(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, "_id=?", new String[]{travelId});
    }


    /**
     * Removes only the two location rows; the leg keeps its mode_start_loc and mode_end_loc
     * values, which then point at rows that no longer exist.
     */
    public void deleteTravelLocations(Context mContext, String travelId) {

        String startLocationId = getTravelStartModeLocationId(mContext, travelId);
        String endLocationId = getTravelEndModeLocationId(mContext, travelId);

        if (startLocationId != null) {

            mContext.getContentResolver().delete(TaskContentProvider.LOCATION_CONTENT_URI, "_id=?", new String[]{startLocationId});
        }

        if (endLocationId != null) {

            mContext.getContentResolver().delete(TaskContentProvider.LOCATION_CONTENT_URI, "_id=?", new String[]{endLocationId});
        }
    }

    /**
     * Deletes just the start location row and leaves the end location and the leg untouched.
     */
    public void deleteTravelStartLocation(Context mContext, String travelId) {

        String startLocationId = getTravelStartModeLocationId(mContext, travelId);

        if (startLocationId != null) {

            mContext.getContentResolver().delete(TaskContentProvider.LOCATION_CONTENT_URI, "_id=?", new String[]{startLocationId});
        }
    }

    public void deleteTravelEndLocation(Context mContext, String travelId) {

        String endLocationId = getTravelEndModeLocationId(mContext, travelId);

        if (endLocationId != null) {

            mContext.getContentResolver().delete(TaskContentProvider.LOCATION_CONTENT_URI, "_id=?", new String[]{endLocationId});
        }
    }


    /**
     * Returns -1 when the leg is not found; otherwise it returns the stored integer, which is 0 if
     * that column is null in a typical SQLite cursor.
     */
    public int getTravelEndType(Context mContext, String travelId) {


        int travelEndType = -1;
        String projection[] = new String[]{"travel_end_type"};
        String[] selectionArgs = new String[]{travelId};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "_id=?", selectionArgs, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                travelEndType = cursor.getInt(cursor.getColumnIndex("travel_end_type"));
            }

            cursor.close();
        }

        return travelEndType;
    }

    public int getTravelType(Context mContext, String travelId) {

        int travelType = -1;
        String projection[] = new String[]{"travel_type"};
        String[] selectionArgs = new String[]{travelId};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "_id=?", selectionArgs, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                travelType = cursor.getInt(cursor.getColumnIndex("travel_type"));
            }

            cursor.close();
        }

        return travelType;
    }


    /**
     * Returns the mode id (for example "BIKE") of the current leg, not its display name; use
     * TravelModeCollection to resolve it.
     */
    public String getCurrentTravelMode(Context mContext) {

        String travelMode = null;

        String projection[] = new String[]{"mode"};
        String[] selectionArgs = new String[]{String.valueOf(1)};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "is_current=?", selectionArgs, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                travelMode = cursor.getString(cursor.getColumnIndex("mode"));
            }

            cursor.close();
        }

        return travelMode;
    }


    /**
     * Unlike getAllTravelDataForActivity, this includes soft-deleted legs, so purging a management
     * id also removes its deleted rows; the result is null when no rows match.
     */
    public Vector<String> getTravelIdsByTravelManagementId(Context mContext, String travelManagementId) {


        Vector<String> travelIds = null;
        String projection[] = new String[]{"_id"};
        String selectionArgs[] = new String[]{travelManagementId};


        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "travel_management_id=?", selectionArgs, null);

        try {

            if (cursor != null && cursor.getCount() > 0) {

                travelIds = new Vector<>();
                // The count check above guarantees a first row, which is why the result of
                // moveToFirst is not tested here.
                cursor.moveToFirst();
                do {

                    travelIds.add(cursor.getString(cursor.getColumnIndex("_id")));

                } while (cursor.moveToNext());

                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return travelIds;
    }


    /**
     * Hard-deletes every leg of the management id together with its locations; each leg costs two
     * lookup queries and up to three deletes.
     */
    public void deleteTravelDataByTravelManagementId(Context mContext, String travelManagementId) {

        Vector<String> travelIds = getTravelIdsByTravelManagementId(mContext, travelManagementId);


        if (travelIds != null && travelIds.size() > 0) {

            for (String travelId : travelIds) {

                deleteTravelModeData(mContext, travelId);
            }
        }


    }

    /**
     * The loop keeps the status of the last matching row; with no matching row the initial true is
     * returned.
     */
    public boolean isTravelDeleted(Context mContext, String travelId) {

        // A travel that cannot be found counts as deleted
        boolean isTravelDeleted = true;

        String projection[] = new String[]{"delete_status"};
        String selectionArgs[] = new String[]{travelId};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, projection, "_id = ?", selectionArgs, null);

        try {

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {

                    isTravelDeleted = (cursor.getInt(cursor.getColumnIndex("delete_status")) == 2);

                } while (cursor.moveToNext());

                cursor.close();
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return isTravelDeleted;
    }

    /**
     * Lists viewable, non-deleted legs across all travel management ids, in ascending _id order.
     */
    public ArrayList<Travel> getAllDisplayableTravelData(Context mContext) {

        String selectionArgs[] = new String[]{String.valueOf(1),
                String.valueOf(2)};

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, null, "can_viewed = ? AND delete_status != ?", selectionArgs, "_id ASC");
        return populateTravelCollection(cursor, mContext);
    }

    /**
     * A single update hides every viewable leg and logs how many rows changed; delete_status is
     * left as it is.
     */
    public void revertViewableTravel(Context mContext) {

        String selectionArgs[] = new String[]{String.valueOf(1)};

        ContentValues contentValues = new ContentValues();
        contentValues.put("can_viewed", false);
        int rowsUpdated = mContext.getContentResolver().update(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, contentValues, "can_viewed =?", selectionArgs);
        AppLogging.getInstance().log(TravelDatabaseOperation.class, Level.INFO, "No Of Rows Reverted - " + rowsUpdated);
    }


    /**
     * Removes rows whose can_viewed is 0 whatever their delete_status, and unlike
     * deleteTravelModeData it leaves their location rows in place.
     */
    public void deleteAllNonViewableTravelData(Context mContext) {

        String selectionArgs[] = new String[]{String.valueOf(0)};
        int nooOfRowsUpdated = mContext.getContentResolver().delete(TaskContentProvider.ACTIVITY_TRAVEL_MODE_CONTENT_URI, "can_viewed = ?", selectionArgs);

        AppLogging.getInstance().log(TravelDatabaseOperation.class, Level.INFO, "No Of Rows Deleted - " + nooOfRowsUpdated);
    }
}
