package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * This table represents the key value pair required for
 * the application which contain the settings of the application
 */
public class ApplicationSettingsTable {

    // log tag
    private static final String TAG = "ApplicationSettingsTable";

    // constants for class
    public static final String COLUMN_ID = "_id";
    /**
     * Names are not unique in the schema. Uniqueness depends on callers checking before insert.
     */
    public static final String COLUMN_APP_SETTING_NAME = "app_setting_name";
    public static final String COLUMN_APP_SETTING_VALUE = "app_setting_value";

    /**
     * Boolean settings are stored as these strings, so readers must compare against them, not
     * parse 0 or 1.
     */
    public static final String APP_SETTINGS_BOOLEAN_VALUE_TRUE = "true";
    public static final String APP_SETTINGS_BOOLEAN_VALUE_FALSE = "false";


    // database create statement
    public static final String DATABASE_CREATE = "create table app_settings(" +
            COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_APP_SETTING_NAME + " text, "
            + COLUMN_APP_SETTING_VALUE + " text)";

    /**
     * callback method for creating table
     *
     * @param database sql lite database
     */
    public static void onCreate(SQLiteDatabase database) {

        AppLogging.getInstance().log(ApplicationSettingsTable.class, Level.INFO,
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
        // The table is created only when upgrading from versions 1 to 3. From any other old
        // version nothing runs, so the table must already be present for later queries to work.
        if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
            database.execSQL(DATABASE_CREATE);
        }

    }
}
