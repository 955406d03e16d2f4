package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * Records attendance status per office id and date.
 */
public class AttendanceTable {

    // constants of the class
    public static final String COLUMN_ID = "_id";
    /**
     * "id" is a separate column from the "_id" primary key. The two must not be confused in
     * queries.
     */
    public static final String COLUMN_OFFICE_ID = "id";
    /**
     * The date is not null and stored as text, so it sorts and compares as a string.
     */
    public static final String COLUMN_DATE = "date";
    /**
     * The status is nullable. A NULL reads back as 0 through getInt.
     */
    public static final String COLUMN_OFFICE_ATTENDED_STATUS = "status";

    // tag string used for logging
    private static final String TAG = "AttendanceTable";

    // create table query
    public static final String DATABASE_CREATE = "create table attendance(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_OFFICE_ID + " integer not null, " +
            COLUMN_DATE + " text not null, " +
            COLUMN_OFFICE_ATTENDED_STATUS + " boolean)";

    /**
     * callback method for creating table
     *
     * @param database sql lite database
     */
    public static void onCreate(SQLiteDatabase database) {

        AppLogging.getInstance().log(AttendanceTable.class, Level.INFO,
                "creating table with statement - " + DATABASE_CREATE);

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
