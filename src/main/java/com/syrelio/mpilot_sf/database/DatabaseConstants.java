package com.syrelio.mpilot_sf.database;

/**
 * This class holds the constants required by the database helper and other database table
 * classes.
 */
public class DatabaseConstants {
    /**
     * DATABASE_VERSION_NO is what triggers migrations; this value is separate from the schema
     * version.
     */
    public static final String ENCRYPTION_PASSWORD        =   "password";
    
    public static final String DATABASE_NAME        = "maintenance_pilot.db";
    /**
     * Raising this number makes the open helper call onUpgrade on devices that hold a database
     * file at an older version.
     */
    public static final int    DATABASE_VERSION_NO  = 3;

    public static final String TABLE_FORM_INSTANCE_MAPPING       = "form_instance_mapping";
    public static final String TABLE_PLACE_FORM_INSTANCE_MAPPING = "place_form_instance_mapping";
    public static final String TABLE_APP_SETTINGS                = "app_settings";

}
