/*
 * Defines the column names and creation statement for the place table in an SQLCipher database,
 * and migrates older copies of that table forward. onCreate builds the table in its latest shape
 * in one statement. onUpgrade brings a table built by an earlier schema to the same columns by
 * running ALTER TABLE steps chosen by the old version. The column constants are also used by
 * queries elsewhere, such as in RouteDatabaseOperation, so renaming one changes both the schema
 * and every query that reads it.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * <h>PlaceTable.java</h> Place table creator
 *
 */
public class PlaceTable {

    // Database table
    public static final String COLUMN_ID = "_id";
    /**
     * Server-side place id, separate from the local autoincrement key _id; it is the only column
     * here declared not null.
     */
    public static final String COLUMN_PLACE_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    /**
     * Read only by copyColumnOrderInPlace during upgrade; reads of the place order go through
     * order_in_route_new instead.
     */
    public static final String COLUMN_ORDER_IN_ROUTE = "order_in_route";
    public static final String COLUMN_ROUTE_ID = "route_id";
    public static final String COLUMN_TRIP_ID = "trip_id";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_FSR_STATUS = "fsr_Status";
    public static final String COLUMN_CLIENT_NAME = "client_name";
    public static final String COLUMN_CLIENT_CONTACT_NO = "contact_no";
    public static final String COLUMN_DISPLAYABLE_ID = "displayable_id";
    public static final String COLUMN_CHECK_IN_TIME = "check_in_time";
    public static final String COLUMN_CHECK_OUT_TIME = "check_out_time";
    public static final String COLUMN_GEOFENCE_ID = "geofence_id";
    public static final String COLUMN_CLIENT_EMAIL_ID = "client_email_id";
    public static final String COLUMN_PLACE_TYPE = "place_type";
    public static final String COLUMN_ORDER_IN_ROUTE_NEW = "order_in_route_new";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table " + "place" + "("
            + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_PLACE_ID
            + " integer not null, " + COLUMN_TITLE + " text, " + COLUMN_STATUS + " integer, "
            + COLUMN_ADDRESS + " text, " + COLUMN_LATITUDE + " text, " + COLUMN_LONGITUDE + " text, "
            + COLUMN_ROUTE_ID + " text, " + COLUMN_TRIP_ID + " text, " + COLUMN_COMMENT + " text, "
            + COLUMN_FSR_STATUS + " integer, " + COLUMN_CLIENT_NAME + " text, "
            + COLUMN_CLIENT_CONTACT_NO + " text, " + COLUMN_DISPLAYABLE_ID + " text, "
            + COLUMN_CHECK_IN_TIME + " text, " + COLUMN_CHECK_OUT_TIME + " text, " + COLUMN_GEOFENCE_ID +
            " text, " + COLUMN_CLIENT_EMAIL_ID + " text, " + COLUMN_PLACE_TYPE + " integer, " + COLUMN_ORDER_IN_ROUTE_NEW + " integer)";

    private static final String TAG = "PlaceTable";

    /**
     * Builds the table with every column that onUpgrade would add. A table made here must not also
     * go through the upgrade steps, because SQLite rejects adding a column that already exists.
     */
    public static void onCreate(SQLiteDatabase database) {

        AppLogging.getInstance().log(PlaceTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);

        database.execSQL(DATABASE_CREATE);

    }

    /**
     * Only oldVersion picks the entry point. For example, oldVersion 9 adds place_type, calls
     * updateColumnOrderInRoute, then adds and fills order_in_route_new. oldVersion 1 runs every
     * step, and a value outside 1 to 13 matches no case and changes nothing.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Cases fall through so that every later migration runs as well
        switch (oldVersion) {
            case 1:
            case 2:
                addColumnTripId(database);
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                addColumnDisplayableId(database);
                addColumnCheckInTime(database);
                addColumnCheckOutTime(database);
            case 8:
                addColumnGeofenceId(database);
                addColumnEmailId(database);
            case 9:
                addColumnPlaceType(database);
            case 10:
                updateColumnOrderInRoute(database);
            // Versions 11 to 13 share the last step only, so a table from any of them gains
            // order_in_route_new exactly once.
            case 11:
            case 12:
            case 13:
                copyColumnOrderInPlace(database);
        }

    }

    private static void addColumnPlaceType(SQLiteDatabase database) {
        String sql = "Alter Table place Add Column " + COLUMN_PLACE_TYPE + " integer";
        database.execSQL(sql);
    }

    private static void addColumnEmailId(SQLiteDatabase database) {
        String sql = "Alter Table place Add Column " + COLUMN_CLIENT_EMAIL_ID + " text";
        database.execSQL(sql);
    }

    private static void addColumnGeofenceId(SQLiteDatabase database) {
        String sql = "Alter Table place Add Column " + COLUMN_GEOFENCE_ID + " text";
        database.execSQL(sql);
    }

    private static void addColumnDisplayableId(SQLiteDatabase database) {
        String sql = "Alter Table place Add Column " + COLUMN_DISPLAYABLE_ID + " text";
        database.execSQL(sql);
    }

    private static void addColumnCheckInTime(SQLiteDatabase database) {
        String sql = "Alter Table place Add Column " + COLUMN_CHECK_IN_TIME + " text";
        database.execSQL(sql);
    }

    private static void addColumnCheckOutTime(SQLiteDatabase database) {
        String sql = "Alter Table place Add Column " + COLUMN_CHECK_OUT_TIME + " text";
        database.execSQL(sql);
    }

    private static void addColumnTripId(SQLiteDatabase database) {
        String sql = "Alter Table place Add Column " + COLUMN_TRIP_ID + " text";
        database.execSQL(sql);
    }

    private static void updateColumnOrderInRoute(SQLiteDatabase database) {
        // SQLite has no ALTER COLUMN; copyColumnOrderInPlace moves the order into the integer column.
    }

    /**
     * The column must be added before the UPDATE can write to it. The copy fills every existing
     * row, and integer affinity stores a well-formed value such as the text 10 as the integer 10,
     * so ordering by this column puts 10 after 9 rather than before it.
     */
    private static void copyColumnOrderInPlace(SQLiteDatabase database) {
        String alterQuery = "Alter Table place Add Column " + COLUMN_ORDER_IN_ROUTE_NEW + " integer";
        database.execSQL(alterQuery);

        String updateQuery = "Update place Set " + COLUMN_ORDER_IN_ROUTE_NEW + " = " + COLUMN_ORDER_IN_ROUTE;
        database.execSQL(updateQuery);
    }


}
