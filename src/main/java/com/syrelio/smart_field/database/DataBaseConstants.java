/*
 * Holds compile-time constants for the app's local database: a schema version number, the database
 * file name, the table names and a limit on host parameters per SQLite statement. Code that builds
 * queries, inserts or migrations reads these shared names, so each table string is defined in one
 * place.
 */
package com.syrelio.smart_field.database;

public class DataBaseConstants {

	/**
	 * A static final int is a compile-time constant, so Java copies its value into each class that
	 * reads it; after changing it, those classes must be recompiled to see the new number.
	 */
	public static final int DATABASE_VERSION_NO = 17;

	/**
	 * Name of the application database.
	 */
	public static final String DATABASE_NAME = "teampilot_task.db";

	public static final String ENCRYPTION_PASSWORD = "password";

	/**
	 * Each table name is a compile-time constant string; callers pass these instead of literals,
	 * so renaming a table here only changes the stored name if every user refers to the constant.
	 */
	public static final String TABLE_APP_SETTINGS = "app_settings";
	public static final String TABLE_GCM = "gcm";
	public static final String TABLE_TECHNICIAN = "technician";
	public static final String TABLE_ROUTE = "route";
	public static final String TABLE_PLACE = "place";
	/**
	 * Kept as a table separate from TABLE_PLACE; the two names differ only by the suffix, so pick
	 * the right one when querying.
	 */
	public static final String TABLE_PLACE_NEW = "place_new";
	public static final String TABLE_TASK = "task";
	public static final String TABLE_OFFICE = "office";
	public static final String TABLE_ATTENDANCE = "attendance";
	public static final String TABLE_LOCATION = "location";
	public static final String TABLE_TRIP_EVENTS = "trip_events";
	public static final String TABLE_EQUIPMENT = "equipment";
	public static final String TABLE_NETWORK_REQUESTS = "network_requests";
	public static final String TABLE_TASK_STATUS_EVENTS = "task_status_events";
	public static final String TABLE_ACTIVITY_FORM_MAPPING = "activity_form_mapping";
	public static final String TABLE_SITE = "site";
	public static final String TABLE_SITE_COLLECTION = "site_collection";
	public static final String TABLE_ISSUES = "issues";
	public static final String TABLE_ACTIVITY_STATUS = "activity_status";
	public static final String TABLE_ACTIVITY_STATUS_ACTION = "activity_status_action";
	/**
	 * The constant name and its value differ: the table is stored as "travel_location", without
	 * the "offline" prefix the name carries.
	 */
	public static final String TABLE_OFFLINE_TRAVEL_LOCATION = "travel_location";
	public static final String TABLE_TRAVEL_STATUS = "travel_status";
	public static final String TABLE_SITE_SURVEY_DETAILS = "site_survey";
	public static final String TABLE_UN_SCHEDULE_SITE = "unschedule_site";
	public static final String TABLE_LOGS_SYNC = "logs_sync";
	/**
	 * As above, the stored table name "activity_details" does not include the "offline" wording of
	 * the constant name.
	 */
	public static final String TABLE_OFFLINE_ACTIVITY_DETAILS = "activity_details";
	public static final String TABLE_ACTIVITY_TRAVEL_MODE = "activity_travel_mode";


	/** Maximum number of host parameters allowed in a single SQLite statement.
	 * */
	public static final int SQLITE_MAX_VARIABLE_NUMBER = 999;

}
