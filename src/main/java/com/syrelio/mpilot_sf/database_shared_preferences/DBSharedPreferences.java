/*
 * Gives a typed get/put interface, shaped like Android shared preferences, over the settings
 * table. Every value is stored as text: the put methods convert with String.valueOf or the boolean
 * constants and go through putValue, which updates an existing row or inserts a new one. The get
 * methods read through getValue, which trims the text, and parse it, falling back to the caller's
 * default when the setting is missing, blank or unparsable. Nothing is cached, so each call
 * queries the content provider.
 */
package com.syrelio.mpilot_sf.database_shared_preferences;

import android.content.Context;

import com.syrelio.logging.AppLogging;

public class DBSharedPreferences 
{
	 private Context context;
	 AppLogging appLogging=AppLogging.getInstance();
	 
	 public DBSharedPreferences(Context context) 
	 {
		this.context = context;
	 }
	 
	 public void putBoolean(String key,boolean value)
	 {
		 String valueStr=value?ApplicationSettingsTable.APP_SETTINGS_BOOLEAN_VALUE_TRUE:ApplicationSettingsTable.APP_SETTINGS_BOOLEAN_VALUE_FALSE;
		 putValue(key, valueStr);
	 }
	 
	 /**
	  * Only an exact "true" or "false" after trimming counts; a stored "TRUE" or "1" returns
	  * defaultValue.
	  */
	 public boolean getBoolean(String key,boolean defaultValue)
	 {
		 String value=getValue(key);
		 if(value!=null)
		 {
			 if(value.equals(ApplicationSettingsTable.APP_SETTINGS_BOOLEAN_VALUE_TRUE))
				 return true;
			 else if(value.equals(ApplicationSettingsTable.APP_SETTINGS_BOOLEAN_VALUE_FALSE))
				 return false;
		 }
		 return defaultValue;
	 }
	 
	 public void putString(String key,String value)
	 {
		 putValue(key, value);
	 }
	 
	 public String getString(String key,String defaultValue)
	 {
		 String value=getValue(key);
		 if(value!=null)
			 return value;
		 return defaultValue;
	 }
	 
	 public void putLong(String key,long value)
	 {
		 putValue(key, String.valueOf(value));
	 }
	 
	 /**
	  * A stored " 42 " is trimmed to "42" and parsed as 42. A value of "abc", or a number beyond
	  * the long range, throws; the exception is logged and defaultValue is returned.
	  */
	 public long getLong(String key,long defaultValue)
	 {
		 long resultValue=defaultValue;
		 String valueStr=getValue(key);
		 if(valueStr!=null)
		 {
		 	 try
		 	 {
				resultValue=Long.parseLong(valueStr);
		 	 }
		 	 catch(Exception e)
		 	 {
		 		appLogging.log(DBSharedPreferences.class, e);
		 	 }
		 }
		 return resultValue;
	 }
	 
	 public void putInt(String key,int value)
	 {
		putValue(key, String.valueOf(value));
	 }
	 
	 public int getInt(String key,int defaultValue)
	 {
		 int resultValue=defaultValue;
		 String valueStr=getValue(key);
		 if(valueStr!=null)
		 {
			 try
			 {
				 resultValue=Integer.parseInt(valueStr);
			 }
			 catch(Exception e)
			 {
				 appLogging.log(DBSharedPreferences.class, e);
			 }
		 }
		 return resultValue;
	 }
	 
	 /**
	  * String.valueOf keeps special values readable: NaN is stored as "NaN", and parseDouble reads
	  * it back as NaN.
	  */
	 public void putDouble(String key,double value)
	 {
		 putValue(key, String.valueOf(value));
	 }
	 
	 public double getDouble(String key,double defaultValue)
	 {
		 double resultValue=defaultValue;
		 String valueStr=getValue(key);
		 if(valueStr!=null)
		 {
			 try
			 {
				 resultValue=Double.parseDouble(valueStr);
			 }
			 catch(Exception e)
			 {
				 appLogging.log(DBSharedPreferences.class, e);
			 }
		 }
		 return resultValue;
	 }
	 
	 public void putFloat(String key,float value)
	 {
		 putValue(key, String.valueOf(value));
	 }
	 
	 public float getFloat(String key,float defaultValue)
	 {
		 float resultValue=defaultValue;
		 String valueStr=getValue(key);
		 if(valueStr!=null)
		 {
			 try
			 {
				 resultValue=Float.parseFloat(valueStr);
			 }
			 catch(Exception e)
			 {
				 appLogging.log(DBSharedPreferences.class, e);
			 }
		 }
		 return resultValue;
	 }
		 
	 /**
	  * Checking first means a second put for the same key changes the existing row instead of
	  * adding a new one. Without the check, reads, which take the lowest _id, would keep returning
	  * the first value written.
	  */
	 private void putValue(String key,String value)
	 {
		 AppSettingsDatabaseOperation appSettingsDatabaseOperation=new AppSettingsDatabaseOperation();
		 if(appSettingsDatabaseOperation.isSettingExists(context, key))
		 {
			 appSettingsDatabaseOperation.updateValueForSetting(context, key, value);
		 }
		 else
		 {
			 appSettingsDatabaseOperation.insertValueForSetting(context, key, value);
		 }
	 }
	 
	 /**
	  * getValueForSetting already turns blank values into null; this repeats that check and then
	  * trims surrounding whitespace from the remaining text.
	  */
	 private String getValue(String key)
	 {
		 AppSettingsDatabaseOperation appSettingsDatabaseOperation=new AppSettingsDatabaseOperation();
		 String resultValue=appSettingsDatabaseOperation.getValueForSetting(context, key);
		 if(resultValue!=null && resultValue.trim().equals(""))
		 {
			 resultValue=null;
		 }
				 
		 if(resultValue!=null)
		 {
			 resultValue=resultValue.trim();
		 }
		 
		 return resultValue;
	 }
	 
	 public void remove(String key)
	 {
		 AppSettingsDatabaseOperation appSettingsDatabaseOperation=new AppSettingsDatabaseOperation();
		 appSettingsDatabaseOperation.deleteKey(context, key);
	 }
}
