/*
 * Reads three travel settings keyed in PreferenceSettings, each through a new DBSharedPreferences.
 * When nothing is stored, the getters return -1, false and -1 respectively.
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

public class TravelPreferences {

    /**
     * -1L marks an unset value, so a caller comparing this with a real age must handle it first.
     */
    public static long getPreferredAgeOfLastKnownLocation(Context context) {
        return new DBSharedPreferences(context)
                .getLong(PreferenceSettings.KEY_AGE_OF_LAST_KNOWN_LOCATION, -1L);
    }

    public static boolean isTravelReimbursementEnable(Context context) {
        return new DBSharedPreferences(context)
                .getBoolean(PreferenceSettings.KEY_IS_TRAVEL_REIMBURSEMENT_ACTIVATED, false);
    }

    public static int getOfflineTravelDaysLimit(Context context) {
        return new DBSharedPreferences(context)
                .getInt(PreferenceSettings.KEY_OFFLINE_TRAVEL_DAYS_LIMIT, -1);
    }
}
