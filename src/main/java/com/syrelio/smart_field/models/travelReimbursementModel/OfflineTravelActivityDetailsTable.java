/*
 * Defines the activity_details table, which holds the activity and site details for offline
 * travel: its column names, its CREATE statement, and the create and upgrade hooks for a SQLCipher
 * database. A separate helper runs VACUUM on the whole task database.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

import android.content.Context;
import android.util.Log;

import com.syrelio.smart_field.database.TaskDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database table to store the activity and site details for offline travel.
 */
public class OfflineTravelActivityDetailsTable {


    public static final String COLUMN_ID = "_ID";
    public static final String COLUMN_ACTIVITY_ID = "activity_id";
    public static final String COLUMN_ACTIVITY_TYPE = "activity_type";
    public static final String COLUMN_ACTIVITY_CREATED_DATE = "activity_scheduled_date";
    public static final String COLUMN_ACTIVITY_MODIFIED_DATE = "activity_modified_date";
    /**
     * Holds the dd/MM/yyyy day string that the operation class writes and then matches on for date
     * lookups.
     */
    public static final String COLUMN_ACTIVITY_MODIFIED_DATE_FORMATTED = "activity_modified_date_formatted";
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_SITE_NAME = "site_name";



    public static final String TAG = "OfflineTravelActivityDetailsTable";
    /**
     * Every column except the autoincrement key is declared text. Under SQLite type affinity,
     * numeric values written into these columns are stored as text, which is why readers may need
     * to parse them back.
     */
    public static final String DATABASE_CREATE =
            "create table activity_details(" + COLUMN_ID
                    + " integer primary key autoincrement" + "," + COLUMN_ACTIVITY_ID
                    + " text" + ","
                    + COLUMN_ACTIVITY_TYPE +  " text" + ","
                    + COLUMN_ACTIVITY_CREATED_DATE +  " text" + ","
                    + COLUMN_ACTIVITY_MODIFIED_DATE +  " text" + ","
                    + COLUMN_ACTIVITY_MODIFIED_DATE_FORMATTED +  " text" + ","
                    + COLUMN_SITE_ID +  " text" + ","
                    + COLUMN_SITE_NAME +  " text"
                    + ")";


    /**
     * The statement has no IF NOT EXISTS, so running it on a database that already has the table
     * fails.
     */
    public static void onCreate(SQLiteDatabase database) {
        Log.v(TAG, "Creating table - "+DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Leaves the table unchanged for any version pair.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {


    }

    /**
     * Opens a new writable handle and runs VACUUM, which rebuilds the entire database file (every
     * table, not only this one), then closes the handle. SQLite refuses VACUUM inside an open
     * transaction.
     */
    public static void vaccumDatabase(Context context){
        TaskDatabaseHelper taskDatabaseHelper = new TaskDatabaseHelper(context);
        SQLiteDatabase writableDatabase =  taskDatabaseHelper.getWritableDatabase("password");
        writableDatabase.execSQL("VACUUM");
        writableDatabase.close();
    }
}
