/*
 * Defines the schema for a table that ties a place and a route to a form instance, form name and
 * form transaction id, with create and upgrade hooks that the database helper calls. onCreate runs
 * DATABASE_CREATE on the given database. onUpgrade only logs the old and new versions, so existing
 * rows and columns stay unchanged when the version number rises.
 */
package com.syrelio.mpilot_sf.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * This class is used to create table that will have the mapping between place
 * id, route id, form instance id, form name and form transaction id.
 */
public class PlaceFormInstanceMappingTable {
    private static final String TAG                    = "PlaceFormInstanceMappingTable";
    public static final String  COLUMN_ID              = "_id";
    public static final String  COLUMN_PLACE_ID        = "place_id";
    public static final String  COLUMN_ROUTE_ID        = "route_id";
    public static final String  COLUMN_FORM_NAME       = "form_name";
    public static final String  COLUMN_FORM_INSTANCE_ID  = "form_instance_id";
    public static final String  COLUMN_FORM_TRANSACTION_ID  = "form_transaction_id";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table "
            + DatabaseConstants.TABLE_PLACE_FORM_INSTANCE_MAPPING + "("
            + COLUMN_ID + " integer primary key autoincrement," + COLUMN_PLACE_ID
            + " text not null," + COLUMN_ROUTE_ID + " text not null,"
            + COLUMN_FORM_INSTANCE_ID + " text not null," + COLUMN_FORM_NAME
            + " text not null," + COLUMN_FORM_TRANSACTION_ID
            + " text not null)";

    public static void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(PlaceFormInstanceMappingTable.class, Level.INFO, 
                "Creating table - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database,
            int oldVersion, int newVersion) {
        AppLogging.getInstance().log(PlaceFormInstanceMappingTable.class, Level.INFO, 
                "Old version - " + oldVersion + ", New version - "+ newVersion);
    }
}
