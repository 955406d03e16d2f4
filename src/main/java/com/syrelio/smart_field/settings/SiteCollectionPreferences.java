/*
 * Stores and reads two site-collection settings, a location threshold and a flag for whether sites
 * are stored. Each call builds a fresh DBSharedPreferences from the given context, and every
 * setter and getter also writes an INFO log line with the value.
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.apache.log4j.Level;

public class SiteCollectionPreferences {

    /**
     * Same value as PreferenceSettings.PREFERENCES_FILE.
     */
    public static final String PREFERENCES_FILE = "PREFERENCES_FILE";
    public static final String KEY_SITE_LOCATION_THRESHOLD_VALUE = "KEY_SITE_LOCATION_THRESHOLD_VALUE";
    public static final String KEY_IS_SITES_STORED = "KEY_IS_SITES_STORED";

    public static void setSiteLocationThresholdValue(Context context, double thresholdValue) {
        // The double is kept as its String.valueOf text, so 25.5 becomes "25.5" and the getter
        // parses it back to 25.5.
        new DBSharedPreferences(context).putString(KEY_SITE_LOCATION_THRESHOLD_VALUE, String.valueOf(thresholdValue));
        AppLogging.getInstance().log(SiteCollectionPreferences.class, Level.INFO, "Stored threshold value - " + thresholdValue);
    }

    public static double getSiteLocationThresholdValue(Context context) {
        // With nothing stored, the default "0" parses to 0.0. Text under this key that is not a
        // valid double would make Double.parseDouble throw NumberFormatException.
        String thresholdValue = new DBSharedPreferences(context).getString(KEY_SITE_LOCATION_THRESHOLD_VALUE, "0");
        AppLogging.getInstance().log(SiteCollectionPreferences.class, Level.INFO, "Fetched threshold value - " + thresholdValue);
        return Double.parseDouble(thresholdValue);
    }

    public static void setIsSitesStored(Context context, boolean isSitesStored) {
        new DBSharedPreferences(context).putBoolean(KEY_IS_SITES_STORED, isSitesStored);
        AppLogging.getInstance().log(SiteCollectionPreferences.class, Level.INFO, "Is sites stored - " + isSitesStored);
    }

    public static boolean isSitesStored(Context context) {
        // Returns false until setIsSitesStored(true) has been called.
        boolean isSitesStored = new DBSharedPreferences(context).getBoolean(KEY_IS_SITES_STORED, false);
        AppLogging.getInstance().log(SiteCollectionPreferences.class, Level.INFO, "Fetching is sites stored - " + isSitesStored);
        return isSitesStored;
    }
}
