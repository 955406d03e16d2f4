/*
 * Offers a SharedPreferences-style get/put API that actually keeps every value as text in the app
 * settings database. Each typed put turns its value into a string and writes it through putValue.
 * Each typed get reads it back through getValue and parses it, falling back to the caller's
 * default when the value is missing, blank or unparsable. Every call creates a fresh
 * AppSettingsDatabaseOperation and runs synchronously on the caller's thread.
 */
package com.syrelio.smart_field.database_shared_preferences;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.AppSettingsDatabaseOperation;

public class DBSharedPreferences {
    private Context context;

    AppLogging appLogging = AppLogging.getInstance();

    public DBSharedPreferences(Context context) {
        this.context = context;
    }

    public void putBoolean(String key, boolean value) {
        // Booleans are stored as the literal strings "true" or "false".
        String valueStr = "false";
        if (value) {
            valueStr = "true";
        }
        putValue(key, valueStr);
    }

    /**
     * Only an exact lowercase "true" or "false" after trimming is recognised; a stored "TRUE" or
     * "1" returns defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key);
        if (value != null) {
            if (value.equals("true")) {
                return true;
            } else if (value.equals("false")) {
                return false;
            }
        }
        return defaultValue;
    }

    public void putString(String key, String value) {
        putValue(key, value);
    }

    /**
     * A value of only whitespace counts as missing and returns defaultValue; a stored " abc "
     * comes back as "abc".
     */
    public String getString(String key, String defaultValue) {
        String string = getValue(key);
        if (string != null) {
            return string;
        }
        return defaultValue;
    }

    public void putLong(String key, long value) {
        String longString = String.valueOf(value);
        putValue(key, longString);
    }

    /**
     * An unparsable value such as "12x" is logged and defaultValue is returned; the same pattern
     * is used for int, double and float.
     */
    public long getLong(String key, long defaultValue) {
        String longString = getValue(key);
        if (longString != null) {
            try {
                return Long.parseLong(longString);
            } catch (Exception e) {
                appLogging.log(DBSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    public void putInt(String key, int value) {
        String valueStr = String.valueOf(value);
        putValue(key, valueStr);
    }

    public int getInt(String key, int defaultValue) {
        String valueStr = getValue(key);
        if (valueStr != null) {
            try {
                return Integer.parseInt(valueStr);
            } catch (Exception e) {
                appLogging.log(DBSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    public void putDouble(String key, double value) {
        String valueStr = String.valueOf(value);
        putValue(key, valueStr);
    }

    public double getDouble(String key, double defaultValue) {
        String valueStr = getValue(key);

        if (valueStr != null) {
            try {
                return Double.parseDouble(valueStr);
            } catch (Exception e) {
                appLogging.log(DBSharedPreferences.class, e);
            }
        }
        return defaultValue;
    }

    public void putFloat(String key, float value) {
        String valueStr = String.valueOf(value);
        putValue(key, valueStr);
    }

    public float getFloat(String key, float defaultValue) {
        String valueStr = getValue(key);
        if (valueStr != null) {
            try {
                return Float.parseFloat(valueStr);
            } catch (Exception e) {
                appLogging.log(DBSharedPreferences.class, e);
            }
        }

        return defaultValue;
    }

    /**
     * Checks whether the key exists, then updates or inserts, so each key keeps at most one
     * setting row through this path.
     */
    private void putValue(String key, String value) {
        AppSettingsDatabaseOperation appSettingsDatabaseOperation = new AppSettingsDatabaseOperation();
        if (appSettingsDatabaseOperation.isSettingExists(context, key)) {
            appSettingsDatabaseOperation.updateValueForSetting(context, key, value);
        } else {
            appSettingsDatabaseOperation.insertValueForSetting(context, key, value);
        }
    }

    /**
     * Trims the stored value and maps null, empty or whitespace-only values to null, which every
     * getter treats as "use the default".
     */
    private String getValue(String key) {
        AppSettingsDatabaseOperation appSettingsDatabaseOperation = new AppSettingsDatabaseOperation();
        String value = appSettingsDatabaseOperation.getValueForSetting(context, key);
        if (value != null && !value.trim().equals("")) {
            value = value.trim();
        } else {
            value = null;
        }
        return value;
    }

    public void remove(String key) {
        AppSettingsDatabaseOperation appSettingsDatabaseOperation = new AppSettingsDatabaseOperation();
        appSettingsDatabaseOperation.deleteKey(context, key);
        return;
    }

    /**
     * Checks only that the key exists, so contains can be true while getString still returns the
     * default for a blank value.
     */
    public boolean contains(String key) {
        AppSettingsDatabaseOperation appSettingsDatabaseOperation = new AppSettingsDatabaseOperation();
        if (appSettingsDatabaseOperation.isSettingExists(context, key)) {
            return true;
        }
        return false;
    }
}
