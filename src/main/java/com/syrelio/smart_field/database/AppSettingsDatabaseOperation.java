package com.syrelio.smart_field.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.smart_field.content_providers.TaskContentProvider;

/**
 * This class has no fields. Every call goes through the content provider, so instances are
 * interchangeable.
 */
public class AppSettingsDatabaseOperation {

    /**
     * get the value for the given passed setting
     *
     * @param context     application context
     * @param settingName name of the application setting
     * @return String - returns the value of the setting
     */
    public String getValueForSetting(Context context, String settingName) {

        String settingValue = null;
        // construct query string
        Cursor cursor = null;
        // The name is bound as an argument and matched exactly, so a name containing quotes needs
        // no escaping.
        String query = ApplicationSettingsTable.COLUMN_APP_SETTING_NAME + "=?";
        String[] args = new String[]{settingName};
        ContentResolver contentResolver = context.getContentResolver();

        // The finally block closes the cursor even if a column lookup or getString throws.
        try {
            // query the table for the requested values
            cursor = contentResolver.query(TaskContentProvider.APPLICATION_SETTINGS_URI, null, query, args,
                    ApplicationSettingsTable.COLUMN_ID + " ASC");
            // check for null cursor
            if (cursor != null && cursor.getCount() > 0) {
                // move to first row
                cursor.moveToFirst();
                // Ordering by _id ascending means that, with duplicate names, the earliest
                // inserted row wins.
                settingValue = cursor.getString(cursor
                        .getColumnIndex(ApplicationSettingsTable.COLUMN_APP_SETTING_VALUE));
                // A blank or whitespace-only value is returned as null, so callers cannot tell it
                // apart from a missing setting.
                if (settingValue != null && settingValue.trim().equals("")) {
                    settingValue = null; // set it to null to avoid parsing errors
                }
            }
        } finally {
            // close cursor after operation
            if (cursor != null) {
                cursor.close();
            }
        }

        // return value of the given setting if exists else null
        return settingValue;
    }

    /**
     * insert the value for the given setting
     *
     * @param context      application context
     * @param settingName  name of the application setting
     * @param settingValue value of the application setting
     * @return Uri - uri of the inserted row
     */
    public Uri insertValueForSetting(Context context, String settingName, String settingValue) {
        Uri uri;
        ContentValues contentValues = new ContentValues();
        contentValues.put(ApplicationSettingsTable.COLUMN_APP_SETTING_NAME, settingName);
        contentValues.put(ApplicationSettingsTable.COLUMN_APP_SETTING_VALUE, settingValue);
        ContentResolver contentResolver = context.getContentResolver();
        // This inserts without checking for an existing name, so calling it twice creates
        // duplicates. The getter then keeps returning the first value.
        uri = contentResolver.insert(TaskContentProvider.APPLICATION_SETTINGS_URI, contentValues);

        return uri;
    }

    /**
     * update the value for the given settings name
     *
     * @param context      application context
     * @param settingName  name of the setting which is to be updated
     * @param settingValue value of the setting
     * @return int - number of rows updated
     */
    public int updateValueForSetting(Context context, String settingName, String settingValue) {

        // construct args
        String[] args = new String[]{settingName};
        String query = ApplicationSettingsTable.COLUMN_APP_SETTING_NAME + "=?";
        ContentValues contentValues = new ContentValues();
        contentValues.put(ApplicationSettingsTable.COLUMN_APP_SETTING_VALUE, settingValue);
        ContentResolver contentResolver = context.getContentResolver();
        // This returns 0 when the name is absent and never inserts. Callers check isSettingExists
        // before choosing insert or update.
        int updatedCount = contentResolver.update(TaskContentProvider.APPLICATION_SETTINGS_URI,
                contentValues, query, args);
        return updatedCount;
    }

    /**
     * checks whether the setting already exists in the db
     *
     * @param context     application context
     * @param settingname name of the setting
     * @return boolean - true if key exists else false
     */
    public boolean isSettingExists(Context context, String settingname) {
        // construct query string and arguments
        String query = ApplicationSettingsTable.COLUMN_APP_SETTING_NAME + "=?";
        String[] args = new String[]{settingname};
        ContentResolver contentResolver = context.getContentResolver();

        // A null cursor leaves count at 0, so the setting is reported as missing.
        Cursor cursor = contentResolver.query(TaskContentProvider.APPLICATION_SETTINGS_URI, null, query, args, null);
        int count = 0;

        // check for cursor is null
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Any number of matching rows, including duplicates, counts as existing.
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * delete the key
     *
     * @param context     application context
     * @param settingName name of the application setting which is to be deleted
     * @return int - number of rows affected
     */
    public int deleteKey(Context context, String settingName) {

        String selection = ApplicationSettingsTable.COLUMN_APP_SETTING_NAME + "=?";
        String[] selectionArgs = new String[]{settingName};
        ContentResolver contentResolver = context.getContentResolver();

        // This deletes every row with this name, duplicates included, and returns how many were
        // removed.
        int rows = contentResolver.delete(TaskContentProvider.APPLICATION_SETTINGS_URI, selection, selectionArgs);
        return rows;
    }
}
