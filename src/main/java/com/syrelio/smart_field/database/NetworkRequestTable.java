/*
 * Defines the schema of the network_requests table. The table holds queued requests together with
 * task, place, route, trip, location, attendance and battery fields, in a SQLCipher database. The
 * column-name constants feed both DATABASE_CREATE and provider queries elsewhere. onCreate builds
 * the whole current schema in one statement. onUpgrade brings an older table to the same column
 * set by adding each missing column with ALTER TABLE.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class NetworkRequestTable {

    /**
     * _id is the autoincrement key; NetworkRequestTableOperations reads and deletes single
     * requests by matching this column.
     */
    public static final String COLUMN_ID = "_id";
    public static final String C_REQUEST_TYPE = "requestType";
    public static final String C_REQUEST_OBJECT = "requestObject";
    public static final String C_MAPPING_TABLE_ID = "mappingTableId";
    public static final String C_REQUEST_TIME = "requestTime";
    public static final String C_PLACE_ID = "placeId";
    public static final String C_TASK_ID = "taskId";
    public static final String C_ROUTE_ID = "routeId";
    public static final String C_TRIP_ID = "tripId";
    public static final String C_TASK_STATUS = "taskStatus";
    public static final String C_PLACE_STATUS = "placeStatus";
    public static final String C_ROUTE_STATUS = "routeStatus";
    public static final String C_COMMENTS = "comments";

    public static final String C_LATITUDE = "lat";
    public static final String C_LONGITUDE = "lon";
    public static final String C_LOCATION_TIME = "locTime";
    public static final String C_LOCATION_STATUS = "locationStatus";
    public static final String C_PROVIDER = "provider";
    public static final String C_ACCURACY = "accuracy";
    public static final String C_CHECK_IN_STATE = "check_in_state";
    public static final String C_OFFICE_ID = "officeId";
    public static final String C_LOCATION_DISTANCE_FROM_OFFICE = "locationDistanceFromOffice";
    public static final String C_ATTENDANCE_STATUS = "attendanceStatus";
    public static final String C_BATTERY_STATE = "battery_status";
    public static final String C_IS_SPAN = "isSpan";
    public static final String C_BATTERY_CHARGING_STATUS = "battery_charging_status";

    private static final String TAG = "NetworkRequestTable";

    /**
     * Database creation sql statement
     */

    public static final String DATABASE_CREATE = "create table " + "network_requests"
            + "(" + COLUMN_ID + " integer primary key autoincrement, " + C_REQUEST_TYPE
            + " text not null, " + C_REQUEST_OBJECT + " text, " + C_MAPPING_TABLE_ID + " text, "
            + C_REQUEST_TIME + " text not null, " + C_PLACE_ID + " text, " + C_TASK_ID + " text, "
            + C_ROUTE_ID + " text, " + C_TRIP_ID + " text, " + C_TASK_STATUS + " text, " + C_PLACE_STATUS
            + " text, " + C_ROUTE_STATUS + " text, " + C_COMMENTS + " text, " + C_LATITUDE + " text, "
            + C_LONGITUDE + " text, " + C_LOCATION_TIME + " text, " + C_LOCATION_STATUS + " text, "
            + C_PROVIDER + " text, " + C_ACCURACY + " text, " + C_CHECK_IN_STATE + " text, "
            + C_OFFICE_ID + " text, " + C_LOCATION_DISTANCE_FROM_OFFICE + " text, " + C_ATTENDANCE_STATUS +
            " text, " + C_BATTERY_STATE + " text ," +  C_IS_SPAN + " integer, "
            + C_BATTERY_CHARGING_STATUS + " integer )";

    /**
     * A fresh database gets every column straight from DATABASE_CREATE, including the ones
     * onUpgrade adds later. Only requestType and requestTime are declared not null. Apart from
     * _id, isSpan and battery_charging_status are the only integer columns.
     */
    public static void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(NetworkRequestTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        // Each case lists every column its version lacks from this group, not just one. From
        // version 1 it adds check_in_state, tripId and battery_status. From version 2 it adds
        // tripId and battery_status. Versions 3 to 5 get only battery_status. Versions 6 and above
        // match no case here.
        switch (oldVersion) {
            case 1:
                addColumnCheckIn(database);
                addColumnTripId(database);
                addColumnBatteryState(database);
                break;
            case 2:
                addColumnTripId(database);
                addColumnBatteryState(database);
                break;
            case 3:
            case 4:
            case 5:
                addColumnBatteryState(database);
                break;
        }

        // These range checks run after the switch whatever it did. An upgrade from version 2
        // therefore issues four ALTERs in this order: tripId, battery_status, isSpan,
        // battery_charging_status.
        if (oldVersion < 16) {
            addColumnIsSpan(database);
        }

        if (oldVersion < 17) {
            addColumnBatteryChargingStatus(database);
        }
    }

    /**
     * SQLite rejects ADD COLUMN for a name the table already has. Each helper must only run
     * against a table created before that column existed; a table made by the current
     * DATABASE_CREATE already has all of them.
     */
    private static void addColumnBatteryState(SQLiteDatabase database) {
        // The table name is repeated as a literal in every helper and must stay equal to the one
        // in DATABASE_CREATE.
        database.execSQL("Alter Table " + "network_requests" + " Add Column " + NetworkRequestTable.C_BATTERY_STATE + " text");
    }

    private static void addColumnTripId(SQLiteDatabase database) {
        database.execSQL("Alter Table " + "network_requests" + " Add Column " + NetworkRequestTable.C_TRIP_ID + " text");
    }

    private static void addColumnCheckIn(SQLiteDatabase database) {
        database.execSQL("Alter Table " + "network_requests" + " Add Column " + NetworkRequestTable.C_CHECK_IN_STATE + " text");
    }

    /**
     * isSpan and battery_charging_status are added as integer, matching their declared type in
     * DATABASE_CREATE, while the other added columns are text.
     */
    private static void addColumnIsSpan(SQLiteDatabase database) {
        database.execSQL("Alter Table " + "network_requests" + " Add Column " + NetworkRequestTable.C_IS_SPAN + " integer");
    }

    private static void addColumnBatteryChargingStatus(SQLiteDatabase database) {
        database.execSQL("Alter Table " + "network_requests" + " Add Column " + NetworkRequestTable.C_BATTERY_CHARGING_STATUS + " integer");
    }

}
