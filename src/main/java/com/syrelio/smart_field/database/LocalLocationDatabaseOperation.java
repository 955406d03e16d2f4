/*
 * Stores and reads device location fixes through the app's content provider and keeps two flagged
 * rows meaningful: the latest fix (is_last_location) and a reference point (is_ref_point). One
 * shared instance from getInstance exposes synchronized methods that build ContentValues from a
 * LocalizedLocation, run selections on _id, a flag or sync_status, and turn cursors back into
 * LocalizedLocation objects. performRequiredActions is the main path: it inserts a fix, links it
 * to the day's reference point and last fix with distances, and moves the last-fix flag to it.
 * When the distance, speed and accuracy checks pass, it also flags the fix as the new reference
 * point. The sync-status and delete methods let callers mark rows by status and purge those with
 * status 3.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.LocalLocation;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.utils.DateTimeUtility;
import com.syrelio.geofence.utils.GeoUtil;

import java.util.Vector;

import org.apache.log4j.Level;

public class LocalLocationDatabaseOperation {

    /**
     * isDistanceValid multiplies this by the whole minutes elapsed to cap how far a fix may be
     * from the previous one, e.g. 3 minutes allow 4500 m.
     */
    public static final double DISTANCE_THRESHOLD_PER_MINUTE = 1500; //meters.. 90 km/h
    /**
     * A fix under 2000 m from the reference point can become the new reference only if its
     * accuracy value is below this.
     */
    public static final double REFERENCE_POINT_ACCURACY_DISCARD_THRESHOLD = 1000; //meters.. 1 km
    /**
     * Distance from the current reference point at or beyond which performRequiredActions
     * considers a fix for becoming the new reference point.
     */
    public static final double REFERENCE_POINT_DISTANCE_THRESHOLD = 300; //meters
    /**
     * At or beyond this distance, a fix that passes the speed check becomes the reference point
     * whatever its accuracy.
     */
    public static final double REFERENCE_POINT_DISTANCE_MAX_THRESHOLD = 2000; //meters.. 2 km
    /**
     * Lazily created single instance; the synchronized methods lock on it, so synchronized calls
     * made through getInstance run one at a time.
     */
    private static LocalLocationDatabaseOperation localLocationDatabaseOperation;

    private LocalLocationDatabaseOperation() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static LocalLocationDatabaseOperation getInstance() {
        if (localLocationDatabaseOperation == null) {
            localLocationDatabaseOperation = new LocalLocationDatabaseOperation();
        }
        return localLocationDatabaseOperation;
    }

    /**
     * True when getReferenceLocation finds any row flagged is_ref_point, whatever its date, unlike
     * performRequiredActions, which ignores a reference from another day.
     */
    public synchronized boolean isReferenceLocationPresent(Context context) {
        LocalizedLocation referenceLocation = getReferenceLocation(context);
        boolean result = false;
        if (referenceLocation != null) {
            result = true;
        }
        return result;
    }

    /**
     * Same test as isReferenceLocationPresent, but for the is_last_location flag.
     */
    public synchronized boolean isLastLocationPresent(Context context) {
        LocalizedLocation lastLocation = getLastLocation(context);
        boolean result = false;
        if (lastLocation != null) {
            result = true;
        }
        return result;
    }

    /**
     * Queries rows with is_last_location = 1, newest time first, and returns the first one, or
     * null when none exist; if several rows carry the flag, the newest wins.
     */
    public synchronized LocalizedLocation getLastLocation(Context context) {
        String selection = "is_last_location=?";
        String[] selectionArgs = new String[]{"1"};
        Cursor cursor = context.getContentResolver().query(LocalLocation.LocalLocations.CONTENT_URI, null, selection, selectionArgs, "time desc");
        Vector<LocalizedLocation> localizedLocations = populateLocalizedLocations(cursor);
        LocalizedLocation localizedLocation = null;
        if (localizedLocations != null && localizedLocations.size() > 0) {
            localizedLocation = localizedLocations.get(0);
        }
        return localizedLocation;
    }

    /**
     * Same pattern for is_ref_point. swapReferencePoint flags a new row without clearing older
     * ones, so the newest flagged row by time is the reference that gets returned.
     */
    public synchronized LocalizedLocation getReferenceLocation(Context context) {
        String selection = "is_ref_point=?";
        String[] selectionArgs = new String[]{"1"};
        Cursor cursor = context.getContentResolver().query(LocalLocation.LocalLocations.CONTENT_URI, null, selection, selectionArgs, "time desc");
        Vector<LocalizedLocation> localizedLocations = populateLocalizedLocations(cursor);
        LocalizedLocation localizedLocation = null;
        if (localizedLocations != null && localizedLocations.size() > 0) {
            localizedLocation = localizedLocations.get(0);
        }
        return localizedLocation;
    }

    /**
     * Maps every cursor row to a LocalizedLocation, reading each column by name, and closes the
     * cursor in all cases. Returns null rather than an empty Vector when the cursor is null or has
     * no rows, so callers must check for null.
     */
    public Vector<LocalizedLocation> populateLocalizedLocations(Cursor cursor) {
        Vector<LocalizedLocation> localizedLocations = null;
        try {

            if (cursor != null && cursor.getCount() > 0) {
                localizedLocations = new Vector<LocalizedLocation>();
                // moveToFirst comes before the do-while so the first row is read; the loop stops
                // when moveToNext returns false.
                cursor.moveToFirst();
                do {

                    String locationProvider = cursor.getString(cursor.getColumnIndex("provider"));
                    LocalizedLocation localizedLocation = new LocalizedLocation(locationProvider);
                    localizedLocation.setPrimaryId(cursor.getInt(cursor.getColumnIndex("_id")));
                    localizedLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    localizedLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    localizedLocation.setBatteryState(cursor.getInt(cursor.getColumnIndex("battery_state")));
                    localizedLocation.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    localizedLocation.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
                    localizedLocation.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
                    localizedLocation.setSyncStatus(cursor.getInt(cursor.getColumnIndex("sync_status")));
                    localizedLocation.setLocId(cursor.getString(cursor.getColumnIndex("loc_id")));
                    localizedLocation.setLastLocationDbId(cursor.getInt(cursor.getColumnIndex("last_location_db_id")));
                    localizedLocation.setLastLocationId(cursor.getString(cursor.getColumnIndex("last_location_id")));
                    // Flags are stored as integers; any value above 0 counts as true.
                    localizedLocation.setIsLastLocation(cursor.getInt(cursor.getColumnIndex("is_last_location")) > 0);
                    localizedLocation.setDistanceFromLastLocation(cursor.getDouble(cursor.getColumnIndex("dist_from_last_location")));
                    localizedLocation.setReferenceDbId(cursor.getInt(cursor.getColumnIndex("ref_db_id")));
                    localizedLocation.setReferenceId(cursor.getString(cursor.getColumnIndex("ref_id")));
                    localizedLocation.setIsReferencePoint(cursor.getInt(cursor.getColumnIndex("is_ref_point")) > 0);
                    localizedLocation.setDistanceFromReferencePoint(cursor.getDouble(cursor.getColumnIndex("dist_from_ref_point")));
                    localizedLocation.setBpid(cursor.getString(cursor.getColumnIndex("bpid")));
                    localizedLocation.setLocationState(cursor.getInt(cursor.getColumnIndex("location_state")));
                    localizedLocation.setLocationType(cursor.getInt(cursor.getColumnIndex("location_type")));
                    // getColumnIndex returns -1 when the result has no such column; this is the
                    // one column whose absence is handled.
                    if (cursor.getColumnIndex("isUnifiedLocation") == -1) {
                        localizedLocation.setIsUnifiedLocation(1);//Column missing: each location defaults to 1
                    } else {
                        localizedLocation.setIsUnifiedLocation(cursor.getInt(cursor.getColumnIndex("isUnifiedLocation")));
                    }
                    localizedLocation.setBatteryChargingStatus(cursor.getInt(cursor.getColumnIndex("battery_charging_status")));
                    localizedLocation.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    // Logs each row at INFO, so a large read produces one log line per row.
                    AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "Localized Location - " + localizedLocation);
                    localizedLocations.add(localizedLocation);

                } while (cursor.moveToNext());

            }
        } finally {
            // Closed in finally so the cursor is released even if a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return localizedLocations;
    }

    /**
     * Rewrites every column of the row whose _id matches, but only while that row still has
     * is_last_location = 1. A null argument does nothing, and the row count is only logged, not
     * returned.
     */
    public synchronized void updateLastLocation(Context context, LocalizedLocation localizedLocation) {

        if (localizedLocation != null) {
            ContentValues contentValues = getContentValues(localizedLocation);
            String selection = "_id=? and is_last_location=?";
            String[] selectionArgs = new String[]{String.valueOf(localizedLocation.getPrimaryId()), "1"};
            int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArgs);
            AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + result);
        }
    }

    /**
     * Copies every persisted field into ContentValues keyed by column name, for both insert and
     * update. _id is not included, so updates never change the key and inserts get a new one.
     * Returns null for a null input.
     */
    private ContentValues getContentValues(LocalizedLocation localizedLocation) {

        ContentValues contentValues = null;

        if (localizedLocation != null) {
            contentValues = new ContentValues();
            contentValues.put("provider", localizedLocation.getProvider());
            contentValues.put("accuracy", localizedLocation.getAccuracy());
            contentValues.put("speed", localizedLocation.getSpeed());
            contentValues.put("time", localizedLocation.getTime());
            contentValues.put("latitude", localizedLocation.getLatitude());
            contentValues.put("longitude", localizedLocation.getLongitude());
            contentValues.put("battery_state", localizedLocation.getBatteryState());
            contentValues.put("sync_status", localizedLocation.getSyncStatus());
            contentValues.put("loc_id", localizedLocation.getLocId());
            contentValues.put("last_location_db_id", localizedLocation.getLastLocationDbId());
            contentValues.put("ref_db_id", localizedLocation.getReferenceDbId());
            contentValues.put("last_location_id", localizedLocation.getLastLocationId());
            contentValues.put("ref_id", localizedLocation.getReferenceId());
            contentValues.put("is_last_location", localizedLocation.isLastLocation());
            contentValues.put("is_ref_point", localizedLocation.isReferencePoint());
            contentValues.put("dist_from_last_location", localizedLocation.getDistanceFromLastLocation());
            contentValues.put("dist_from_ref_point", localizedLocation.getDistanceFromReferencePoint());
            contentValues.put("bpid", localizedLocation.getBpid());
            contentValues.put("location_state", localizedLocation.getLocationState());
            contentValues.put("location_type", localizedLocation.getLocationType());
            contentValues.put("battery_charging_status", localizedLocation.getBatteryChargingStatus());
            contentValues.put("isUnifiedLocation", localizedLocation.getIsUnifiedLocation());
            contentValues.put("address", localizedLocation.getAddress());
        }

        return contentValues;
    }

    /**
     * Like updateLastLocation, but guarded by is_ref_point = 1; returns the updated row count, or
     * -1 when the argument is null.
     */
    public synchronized int updateReferencePoint(Context context, LocalizedLocation localizedLocation) {
        int rowsUpdated = -1;
        if (localizedLocation != null) {
            ContentValues contentValues = getContentValues(localizedLocation);
            String selection = "_id=? and is_ref_point=?";
            String[] selectionArgs = new String[]{String.valueOf(localizedLocation.getPrimaryId()), "1"};
            int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArgs);
            AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + result);
            rowsUpdated = result;
        }
        return rowsUpdated;
    }

    /**
     * Writes all fields of the object to its row, matched by _id alone; performRequiredActions
     * calls it after each flag or distance change. Returns -1 for null input.
     */
    public synchronized int updateLocation(Context context, LocalizedLocation localizedLocation) {
        int rowsUpdated = -1;
        if (localizedLocation != null) {
            ContentValues contentValues = getContentValues(localizedLocation);
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(localizedLocation.getPrimaryId())};
            int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArgs);
            AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + result);
            rowsUpdated = result;
        }
        return rowsUpdated;
    }

    /**
     * Sets the new status on the caller's object too, then writes the whole object, so any other
     * unsaved changes on it are stored as well.
     */
    public synchronized int updateSyncStatus(Context context, LocalizedLocation localizedLocation, int updateStatus) {
        int rowsUpdated = -1;
        if (localizedLocation != null) {
            localizedLocation.setSyncStatus(updateStatus);
            ContentValues contentValues = getContentValues(localizedLocation);
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(localizedLocation.getPrimaryId())};
            int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArgs);
            AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + result);
            rowsUpdated = result;
        }
        return rowsUpdated;
    }

    /**
     * Changes only sync_status, by row id; only -1 is skipped, so other negative ids still reach
     * the provider.
     */
    public synchronized int updateSyncStatus(Context context, int localId, int updateStatus) {
        int rowsUpdated = -1;
        if (localId != (-1)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_status", updateStatus);
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(localId)};
            int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArgs);
            AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + result);
            rowsUpdated = result;
        }
        return rowsUpdated;
    }

    /**
     * Sets is_last_location to 0 on every flagged row and returns how many changed; afterwards
     * getLastLocation returns null until another row is flagged.
     */
    public synchronized int clearLastLocationColumns(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_last_location", "0");
        String selection = "is_last_location=?";
        String[] selectionArgs = new String[]{"1"};
        int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArgs);
        return result;
    }

    /**
     * Same for the reference flag; with no reference left, performRequiredActions makes the next
     * fix the reference point.
     */
    public synchronized int clearReferencePointColumns(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_ref_point", "0");
        String selection = "is_ref_point=?";
        String[] selectionArgs = new String[]{"1"};
        int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArgs);
        return result;
    }

    /**
     * Inserts the fix and returns the new row id, parsed from the last segment of the returned
     * Uri, or -1 when the insert gives no Uri. A non-numeric last segment would make parseInt
     * throw NumberFormatException.
     */
    public synchronized int addLocation(Context context, LocalizedLocation localizedLocation) {
        int result = -1;
        if (localizedLocation != null) {
            ContentValues contentValues = getContentValues(localizedLocation);
            Uri uri = context.getContentResolver().insert(LocalLocation.LocalLocations.CONTENT_URI, contentValues);
            if (uri != null && uri.getLastPathSegment() != null) {
                result = Integer.parseInt(uri.getLastPathSegment());
            }
        }
        return result;
    }

    /**
     * Deletes by the object's primary id; returns -1 for null, otherwise the provider's
     * deleted-row count.
     */
    public synchronized int deleteLocation(Context context, LocalizedLocation localizedLocation) {
        int rowsDeleted = -1;
        if (localizedLocation != null) {
            String selection = "_id=?";
            String[] selectionArg = new String[]{String.valueOf(localizedLocation.getPrimaryId())};
            rowsDeleted = context.getContentResolver().delete(LocalLocation.LocalLocations.CONTENT_URI, selection, selectionArg);
        }
        return rowsDeleted;
    }

    /**
     * Unlike the id-based updateSyncStatus, this skips every negative id, not just -1.
     */
    public synchronized int deleteLocation(Context context, int localId) {
        int rowsDeleted = -1;
        if (localId > -1) {
            String selection = "_id=?";
            String[] selectionArg = new String[]{String.valueOf(localId)};
            rowsDeleted = context.getContentResolver().delete(LocalLocation.LocalLocations.CONTENT_URI, selection, selectionArg);
        }
        return rowsDeleted;
    }

    /**
     * Removes every row whose sync_status is 3 and returns how many were deleted.
     */
    public synchronized int deleteSyncedLocations(Context context) {
        String selection = "sync_status=?";
        String[] selectionArg = new String[]{String.valueOf(3)};//3: sync completed
        int rowsDeleted = context.getContentResolver().delete(LocalLocation.LocalLocations.CONTENT_URI, selection, selectionArg);
        return rowsDeleted;
    }

    /**
     * Bulk transition: every row with oldStatus gets newStatus; for example (1, 0) moves all rows
     * with status 1 to 0.
     */
    public synchronized int updateSyncStatus(int oldStatus, int newStatus, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_status", newStatus);
        String selection = "sync_status=?";
        String[] selectionArg = new String[]{String.valueOf(oldStatus)};
        int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArg);
        AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + result);
        return result;
    }

    /**
     * Changes the status only if the row with locId still has oldStatus, so a row whose status has
     * already moved on is left alone and 0 is returned.
     */
    public synchronized int updateSyncStatus(int oldStatus, int newStatus, int locId, Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_status", newStatus);
        String selection = "sync_status=? and _id=?";
        String[] selectionArg = new String[]{String.valueOf(oldStatus), String.valueOf(locId)};
        int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArg);
        AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "No. of rows updated - " + result);
        return result;
    }

    //Stores the location and updates its reference point and last location relations
    public synchronized LocalizedLocation performRequiredActions(Context context, LocalizedLocation localizedLocation) {

        // A null argument is returned as null without any database work.
        if (localizedLocation != null) {
            //Adding every location to database
            localizedLocation.setPrimaryId(addLocation(context, localizedLocation));

            LocalizedLocation referenceLocation = getReferenceLocation(context);
            LocalizedLocation lastLocation = getLastLocation(context);

            long currentTime = System.currentTimeMillis();

            // A reference point or last fix that isDateSame reports as not on today's date is
            // treated as absent, so the first fix of a new day becomes both the reference and the
            // last location.
            if (referenceLocation != null && !DateTimeUtility.isDateSame(referenceLocation.getTime(),currentTime)) {
                referenceLocation = null;
            }

            if(lastLocation!=null && !DateTimeUtility.isDateSame(lastLocation.getTime(),currentTime)){
                lastLocation = null;
            }

            // Both stay 0 when there is no reference or last fix, which keeps the reference swap
            // check below false.
            double distanceFromReferencePoint = 0;
            double distanceFromLastLocation = 0;

            //Setting reference point for the first time
            if (referenceLocation == null) {
                // No usable reference: this fix becomes the reference point, at distance 0.
                localizedLocation.setIsReferencePoint(true);
                localizedLocation.setDistanceFromReferencePoint(0);

                //Updating localizedLocation (REFERENCE POINT)
                updateLocation(context, localizedLocation);
            }
            //Distance analysis from reference point
            else {
                // Math.abs keeps the distance non-negative for the comparisons with the meter
                // thresholds below.
                distanceFromReferencePoint = Math.abs(GeoUtil.getDistanceBetweenLatLonPair(referenceLocation.getLatitude(), referenceLocation.getLongitude(), localizedLocation.getLatitude(), localizedLocation.getLongitude()));

                //Current location added to Database with relation to reference point
                localizedLocation.setReferenceDbId(referenceLocation.getPrimaryId());
                // The reference is linked both by its row id and by its time value as text.
                localizedLocation.setReferenceId(String.valueOf(referenceLocation.getTime()));
                localizedLocation.setDistanceFromReferencePoint(distanceFromReferencePoint);

                updateLocation(context, localizedLocation);

                // At 300 m or more the row is not yet flagged as a reference point here. The
                // validity, speed and accuracy checks further down decide that.
                if (distanceFromReferencePoint >= REFERENCE_POINT_DISTANCE_THRESHOLD) {
                    // Example: at 450 m from the reference the fix is written with is_ref_point
                    // false, even if the caller set it; only swapReferencePoint below can set it
                    // true.
                    localizedLocation.setIsReferencePoint(false);
                    updateLocation(context, localizedLocation);//reference point is decided by the checks below
                }
            }

            //Distance analysis from last point
            if (lastLocation == null) {
                // First fix with no usable last location: it becomes the last location at distance
                // 0, and the speed check below is skipped because lastLocation is null.
                localizedLocation.setIsLastLocation(true);
                localizedLocation.setDistanceFromLastLocation(0);

                //Updating localizedLocation as last location
                updateLocation(context, localizedLocation);
            } else {
                // Distance to the previous fix, both stored on the row and used in the speed
                // check.
                distanceFromLastLocation = Math.abs(GeoUtil.getDistanceBetweenLatLonPair(lastLocation.getLatitude(), lastLocation.getLongitude(), localizedLocation.getLatitude(), localizedLocation.getLongitude()));

                localizedLocation.setLastLocationDbId(lastLocation.getPrimaryId());
                localizedLocation.setLastLocationId(String.valueOf(lastLocation.getTime()));
                localizedLocation.setDistanceFromLastLocation(distanceFromLastLocation);

                //clearing last location flag of previous last location
                lastLocation.setIsLastLocation(false);
                // The old row's flag is cleared first, so it no longer matches getLastLocation's
                // query once this fix is flagged.
                updateLocation(context, lastLocation);

                //updating this location as last location
                localizedLocation.setIsLastLocation(true);
                updateLocation(context, localizedLocation);
            }

            //location state 2: invalid location
            if (localizedLocation.getLocationState() != 2 && distanceFromReferencePoint >= REFERENCE_POINT_DISTANCE_THRESHOLD && lastLocation != null) {

                // Elapsed time between the two fixes; getDifferenceInTime makes it non-negative,
                // so their order does not matter.
                long locationInTimeDifference = getDifferenceInTime(lastLocation.getTime(), localizedLocation.getTime());

                boolean isDistanceFromLocationValid = isDistanceValid(distanceFromLastLocation, locationInTimeDifference);

                if (isDistanceFromLocationValid) {

                    // Example: the last fix was 5 minutes earlier and 3000 m away, which is under
                    // the 7500 m limit and so valid. At 2500 m from the reference the fix becomes
                    // the reference whatever its accuracy; at 800 m it does only if its accuracy
                    // is below 1000.
                    if (distanceFromReferencePoint >= REFERENCE_POINT_DISTANCE_MAX_THRESHOLD) {
                        swapReferencePoint(context, localizedLocation);
                    } else if (localizedLocation.getAccuracy() < REFERENCE_POINT_ACCURACY_DISCARD_THRESHOLD) {
                        swapReferencePoint(context, localizedLocation);
                    }

                }

            }

        }

        return localizedLocation;
    }

    /**
     * Flags the given fix as the reference point and writes it. The previous reference keeps its
     * flag, but getReferenceLocation orders newest first, so this row is the one it returns.
     */
    private void swapReferencePoint(Context context, LocalizedLocation localizedLocation) {

        if (localizedLocation != null) {
            localizedLocation.setIsReferencePoint(true);
            updateLocation(context, localizedLocation);//marking this location as reference point
        }
    }

    /**
     * Returns true when the distance is within 1500 m for each whole minute elapsed.
     */
    private boolean isDistanceValid(double distance, long timeInMilliSeconds) {

        boolean result = false;

        //whole minutes elapsed
        double minuteUnit = timeInMilliSeconds/(60*1000);

        if(distance <= minuteUnit*DISTANCE_THRESHOLD_PER_MINUTE){
            result = true;
        }

        return result;
    }

    /**
     * Absolute difference in milliseconds, so argument order does not matter.
     */
    public long getDifferenceInTime(long time1, long time2) {
        long milliseconds = Math.abs(time1 - time2);
        return milliseconds;
    }

    /**
     * Returns up to numberOfRecords rows, newest first, optionally excluding location_state 2;
     * returns null when nothing matches.
     */
    public synchronized Vector<LocalizedLocation> getLatestLocations(Context context, int numberOfRecords, boolean isValidLocationRequired) {

        String selection = null;
        String[] selectionArgs = null;

        if(isValidLocationRequired){
            selection = "location_state!=?";
            selectionArgs = new String[]{String.valueOf(2)};//2: invalid location
        }

        // The limit rides on the sort-order string, e.g. 10 gives "time desc limit 10".
        String order = "time desc limit " + numberOfRecords;

        Cursor cursor = context.getContentResolver().query(LocalLocation.LocalLocations.CONTENT_URI, null, selection, selectionArgs, order);

       return populateLocalizedLocations(cursor);
    }

    /**
     * Rows with location_state 2 whose time lies within the last timeInMilli milliseconds, newest
     * first and capped at numberOfRecords; 3600000, for example, covers the past hour. Returns
     * null when none match.
     */
    public synchronized Vector<LocalizedLocation> getLatestInvalidLocations(Context context, int numberOfRecords, long timeInMilli){

        String selection = "location_state=? and time>?";
        String[] selectionArgs = new String[]{String.valueOf(2),String.valueOf(System.currentTimeMillis() - timeInMilli)};
        String order = "time desc limit " + numberOfRecords;

        Cursor cursor = context.getContentResolver().query(LocalLocation.LocalLocations.CONTENT_URI, null, selection, selectionArgs, order);

        return populateLocalizedLocations(cursor);
    }

    /**
     * Changes only the address column of the row with locId; -1 is skipped and returns -1.
     */
    public int updateAddress(Context context, String address, int locId) {
        int rowsUpdated = -1;
        if (locId != (-1)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("address", address);
            String selection = "_id=?";
            String[] selectionArgs = new String[]{String.valueOf(locId)};
            int result = context.getContentResolver().update(LocalLocation.LocalLocations.CONTENT_URI, contentValues, selection, selectionArgs);
            AppLogging.getInstance().log(LocalLocationDatabaseOperation.class, Level.INFO, "No. of rows updated with provided address - " + result);
            rowsUpdated = result;
        }
        return rowsUpdated;
    }
}
