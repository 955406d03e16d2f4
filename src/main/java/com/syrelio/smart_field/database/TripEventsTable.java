/*
 * Defines the trip_events table schema: column name constants shared with the database operator,
 * the create statement, and an onCreate that logs the statement and then executes it. onUpgrade
 * picks a migration based only on the old schema version.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class TripEventsTable {
    private static final String TAG = TripEventsTable.class.getSimpleName();

    // Table columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BPID = "bpid";
    public static final String COLUMN_INTENT_TIMESTAMP = "intent_timestamp";
    public static final String COLUMN_INTENT_RECEIVED_TIMESTAMP = "intent_received_timestamp";
    public static final String COLUMN_EVENT_TYPE = "event_type";
    public static final String COLUMN_SYNC_STATUS = "sync_status";
    public static final String COLUMN_DISPLAYABLE_TASK_ID = "displayable_task_id";

    // Database creation SQL statement
    public static final String CREATE_TABLE = "create table trip_events(" +
            COLUMN_ID + " integer primary key autoincrement," +
            COLUMN_BPID + " text, " +
            COLUMN_INTENT_TIMESTAMP + " long, " +
            COLUMN_INTENT_RECEIVED_TIMESTAMP + " long, " +
            COLUMN_EVENT_TYPE + " integer, " +
            COLUMN_SYNC_STATUS + " integer, " +
            COLUMN_DISPLAYABLE_TASK_ID + " text)";

    public static final void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(TripEventsTable.class, Level.INFO, "creating table with statement - " + CREATE_TABLE);
        database.execSQL(CREATE_TABLE);
    }

    /**
     * newVersion is unused. Upgrading from 11 or lower creates the full table, from 12 to 14 adds
     * the displayable_task_id column, and from 15 or higher changes nothing. For example, an
     * upgrade from 13 runs only the ALTER statement.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (oldVersion) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // The created table already has the displayable task ID column
                onCreate(database);
                break;
            case 12:
            case 13:
            case 14:
                //Add a new column for displayable Task ID
                addColumnDisplayableTaskId(database);
                break;
            default:
                break;
        }
    }

    /**
     * SQLite rejects adding a column that already exists, so this must only run on a trip_events
     * table that lacks displayable_task_id, or execSQL throws.
     */
    private static void addColumnDisplayableTaskId(SQLiteDatabase database){
        String ALTER_TABLE = "Alter Table trip_events Add Column " + COLUMN_DISPLAYABLE_TASK_ID + " text";
        database.execSQL(ALTER_TABLE);
    }
}
