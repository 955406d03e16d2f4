/*
 * Static helpers that read and write single values in one shared DBSharedPreferences store, which
 * is built once from the application context when the class is first loaded. Each getter passes
 * its own default for a missing key: -1 for times and battery values, false for most flags, true
 * for the two refresh-required flags, an empty string for ids, tokens and the key, and null for
 * the PIN. A getter sees a value saved by a setter only when both use exactly the same key string.
 */
package com.syrelio.smart_field.utils;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.ui.TeampPilotApplication;

public class PreferenceUtils {

    //region CLASS VARIABLES
    private static AppLogging appLogging = AppLogging.getInstance();
    /**
     * Created in the static initializer, so the application context must already be obtainable the
     * first time any method here is called.
     */
    private static DBSharedPreferences dbSharedPreferences =
            new DBSharedPreferences(TeampPilotApplication.getTeamPilotApplicationContext());
    //endregion

    //region PUBLIC METHODS
    public static boolean canRestartService(long restartTimeStamp) {

        long lastRestartTime = dbSharedPreferences.getLong(
                "KEY_SERVICE_RESTART_TIME", -1);

        // An unsaved time reads as -1, so any non-negative timestamp allows a restart. With a
        // saved time of 5000, a request at 5000 returns false and a request at 5001 returns true.
        boolean result = lastRestartTime < restartTimeStamp;

        return result;
    }

    public static long getRestartTime() {

        // Returns -1 until saveRestartTrackingServiceTime has stored a value.
        return dbSharedPreferences.getLong(
                "KEY_SERVICE_RESTART_TIME", -1);
    }

    public static void saveRestartTrackingServiceTime(long times) {
        dbSharedPreferences.putLong("KEY_SERVICE_RESTART_TIME",
                times);
    }

    public static void saveStartTripStatus(boolean flag) {
        dbSharedPreferences.putBoolean("KEY_IS_TRIP_STARTED",
                flag);
    }

    public static void saveEndTripStatus(boolean flag) {
        dbSharedPreferences.putBoolean("KEY_IS_TRIP_ENDED",
                flag);
    }

    public static boolean getStartTripStatus() {
        return dbSharedPreferences.getBoolean("KEY_IS_TRIP_STARTED",
                false);
    }

    public static boolean getEndTripStatus() {
        return dbSharedPreferences.getBoolean("KEY_IS_TRIP_ENDED",
                false);
    }

    public static boolean isAlreadyLoggedIn() {
        // Only the exact text "TRUE" gives true; "FALSE", lowercase "true", any other text or a
        // null value all fall through to false.
        String alreadyLogIn = dbSharedPreferences.getString("IS_ALREADY_LOGGED_IN", "FALSE");
        if (alreadyLogIn != null) {
            if (alreadyLogIn.equals("TRUE")) {
                return true;
            } else if (alreadyLogIn.equals("FALSE")) {
                return false;
            }
        }
        return false;
    }

    public static boolean isAutoRefreshOfficeListRequired() {
        // Defaults to true, so a refresh counts as required until false is saved with
        // saveAutoRefreshOfficeListRequiredStatus.
        return dbSharedPreferences.getBoolean("KEY_IS_FIRST_TIME_OFFICE_REFRESH_REQUIRED", true);
    }

    public static void saveAutoRefreshOfficeListRequiredStatus(boolean refreshRequired) {
        dbSharedPreferences.putBoolean("KEY_IS_FIRST_TIME_OFFICE_REFRESH_REQUIRED", refreshRequired);
    }

    public static boolean isAutoRefreshIssueListRequired() {
        // Same default-true rule as the office list flag, under its own key.
        return dbSharedPreferences.getBoolean("KEY_IS_FIRST_TIME_ISSUE_REFRESH_REQUIRED", true);
    }

    public static void saveAutoRefreshIssueListRequiredStatus(boolean refreshRequired) {
        dbSharedPreferences.putBoolean("KEY_IS_FIRST_TIME_ISSUE_REFRESH_REQUIRED", refreshRequired);
    }

    public static String getUserId() {
        return dbSharedPreferences.getString("userId", "");
    }

    public static long getLocationSettingsDialogDisplayedTime() {
        // A result of -1 means no display time has been saved yet.
        return dbSharedPreferences.getLong("KEY_LAST_TIME_LOCATION_PROVIDER_OFF_DIALOG_DISPLAYED", -1);
    }

    public static void saveLocationSettingsDialogDisplayedTime(long currentTime) {
        dbSharedPreferences.putLong("KEY_LAST_TIME_LOCATION_PROVIDER_OFF_DIALOG_DISPLAYED", currentTime);
    }

    public static void saveTodaysStartTime(long startTime) {
        dbSharedPreferences.putLong("KEY_TODAY_START_TIME", startTime);
    }

    public static long getTodaysStartTime() {
        return dbSharedPreferences.getLong("KEY_TODAY_START_TIME", -1);
    }

    public static int getBatteryLevel() {
        // Reads the "BATTERY_STATE" key that saveBatteryState writes, so it returns the last saved
        // state, or -1 if none was saved.
        return dbSharedPreferences.getInt("BATTERY_STATE", -1);
    }

    public static int getBatteryChargingStatus() {
        return dbSharedPreferences.getInt("KEY_BATTERY_CHARGING_STATUS", -1);
    }

    public static String getLbsIdentity() {
        return dbSharedPreferences.getString("userMiddlewareIdentity", "");
    }

    public static boolean isAutoCheckInAllowed() {
        return dbSharedPreferences.getBoolean("KEY_IS_AUTO_CHECK_IN", false);
    }

    public static void saveToken(String oauth) {
        dbSharedPreferences.putString("token", oauth);
    }

    public static String getToken() {
        return dbSharedPreferences.getString("token", "");
    }

    public static void saveOKey(String key) {
        dbSharedPreferences.putString("key_o_key", key);
    }

    public static String getOKey() {
        return dbSharedPreferences.getString("key_o_key", "");
    }


    public static boolean isTokenRefreshing() {
        return dbSharedPreferences.getBoolean("KEY_IS_TOKEN_REFRESHING", false);
    }

    /**
     * Stored in the shared store, so isTokenRefreshing returns this value until it is saved again.
     */
    public static void saveIsTokenRefreshing(boolean value) {
        dbSharedPreferences.putBoolean("KEY_IS_TOKEN_REFRESHING", value);
    }

    public static void saveBatteryState(int state) {
        dbSharedPreferences.putInt("BATTERY_STATE", state);
    }

    public static void clearInAppPin(){
        dbSharedPreferences.remove("KEY_IN_APP_LOCK_PIN");
    }

    public static void saveInAppPin(String inAppPin){
        dbSharedPreferences.putString("KEY_IN_APP_LOCK_PIN", inAppPin);
    }

    public static String getInAppPin() {
        // The null default lets callers tell that no PIN is stored, or that clearInAppPin removed
        // it, apart from a saved empty string.
        return dbSharedPreferences.getString("KEY_IN_APP_LOCK_PIN", null);
    }

    //endregion
}
