/*
 * Defines the column names and the create statement for the activity_travel_mode table, which
 * stores travel segments for an activity. onCreate logs the statement at verbose level and
 * executes it, while onUpgrade makes no change to the table.
 */
package com.syrelio.smart_field.database;

import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Table to hold travel and in between details
 */
public class ActivityTravelModeTable {

    // constants of the class
    private static final String TAG = "ActivityTravelModeTable";

    /**
     * Integer autoincrement primary key, assigned by SQLite on insert.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Stored as text rather than integer, so lookups compare it as a string.
     */
    public static final String COLUMN_ACTIVITY_ID = "activity_id";
    /**
     * The mode is stored as text in the column named "mode".
     */
    public static final String COLUMN_MODE_ID = "mode";
    /**
     * Start and end times are text columns, so their format is whatever the writer stores.
     */
    public static final String COLUMN_MODE_START_TIME = "mode_start_time";
    public static final String COLUMN_MODE_END_TIME = "mode_end_time";
    /**
     * Location ids are text, while the matching location type columns are integers.
     */
    public static final String COLUMN_MODE_START_LOCATION_ID = "mode_start_loc";
    /**
     * The address columns are created after travel_management_id, so the table's column order
     * differs from the order of these constants and columns must be looked up by name.
     */
    public static final String COLUMN_MODE_START_ADDRESS = "mode_start_address";
    public static final String COLUMN_MODE_END_LOCATION_ID = "mode_end_loc";
    public static final String COLUMN_MODE_END_ADDRESS = "mode_end_address";
    /**
     * Declared boolean, which SQLite stores with numeric affinity, typically as 0 or 1.
     */
    public static final String COLUMN_IS_CURRENT = "is_current";
    public static final String COLUMN_MODE_START_LOCATION_TYPE = "mode_start_loc_type";
    public static final String COLUMN_MODE_END_LOCATION_TYPE = "mode_end_loc_type";
    public static final String COLUMN_TRAVEL_MANAGEMENT_ID = "travel_management_id";
    public static final String COLUMN_TRAVEL_END_TYPE = "travel_end_type";
    public static final String COLUMN_TRAVEL_TYPE = "travel_type";
    /**
     * Integer column whose stored values are set by the code that writes rows.
     */
    public static final String COLUMN_DELETE_STATUS = "delete_status";
    /**
     * The travel date is held as text.
     */
    public static final String COLUMN_ACTUAL_TRAVEL_DATE = "travel_date";
    public static final String COLUMN_COMMENTS="comments";
    /**
     * Distance is stored as text, so it must be parsed before arithmetic.
     */
    public static final String COLUMN_DISTANCE_TRAVELLED = "distance_travelled";
    /**
     * Declared boolean like is_current and placed last in the create statement.
     */
    public static final String COLUMN_CAN_VIEWED= "can_viewed";

    // sql statement to create table
    public static final String DATABASE_CREATE = "create table activity_travel_mode(" +
            COLUMN_ID + " integer primary key autoincrement," +
            COLUMN_ACTIVITY_ID + " text," +
            COLUMN_MODE_ID + " text," +
            COLUMN_MODE_START_TIME + " text," +
            COLUMN_MODE_END_TIME + " text," +
            COLUMN_MODE_START_LOCATION_ID + " text," +
            COLUMN_MODE_END_LOCATION_ID + " text," +
            COLUMN_MODE_START_LOCATION_TYPE + " integer," +
            COLUMN_MODE_END_LOCATION_TYPE + " integer," +
            COLUMN_IS_CURRENT + " boolean," +
            COLUMN_TRAVEL_MANAGEMENT_ID + " text," +
            COLUMN_MODE_START_ADDRESS + " text," +
            COLUMN_MODE_END_ADDRESS + " text," +
            COLUMN_TRAVEL_END_TYPE + " integer, " +
            COLUMN_TRAVEL_TYPE + " integer, " +
            COLUMN_DELETE_STATUS + " integer, " +
            COLUMN_ACTUAL_TRAVEL_DATE + " text, " +
            COLUMN_COMMENTS + " text," +
            COLUMN_DISTANCE_TRAVELLED + " text, " +
            COLUMN_CAN_VIEWED + " boolean)";

    /**
     * callback method for creating table
     *
     * @param database sql lit db
     */
    public static void onCreate(SQLiteDatabase database) {

        // log that table is created
        Log.v(TAG, "Creating table - " + DATABASE_CREATE);

        // create table using sql statement
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * callback method to upgrade table
     *
     * @param database   sql lite database
     * @param oldVersion old version of database
     * @param newVersion new version of database
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
