/*
 * Reads and writes named settings as rows of the app settings table through the content provider's
 * settings URI, not the database directly. Each method filters on app_setting_name with a bound
 * argument, so the name is matched exactly and is not parsed as SQL. The table does not make names
 * unique, so callers such as DBSharedPreferences call isSettingExists before choosing between
 * update and insert.
 */
package com.syrelio.mpilot_sf.database_shared_preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.mpilot_sf.content_providers.PlaceContentProvider;

public class AppSettingsDatabaseOperation
{
	public String getValueForSetting(Context context,String settingName)
	{
		String resultValue=null;
		String [] projection=null;
		String selection="app_setting_name=?";
		String [] selectionArgs=new String[]{settingName};
		// Sorting by _id ascending makes moveToFirst pick the earliest inserted row when a name
		// appears more than once.
		String sortOrder=ApplicationSettingsTable.COLUMN_ID + " ASC";
		Cursor cursor=context.getContentResolver().query(PlaceContentProvider.APPLICATION_SETTINGS_URI,projection,selection
				,selectionArgs,sortOrder);
		try
		{
			if(cursor!=null)
			{
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					int resultColumnIndex=cursor.getColumnIndex(ApplicationSettingsTable.COLUMN_APP_SETTING_VALUE);
					resultValue=cursor.getString(resultColumnIndex);
					// A value that is empty or only whitespace is returned as null, the same as a
					// missing setting.
					if(resultValue!=null && resultValue.trim().equals(""))
					{
						resultValue=null;
					}
				}
			}
		}
		finally
		{
			if(cursor!=null)
			{
				cursor.close();
			}
		}
		
		return resultValue;
	}
	
	public Uri insertValueForSetting(Context context,String settingName,String settingValue)
	{
		ContentValues values=new ContentValues();
		values.put(ApplicationSettingsTable.COLUMN_APP_SETTING_NAME, settingName);
		values.put(ApplicationSettingsTable.COLUMN_APP_SETTING_VALUE, settingValue);
		
		return context.getContentResolver().insert(PlaceContentProvider.APPLICATION_SETTINGS_URI, values);
	}
	
	public int updateValueForSetting(Context context,String settingName,String settingValue)
	{
		String selection="app_setting_name=?";
		String[] selectionArgs= new String[]{settingName};
		ContentValues values=new ContentValues();
		values.put(ApplicationSettingsTable.COLUMN_APP_SETTING_VALUE, settingValue);
		// Changes the value of every row with this name and returns the number of rows the
		// provider reports as changed; 0 means no row matched.
		return context.getContentResolver().update(PlaceContentProvider.APPLICATION_SETTINGS_URI, values, selection, selectionArgs);
	}
	
	public boolean isSettingExists(Context context,String settingName)
	{
		boolean isExists=false;
		
		String selection="app_setting_name=?";
		String[] selectionArgs=new String[]{settingName};
		
		Cursor cursor=context.getContentResolver().query(PlaceContentProvider.APPLICATION_SETTINGS_URI,null,selection,selectionArgs,null);
		if(cursor!=null)
		{
				try
				{
					if(cursor.getCount()>0)
					{
						isExists=true;
					}
				}
				finally
				{
					if(cursor!=null)
					{
						cursor.close();
					}
				}
		}
		
		return isExists;
	}
	
	public int deleteKey(Context context,String settingName)
	{
		String selection="app_setting_name=?";
		String[] selectionArgs=new String[]{settingName};
		// Removes every row with this name and returns the provider's count of deleted rows.
		return context.getContentResolver().delete(PlaceContentProvider.APPLICATION_SETTINGS_URI, selection, selectionArgs);
	}
}
