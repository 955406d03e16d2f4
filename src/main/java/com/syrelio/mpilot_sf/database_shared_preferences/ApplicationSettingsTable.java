/*
 * Defines the key/value table behind the database-backed settings, with name and value as plain
 * text columns that may be null and are not unique. onCreate runs the create statement. onUpgrade
 * runs the same statement again when the old version is 1, 2 or 3 and does nothing for any other
 * version.
 */
package com.syrelio.mpilot_sf.database_shared_preferences;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.database.DatabaseConstants;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * This class is used to create a table for storing and accessing application default settings
 * 
 *
 */
public class ApplicationSettingsTable 
{

	private static final String TAG="ApplicationSettingsTable";
	/**
	 * Boolean settings are stored as these exact lowercase strings, and DBSharedPreferences
	 * compares against them case-sensitively.
	 */
	public static final String APP_SETTINGS_BOOLEAN_VALUE_TRUE="true";
	public static final String APP_SETTINGS_BOOLEAN_VALUE_FALSE="false";
	
	public static final String COLUMN_ID="_id";
	public static final String COLUMN_APP_SETTING_NAME="app_setting_name";
	public static final String COLUMN_APP_SETTING_VALUE="app_setting_value";
	
	
	//Database creation SQL statement
	public static final String DATABASE_CREATE="create table "+ DatabaseConstants.TABLE_APP_SETTINGS
			+"("+ COLUMN_ID + " integer primary key autoincrement"+", "+COLUMN_APP_SETTING_NAME+" text"+", "
			+COLUMN_APP_SETTING_VALUE+" text)";
	
	public static void onCreate(final SQLiteDatabase database) 
	{
		AppLogging.getInstance().log(ApplicationSettingsTable.class, Level.INFO, 
				"creating table with statement - "+DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		if(oldVersion==1 || oldVersion==2 || oldVersion==3)
		{
			database.execSQL(DATABASE_CREATE);
		}
	}
}
