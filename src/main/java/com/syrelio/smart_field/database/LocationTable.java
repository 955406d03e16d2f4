/*
 * Declares the column names and create statement for a table named location; onCreate logs that
 * SQL and runs it on a SQLCipher database.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class LocationTable
{
    public static final String COLUMN_LOCATION_ID = "Id";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_LOCATION_PROVIDER = "Provider";

    public static final String COLUMN_LATITUDE = "Lat";

    public static final String COLUMN_LONGITUDE = "Long";

    public static final String COLUMN_ACCURACY = "Accuracy";

    public static final String COLUMN_LOCATION_TIMESTAMP = "Time";

    private static final String TAG = "LocationTable";

    /**
     * Latitude, longitude and time are stored as non-null text and accuracy as an integer; _id is
     * the autoincrement key, and Id is a separate integer column.
     */
    private static final String QUERY_CREATE_LOCATION_TABLE = "create table "

            + "location" + "("


            + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_LOCATION_ID + " integer,"
            + COLUMN_LATITUDE + " text not null,"
            + COLUMN_LONGITUDE + " text not null,"
            + COLUMN_ACCURACY + " integer,"
            + COLUMN_LOCATION_PROVIDER + " text,"
            + COLUMN_LOCATION_TIMESTAMP + " text not null"
            + ")";


    public static void onCreate(SQLiteDatabase db)
    {
        AppLogging.getInstance().log(LocationTable.class, Level.INFO, "Creating Location table........."
                + QUERY_CREATE_LOCATION_TABLE);

        // A plain create table without "if not exists", so it expects a database that does not yet
        // have the table.
        db.execSQL(QUERY_CREATE_LOCATION_TABLE);
    }


}
