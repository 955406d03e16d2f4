/*
 * Appends rows to an SQLite log table kept in a file under the app's log path. Each public log
 * method starts from getCommonContentValues, which supplies the battery percent, epoch millis and
 * a readable date. It then adds its own columns and hands the row to insertIntoTable, which opens
 * the database, inserts one row and closes it again. Opening tries read-write first and, if that
 * throws, creates the file and the table. The public methods are synchronized on the class, so one
 * open-insert-close cycle finishes before the next begins.
 */
package com.syrelio.logging.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.util.Log;

import com.syrelio.logging.AppLogging;

import java.io.File;
import java.util.Date;

public class DBLogger {
	private static final String TAG = "DBLogger";
	private static final String DATABASE_LOG_FILE_NAME = "log.db";
	private static final String TABLE_NAME = "log_table";
	private static final String ID = "_id";
	private static final String BAT_LEVEL = "bat_level";
	private static final String TIME = "time";
	private static final String TEXT_TIME = "text_time";
	private static final String EVENT = "event";
	private static final String LOC_REQUEST = "loc_request";
	private static final String LOC_RESULT = "loc_result";
	private static final String NET_REQUEST = "net_request";
	/**
	 * Built once when the class loads, so the file location follows whatever
	 * AppLogging.getLogPath() returned at that moment.
	 */
	private static final String dbFilePath = AppLogging.getLogPath() + File.separator + DATABASE_LOG_FILE_NAME;

	/**
	 * Writes a row holding only the common columns; the event, request and result columns stay
	 * NULL.
	 */
	public static  synchronized void logBatteryLevel(Context context){
		ContentValues values = getCommonContentValues(context);
		insertIntoTable(values);
	}
	
	public static  synchronized void logLocationRequest(Context context , String locRequest){
		ContentValues values = getCommonContentValues(context);
		values.put(LOC_REQUEST, locRequest);
		insertIntoTable(values);
	}
	
	public static  synchronized void logNetworkRequest(Context context, String netRequest){
		ContentValues values = getCommonContentValues(context);
		values.put(NET_REQUEST, netRequest);
		insertIntoTable(values);
	}
	
	/**
	 * Any null argument is left out of the row, so that column stores NULL; with all four null the
	 * row matches one from logBatteryLevel.
	 */
	public static synchronized void logEvent(Context context, String event ,	String netRequest ,String locRequest ,String locResult) {
		ContentValues values = getCommonContentValues(context);
		if(event != null){
			values.put(EVENT, event);
		}
		if(netRequest != null){
			values.put(NET_REQUEST, netRequest);
		}
		if(locRequest != null){
			values.put(LOC_REQUEST, locRequest);
		}
		if(locResult != null){
			values.put(LOC_RESULT, locResult);
		}
		insertIntoTable(values);
	}
	
	private static ContentValues getCommonContentValues(Context context){
		ContentValues values = new ContentValues();
		values.put(BAT_LEVEL, getBatteryLevel(context));
		long currentTimeMillis = System.currentTimeMillis();
		values.put(TIME, currentTimeMillis);
		// Date.toString renders in the device's default time zone, so text_time is for reading;
		// sort and filter on the numeric time column.
		values.put(TEXT_TIME, String.valueOf(new Date(currentTimeMillis)));
		return values;
	}
	
	private static void insertIntoTable(ContentValues values){
		if(values == null){
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		if(database != null){
			database.insert(TABLE_NAME, null, values);
			database.close();
		} else{
			Log.e(TAG, "unable to insert log in log database");
		}
	}
	
	/**
	 * Returns null only when both the read-write open and the create fallback fail;
	 * insertIntoTable then logs an error and drops the row.
	 */
	private static SQLiteDatabase getWritableDatabase(){
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error in opening database - " + e.getMessage());
			try {
				database = createDatabaseAndTable();
			} catch (Exception innerE) {
				innerE.printStackTrace();
				Log.e(TAG, "Error in opening database - " + innerE.getMessage());
			}
		}
		return database;
	}
	
	private static SQLiteDatabase createDatabaseAndTable(){

		// The create statement has no existence check, so it succeeds only when the table is
		// absent; a throw here is caught by getWritableDatabase.
		SQLiteDatabase openOrCreateDatabase = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null );
		
		StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append(TABLE_NAME);
		builder.append("(");
		builder.append(ID + " integer primary key autoincrement, ");
		builder.append(BAT_LEVEL + " integer not null, ");
		builder.append(TIME + " integer not null, ");
		builder.append(TEXT_TIME + " text not null, ");
		builder.append(EVENT + " text, ");
		builder.append(LOC_REQUEST + " text, ");
		builder.append(LOC_RESULT + " text, ");
		builder.append(NET_REQUEST + " text");
		builder.append(")");
		
		openOrCreateDatabase.execSQL(builder.toString());
		return openOrCreateDatabase;
	}
	
	
	/**
	 * @return battery level in range 0 to 100, or -1 if it is unknown
	 */
	private static int getBatteryLevel(Context context) {
        // A null receiver returns the current sticky battery broadcast without registering
        // anything.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    
	    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    
	    // Scales the raw level to a percentage with integer division, e.g. level 45 of scale 50
	    // gives 90 and level 1 of scale 3 gives 33; a missing extra yields -1.
	    return level >= 0 && scale > 0 ? level * 100 / scale : -1; 
	}
	
}
