package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Holds, for each pair of activity status ids, the status id and its action flag.
 */
public class ActivityStatusActionTable {

    // log tag
    private static final String TAG = "ActivityStatusActionTable";

    // constants for db operations
    public static final String COLUMN_ID = "_id";
    /**
     * The three id columns are not null, so an insert missing any of them fails with a constraint
     * error.
     */
    public static final String COLUMN_SYSTEM_ACTIVITY_STATUS_ID = "system_status_id";
    public static final String COLUMN_KEY_ACTIVITY_STATUS_ID = "key_activity_status_id";
    public static final String COLUMN_ACTIVITY_STATUS_ID = "status_id";
    /**
     * This column is nullable. A missing action reads back as 0 through getInt.
     */
    public static final String COLUMN_ACTIVITY_STATUS_ACTION = "status_action";

    // database sql operation
    public static final String DATABASE_CREATE = "create table activity_status_action("
            + COLUMN_ID + " Integer primary key autoincrement, "
            + COLUMN_KEY_ACTIVITY_STATUS_ID + " INTEGER not null, "
            + COLUMN_SYSTEM_ACTIVITY_STATUS_ID + " Integer not null, "
            + COLUMN_ACTIVITY_STATUS_ID + " Integer not null, "
            + COLUMN_ACTIVITY_STATUS_ACTION + " Integer "
            + ") ";

    /**
     * callback method called while creating database
     *
     * @param database program {@link SQLiteDatabase} that notify creation of database
     */
    public static void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(ActivityStatusActionTable.class, Level.INFO,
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
