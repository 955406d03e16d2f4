/*
 * Defines the gcm table that stores GCM registration keys, one row per insert under an
 * autoincrement _id. It also provides a helper that vacuums the database opened through
 * TaskDatabaseHelper.
 */
package com.syrelio.smart_field.gcm;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.TaskDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class GCMTable
{
	private static final String TAG = "GCMTable";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_GCM_KEY = "user_gcm_key";
	/**
	 * user_gcm_key is NOT NULL, so inserting a row without a key fails.
	 */
	public static final String DATABASE_CREATE = "create table gcm(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_USER_GCM_KEY + " text not null)";


	public static void onCreate(SQLiteDatabase database)
	{
		AppLogging.getInstance().log(GCMTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE);

	}


	/**
	 * No migration steps: the table is left unchanged across version upgrades.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}


	/**
	 * VACUUM rebuilds the database file to reclaim space freed by deletes; the method opens its
	 * own writable connection and closes it afterwards.
	 */
	public static void vaccumDatabase(Context context)
	{
		TaskDatabaseHelper helper = new TaskDatabaseHelper(context);
		SQLiteDatabase database = helper.getWritableDatabase("password");
		String vacuumStatment = "VACUUM";
		database.execSQL(vacuumStatment);
		database.close();
	}
}
