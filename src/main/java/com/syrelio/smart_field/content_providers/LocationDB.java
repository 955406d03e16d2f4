package com.syrelio.smart_field.content_providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.syrelio.logging.AppLogging;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.log4j.Level;

/*
 This is a singleton class
 */
public class LocationDB {


    public static final int NO_HRS_FOR_UPDATION = 24;
    private static final String TAG = "LocationDB";
    /**
     * The instance is created eagerly when the class loads. All callers share it and its date
     * format.
     */
    private static final LocationDB instance = new LocationDB();
    SimpleDateFormat dateFormatUtc;

    /* Constructor */
    private LocationDB() {
        dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tzUtc = TimeZone.getDefault();
        dateFormatUtc.setTimeZone(tzUtc);
    }

    /**
     * Return the instance of the Singleton class
     */
    public static LocationDB getInstance() {
        return instance;
    }

    /**
     * Adds a new location row through the content provider.
     */

    public void addNewLocation(ContentResolver contentResolver, String provider, long time, String latitude, String longitude, String battery, String syncStatus, float accuracy) {


        //  Create variable and Calculate time
        String gmtTimeString = dateFormatUtc.format(time);

        //  Create a new set of values
        ContentValues newPoll = new ContentValues();
        newPoll.put(LocalLocation.LocalLocations.PROVIDER, provider);
        newPoll.put(LocalLocation.LocalLocations.TIME, time);
        // Latitude, longitude, battery and sync status arrive as strings. The double and int
        // columns' numeric affinity stores numeric text as numbers, so comparisons such as
        // sync_status=1 still match.
        newPoll.put(LocalLocation.LocalLocations.LATITUDE, latitude);
        newPoll.put(LocalLocation.LocalLocations.LONGITUDE, longitude);
        newPoll.put(LocalLocation.LocalLocations.BATTERY_STATE, battery);
        newPoll.put(LocalLocation.LocalLocations.SYNC_STATUS, syncStatus);
        newPoll.put(LocalLocation.LocalLocations.ACCURACY, accuracy);

        // Get a handle to the content provider, and insert the provider record into the provider table.
        contentResolver.insert(LocalLocation.LocalLocations.CONTENT_URI, newPoll);

    }

    public void updateSyncedStatusForLocation(ContentResolver contentResolver, int rowId, String provider, long time, String latitude, String longitude, String battery, Float accuracy) {
        //  Create a new set of values
        ContentValues updatedVal = new ContentValues();
        updatedVal.put(LocalLocation.LocalLocations.PROVIDER, provider);
        updatedVal.put(LocalLocation.LocalLocations.TIME, time);
        updatedVal.put(LocalLocation.LocalLocations.LATITUDE, latitude);
        updatedVal.put(LocalLocation.LocalLocations.LONGITUDE, longitude);
        updatedVal.put(LocalLocation.LocalLocations.BATTERY_STATE, battery);
        updatedVal.put(LocalLocation.LocalLocations.ACCURACY, accuracy);
        // Every column given is overwritten, and the row is marked synced (3) in the same update.
        updatedVal.put(LocalLocation.LocalLocations.SYNC_STATUS, LocalLocation.LOCATION_SYNCED);     // update sync status to "3"
        // rowId is an int, so concatenating it needs no quoting or selection arguments.
        String where = LocalLocation.LocalLocations.LOCATION_ID + " = " + rowId;

        // Get a handle to the content provider, and update the provider record into the table.
        contentResolver.update(LocalLocation.LocalLocations.CONTENT_URI, updatedVal,
                where, null);
    }

    public void refreshCache(ContentResolver contentResolver) {

        // A null selection removes every row in the table.
        contentResolver.delete(LocalLocation.LocalLocations.CONTENT_URI, null, null);
    }

    public Cursor selectAllQuery(ContentResolver contentResolver) {
        Cursor cursor;
        cursor = contentResolver.query(LocalLocation.LocalLocations.CONTENT_URI,
                null, // The columns to return for each row
                null, // Selection criteria
                null, // Selection criteria
                null); // The sort order for the returned rows
        return cursor;
    }

    public Cursor selectLastHourLocations(ContentResolver contentResolver) {
        Cursor cursor;
        // The window is 24 hours: 24*60*60*1000 = 86,400,000 ms. This fits in int arithmetic
        // before widening to long. Only rows still unsynced (1) are returned.
        long lastHourTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000);

        String selection = LocalLocation.LocalLocations.TIME + ">" + lastHourTime + " AND " + LocalLocation.LocalLocations.SYNC_STATUS + "=1";

        cursor = contentResolver.query(LocalLocation.LocalLocations.CONTENT_URI, null, selection,
                null, null);

        return cursor;
    }

    public Cursor select30Locations(ContentResolver contentResolver) {
        Cursor cursor;
        // LIMIT rides on the sort order string. This works because the provider passes sortOrder
        // straight into ORDER BY. The query returns the oldest 30 rows of any sync status.
        String order_limit_rows = LocalLocation.LocalLocations.TIME + " ASC LIMIT 30";
        cursor = contentResolver.query(LocalLocation.LocalLocations.CONTENT_URI, null, null,
                null, order_limit_rows);
        return cursor;
    }


    public Cursor selectTop50Locations(ContentResolver contentResolver) {

        Cursor cursor;
        //For logging
        Cursor allLocations = contentResolver.query(LocalLocation.LocalLocations.CONTENT_URI,
                null, // The columns to return for each row
                null, // Selection criteria
                null, // Selection criteria
                null); // The sort order for the returned rows

        if (allLocations != null) {
            AppLogging.getInstance().log(LocationDB.class, Level.INFO, "All locations - cursor size - " + allLocations.getCount());
            allLocations.close();
        }

        /* Returns records with unsynced status */

        String selection = LocalLocation.LocalLocations.SYNC_STATUS + "=?";
        String[] selectionArgs = {String.valueOf(LocalLocation.LOCATION_NOT_SYNCED)};

        // The query returns the newest 50 unsynced rows, so older unsynced rows wait until these
        // are handled.
        String order_limit_rows = LocalLocation.LocalLocations.TIME + " DESC LIMIT 50";
        cursor = contentResolver.query(LocalLocation.LocalLocations.CONTENT_URI, null, selection,
                selectionArgs, order_limit_rows);

        return cursor;

    }

    /**
     * Deletes the row with the given id through the content provider.
     */
    public void deleteSyncedLocations(ContentResolver contentResolver, int rowId) {

        // This removes the row with this _id whatever its sync_status.
        String selection = LocalLocation.LocalLocations.LOCATION_ID + "=" + rowId;
        contentResolver.delete(LocalLocation.LocalLocations.CONTENT_URI,
                selection, null);
    }

}
