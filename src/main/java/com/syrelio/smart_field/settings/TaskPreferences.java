/*
 * Gets and sets per-user work state (shift started, break started, checked in, a check-in comment)
 * and a task refresh flag, each through a new DBSharedPreferences on every call. Each setter
 * writes the key its paired getter reads; for example, setShiftStarted and isShiftRunning share
 * "shift_started".
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

public class TaskPreferences {
    public static final String PREFERENCES_FILE = "PREFERENCES_FILE";
    /**
     * This key and the break and shift keys hold the same strings as the matching constants in
     * PreferenceSettings, so both classes reach one stored value.
     */
    public static final String KEY_CHECKED_IN_STATUS = "checked_in_status";
    public static final String KEY_CHECKED_IN_PLACE_COMMENT = "checked_in_place_comments";
    public static final String KEY_BREAK_STARTED = "break_started";
    public static final String KEY_SHIFT_STARTED= "shift_started";

    //Application related
    public static final String APPLICATION_TODAYS_END_TIME = "APPLICATION_TODAYS_END_TIME";
    /**
     * Same values as the constants of the same names in PreferenceSettings.
     */
    public static final String APPLICATION_TOMORROWS_START_TIME = "APPLICATION_TOMORROWS_START_TIME";


    public static void setShiftStarted(Context context, boolean isShiftStarted){
        new DBSharedPreferences(context).putBoolean(KEY_SHIFT_STARTED, isShiftStarted);
    }

    public static boolean isShiftRunning(Context context) {
        // Returns false when the flag has never been written; isBreakRunning and isCheckedIn
        // behave the same way.
        return new DBSharedPreferences(context).getBoolean(KEY_SHIFT_STARTED, false);
    }

    public static void setBreakStarted(Context context, boolean isBreakStarted){
        new DBSharedPreferences(context).putBoolean(KEY_BREAK_STARTED, isBreakStarted);
    }

    public static boolean isBreakRunning(Context context) {
        return new DBSharedPreferences(context).getBoolean(KEY_BREAK_STARTED, false);
    }

    public static void setCheckedInStatus(Context context, boolean haveCheckedIn){
        new DBSharedPreferences(context).putBoolean(KEY_CHECKED_IN_STATUS, haveCheckedIn);
    }

    public static void setCheckInPlaceComments(Context context, String comments){
        new DBSharedPreferences(context).putString(KEY_CHECKED_IN_PLACE_COMMENT, comments);
    }

    public static String getCheckInPlaceComments(Context context) {
        // Returns an empty string, not null, when no comment has been stored.
        return new DBSharedPreferences(context).getString(KEY_CHECKED_IN_PLACE_COMMENT, "");
    }

    public static boolean isCheckedIn(Context context) {
        return new DBSharedPreferences(context).getBoolean(KEY_CHECKED_IN_STATUS, false);
    }

    public static void setIsTaskRefreshRequired(Context context, boolean isTaskRefreshRequired){
        new DBSharedPreferences(context).putBoolean(PreferenceSettings.KEY_IS_FIRST_TIME_TASK_REFRESH_REQUIRED, isTaskRefreshRequired);
    }

    public static boolean getIsTaskRefreshRequired(Context context) {
        // Defaults to true, so before any call to setIsTaskRefreshRequired the flag reports that a
        // refresh is needed.
        return new DBSharedPreferences(context).getBoolean(PreferenceSettings.KEY_IS_FIRST_TIME_TASK_REFRESH_REQUIRED, true);
    }
}
