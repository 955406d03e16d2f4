/*
 * Holds the schema of the travel_status table in a SQLCipher database. It provides the column name
 * constants, the create statement built from them, and a static onCreate that logs the statement
 * through AppLogging and then runs it; onUpgrade takes no action for any version pair.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class TravelStatusTable {
    private static final String TAG = TravelStatusTable.class.getSimpleName();

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TRAVEL_MANAGEMENT_ID = "travel_management_id";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_ACTIVITY_ID = "activity_id";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table travel_status(" +
            COLUMN_ID + " Integer primary key autoincrement, " +
            COLUMN_TRAVEL_MANAGEMENT_ID + " text, " +
            COLUMN_STATUS + " Integer , " +
            COLUMN_ACTIVITY_ID + " Long " +
            " )";

    /**
     * The statement has no if-not-exists clause, so this must only run on a database without
     * travel_status, or execSQL throws.
     */
    public static void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(TravelStatusTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
