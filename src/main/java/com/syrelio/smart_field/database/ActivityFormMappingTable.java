package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * database table that holds sets of activities which have forms associated
 */
public class ActivityFormMappingTable {

    // tag string used for logging
    public final static String TAG = "ActivityFormMappingTable";

    // constants for table operations
    public static final String COLUMN_ID = "_id";                           // primary key
    /**
     * Queries look columns up by name, so the order here need not match the create statement.
     * Renaming a constant changes the column name in new schemas only, because onUpgrade does
     * nothing for existing installs.
     */
    public static final String COLUMN_ACTIVITY_NAME = "activity_name";
    public static final String COLUMN_SYSTEM_ACTIVITY_NAME = "system_activity_name";
    /**
     * This column is declared integer but read with getString and parsed, so SQLite returns the
     * number as text, e.g. 12 becomes "12".
     */
    public static final String COLUMN_SYSTEM_ACTIVITY_ID = "system_activity_id";
    public static final String COLUMN_FORM_ID = "form_id";
    public static final String COLUMN_FORM_NAME = "form_name";
    public static final String COLUMN_ACTIVITY_SCHEDULE_TYPE = "activity_schedule_type";
    /**
     * SQLite has no boolean type. This column gets numeric affinity and is read back as an int,
     * where positive means true.
     */
    public static final String COLUMN_IS_TYPE_SURVEY = "is_type_survey";

    // sql statement to create table
    public static final String DATABASE_CREATE = "create table activity_form_mapping("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ACTIVITY_NAME + " text, "
            + COLUMN_SYSTEM_ACTIVITY_NAME + " text, "
            + COLUMN_FORM_ID + " text, "
            + COLUMN_FORM_NAME + " text, "
            + COLUMN_SYSTEM_ACTIVITY_ID + " integer, "
            + COLUMN_ACTIVITY_SCHEDULE_TYPE + " integer, "
            + COLUMN_IS_TYPE_SURVEY + " boolean)";

    /**
     * method to on create table in database
     *
     * @param database sql lite database
     */
    public static void onCreate(SQLiteDatabase database) {

        // The statement is logged before it runs, so it appears in the log even if creation fails.
        AppLogging.getInstance().log(ActivityFormMappingTable.class, Level.INFO,
                "creating table with statement - " + DATABASE_CREATE);

        // A plain "create table" throws if the table already exists, so this must run only once
        // per database.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * method to handle version upgradation
     *
     * @param database   sql lite database
     * @param oldVersion old version of database
     * @param newVersion updating version of database
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
