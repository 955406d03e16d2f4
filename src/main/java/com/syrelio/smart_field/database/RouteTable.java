/*
 * Defines the route table's columns and creation statement for the SQLCipher database, and
 * upgrades older copies of it by adding columns. onCreate builds the full table in one statement.
 * onUpgrade falls through from the old version, so a table from any listed version gains every
 * column it lacks. RouteDatabaseOperation reads rows through these constants.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * <h>RouteTable.java</h> Route table creator
 *
 */
public class RouteTable {

    public static final String COLUMN_ID = "_id";
    /**
     * Server-side route id, used with trip_id to look up places; _id is the local autoincrement
     * key.
     */
    public static final String COLUMN_ROUTE_ID = "id";
    public static final String COLUMN_TRIP_ID = "trip_id";
    public static final String COLUMN_ROUTE_TITLE = "route_title";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_ROUTE_SCHEDULE = "route_schedule";
    public static final String COLUMN_ROUTE_START_TIME = "route_start_time";
    public static final String COLUMN_TRIP_NAME = "trip_name";
    /**
     * Stored as an integer and read back as true when greater than zero.
     */
    public static final String COLUMN_IS_AUTO_CHECK_IN = "is_auto_check_in";
    public static final String COLUMN_START_ADDRESS = "start_address";
    public static final String COLUMN_START_LATITUDE = "start_latitude";
    public static final String COLUMN_START_LONGITUDE = "start_longitude";
    public static final String COLUMN_END_ADDRESS = "end_address";
    public static final String COLUMN_END_LATITUDE = "end_latitude";
    public static final String COLUMN_END_LONGITUDE = "end_longitude";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table " + "route" + "("
            + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_ROUTE_ID + " integer, "
            + COLUMN_TRIP_ID + " integer, " + COLUMN_ROUTE_TITLE + " text, " + COLUMN_STATUS + " integer, "
            + COLUMN_PRIORITY + " integer, " + COLUMN_DATE + " text, " + COLUMN_ROUTE_SCHEDULE + " text, "
            + COLUMN_ROUTE_START_TIME + " text, " + COLUMN_TRIP_NAME + " text, " + COLUMN_IS_AUTO_CHECK_IN + " integer, "
            + COLUMN_START_ADDRESS + " text, " + COLUMN_START_LATITUDE + " text, " + COLUMN_START_LONGITUDE + " text, "
            + COLUMN_END_ADDRESS + " text, " + COLUMN_END_LATITUDE + " text, " + COLUMN_END_LONGITUDE + " text)";

    private static final String TAG = "RouteTable";

    /**
     * Creates the latest shape, so a table made here already has every column that onUpgrade would
     * add. Adding one of them again fails in SQLite with a duplicate column error.
     */
    public static void onCreate(SQLiteDatabase database) {

        AppLogging.getInstance().log(RouteTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);

        database.execSQL(DATABASE_CREATE);

    }

    /**
     * For example, oldVersion 2 adds trip_id and then the auto check-in, start address and end
     * address columns. oldVersion 5 adds only the last group, and 8 or above matches no case and
     * leaves the table unchanged.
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
                addColumnIsAutoCheckIn(database);
                addColumnStartAddress(database);
                addColumnEndAddress(database);
        }

    }

    private static void addColumnIsAutoCheckIn(SQLiteDatabase database) {
        String sql = "Alter Table route Add Column " + COLUMN_IS_AUTO_CHECK_IN + " integer";
        database.execSQL(sql);
    }

    /**
     * Each address is three text columns, added by three separate statements because SQLite's
     * ALTER TABLE adds one column at a time.
     */
    private static void addColumnStartAddress(SQLiteDatabase database) {
        String sql = "Alter Table route Add Column " + COLUMN_START_ADDRESS + " text";
        database.execSQL(sql);

        String sql2 = "Alter Table route Add Column " + COLUMN_START_LATITUDE + " text";
        database.execSQL(sql2);

        String sql3 = "Alter Table route Add Column " + COLUMN_START_LONGITUDE + " text";
        database.execSQL(sql3);
    }

    private static void addColumnEndAddress(SQLiteDatabase database) {
        String sql = "Alter Table route Add Column " + COLUMN_END_ADDRESS + " text";
        database.execSQL(sql);

        String sql2 = "Alter Table route Add Column " + COLUMN_END_LATITUDE + " text";
        database.execSQL(sql2);

        String sql3 = "Alter Table route Add Column " + COLUMN_END_LONGITUDE + " text";
        database.execSQL(sql3);
    }

    private static void addColumnTripId(SQLiteDatabase database) {
        String sql = "Alter Table route Add Column " + COLUMN_TRIP_ID + " integer";
        database.execSQL(sql);
    }

}
