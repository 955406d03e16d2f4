package com.syrelio.mpilot_sf.application;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.preferences.PreferencesActivity;

import greendroid.app.GDApplication;
import greendroid.widget.ActionBar;

import org.apache.log4j.Level;

/**
 * Application class that holds app-wide configuration in static fields and keeps session values in
 * DBSharedPreferences. The static fields last only as long as the process and fall back to their
 * initializers after a restart.
 */
public class MPilotApplication extends GDApplication {

	public static final int FORM_ENTRY_STATUS_COMPLETED = 1001;
	public static final int FORM_ENTRY_STATUS_INCOMPLETE = 1002;

	public static final String KEY_UNIQUE_ID = "unique_id";
	public static final String KEY_IS_DEVICE_RESTART_NEEDED = "is_device_restart_needed";
	public static final String KEY_IS_ANY_FORM_SUBMITTED = "KEY_IS_ANY_FORM_SUBMITTED";
	public static final String KEY_CURRENT_PLACE_ID = "current_place_id";
	public static final String KEY_CURRENT_ROUTE_ID = "current_route_id";
	public static final String KEY_FORMS_IDS_TO_SUBMIT = "forms_ids_to_submit";
	public static final String KEY_MPILOT_CONFIGURATION = "mpilot_configuration";
	public static final String KEY_FORMS_DOWNLOAD_FROM_SERVER = "forms_downloaded_from_server";
	
	public static final String MPILOT_PREFERENCE_FILE = "MPILOT_PREFERENCE_FILE";

	private static String SECURE_KEY = "SECURE_KEY_PLACEHOLDER";
	private static boolean IS_ENCRYPTION_REQUIRED;

	/**
	 * Every preference helper below builds DBSharedPreferences from mContext, so onCreate or
	 * initializeOdkApplication must have run before any of them is called.
	 */
	private static Context mContext;
	public static final String[] availableFormsOnAggregate = {
		"Audit Report",
		"Cummins FSR", "Cummins Breakdown FSR", "AGS Breakdown",
		"AGS PM Checklist", "AGS Site Verification", "Preventive Maintenance",
		"Breakdown Maintenance", "Security Audit", "Theft Audit",
		"Special Audit", "Channel PM", "AXIS Breakdown",
		"AXIS PM Checklist", "AXIS Site Verification", "ICICI Breakdown",
		"ICICI PM Checklist", "ICICI Site Verification", "PM Checklist",
		"Household Report", "Fruits", "Stationery","Site Survey", "Audit", "Feedback Form",
		"Site Visit Checklist" };

	/**
	 * These defaults apply until the matching setter is called.
	 */
	private static ActionBar.Type ACTION_BAR_TYPE = ActionBar.Type.Dashboard;
	private static String APP_TITLE = "";
	private static String FORM_DOWNLOAD_URL = "";
	private static String APP_URL = "";
	private static String AUTHORITY_PREFIX = "";
	private static boolean DISPLAY_FORM_BEGINNING_SCREEN = true;
	public static boolean MPILOT_APP_CONFIGURATION = true;
	public static boolean SAVE_FORM_DATA = false;

	/**
	 * All set up should be done from here.
	 * 
	 * @see GDApplication#onCreate()
	 * 
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// This must be assigned before setRequiredSharedPreferences, which reads mContext and not
		// only its argument.
		mContext = getApplicationContext();
		Collect.getInstance(this);
		// This runs on every process start. It clears the current place and route ids and rewrites
		// the server URLs from whatever the static fields hold at that moment.
		setRequiredSharedPreferences(mContext);
	}

	/**
	 * Initializes Collect and the required shared preferences with the given
	 * context, for cases where MPilotApplication.onCreate() has not run.
	 */
	public static void initializeOdkApplication(Context context) {
		// Same order as onCreate: mContext first, because setRequiredSharedPreferences reads it.
		mContext = context;
		Collect.getInstance(context);
		setRequiredSharedPreferences(mContext);
	}

	/**
	 * Setting Required Shared Preferences.
	 */
	private static void setRequiredSharedPreferences(Context context) {
		// The URLs are copied from the static fields now. Call setFormDownloadUrl and
		// setApplicationUrl before initialization, or the preferences will keep the field
		// initializers' values.
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		preferences.putString(PreferencesActivity.KEY_SERVER_URL,
				getFormDownloadUrl());
		preferences.putString(PreferencesActivity.KEY_MAINTENANCE_PILOT_SERVER_URL,
				getApplicationUrl());
		preferences.putString(PreferencesActivity.KEY_FONT_SIZE,
				context.getString(R.string.pref_font_size_small));
		preferences.putBoolean(KEY_MPILOT_CONFIGURATION, true);
		// Resetting these on each start means getCurrentPlaceId and getCurrentRouteId return ""
		// until a new id is set.
		preferences.putString(KEY_CURRENT_PLACE_ID, "");
		preferences.putString(KEY_CURRENT_ROUTE_ID, "");
	}

	public static void setIsAnyFormSubmitted(Context context,
			boolean isFormSubmitted) {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		preferences.putBoolean(KEY_IS_ANY_FORM_SUBMITTED, isFormSubmitted);
	}

	public static boolean isAnyFormSubmitted(Context context) {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		return preferences.getBoolean(KEY_IS_ANY_FORM_SUBMITTED, false);
	}

	/**
	 * Stores current place id on shared preferences.
	 * 
	 * @param placeId
	 */
	public static void setCurrentPlaceId(String placeId) {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		preferences.putString(KEY_CURRENT_PLACE_ID, placeId);
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Current place id stored - " + placeId);
	}

	/**
	 * Returns current place id.
	 * 
	 * @return String placeId
	 */
	public static String getCurrentPlaceId() {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		// Returns "" when no place id has been stored.
		String placeId = preferences.getString(KEY_CURRENT_PLACE_ID, "");
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Current place id fetched - " + placeId);
		return placeId;
	}

	/**
	 * Unlike the static configuration fields, this flag is persisted, so it survives a process
	 * restart.
	 */
	public static void setIsDeviceRestartNeeded(boolean isDeviceRestartNeeded) {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		preferences.putBoolean(KEY_IS_DEVICE_RESTART_NEEDED,
				isDeviceRestartNeeded);
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Device restart needed stored - " + isDeviceRestartNeeded);
	}

	public static boolean isDeviceRestartNeeded() {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		boolean isDeviceRestartNeeded = preferences.getBoolean(
				KEY_IS_DEVICE_RESTART_NEEDED, false);
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Device restart needed fetched - " + isDeviceRestartNeeded);
		return isDeviceRestartNeeded;
	}

	/**
	 * Stores current route id on shared preferences.
	 * 
	 * @param routeId
	 */
	public static void setCurrentRouteId(String routeId) {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		preferences.putString(KEY_CURRENT_ROUTE_ID, routeId);
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Current route id stored - " + routeId);
	}

	/**
	 * Returns current route id.
	 * 
	 * @return String routeId
	 */
	public static String getCurrentRouteId() {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		String routeId = preferences.getString(KEY_CURRENT_ROUTE_ID, "");
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Current route id fetched - " + routeId);
		return routeId;
	}

	/*
	 * Stores current unique id on shared preferences, to be mapped with a
	 * form.
	 */
	public static void setUniqueIdToMapWithForm(String uniqueId) {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		preferences.putString(KEY_UNIQUE_ID, uniqueId);
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Current unique id stored - " + uniqueId);
	}

	/*
	 * Returns current id to be mapped with the form.
	 */
	public static String getUniqueIdToMapWithForm() {
		DBSharedPreferences preferences = new DBSharedPreferences(mContext);
		// Returns "" when no unique id has been stored.
		String uniqueId = preferences.getString(KEY_UNIQUE_ID, "");
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Current unique id fetched - " + uniqueId);
		return uniqueId;
	}

	/**
	 * Sets secured key.
	 * 
	 * @param securityKey
	 */
	public static void setSecurityKey(String securityKey) {
		SECURE_KEY = securityKey;
	}

	/**
	 * Returns security key.
	 */
	public static String getSecurityKey() {
		return SECURE_KEY;
	}

	/**
	 * Sets whether encryption is needed or not while storing data on device
	 * database.
	 * 
	 * @param encrypt
	 */
	public static void setIsEncryptionRequired(boolean encrypt) {
		IS_ENCRYPTION_REQUIRED = encrypt;
	}

	/**
	 * Returns whether encryption is needed or not while storing data on device
	 * database.
	 * 
	 */
	public static boolean isEncryptionRequired() {
		return IS_ENCRYPTION_REQUIRED;
	}

	/**
	 * Sets action bar type.
	 * 
	 * @param type
	 */
	public static void setActionBarType(ActionBar.Type type) {
		ACTION_BAR_TYPE = type;
	}

	/**
	 * Returns action bar type.
	 */
	public static ActionBar.Type getActionBarType() {
		return ACTION_BAR_TYPE;
	}

	/**
	 * Sets Application title.
	 * 
	 * @param appTitle
	 */
	public static void setAppTitle(String appTitle) {
		APP_TITLE = appTitle;
	}

	/**
	 * Returns Application title.
	 * 
	 * @return String applicationTitle
	 */
	public static String getAppTitle() {
		return APP_TITLE;
	}

	public static String getFormDownloadUrl() {
		return FORM_DOWNLOAD_URL;
	}

	public static void setFormDownloadUrl(String formDownloadUrl) {
		// Removes exactly one trailing slash so callers can append "/path" without doubling it.
		// For example "a/b/" becomes "a/b" and "a/b//" becomes "a/b/". A null value is stored as
		// is.
		if (formDownloadUrl != null && formDownloadUrl.endsWith("/")) {
			formDownloadUrl = formDownloadUrl.substring(0,
					formDownloadUrl.length() - 1);
		}
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Form Download Url - " + formDownloadUrl);
		FORM_DOWNLOAD_URL = formDownloadUrl;
	}

	/**
	 * Returns Application url (base url where all mpilot services are
	 * available).
	 * 
	 * @return String applicationUrl
	 */
	public static String getApplicationUrl() {
		return APP_URL;
	}

	/**
	 * Sets Application url (base url where all mpilot services are available).
	 */
	public static void setApplicationUrl(String appUrl) {
		// Same rule as setFormDownloadUrl: only one trailing slash is removed, and null passes
		// through.
		if (appUrl != null && appUrl.endsWith("/")) {
			appUrl = appUrl.substring(0, appUrl.length() - 1);
		}
		AppLogging.getInstance().log(MPilotApplication.class, Level.INFO,
				"Application Url - " + appUrl);
		APP_URL = appUrl;
	}

	public static void setAuthorityPrefix(String authorityPrefix) {
		AUTHORITY_PREFIX = authorityPrefix;
	}

	public static String getAuthorityPrefix() {
		return AUTHORITY_PREFIX;
	}

	/**
	 * Sets flag that whether Form Title i.e. Beginning Form Details screen
	 * should be shown or not.
	 * 
	 */
	public static void setDisplayFormBeginningScreen(boolean show) {
		// Defaults to true, so the screen is shown until this is set to false.
		DISPLAY_FORM_BEGINNING_SCREEN = show;
	}

	/**
	 * Returns flag that whether Form Title i.e. Beginning Form Details screen
	 * should be shown or not.
	 * 
	 * @return boolean - whether the screen should be shown
	 */
	public static boolean getDisplayFormBeginningScreen() {
		return DISPLAY_FORM_BEGINNING_SCREEN;
	}
}
