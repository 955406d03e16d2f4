/*
 * Defines the schema for a table that links a unique id and a form name to a form instance id, and
 * supplies the create and upgrade hooks that the database helper calls. onCreate builds the table
 * from DATABASE_CREATE. onUpgrade only logs the two version numbers, so the table's structure and
 * rows are left as they are when the version changes.
 */
package com.syrelio.mpilot_sf.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * This class is used to create table that will have the mapping between
 * unique ids, form names and form instance ids.
 */
public class FormInstanceMappingTable {
    private static final String TAG             = "FormInstanceMappingTable";
    public static final String  COLUMN_ID       = "_id";
    public static final String  COLUMN_UNIQUE_ID = "unique_id";
    public static final String  COLUMN_FORM_NAME = "form_name";
    public static final String  COLUMN_FORM_INSTANCE_ID = "form_instance_id";

    // Database creation SQL statement
    public static final String   DATABASE_CREATE = "create table "
            + DatabaseConstants.TABLE_FORM_INSTANCE_MAPPING + "(" + COLUMN_ID
            + " integer primary key autoincrement," + COLUMN_UNIQUE_ID
            + " text not null," + COLUMN_FORM_INSTANCE_ID
            + " text not null," + COLUMN_FORM_NAME
            + " text not null)";

    public static void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(FormInstanceMappingTable.class, Level.INFO, 
                "Creating table - "+ DATABASE_CREATE );
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database,
            int oldVersion, int newVersion) {
        AppLogging.getInstance().log(FormInstanceMappingTable.class, Level.INFO, 
                "Old version - " + oldVersion + ", New version - "+ newVersion);
    }
}
