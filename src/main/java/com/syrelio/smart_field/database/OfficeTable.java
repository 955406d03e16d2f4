/*
 * Defines the office table, one row per office with its id, title, address and coordinates, and
 * creates it from DATABASE_CREATE.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class OfficeTable {

    public static final String COLUMN_ID = "_id";
    /**
     * id is the office's own identifier, kept apart from the local autoincrement _id; the title
     * column backs the COLUMN_NAME constant.
     */
    public static final String COLUMN_OFFICE_ID = "id";
    public static final String COLUMN_NAME = "title";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    private static final String TAG = "OfficeTable";

    /**
     * Database creation sql statement
     */

    public static final String DATABASE_CREATE = "create table " + "office"
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_OFFICE_ID + " integer not null, "
            + COLUMN_NAME + " text not null, "
            + COLUMN_ADDRESS + " text not null, "
            + COLUMN_LATITUDE + " text not null, "
            + COLUMN_LONGITUDE + " text not null)";

    /**
     * Every column except _id is not null, so an insert must supply all five values; latitude and
     * longitude are stored as text.
     */
    public static void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(OfficeTable.class, Level.INFO,
                "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * The body is empty, so a version upgrade leaves the office table and its rows as they are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
    }

}
