/*
 * Defines the logs_sync table's columns, its status codes and its create statement; onCreate logs
 * that statement and runs it on a SQLCipher database.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class LogsSyncTable {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_FILE_NAME = "file_name";
	public static final String COLUMN_FILE_LENGTH = "creation_time";
	public static final String COLUMN_LAST_MODIFIED_TIME = "last_modified_time";
	public static final String COLUMN_SYNC_STATUS = "sync_status";

	/**
	 * Values stored in sync_status for this table: 1 syncing, 2 synced, 3 not synced.
	 */
	public static final int STATUS_NOT_SYNCED = 3;
	public static final int STATUS_SYNCED = 2;
	public static final int STATUS_SYNCING = 1;

	private static final String TAG = "LogsSyncTable";

	/**
	 * Both time columns are declared with type long.
	 */
	public static final String DATABASE_CREATE = "create table "

			+ "logs_sync" + "("

			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_FILE_NAME + " text, "
			+ COLUMN_FILE_LENGTH + " long, "
			+ COLUMN_LAST_MODIFIED_TIME + " long, "
			+ COLUMN_SYNC_STATUS + " integer"
					
			+ ")";

	public static void onCreate(SQLiteDatabase database) {

		AppLogging.getInstance().log(LogsSyncTable.class, Level.INFO,"creating table with statement - " + DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Empty body, so a version change leaves the logs_sync table as it is.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}
}
