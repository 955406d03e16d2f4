/*
 * Holds the string keys and file names under which the app stores and reads its settings, along
 * with a few broadcast action and metadata names. The class declares only public static final
 * String constants. The helper classes in this package pass some of them to DBSharedPreferences,
 * and a reader and a writer reach the same entry only if they use exactly the same string. The
 * string value, not the constant name, is what gets stored. Renaming a constant is harmless, but
 * changing its value leaves anything saved under the old string out of reach.
 */
package com.syrelio.smart_field.settings;

/**
 * All keys used in Shared Pref should be declared and defined here
 */
public final class PreferenceSettings {

    /**
     * Same string as the PREFERENCES_FILE constants in SiteCollectionPreferences, TaskPreferences
     * and UnscheduledActivityPreferences, so code using any of them names the same file.
     */
    public static final String PREFERENCES_FILE = "PREFERENCES_FILE"; // Shared Preferences filename
    /**
     * A file name distinct from PREFERENCES_FILE and PREFERENCES_NETWORK_TIME_FILE, so it names a
     * separate store.
     */
    public static final String PREFERENCES_EMPLOYEE_FILE = "EMPLOYEE_FILE";

    //Application related
    public static final String SERVICE_LOGIN_BOUND = "SERVICE_LOGIN_BOUND";
    /**
     * Same string as PREFERENCES_NETWORK_TIME_FILE further down; that constant is marked as a file
     * name and this one as a key, so the shared text belongs to two different kinds of name.
     */
    public static final String NETWORK_TIME = "NETWORK_TIME";
    public static final String LATEST_APP_VERSION = "LATEST_APP_VERSION";
    public static final String BUILD_DOWNLOAD_LINK = "BUILD_DOWNLOAD_LINK";
    /**
     * Separate from BATTERY_STATE and BATTERY_STATE_NEW below, so each of the three is its own
     * entry.
     */
    public static final String KEY_BATTERY_CHARGING_STATUS = "KEY_BATTERY_CHARGING_STATUS";
    public static final String KEY_LAST_TIME_OFFLINE_DIALOG_DISPLAYED = "KEY_LAST_TIME_OFFLINE_DIALOG_DISPLAYED";
    public static final String KEY_LAST_TIME_LOCATION_PROVIDER_OFF_DIALOG_DISPLAYED = "KEY_LAST_TIME_LOCATION_PROVIDER_OFF_DIALOG_DISPLAYED";
    public static final String IS_FIRST_TIME_AFTER_INSTALL = "IS_FIRST_TIME_AFTER_INSTALL";

    public static final String KEY_USER_INFO = "KEY_USER_INFO";

    // Login
    public static final String LOGIN_ID = "LOGIN_ID";
    public static final String LOGIN_EMP_ID = "LOGIN_EMP_ID";
    public static final String LOGIN_EMP_NAME = "LOGIN_EMP_NAME";
    public static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";
    public static final String LOGIN_USER_PASSWORD = "LOGIN_USER_PASSWORD"; //TODO Save in Encrypted mode
    public static final String CUSTOMER_ID = "CUSTOMER_ID"; //TODO Save in Encrypted mode
    public static final String LICENCE_ACCEPTED = "LICENCE_ACCEPTED";
    public static final String MEMBER_ENABLED = "MEMBER_ENABLED";
    public static final String CUSTOMER_ACTIVATED = "CUSTOMER_ACTIVATED";
    public static final String EMPLOYEE_ACTIVATED = "EMPLOYEE_ACTIVATED";
    public static final String APPLICATION_BASE_URL = "APPLICATION_BASE_URL";
    public static final String IMEI_NO = "IMEI_NO";
    /**
     * The stored value "userMiddlewareIdentity" differs from the constant name, so stored data
     * must be looked up by the value, not by "LBS_IDENTITY".
     */
    public static final String LBS_IDENTITY = "userMiddlewareIdentity";
    /**
     * IS_ALREADY_LOGGED_IN, LOGIN_SUCCESS and KEY_IS_USER_LOGGED_IN (under Push Notification) are
     * three distinct keys, so writing one leaves the others as they were.
     */
    public static final String IS_ALREADY_LOGGED_IN = "IS_ALREADY_LOGGED_IN";
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";

    // Bulk store
    public static final String BULKSTORE_METADATA = "BULKSTORE_METADATA";

    // Remote resources
    public static final String REMOTE_RESOURCE_IDS = "REMOTE_RESOURCE_IDS";
    /**
     * This *_SIZE key, like APP_WIDGET_IDS_SIZE and APPLICATION_PROVIDERS_SIZE, is its own entry
     * beside the list key it is named after, so writing one entry does not update its partner.
     */
    public static final String REMOTE_RESOURCE_IDS_SIZE = "REMOTE_RESOURCE_IDS_SIZE";

    // APP WIDGET ( Battery / Location )
    public static final String APP_WIDGET_IDS = "APP_WIDGET_IDS"; // For Remote UI Component
    public static final String APP_WIDGET_IDS_SIZE = "APP_WIDGET_IDS_SIZE"; // For Remote UI Component
    public static final String APP_WIDGET_ADDED = "APP_WIDGET_ADDED"; // For Remote UI Component

    // Location Sync
    public static final String IS_RE_LOGIN_REQUIRED = "IS_RE_LOGIN_REQUIRED";
    public static final String KEY_LOGS_SYNC_INTERVAL = "KEY_LOGS_SYNC_INTERVAL";
    public static final String IS_OFFLINE_HIT_REQUIRED = "IS_OFFLINE_HIT_REQUIRED";
    /**
     * Each _NEW key here (IS_OFFLINE_HIT_REQUIRED_NEW, DEVICE_SHUTDOWN_TIME_STAMP_NEW,
     * BATTERY_STATE_NEW) is a separate entry from its counterpart without the suffix, so reading
     * one never returns what was written to the other.
     */
    public static final String IS_OFFLINE_HIT_REQUIRED_NEW = "IS_OFFLINE_HIT_REQUIRED_NEW";
    public static final String DEVICE_SHUTDOWN_TIME_STAMP = "DEVICE_SHUTDOWN_TIME_STAMP";
    public static final String DEVICE_SHUTDOWN_TIME_STAMP_NEW = "DEVICE_SHUTDOWN_TIME_STAMP_NEW";
    public static final String BATTERY_STATE = "BATTERY_STATE";
    public static final String BATTERY_STATE_NEW = "BATTERY_STATE_NEW";
    public static final String IS_DEVICE_SHUTDOWN = "IS_DEVICE_SHUTDOWN";
    public static final String LOCATION_INTERVAL = "LOCATION_INTERVAL";

    public static final String KEY_LOW_BATTERY_PERCENT_TO_CHANGE_TRACKING_INTERVAL = "KEY_LOW_BATTERY_PERCENT_TO_CHANGE_TRACKING_INTERVAL";
    public static final String KEY_LOW_BATTERY_PERCENT_TO_STOP_TRACKING = "KEY_LOW_BATTERY_PERCENT_TO_STOP_TRACKING";
    public static final String KEY_LOW_BATTERY_TIME = "KEY_LOW_BATTERY_TIME";
    public static final String KEY_NORMAL_BATTERY_TIME = "KEY_NORMAL_BATTERY_TIME";
    public static final String KEY_DISCARD_NEW_LOCATION_COMPONENT = "KEY_DISCARD_NEW_LOCATION_COMPONENT";
    public static final String KEY_LOW_BATTERY_TRACKING_RESCHEDULE_TIME = "KEY_LOW_BATTERY_TRACKING_RESCHEDULE_TIME";

    // <<--------------- Tasks ----------------->>
    public static final String KEY_IS_SITE_COLLECTION_REQUIRED = "KEY_IS_SITE_COLLECTION_REQUIRED";
    public static final String KEY_IS_TRIP_STARTED = "KEY_IS_TRIP_STARTED";
    public static final String KEY_IS_TRIP_ENDED = "KEY_IS_TRIP_ENDED";
    public static final String KEY_LOCATION_TRACKING_RULE = "KEY_LOCATION_TRACKING_RULE";

    // Call Manager
    public static final String MANAGER_PH_NO = "managerNo";
    /**
     * These two use short lowercase values ("managerNo", "dptheadno") instead of the upper-case
     * pattern, so stored data is found only under those exact strings.
     */
    public static final String DEPARTMENT_HEAD_NO = "dptheadno";

    //Location
    public static final String USER_ID = "userId";
    public static final String REVERSE_GEO_CODE_METADATA = "REVERSE_GEO_CODE_METADATA";
    public static final String OFFLINE_METADATA = "OFFLINE_METADATA";
    public static final String LOCATION_METADATA = "LOCATION_METADATA";
    /**
     * Stored under the short lowercase value "token", not under the constant's name.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_IS_TOKEN_REFRESHING = "KEY_IS_TOKEN_REFRESHING";
    /**
     * The stored value is "KEY_USER_LOCATON", which does not match the constant name, and entries
     * already saved can be reached only through that exact string.
     */
    public static final String KEY_USER_LOCATION = "KEY_USER_LOCATON";

    // Push Notification
    public static final String KEY_O_KEY = "key_o_key";
    public static final String KEY_IS_USER_LOGGED_IN = "KEY_IS_USER_LOGGED_IN";
    public static final String KEY_IS_REPORT_ISSUES_REQUIRED = "KEY_IS_REPORT_ISSUES_REQUIRED";
    public static final String KEY_IS_VIEW_ISSUES_REQUIRED = "KEY_IS_VIEW_ISSUES_REQUIRED";

    //Service restart Preference.
    public static final String KEY_SERVICE_RESTART_TIME = "KEY_SERVICE_RESTART_TIME";
    public static final String LAST_TIME_SERVICE_STOPS_FOR_RESTART = "LAST_TIME_SERVICE_STOPS_FOR_RESTART";

    // Sync Alarm Preference
    public static final String KEY_AGE_OF_LAST_KNOWN_LOCATION = "KEY_AGE_OF_LAST_KNOWN_LOCATION";

    public static final String KEY_NUMBER_VERIFY_INTERVAl = "KEY_NUMBER_VERIFY_INTERVAl";
    public static final String KEY_STATUS_UPDATE_RULE = "KEY_STATUS_UPDATE_RULE";
    public static final String KEY_PUSH_RULE = "KEY_PUSH_RULE";
    /**
     * The constant name says MANUAL_LOGIN_TYPE but the stored value is "KEY_LOGIN_TYPE". It is
     * also a different entry from KEY_IS_MANUAL_LOGIN_REQUIRED.
     */
    public static final String KEY_MANUAL_LOGIN_TYPE = "KEY_LOGIN_TYPE";
    //In app lock remember Pin
    public static final String KEY_IN_APP_LOCK_PIN = "KEY_IN_APP_LOCK_PIN";
    // Remote UI
    public static final String REMOTE_UI_PACKAGE_NAME = "REMOTE_UI_PACKAGE_NAME";
    public static final String REMOTE_UI_ID = "REMOTE_UI_ID";

    //Install Broadcast Receiver
    public static final String KEY_DISPLAY_WELCOME_SCREEN = "KEY_DISPLAY_WELCOME_SCREEN";
    public static final String KEY_APPLICATION_TYPE = "KEY_APPLICATION_TYPE";
    public static final String KEY_IS_AUTO_UNINSTALL_ALLOWED = "KEY_IS_AUTO_UNINSTALL_ALLOWED";

    // <<---------------- Network Time Preference ---------------->>
    public static final String PREFERENCES_NETWORK_TIME_FILE = "NETWORK_TIME"; // Shared Preferences filename


    //Task related
    public static final String KEY_TASK_CHECKED_IN_TIME = "KEY_TASK_CHECKED_IN_TIME";

    //Brodcast Action
    public static final String ACTION_SHOW_STRING = "ACTION_SHOW_STRING";
    /**
     * These ACTION_* values name broadcast actions rather than stored entries, and none of them
     * equals any key value declared in this class.
     */
    public static final String ACTION_GPS_FIX = "ACTION_GPS_FIX";
    public static final String ACTION_NETWORK_FIX = "ACTION_NETWORK_FIX";
    public static final String ACTION_UPDATE_LOCATION_SYNC = "ACTION_UPDATE_LOCATION_SYNC";

    // Location State
    public static final String UNIFIED_PROVIDER = "UNIFIED_PROVIDER";
    public static final String UNIFIED_METADATA = "UNIFIED_METADATA";
    public static final String TIMESTAMP_METADATA = "TIMESTAMP_METADATA";
    public static final String LOCATION_OBJ = "LOCATION_OBJ";
    public static final String META_OBJ = "META_OBJ";

    //Provider Keys
    public static final String APPLICATION_PROVIDERS_SIZE = "APPLICATION_PROVIDERS_SIZE";
    public static final String APPLICATION_PROVIDERS = "APPLICATION_PROVIDERS";

    //Mobile Data & Update Location Sync Alarm UI Updater
    public static final String ACTIVITY_UI_UPDATER_EXTRAS = "ACTIVITY_UI_UPDATER_EXTRAS";

    //APPLICATION_DELAY
    public static final String APPLICATION_DELAY = "APPLICATION_DELAY";
    /**
     * TaskPreferences declares these two constants with identical values, so either class's
     * constant addresses the same entry.
     */
    public static final String APPLICATION_TODAYS_END_TIME = "APPLICATION_TODAYS_END_TIME";
    public static final String APPLICATION_TOMORROWS_START_TIME = "APPLICATION_TOMORROWS_START_TIME";

    //Route
    public static final String ROUTE_DATA_REQUEST_METADATA = "ROUTE_DATA_REQUEST_METADATA";
    public static final String KEY_START_TRIP_INTENT_RECEIVED_TIMESTAMP = "KEY_START_TRIP_INTENT_RECEIVED_TIMESTAMP";

    public static final String TASK_LIST_METADATA = "TASK_LIST_METADATA";

    public static final String LOGIN_METADATA = "LOGIN_METADATA";

    // Working Days and Shift Timings

    public static final String SAVED_NON_WORKING_DAYS = "SAVED_NON_WORKING_DAYS";
    /**
     * SAVED_* and CURRENT_* are separate keys for the non-working days and for the start and end
     * times, so updating the CURRENT_* entries does not change the SAVED_* ones.
     */
    public static final String CURRENT_NON_WORKING_DAYS = "CURRENT_NON_WORKING_DAYS";
    public static final String SAVED_DAY_INDEX = "SAVED_DAY_INDEX";
    public static final String SAVED_START_TIME = "SAVED_START_TIME";
    public static final String SAVED_END_TIME = "SAVED_END_TIME";
    public static final String CURRENT_START_TIME = "CURRENT_START_TIME";
    public static final String CURRENT_END_TIME = "CURRENT_END_TIME";
    public static final String PASSWORD_METADATA = "PASSWORD_METADATA";

    public static final String KEY_IS_AUTO_CHECK_IN = "KEY_IS_AUTO_CHECK_IN";
    public static final String KEY_CHECK_IN_LOCATION_RADIUS_THRESHOLD = "KEY_CHECK_IN_LOCATION_RADIUS_THRESHOLD";

    //offline travel
    public static final String KEY_OFFLINE_TRAVEL_DAYS_LIMIT = "KEY_OFFLINE_TRAVEL_DAYS_LIMIT";
    /**
     * The offline travel days limit key above is read as an int by
     * TravelPreferences.getOfflineTravelDaysLimit, which returns -1 when no value is stored.
     */
    public static final String KEY_TODAY_START_TIME = "KEY_TODAY_START_TIME";
    public static final String KEY_IS_ATTENDANCE_REQUIRED = "KEY_IS_ATTENDANCE_REQUIRED";
    public static final String KEY_EMPLOYEE_NAME = "KEY_EMPLOYEE_NAME";
    public static final String KEY_EMPLOYEE_NUMBER = "KEY_EMPLOYEE_NUMBER";
    public static final String KEY_ATTENDANCE = "KEY_ATTENDANCE";
    public static final String KEY_AUTO_END_ALARM_TIME = "KEY_AUTO_END_ALARM_TIME";


    //Barcode
    public static final String KEY_IS_BARCODE_REQUIRED = "KEY_IS_BARCODE_REQUIRED";
    public static final String KEY_IS_ROUTE_REQUIRED = "KEY_IS_ROUTE_REQUIRED";
    /**
     * Read by TravelPreferences.isTravelReimbursementEnable, which treats a missing entry as
     * false.
     */
    public static final String KEY_IS_TRAVEL_REIMBURSEMENT_ACTIVATED = "KEY_IS_TRAVEL_REIMBURSEMENT_ACTIVATED";
    public static final String KEY_IS_TASKS_REQUIRED = "KEY_IS_TASKS_REQUIRED";

    /**
     * These three lowercase values equal TaskPreferences.KEY_CHECKED_IN_STATUS, KEY_BREAK_STARTED
     * and KEY_SHIFT_STARTED, so these constants and the TaskPreferences getters and setters work
     * on the same stored booleans.
     */
    public static final String KEY_CHECKED_IN_STATUS = "checked_in_status";
    public static final String KEY_BREAK_STARTED = "break_started";
    public static final String KEY_SHIFT_STARTED= "shift_started";
    public static final String KEY_IS_OFF_SITE_FSR_REQUIRED="KEY_IS_OFF_SITE_FSR_REQUIRED";
    //Unscheduled Activity
    public static final String KEY_IS_UNSCHEDULED_ACTIVITY = "KEY_IS_UNSCHEDULED_ACTIVITY";
    public static final String KEY_IS_SITE_SURVEY_REQUIRED = "KEY_IS_SITE_SURVEY_REQUIRED";
    public static final String KEY_BPID = "KEY_BPID"; //Beat Plan Id
    //Call Manager
    public static final String KEY_IS_CALL_MANAGER_REQUIRED="KEY_IS_CALL_MANAGER_REQUIRED";
    /**
     * The KEY_IS_FIRST_TIME_*_REFRESH_REQUIRED keys that follow are read with a default of true by
     * TaskPreferences and TripPreferences, so a missing entry reads as a refresh being due.
     */
    public static final String KEY_IS_MANUAL_LOGIN_REQUIRED="KEY_IS_MANUAL_LOGIN_REQUIRED";
    //MOBILE DEVICE LOCATION SETTING KEY
    public static  final String KEY_IS_MOBILE_DEVICE_LOCATION_REQUIRED="KEY_IS_MOBILE_DEVICE_LOCATION_REQUIRED";
    //Refresh Task
    public static final String KEY_IS_FIRST_TIME_TASK_REFRESH_REQUIRED = "KEY_IS_FIRST_TIME_TASK_REFRESH_REQUIRED";
    //Refresh Offices
    public static final String KEY_IS_FIRST_TIME_OFFICE_REFRESH_REQUIRED = "KEY_IS_FIRST_TIME_OFFICE_REFRESH_REQUIRED";
    //Refresh Trip
    public static final String KEY_IS_FIRST_TIME_TRIP_REFRESH_REQUIRED = "KEY_IS_FIRST_TIME_TRIP_REFRESH_REQUIRED";
    //Refresh Issue
    public static final String KEY_IS_FIRST_TIME_ISSUE_REFRESH_REQUIRED = "KEY_IS_FIRST_TIME_ISSUE_REFRESH_REQUIRED";
}
