/*
 * Static accessors for app-wide settings held in DBSharedPreferences. Each call builds a new
 * DBSharedPreferences from the given context and reads or writes one key. Nothing is cached
 * between calls.
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.apache.log4j.Level;

public class AppPreferences{
    public static final String PREFERENCES_FILE = "PREFERENCES_FILE";
    public static final String KEY_IS_APP_INSTALLED_FIRST_TIME = "KEY_IS_APP_INSTALLED_FIRST_TIME";

    /**
     * Overwrites the first-install flag and logs the new value.
     */
    public static void setKeyIsAppInstalledFirstTime(final Context context, final boolean status) {
        final DBSharedPreferences preferences = new DBSharedPreferences(context);
        preferences.putBoolean(KEY_IS_APP_INSTALLED_FIRST_TIME, status);
        AppLogging.getInstance().log(AppPreferences.class, Level.INFO, "Is app installed first time - " + status);
    }


    public static boolean isAppInstalledFirstTime(final Context context) {
        final DBSharedPreferences preferences = new DBSharedPreferences(context);
        // Defaults to true, so until some caller stores false, the app is treated as freshly
        // installed.
        final boolean status = preferences.getBoolean(KEY_IS_APP_INSTALLED_FIRST_TIME, true);
        AppLogging.getInstance().log(AppPreferences.class, Level.INFO, "Is app installed first time - " + status);
        return status;
    }

    public static float getCheckInLocationRadiusThreshold(final Context context) {
        final DBSharedPreferences sharedPreferences = new DBSharedPreferences(context);
        // The key is a literal with no setter in this class, so whatever stores it must use the
        // same text. 500 is returned when nothing is stored.
        return sharedPreferences.getFloat("KEY_CHECK_IN_LOCATION_RADIUS_THRESHOLD", 500);
    }
}
