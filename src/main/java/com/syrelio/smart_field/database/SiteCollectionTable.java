/*
 * Defines the site collection table's columns and creation statement for the SQLCipher database;
 * SearchSiteTask queries it through these constants.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class SiteCollectionTable {

    // Database table
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_SITE_NAME = "name";
    public static final String COLUMN_SITE_ADDRESS = "address";
    public static final String COLUMN_SITE_LAT = "lat";
    public static final String COLUMN_SITE_LON = "lon";
    /**
     * SearchSiteTask searches this column and exposes it as the Site's id, unlike site_id, which
     * it reads as the server database id.
     */
    public static final String COLUMN_SITE_SECOND_NAME = "site_second_name";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table " + "site_collection"
            + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_SITE_ID + " integer not null, "
            + COLUMN_SITE_NAME + " text, " + COLUMN_SITE_ADDRESS + " text, " + COLUMN_SITE_LAT + " text, "
            + COLUMN_SITE_LON + " text, " + COLUMN_SITE_SECOND_NAME + " text)";


    private static final String TAG = "SiteCollectionTable";

    /**
     * Logs the statement and then runs it, creating the table with every column in one step.
     */
    public static void onCreate(SQLiteDatabase database) {

        AppLogging.getInstance().log(SiteCollectionTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);

        database.execSQL(DATABASE_CREATE);

    }

    /**
     * There are no migration steps, so any version change leaves this table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}
