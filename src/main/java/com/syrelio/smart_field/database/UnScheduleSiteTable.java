/*
 * Defines the unschedule_site table schema: name constants for its thirteen columns, the create
 * statement built from them, and a static onCreate that logs through AppLogging and then executes
 * it. onUpgrade takes no action for any version change.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class UnScheduleSiteTable {
    // Database columns
    public static final String COLUMN_ID = "_id";
    /**
     * site_id is declared not null, so inserts must supply it or they fail. lat and lon are stored
     * as text, while the barcode and FSR statuses are integers.
     */
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_SITE_NAME = "name";
    public static final String COLUMN_SITE_ADDRESS = "address";
    public static final String COLUMN_SITE_LAT = "lat";
    public static final String COLUMN_SITE_LON = "lon";
    public static final String COLUMN_SITE_SECOND_NAME = "site_second_name";
    public static final String COLUMN_SITE_BARCODE_SCANNED_STATUS = "barcode_status";
    public static final String COLUMN_SITE_FSR_STATUS = "fsr_status";
    public static final String COLUMN_CUSTOM_ID = "custom_id";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_STATE= "state";
    public static final String COLUMN_PINCODE = "pincode";

    //Table identifier
    private static final String TAG = UnScheduleSiteTable.class.getSimpleName();

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table unschedule_site(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_SITE_ID + " integer not null, " +
            COLUMN_SITE_NAME + " text, " +
            COLUMN_SITE_ADDRESS + " text, " +
            COLUMN_SITE_LAT + " text, " +
            COLUMN_SITE_LON + " text, " +
            COLUMN_SITE_SECOND_NAME + " text, " +
            COLUMN_SITE_BARCODE_SCANNED_STATUS + " Integer, " +
            COLUMN_SITE_FSR_STATUS + " Integer, " +
            COLUMN_CUSTOM_ID + " text, " +
            COLUMN_CITY + " text, " +
            COLUMN_STATE + " text, " +
            COLUMN_PINCODE + " text)";

    /**
     * Plain create table, so running this when unschedule_site already exists makes execSQL throw.
     */
    public static void onCreate(SQLiteDatabase db) {
        AppLogging.getInstance().log(UnScheduleSiteTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * The body is empty, so existing databases keep whatever unschedule_site layout they already
     * have.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }
}
