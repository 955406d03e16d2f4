/*
 * Defines the task_status_events table, whose rows pair a task id and status id with a required
 * time and optional coordinates; onCreate logs and runs the create statement, and onUpgrade does
 * nothing.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class TaskStatusTable {

    private static final String TAG = TaskStatusTable.class.getSimpleName();

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_TASK_ID = "task_id";

    public static final String COLUMN_STATUS_LATITUDE = "status_lat";

    public static final String COLUMN_STATUS_LONGITUDE = "status_lon";

    /**
     * Required in every row together with task_id and status_time; only the two coordinate columns
     * may be NULL.
     */
    public static final String COLUMN_STATUS_ID = "status_id";

    /**
     * SQLite gives the Long columns numeric affinity and the Integer column integer affinity, so
     * whole-number values are stored as integers either way.
     */
    public static final String COLUMN_STATUS_EVENT_TIME = "status_time";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table task_status_events("
            + COLUMN_ID
            + " Integer primary key autoincrement, "
            + COLUMN_TASK_ID
            + " Long not null, "
            + COLUMN_STATUS_ID
            + " Integer not null, "
            + COLUMN_STATUS_EVENT_TIME
            + " Long not null, "
            + COLUMN_STATUS_LATITUDE
            + " decimal , "
            + COLUMN_STATUS_LONGITUDE
            + " decimal ) ";

    public static void onCreate(SQLiteDatabase database) {
        // Log statement
        AppLogging.getInstance().log(TaskStatusTable.class, Level.INFO,
                "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Empty, so changes to DATABASE_CREATE affect only new databases.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
    }

}
