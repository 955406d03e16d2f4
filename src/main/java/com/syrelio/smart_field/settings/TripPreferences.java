/*
 * Gets and sets the trip refresh flag stored under
 * PreferenceSettings.KEY_IS_FIRST_TIME_TRIP_REFRESH_REQUIRED, opening a new DBSharedPreferences on
 * each call.
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

public class TripPreferences {

    public static void setIsTripRefreshRequired(Context context, boolean isTripRefreshRequired){
        new DBSharedPreferences(context).putBoolean(PreferenceSettings.KEY_IS_FIRST_TIME_TRIP_REFRESH_REQUIRED, isTripRefreshRequired);
    }

    public static boolean getIsTripRefreshRequired(Context context) {
        // Defaults to true, so the flag reads as required until it is set to false.
        return new DBSharedPreferences(context).getBoolean(PreferenceSettings.KEY_IS_FIRST_TIME_TRIP_REFRESH_REQUIRED, true);
    }
}
