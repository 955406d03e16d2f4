/*
 * Defines and creates the travel_location table, which stores recorded locations with accuracy,
 * provider, start and end times and address. The creation query is private, so the table can only
 * be built through onCreate.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class OfflineTravelLocationTable {
    // column names
    public static final String COLUMN_ID = "_id";
    /**
     * id is separate from the autoincrement _id, has no not-null constraint and may be left empty
     * on insert.
     */
    public static final String COLUMN_LOCATION_ID = "id";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_LOCATION_PROVIDER = "provider";
    public static final String COLUMN_LOCATION_START_TIME = "start_time";
    public static final String COLUMN_LOCATION_END_TIME = "end_time";
    public static final String COLUMN_ADDRESS = "address";

    private static final String TAG = "OfflineTravelLocationTable";

    // Query to create a location table
    private final static String QUERY_CREATE_LOCATION_TABLE = "create table "
            + "travel_location" + "("
            + COLUMN_ID + " integer primary key autoincrement,"

            + COLUMN_LOCATION_ID + " integer,"

            + COLUMN_LATITUDE + " Double not null,"
            + COLUMN_LONGITUDE + " Double not null,"
            + COLUMN_ACCURACY + " Integer,"
            + COLUMN_LOCATION_PROVIDER + " text,"
            + COLUMN_LOCATION_START_TIME + " Long, "
            + COLUMN_LOCATION_END_TIME + " Long, "
            + COLUMN_ADDRESS + " text)";

    /**
     * Double, Integer and Long are not SQLite keywords, and SQLite derives column affinity from
     * the type name. Double gets REAL affinity, Integer gets INTEGER, and Long gets NUMERIC. Only
     * latitude and longitude are not null.
     */
    public static void onCreate(SQLiteDatabase database) {
        AppLogging appLogging = AppLogging.getInstance();
        appLogging.log(OfflineTravelLocationTable.class,  Level.INFO, "Creating Location table.........");
        database.execSQL(QUERY_CREATE_LOCATION_TABLE);
    }

    /**
     * Empty, so upgrades never alter travel_location.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
