/*
 * Stores the office location threshold as a string in DBSharedPreferences and parses it back to a
 * double on read. Each call builds a new DBSharedPreferences from the context and logs the value.
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.apache.log4j.Level;

public class OfficePreferences{
    public static final String PREFERENCES_FILE = "PREFERENCES_FILE";
    /**
     * The value is stored under the text KEY_SITE_LOCATION_THRESHOLD_VALUE, not under the
     * constant's name, so other readers must use that text.
     */
    public static final String KEY_OFFICE_LOCATION_THRESHOLD_VALUE = "KEY_SITE_LOCATION_THRESHOLD_VALUE";

    public static void setOfficeLocationThresholdValue(final Context context, final double thresholdValue) {
        // String.valueOf and Double.parseDouble round-trip the value, for example 150.5 becomes
        // "150.5" and then 150.5 again.
        new DBSharedPreferences(context).putString(KEY_OFFICE_LOCATION_THRESHOLD_VALUE, String.valueOf(thresholdValue));
        AppLogging.getInstance().log(OfficePreferences.class, Level.INFO, "Stored threshold value - " + thresholdValue);
    }

    public static double getOfficeLocationThresholdValue(final Context context) {
        // With no stored value, "0" parses to 0.0. A stored string that is not numeric makes
        // parseDouble throw NumberFormatException.
        String value = new DBSharedPreferences(context).getString(KEY_OFFICE_LOCATION_THRESHOLD_VALUE, "0");
        AppLogging.getInstance().log(OfficePreferences.class, Level.INFO, "Fetched threshold value - " + value);
        return Double.parseDouble(value);
    }
}
