package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Holds the statuses defined for each activity.
 */
public class ActivityStatusTable {

    // log tag
    private static final String TAG = "ActivityStatusTable";

    // constants for db operations
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ACTIVITY_STATUS_ID = "status_id";
    public static final String COLUMN_ACTIVITY_STATUS_NAME = "status_name";
    /**
     * The constant's name differs from the column name "activity_id". Queries must use the
     * constant, not a literal.
     */
    public static final String COLUMN_SYSTEM_ACTIVITY_ID = "activity_id";
    /**
     * This column is nullable. A NULL database id reads back as 0 through getInt.
     */
    public static final String COLUMN_DATABASE_ID = "database_id";

    // database sql operation
    public static final String DATABASE_CREATE = "create table activity_status("
            + COLUMN_ID + " Integer primary key autoincrement, "
            + COLUMN_SYSTEM_ACTIVITY_ID + " INTEGER not null, "
            + COLUMN_ACTIVITY_STATUS_ID + " Integer not null, "
            + COLUMN_ACTIVITY_STATUS_NAME + " text, "
            + COLUMN_DATABASE_ID + " Integer ) ";

    /**
     * callback method called while creating database
     *
     * @param database program {@link SQLiteDatabase} that notify creation of database
     */
    public static void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(ActivityStatusTable.class, Level.INFO,
                "creating table with statement - " + DATABASE_CREATE);

        // execute sql statement to create table
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * callback method for upgrading database
     *
     * @param database   program {@link SQLiteDatabase} that notify to upgrade database
     * @param oldVersion old version of database
     * @param newVersion new version of database
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
