/*
 * Holds the column names and creation SQL of the site_survey table; onCreate logs the statement
 * and runs it on the encrypted database, while onUpgrade changes nothing.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class SiteSurveyTable {

    private static final String TAG = SiteSurveyTable.class
            .getSimpleName();

    public static final String COLUMN_ID = "_id";

    /**
     * Separate from the autoincrement _id key, and required on every row by its not null
     * constraint.
     */
    public static final String COLUMN_SURVEY_ID = "id";

    public static final String COLUMN_ADDRESS = "address";

    public static final String COLUMN_SURVEY_TIME = "survey_time";
    
    public static final String COLUMN_LATITUDE = "lat";
    
    public static final String COLUMN_LONGITUDE = "lon";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table site_survey("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_SURVEY_ID + " text not null, "
            + COLUMN_ADDRESS + " text, "
            + COLUMN_SURVEY_TIME + " long not null,"
            + COLUMN_LATITUDE + " text,"
            + COLUMN_LONGITUDE + " text"
            + ")";

    public static void onCreate(SQLiteDatabase database) {
        // Log statement
        AppLogging.getInstance().log(SiteSurveyTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);

    }

    /**
     * Empty, so a column added to DATABASE_CREATE reaches only databases created fresh, never
     * existing ones.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
    }

}
