/*
 * Defines the site table's column names and creation SQL; onCreate logs the statement and then
 * runs it on the encrypted database, and onUpgrade changes nothing.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class SiteTable {

    private static final String TAG = SiteTable.class
            .getSimpleName();

    /**
     * Named _id, the key column Android's CursorAdapter expects, and filled by autoincrement.
     */
    public static final String COLUMN_ID = "_id";
    
    public static final String COLUMN_SITE_ID = "site_id";

    public static final String COLUMN_SITE_SECOND_NAME = "site_second_name";

    public static final String COLUMN_SITE_ADDRESS = "address";

    /**
     * Declared not null in the create statement, so any insert into this table must supply it,
     * although SiteDatabaseOperation's insert does not set it.
     */
    public static final String COLUMN_TASK_ID = "task_id";
    
    public static final String COLUMN_SITE_NAME = "name";

    public static final String COLUMN_SITE_LON = "lon";

    public static final String COLUMN_SITE_LAT = "lat";

    public static final String COLUMN_CUSTOM_ID = "custom_id";

    public static final String COLUMN_CITY = "city";

    public static final String COLUMN_STATE = "state";

    public static final String COLUMN_PINCODE = "pincode";
    
    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table site("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_SITE_ID + " integer not null, "
            + COLUMN_TASK_ID + " integer not null, "
            + COLUMN_SITE_NAME + " text, "
            + COLUMN_SITE_ADDRESS+ " text, "
            + COLUMN_SITE_LAT + " text, "
            + COLUMN_SITE_LON + " text, "
            + COLUMN_SITE_SECOND_NAME + " text, "
            + COLUMN_CUSTOM_ID + " text, "
            + COLUMN_CITY + " text, "
            + COLUMN_STATE + " text, "
            + COLUMN_PINCODE + " text"
            + ")";

    public static void onCreate(SQLiteDatabase database) {
        // Log statement
        AppLogging.getInstance().log(SiteTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Empty, so later changes to DATABASE_CREATE reach only newly created databases.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
    }

}
