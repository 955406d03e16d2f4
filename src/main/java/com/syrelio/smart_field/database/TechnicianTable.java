/*
 * Defines the technician table, each row tying a technician id to a task id with an optional name,
 * IMEI and phone number; onCreate logs and runs the create statement, and onUpgrade changes
 * nothing.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class TechnicianTable {

    private static final String TAG = TechnicianTable.class.getSimpleName();

    public static final String COLUMN_ID = "_id";
    
    /**
     * Named t_id and distinct from the autoincrement _id key; both this and task_id are not null.
     */
    public static final String COLUMN_TECHNICIAN_ID = "t_id";
    
    public static final String COLUMN_FIRST_NAME = "first_name";

    /**
     * Declared long, which SQLite treats with numeric affinity, so values made only of digits are
     * kept as integers.
     */
    public static final String COLUMN_IMEI_NUMBER = "imei_no";

    public static final String COLUMN_PHONE_NUMBER = "ph_no";

    public static final String COLUMN_TASK_ID = "task_id";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table technician("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TECHNICIAN_ID + " integer not null, "
            + COLUMN_TASK_ID + " integer not null, "
            + COLUMN_FIRST_NAME + " text, "
            + COLUMN_IMEI_NUMBER + " long, "
            + COLUMN_PHONE_NUMBER + " long"
            + ")";

    public static void onCreate(SQLiteDatabase database) {
        // Log statement
        AppLogging.getInstance().log(TechnicianTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);

    }

    /**
     * Empty, so schema changes here reach only new databases.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
    }

}
