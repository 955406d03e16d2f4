/*
 * Exposes one encrypted SQLCipher database to the rest of the app as a ContentProvider, with each
 * URI path mapped to exactly one table. A static UriMatcher turns an incoming URI into an integer
 * code, and each of query, insert, bulkInsert, update and delete switches on that code to pick the
 * table name before calling the database. Every operation opens the database through the shared
 * TaskDatabaseHelper with the same key and keeps the handle in a field that finalize falls back
 * to. Reads check the requested projection against a per-table column list first. Writes call
 * notifyChange on the caller's URI, which is how cursors returned by query learn to reload.
 */
package com.syrelio.smart_field.content_providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.TaskDatabaseHelper;
import com.syrelio.smart_field.utils.ApplicationConstants;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Each table is reached by a URI path with no id or wildcard segment, so row targeting is done
 * only through the selection and selectionArgs the caller passes. onCreate must have run before
 * any other method, because every method uses the helper it creates.
 */
@SuppressWarnings("ALL")
public class TaskContentProvider extends ContentProvider {

    /**
     * Each base path is used twice: it is appended to the authority to build the public content
     * URI and registered with the matcher, and insert puts it in front of the new row id to build
     * its returned Uri.
     */
    private static final String BASE_PATH_TASK = "tasks";
    private static final String BASE_PATH_TECHNICIAN = "technician";
    private static final String BASE_PATH_GCM = "gcm";
    private static final String BASE_PATH_APPLICATION_SETTINGS = "application_settings";
    private static final String BASE_PATH_LOGS_SYNC = "logs_sync";


    /**
     * The path for the "location" table; query and checkColumns both use the LOCATION code for it.
     */
    private static final String BASE_PATH_LOCATION = "activity_location";


    /**
     * The path for the "network_requests" table; its column list in checkColumns is the longest in
     * this class.
     */
    private static final String BASE_PATH_NETWORK_REQUEST_PARAMS = "network_request_params";


    /**
     * Route, place, office and travel_status paths map to the tables "route", "place", "office"
     * and "travel_status". The path and table names differ in the first three.
     */
    private static final String BASE_PATH_ROUTE = "routes";
    private static final String BASE_PATH_PLACE = "places";
    private static final String BASE_PATH_OFFICE = "offices";
    private static final String BASE_PATH_TRAVEL_STATUS = "travel_status";



    /**
     * The path for the "equipment" table.
     */
    private static final String BASE_PATH_EQUIPMENT = "equipment";

    /**
     * The path and the table name are the same, "task_status_events".
     */
    private static final String BASE_PATH_TASK_STATUS_EVENT = "task_status_events";


    /**
     * The path must match the URI segment exactly, trailing underscore included, and it maps to
     * the table "unschedule_site", whose name differs from the path.
     */
    private static final String BASE_PATH_UN_SCHEDULE_SITE = "un_schedule_";
    private static final String BASE_PATH_ACTIVITY_FORM_MAPPING = "activity_form_mapping";
    private static final String BASE_PATH_SITE = "site";
    private static final String BASE_PATH_ACTIVITY_STATUS = "activity_status";
    private static final String BASE_PATH_ACTIVITY_STATUS_ACTION = "activity_status_action";
    private static final String BASE_PATH_ACTIVITY_TRAVEL_MODE = "activity_travel_mode";
    /**
     * The "travel_location" path maps to a table of the same name. The "attendance_mark" path
     * below maps to the table "attendance".
     */
    private static final String BASE_PATH_OFFLINE_TRAVEL_LOCATION = "travel_location";
    private static final String BASE_PATH_ATTENDANCE = "attendance_mark";

    /**
     * These paths map to the tables "activity_details", "site_survey" and "site_collection", so
     * the URI segment and the table name differ for all three.
     */
    private static final String BASE_PATH_OFFLINE_TRAVEL_ACTIVITY_DETAILS = "travel_activity_details";
    private static final String BASE_PATH_SITE_SURVEY_DETAILS = "site_survey_details";
    private static final String BASE_PATH_SITE_COLLECTION = "site_collection_details";

    /**
     * The trip_events and issues paths keep their names as table names.
     */
    private static final String BASE_PATH_TRIP_EVENTS = "trip_events";
    private static final String BASE_PATH_ISSUES = "issues";

    private static final String TAG = "TaskContentProvider";

    // Key of the encrypted SQLCipher database
    private static final String DATABASE_PASSWORD = "DATABASE_PASSWORD_PLACEHOLDER";

    /**
     * Created once in onCreate. Every operation gets its database from this helper by passing
     * DATABASE_PASSWORD, so all access goes through the same helper and key.
     */
    private TaskDatabaseHelper db = null;
    /**
     * Holds the handle that the most recent operation obtained. It is overwritten on each call and
     * read only by finalize, and then only when db is null.
     */
    private SQLiteDatabase sqLiteDatabase = null;

    /**
     * The authority is the ApplicationConstants prefix followed by this class's fully qualified
     * name. The content URIs below and the matcher registrations both use it, so a URI built from
     * another authority string gets no match.
     */
    private static final String AUTHORITY = ApplicationConstants.AUTHORITY + "com.syrelio.smart_field.content_providers.TaskContentProvider";
    public static final Uri TASK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_TASK);
    public static final Uri NETWORK_REQUEST_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_NETWORK_REQUEST_PARAMS);

    public static final Uri PLACE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_PLACE);
    public static final Uri ROUTE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_ROUTE);
    public static final Uri OFFICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_OFFICE);
    public static final Uri ATTENDANCE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_ATTENDANCE);
    public static final Uri SITE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_SITE);
    public static final Uri TECHNICIAN_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_TECHNICIAN);


    /**
     * The URI for task status events. Writes through it notify observers of this exact URI only.
     */
    public static final Uri TASK_STATUS_EVENT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_TASK_STATUS_EVENT);

    /**
     * GCM_CONTENT_URI reaches the "gcm" table, whose only columns besides _id are in its
     * checkColumns list.
     */
    public static final Uri GCM_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_GCM);

    public static final Uri EQUIPMENT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_EQUIPMENT);
    public static final Uri ACTIVITY_FORM_MAPPING_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_ACTIVITY_FORM_MAPPING);
    public static final Uri UN_SCHEDULE_SITE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_UN_SCHEDULE_SITE);
    public static final Uri ACTIVITY_STATUS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_ACTIVITY_STATUS);
    public static final Uri ACTIVITY_STATUS_ACTION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_ACTIVITY_STATUS_ACTION);
    public static final Uri ACTIVITY_TRAVEL_MODE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_ACTIVITY_TRAVEL_MODE);
    public static final Uri LOCATION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_LOCATION);
    public static final Uri TRAVEL_STATUS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_TRAVEL_STATUS);
    public static final Uri OFFLINE_TRAVEL_LOCATION_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_OFFLINE_TRAVEL_LOCATION);
    public static final Uri OFFLINE_TRAVEL_ACTIVITY_DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_OFFLINE_TRAVEL_ACTIVITY_DETAILS);
    public static final Uri SITE_SURVEY_DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_SITE_SURVEY_DETAILS);
    public static final Uri SITE_COLLECTION_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_SITE_COLLECTION);
    /**
     * Application settings are stored as name/value rows in the "app_settings" table.
     */
    public static final Uri APPLICATION_SETTINGS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_APPLICATION_SETTINGS);
    public static final Uri LOGS_SYNC_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_LOGS_SYNC);
    public static final Uri TRIP_EVENTS_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_TRIP_EVENTS);
    public static final Uri ISSUES_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH_ISSUES);


    /**
     * Match codes are private and serve only as switch labels. They only need to be distinct from
     * each other and from UriMatcher.NO_MATCH, which is -1, so numbering from 2 has no effect.
     */
    private static final int TASKS = 2;

    private static final int NETWORK_REQUEST_PARAMS = 3;
    private static final int PLACES = 4;
    private static final int ROUTES = 5;

    private static final int OFFICES = 6;
    private static final int ATTENDANCE_MARK = 7;
    private static final int SITE = 8;
    private static final int TECHNICIAN = 9;
    private static final int TASK_STATUS_EVENTS = 10;
    private static final int GCM = 11;

    private static final int EQUIPMENT = 12;
    private static final int ACTIVITY_FORM_MAPPING = 13;
    private static final int UN_SCHEDULE_SITE = 14;
    private static final int ACTIVITY_STATUS = 15;
    private static final int ACTIVITY_STATUS_ACTION = 16;
    private static final int ACTIVITY_TRAVEL_MODE = 17;
    private static final int LOCATION = 18;
    private static final int TRAVEL_STATUS = 19;
    private static final int OFFLINE_TRAVEL_LOCATION = 20;
    private static final int OFFLINE_TRAVEL_ACTIVITY_DETAILS = 21;
    private static final int SITE_SURVEY_DETAILS = 22;
    private static final int SITE_COLLECTION = 23;
    private static final int APPLICATION_SETTINGS = 24;
    private static final int LOGS_SYNC = 25;
    private static final int TRIP_EVENTS = 26;
    private static final int ISSUES = 27;

    /**
     * Built with NO_MATCH as the root code, so any URI not registered below makes match return -1.
     * That value falls into the default branch of every switch, which throws
     * IllegalArgumentException.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Before any path is registered, the authority prefix from this package's
        // ApplicationConstants is copied into the static AUTHORITY field of the other
        // ApplicationConstants class, so code reading that field sees the same prefix.
        com.syrelio.mpilot_sf.Utils.ApplicationConstants.AUTHORITY = ApplicationConstants.AUTHORITY;
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_TASK, TASKS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_NETWORK_REQUEST_PARAMS, NETWORK_REQUEST_PARAMS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_PLACE, PLACES);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_ROUTE, ROUTES);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_OFFICE, OFFICES);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_ATTENDANCE, ATTENDANCE_MARK);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_SITE, SITE);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_TECHNICIAN, TECHNICIAN);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_TASK_STATUS_EVENT, TASK_STATUS_EVENTS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_GCM, GCM);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_EQUIPMENT, EQUIPMENT);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_ACTIVITY_FORM_MAPPING, ACTIVITY_FORM_MAPPING);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_UN_SCHEDULE_SITE, UN_SCHEDULE_SITE);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_ACTIVITY_STATUS, ACTIVITY_STATUS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_ACTIVITY_STATUS_ACTION, ACTIVITY_STATUS_ACTION);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_ACTIVITY_TRAVEL_MODE, ACTIVITY_TRAVEL_MODE);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_LOCATION, LOCATION);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_TRAVEL_STATUS, TRAVEL_STATUS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_OFFLINE_TRAVEL_LOCATION, OFFLINE_TRAVEL_LOCATION);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_OFFLINE_TRAVEL_ACTIVITY_DETAILS, OFFLINE_TRAVEL_ACTIVITY_DETAILS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_SITE_SURVEY_DETAILS, SITE_SURVEY_DETAILS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_SITE_COLLECTION, SITE_COLLECTION);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_APPLICATION_SETTINGS, APPLICATION_SETTINGS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_LOGS_SYNC, LOGS_SYNC);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_TRIP_EVENTS, TRIP_EVENTS);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_ISSUES, ISSUES);
    }



    /**
     * The provider is always reported as loaded, and no database is opened here. The encrypted
     * file is first opened when an operation calls getWritableDatabase with the key.
     */
    @Override
    public boolean onCreate() {
        // SQLCipher's native libraries must be loaded before the helper or any SQLiteDatabase call
        // touches the database. The files directory is passed as the location to load from.
        SQLiteDatabase.loadLibs(getContext(),getContext().getFilesDir());
        db = new TaskDatabaseHelper(getContext());
        return true;
    }


    /**
     * Resolves the table from the URI, validates the projection for that table, runs a plain
     * SELECT with the caller's selection, arguments and sort order, and returns the cursor
     * registered for change notifications. An unknown URI throws before the database is opened.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // A new builder is created per call, so the table set in one query never leaks into
        // another.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The match code decides the table and which column list checkColumns uses.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {

            // Every branch follows the same pattern: validate the projection against the list for
            // this code, then name the single table the SELECT reads from.
            case NETWORK_REQUEST_PARAMS:
                checkColumns(uriType,projection);
                queryBuilder.setTables("network_requests");
                break;

            case PLACES:
                checkColumns(uriType,projection);
                queryBuilder.setTables("place");
                break;

            case ROUTES:
                checkColumns(uriType,projection);
                queryBuilder.setTables("route");
                break;

            case SITE:
                checkColumns(uriType,projection);
                queryBuilder.setTables("site");
                break;

            case TASK_STATUS_EVENTS:
                checkColumns(uriType,projection);
                queryBuilder.setTables("task_status_events");
                break;

            case OFFICES:
                checkColumns(uriType,projection);
                queryBuilder.setTables("office");
                break;

            case ATTENDANCE_MARK:
                checkColumns(uriType,projection);
                queryBuilder.setTables("attendance");
                break;

            // The "tasks" path reads the "task" table. checkColumns gets the TASKS list, in which
            // the columns are snake_case.
            case TASKS:
                checkColumns(uriType, projection);
                queryBuilder.setTables("task");
                break;

            case TECHNICIAN:
                checkColumns(uriType,projection);
                queryBuilder.setTables("technician");
                break;
            case GCM:
                checkColumns(uriType,projection);
                queryBuilder.setTables("gcm");
                break;
            case EQUIPMENT:
                checkColumns(uriType,projection);
                queryBuilder.setTables("equipment");
                break;
            case ACTIVITY_FORM_MAPPING:
                checkColumns(uriType,projection);
                queryBuilder.setTables("activity_form_mapping");
                break;

            // The un_schedule_ path reads the "unschedule_site" table, whose allowed columns
            // include barcode_status and fsr_status, which are not in the SITE list.
            case UN_SCHEDULE_SITE:
                checkColumns(uriType,projection);
                queryBuilder.setTables("unschedule_site");
                break;

            case ACTIVITY_STATUS:
                checkColumns(uriType,projection);
                queryBuilder.setTables("activity_status");
                break;

            case ACTIVITY_STATUS_ACTION:
                checkColumns(uriType,projection);
                queryBuilder.setTables("activity_status_action");
                break;

            case TRAVEL_STATUS:
                checkColumns(uriType,projection);
                queryBuilder.setTables("travel_status");
                break;

            case ACTIVITY_TRAVEL_MODE:
                checkColumns(uriType,projection);
                queryBuilder.setTables("activity_travel_mode");
                break;

            case LOCATION:
                checkColumns(uriType,projection);
                queryBuilder.setTables("location");
                break;
            case OFFLINE_TRAVEL_LOCATION:
                queryBuilder.setTables("travel_location");
                break;
            // The travel activity details code reads the "activity_details" table.
            case OFFLINE_TRAVEL_ACTIVITY_DETAILS:
                checkColumns(uriType,projection);
                queryBuilder.setTables("activity_details");
                break;

            case SITE_SURVEY_DETAILS:
                checkColumns(uriType,projection);
                queryBuilder.setTables("site_survey");
                break;

            // The site collection path reads the "site_collection" table, whose column list is the
            // SITE list minus task_id and the city, state and pincode fields.
            case SITE_COLLECTION:
                checkColumns(uriType,projection);
                queryBuilder.setTables("site_collection");
                break;

            case APPLICATION_SETTINGS:
                checkColumns(uriType,projection);
                queryBuilder.setTables("app_settings");
                break;
            case LOGS_SYNC:
                checkColumns(uriType,projection);
                queryBuilder.setTables("logs_sync");
                break;
            case TRIP_EVENTS:
                checkColumns(uriType,projection);
                queryBuilder.setTables("trip_events");
                break;
            case ISSUES:
                checkColumns(uriType,projection);
                queryBuilder.setTables("issues");
                break;
            // Reached for NO_MATCH (-1), so a malformed or foreign URI fails here, before any
            // database work.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A writable handle is requested even for reads, using the same key as every other
        // operation. It is also stored in the shared field for finalize.
        SQLiteDatabase database = db.getWritableDatabase(DATABASE_PASSWORD);
        sqLiteDatabase = database;
        // The grouping and having arguments are null, so the result is one row per matching row.
        // The selection text is used as given, with selectionArgs bound to its "?" placeholders. A
        // null projection returns every column of the table.
        Cursor cursor = queryBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor on the exact URI the caller used. Because insert, update and delete
        // call notifyChange on their own URI, the cursor is told to reload only when a write used
        // that same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    /**
     * No MIME types are reported; null is returned for every URI, matched or not.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }


    /**
     * Inserts one row into the table for the URI and returns a Uri made of the base path and the
     * new row id, or null when the insert failed. The database is opened before the switch, so an
     * unknown URI throws only after the handle is obtained.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase database = db.getWritableDatabase(DATABASE_PASSWORD);
        sqLiteDatabase = database;
        // Starts at 0 and is always replaced inside a matched branch. The default branch throws,
        // so these initial values are never returned.
        long id = 0;
        Uri returnUri = null;
        switch (uriType) {


            // Every branch repeats one pattern: insert with a null nullColumnHack, then build the
            // result from the branch's base path. For example, a row id of 42 in network_requests
            // gives the relative Uri "network_request_params/42", with no scheme or authority.
            case NETWORK_REQUEST_PARAMS:
                id = database.insert(
                        "network_requests", null, values);
                // The database insert returns -1 when the row could not be written, for example on
                // a constraint failure, and then null is returned instead of a Uri.
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_NETWORK_REQUEST_PARAMS + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case LOCATION:
                id = database.insert(
                        "location", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_LOCATION + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case SITE:
                id = database.insert(
                        "site", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_SITE + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case PLACES:
                id = database.insert(
                        "place", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_PLACE + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case ROUTES:
                id = database.insert(
                        "route", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_ROUTE + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case TASK_STATUS_EVENTS:
                id = database.insert(
                        "task_status_events", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_TASK_STATUS_EVENT + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            // The attendance_mark path writes to the "attendance" table, and the returned Uri uses
            // the path name, such as "attendance_mark/3".
            case ATTENDANCE_MARK:
                id = database.insert(
                        "attendance", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_ATTENDANCE  + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case OFFICES:
                id = database.insert(
                        "office", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_OFFICE + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case TRAVEL_STATUS:
                id = database.insert(
                        "travel_status", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_TRAVEL_STATUS + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            // The tasks path writes to the "task" table. A new row id 10 gives "tasks/10".
            case TASKS:
                id = database.insert("task", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_TASK + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case TECHNICIAN:
                id = database.insert("technician", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_TECHNICIAN + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case GCM:
                id = database.insert("gcm", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_GCM + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case EQUIPMENT:
                id = database.insert("equipment", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_EQUIPMENT + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case ACTIVITY_FORM_MAPPING:
                id = database.insert("activity_form_mapping", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_ACTIVITY_FORM_MAPPING + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            // The returned Uri uses the path "un_schedule_" as its prefix. A new row id 5 gives
            // "un_schedule_/5", even though the table is "unschedule_site".
            case UN_SCHEDULE_SITE:
                id = database.insert("unschedule_site", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_UN_SCHEDULE_SITE + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case ACTIVITY_STATUS_ACTION:
                id = database.insert("activity_status_action", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_ACTIVITY_STATUS_ACTION + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case ACTIVITY_STATUS:
                id = database.insert("activity_status", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_ACTIVITY_STATUS + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case ACTIVITY_TRAVEL_MODE:
                id = database.insert("activity_travel_mode", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_ACTIVITY_TRAVEL_MODE + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            // The offline travel location path writes into the "travel_location" table.
            case OFFLINE_TRAVEL_LOCATION:
                id = database.insert("travel_location", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_OFFLINE_TRAVEL_LOCATION + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case OFFLINE_TRAVEL_ACTIVITY_DETAILS:
                id = database.insert("activity_details", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_OFFLINE_TRAVEL_ACTIVITY_DETAILS + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case SITE_SURVEY_DETAILS:
                id = database.insert("site_survey", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_SITE_SURVEY_DETAILS + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case SITE_COLLECTION:
                id = database.insert("site_collection", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_SITE_COLLECTION + "/" + id);
                } else {
                    returnUri = null;
                }
                break;

            case APPLICATION_SETTINGS:
                id = database.insert("app_settings", null,
                        values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_APPLICATION_SETTINGS + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case LOGS_SYNC:
                id = database.insert("logs_sync", null, values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_LOGS_SYNC + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case TRIP_EVENTS:
                id = database.insert("trip_events", null,values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_TRIP_EVENTS + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            case ISSUES:
                id = database.insert("issues", null,values);
                if (id != -1) {
                    returnUri = Uri.parse(BASE_PATH_ISSUES + "/" + id);
                } else {
                    returnUri = null;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Runs for every matched URI after the switch, whether or not the insert produced a row,
        // so observers of this URI always reload.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * Inserts a batch of rows into one table in a single transaction through
     * insertBulkContentValues and returns how many rows were stored. If any row fails, the whole
     * batch is rolled back, the exception is logged, and 0 is returned instead of the exception
     * being thrown.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int uriType = sURIMatcher.match(uri);
        // Stays 0 when the helper throws, so the caller sees 0 for a rolled-back batch and the
        // full array length for a committed one, never a partial count.
        int rowsInserted = 0;
        SQLiteDatabase database = db.getWritableDatabase(DATABASE_PASSWORD);
        sqLiteDatabase = database;
        switch (uriType) {


            // Each branch passes the caller's URI, so the helper notifies observers of the URI
            // that was actually used. Only the table name differs between branches.
            case NETWORK_REQUEST_PARAMS:
                try {
                    rowsInserted = insertBulkContentValues(uri, "network_requests", values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

            break;

            // Location batches go to the "location" table. If any single row fails, none of the
            // batch is kept.
            case LOCATION:
                try {
                    rowsInserted = insertBulkContentValues(uri, "location", values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case SITE:
                try {
                    rowsInserted = insertBulkContentValues(uri, "site", values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case PLACES:
                try {
                    rowsInserted = insertBulkContentValues(uri, "place", values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case ROUTES:
                try {
                    rowsInserted = insertBulkContentValues(uri, "route",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case TASK_STATUS_EVENTS:
                try {
                    rowsInserted = insertBulkContentValues(uri, "task_status_events", values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case ATTENDANCE_MARK:
                try {
                    rowsInserted = insertBulkContentValues(uri, "attendance",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case OFFICES:
                try {
                    rowsInserted = insertBulkContentValues(uri, "office",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case TRAVEL_STATUS:
                try {
                    rowsInserted = insertBulkContentValues(uri,"travel_status",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case TASKS:
                try {
                    rowsInserted = insertBulkContentValues(uri, "task",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case TECHNICIAN:
                try {
                    rowsInserted = insertBulkContentValues(uri, "technician",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            case GCM:
                try {
                    rowsInserted = insertBulkContentValues(uri, "gcm",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            case EQUIPMENT:
                try {
                    rowsInserted = insertBulkContentValues(uri, "equipment",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            case ACTIVITY_FORM_MAPPING:
                try {
                    rowsInserted = insertBulkContentValues(uri, "activity_form_mapping",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            // The un_schedule_ path bulk-inserts into the "unschedule_site" table, as the
            // single-row insert does.
            case UN_SCHEDULE_SITE:
                try {
                    rowsInserted = insertBulkContentValues(uri, "unschedule_site",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case ACTIVITY_STATUS:
                try {
                    rowsInserted = insertBulkContentValues(uri, "activity_status",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case ACTIVITY_STATUS_ACTION:
                try {
                    rowsInserted = insertBulkContentValues(uri, "activity_status_action",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case ACTIVITY_TRAVEL_MODE:
                try {
                    rowsInserted = insertBulkContentValues(uri, "activity_travel_mode",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case OFFLINE_TRAVEL_LOCATION:
                try {
                    rowsInserted = insertBulkContentValues(uri, "travel_location",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case OFFLINE_TRAVEL_ACTIVITY_DETAILS:
                try {
                    rowsInserted = insertBulkContentValues(uri, "activity_details",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;

            case SITE_SURVEY_DETAILS:
                try {
                    rowsInserted = insertBulkContentValues(uri, "site_survey",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            case SITE_COLLECTION:
                try {
                    rowsInserted = insertBulkContentValues(uri, "site_collection",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            case APPLICATION_SETTINGS:
                try {
                    rowsInserted = insertBulkContentValues(uri, "app_settings",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            case LOGS_SYNC:
                try {
                    rowsInserted = insertBulkContentValues(uri, "logs_sync",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            case TRIP_EVENTS:
                try {
                    rowsInserted = insertBulkContentValues(uri, "trip_events",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            case ISSUES:
                try {
                    rowsInserted = insertBulkContentValues(uri, "issues",
                            values, database);
                } catch (SQLException sqlException) {
                    AppLogging.getInstance().log(TaskContentProvider.class,sqlException);
                }

                break;
            default:
                // Unknown URIs throw, but only after the writable database has been opened above.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rowsInserted;
    }

    /**
     * Wraps the inserts in one transaction. Commit happens only when every row succeeded, because
     * setTransactionSuccessful runs after the loop and endTransaction in finally rolls back
     * otherwise. For example, with 3 rows where the second insert returns -1, the SQLException
     * skips the commit, endTransaction discards the first row, and nothing is stored.
     */
    private int insertBulkContentValues(Uri uri, String tableName, ContentValues[] values,
                                        SQLiteDatabase database) throws SQLException {

        database.beginTransaction();
        try {
            // An empty array runs no inserts, commits an empty transaction, notifies observers and
            // returns 0. A null array fails at this loop with a NullPointerException, which
            // bulkInsert does not catch.
            for (ContentValues contentValues : values) {
                long long_id = database.insert(tableName, null, contentValues);

                // A returned row id of 0 counts as a failure here, as does -1, so a row stored
                // with rowid 0 would roll back the whole batch.
                if (long_id <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }

            }
            // Marks the transaction for commit. Without this call, endTransaction in finally would
            // roll back even a fully successful batch.
            database.setTransactionSuccessful();

            // Observers are notified inside the try, before the commit in finally, and only when
            // every row was inserted. A failed batch sends no notification.
            getContext().getContentResolver().notifyChange(uri, null);
            // Equals the number of rows stored, because any row that failed would have thrown
            // before this point.
            return values.length;
        }finally {
            // Always runs, committing when the transaction was marked successful and rolling back
            // otherwise, so the database is never left in an open transaction.
            database.endTransaction();
        }
    }

    /**
     * Deletes the rows of the URI's table that match the selection and returns how many were
     * removed. A null selection has no WHERE clause and removes every row of that table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase database = db.getWritableDatabase(DATABASE_PASSWORD);
        sqLiteDatabase = database;
        // Overwritten by every matched branch. An unknown URI throws instead of returning this 0.
        int rowsDeleted = 0;
        switch (uriType) {


            // Each branch differs only in the table name. The selection and its arguments go to
            // the database unchanged.
            case NETWORK_REQUEST_PARAMS:
                rowsDeleted = database.delete("network_requests", selection, selectionArgs);
                break;

            case LOCATION:
                rowsDeleted = database.delete("location", selection, selectionArgs);
                break;

            case PLACES:
                rowsDeleted = database.delete("place",
                        selection, selectionArgs);
                break;

            case ROUTES:
                rowsDeleted = database.delete("route",
                        selection, selectionArgs);

                break;

            // Deletes from the "site" table only. Rows in other tables that share a site_id are
            // not touched.
            case SITE:
                rowsDeleted = database.delete("site",
                        selection, selectionArgs);

                break;

            case TASK_STATUS_EVENTS:
                rowsDeleted = database.delete("task_status_events",
                        selection, selectionArgs);
                break;

            case ATTENDANCE_MARK:
                rowsDeleted = database.delete("attendance",
                        selection, selectionArgs);
                break;

            case OFFICES:
                rowsDeleted = database.delete("office", selection, selectionArgs);
                break;

            case TRAVEL_STATUS:
                rowsDeleted = database.delete("travel_status", selection, selectionArgs);
                break;

            // The tasks path deletes from the "task" table. Rows in task_status_events or
            // equipment that reference a task are not removed here.
            case TASKS:
                rowsDeleted = database.delete("task", selection, selectionArgs);
                break;
            case TECHNICIAN:
                rowsDeleted = database.delete("technician", selection, selectionArgs);
                break;
            case GCM:
                rowsDeleted = database.delete("gcm", selection, selectionArgs);
                break;
            case EQUIPMENT:
                rowsDeleted = database.delete("equipment", selection, selectionArgs);
                break;
            case ACTIVITY_FORM_MAPPING:
                rowsDeleted = database.delete("activity_form_mapping", selection, selectionArgs);
                break;
            case UN_SCHEDULE_SITE:
                rowsDeleted = database.delete("unschedule_site", selection, selectionArgs);
                break;
            case ACTIVITY_STATUS:
                rowsDeleted = database.delete("activity_status", selection, selectionArgs);
                break;
            case ACTIVITY_STATUS_ACTION:
                rowsDeleted = database.delete("activity_status_action", selection, selectionArgs);
                break;
            case ACTIVITY_TRAVEL_MODE:
                rowsDeleted = database.delete("activity_travel_mode", selection, selectionArgs);
                break;
            case OFFLINE_TRAVEL_LOCATION:
                rowsDeleted = database.delete("travel_location", selection, selectionArgs);
                break;
            case OFFLINE_TRAVEL_ACTIVITY_DETAILS:
                rowsDeleted = database.delete("activity_details", selection, selectionArgs);
                break;
            case SITE_SURVEY_DETAILS:
                rowsDeleted = database.delete("site_survey", selection, selectionArgs);
                break;
            case SITE_COLLECTION:
                rowsDeleted = database.delete("site_collection", selection, selectionArgs);
                break;
            case APPLICATION_SETTINGS:
                rowsDeleted = database.delete("app_settings", selection, selectionArgs);
                break;
            case LOGS_SYNC:
                rowsDeleted = database.delete("logs_sync", selection, selectionArgs);
                break;
            case TRIP_EVENTS:
                rowsDeleted = database.delete("trip_events", selection, selectionArgs);
                break;
            case ISSUES:
                rowsDeleted = database.delete("issues", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent after every matched delete, even when 0 rows were removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Applies the given values to the rows of the URI's table that match the selection and returns
     * how many rows changed. A null selection updates every row in that table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase database = db.getWritableDatabase(DATABASE_PASSWORD);
        sqLiteDatabase = database;
        // Overwritten by every matched branch. An unknown URI throws instead of returning this 0.
        int rowsUpdated = 0;

        switch (uriType) {


            // Each branch differs only in the table name. No column check is made on values, so an
            // unknown column fails inside the database call.
            case NETWORK_REQUEST_PARAMS:
                rowsUpdated = database.update("network_requests", values, selection, selectionArgs);
                break;

            case LOCATION:
                rowsUpdated = database.update("location", values, selection, selectionArgs);
                break;

            case PLACES:
                rowsUpdated = database.update("place",
                        values, selection, selectionArgs);
                break;

            case ROUTES:
                rowsUpdated = database.update("route",
                        values, selection, selectionArgs);

                break;

            case SITE:
                rowsUpdated = database.update("site",
                        values, selection, selectionArgs);

                break;

            case TASK_STATUS_EVENTS:
                rowsUpdated = database.update("task_status_events",
                        values, selection, selectionArgs);
                break;

            case ATTENDANCE_MARK:
                rowsUpdated = database.update("attendance",
                        values, selection, selectionArgs);
                break;

            case OFFICES:
                rowsUpdated = database.update("office", values, selection, selectionArgs);
                break;

            case TRAVEL_STATUS:
                rowsUpdated = database.update("travel_status", values, selection, selectionArgs);
                break;

            // The tasks path updates the "task" table.
            case TASKS:
                rowsUpdated = database.update("task", values, selection, selectionArgs);
                break;
            case TECHNICIAN:
                rowsUpdated = database.update("technician", values, selection, selectionArgs);
                break;
            case GCM:
                rowsUpdated = database.update("gcm", values, selection, selectionArgs);
                break;
            case EQUIPMENT:
                rowsUpdated = database.update("equipment", values, selection, selectionArgs);
                break;
            case ACTIVITY_FORM_MAPPING:
                rowsUpdated = database.update("activity_form_mapping", values, selection, selectionArgs);
                break;
            case UN_SCHEDULE_SITE:
                rowsUpdated = database.update("unschedule_site", values, selection, selectionArgs);
                break;
            case ACTIVITY_STATUS:
                rowsUpdated = database.update("activity_status", values, selection, selectionArgs);
                break;
            case ACTIVITY_STATUS_ACTION:
                rowsUpdated = database.update("activity_status_action", values, selection, selectionArgs);
                break;
            case ACTIVITY_TRAVEL_MODE:
                rowsUpdated = database.update("activity_travel_mode", values, selection, selectionArgs);
                break;
            case OFFLINE_TRAVEL_LOCATION:
                rowsUpdated = database.update("travel_location", values, selection, selectionArgs);
                break;
            case OFFLINE_TRAVEL_ACTIVITY_DETAILS:
                rowsUpdated = database.update("activity_details", values, selection, selectionArgs);
                break;
            case SITE_SURVEY_DETAILS:
                rowsUpdated = database.update("site_survey", values, selection, selectionArgs);
                break;
            case SITE_COLLECTION:
                rowsUpdated = database.update("site_collection", values, selection, selectionArgs);
                break;
            case APPLICATION_SETTINGS:
                rowsUpdated = database.update("app_settings", values, selection, selectionArgs);
                break;
            case LOGS_SYNC:
                rowsUpdated = database.update("logs_sync", values, selection, selectionArgs);
                break;
            case TRIP_EVENTS:
                rowsUpdated = database.update("trip_events", values, selection, selectionArgs);
                break;
            case ISSUES:
                rowsUpdated = database.update("issues", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent after every matched update, so cursors registered on the same URI reload even when
        // no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Picks the column list for the match code and throws IllegalArgumentException when the
     * projection names any column outside it. A null projection is accepted and means every
     * column. For example, {"_id", "title"} passes for TASKS, while {"_id", "foo"} throws.
     */
    private void checkColumns(int mouri_type, String[] projection) {

        // Starts empty, so a code with no case below keeps an empty list. Any non-empty projection
        // for such a code is then rejected, and an empty one passes.
        String[] alloedColumns = new String[]{};

        switch (mouri_type) {

            // The SITE list includes task_id and the city, state and pincode fields. A projection
            // for SITE may name only these strings, spelled exactly.
            case SITE:
                alloedColumns = new String[]{"_id",
                        "site_id",
                        "task_id",
                        "name",
                        "address",
                        "lat",
                        "lon",
                        "site_second_name",
                        "custom_id",
                        "city",
                        "state",
                        "pincode"};
                break;

            case NETWORK_REQUEST_PARAMS:
                // Column names in this list are camelCase, unlike most tables, so a projection
                // must use the same spelling. Listing "_id" twice has no effect once the list
                // becomes a set.
                alloedColumns = new String[]{
                        "_id",
                        "_id",
                        "requestType",
                        "requestObject",
                        "mappingTableId",
                        "requestTime",
                        "taskId",
                        "taskStatus",
                        "comments",
                        "lat",
                        "lon",
                        "locTime",
                        "locationStatus",
                        "accuracy",
                        "provider",
                        "attendanceStatus",
                        "locationDistanceFromOffice",
                        "officeId",
                        "routeId",
                        "tripId",
                        "routeStatus",
                        "placeId",
                        "placeStatus",
                        "battery_status",
                        "isSpan"
                };
                break;

            case OFFICES:
                alloedColumns = new String[]{
                        "_id",
                        "id",
                        "title",
                        "address",
                        "latitude",
                        "longitude",
                };
                break;

            case TRAVEL_STATUS:
                alloedColumns = new String[]{
                        "_id",
                        "travel_management_id",
                        "status",
                        "activity_id",
                };
                break;

            case ATTENDANCE_MARK:
                alloedColumns = new String[]{
                        "_id",
                        "id",
                        "date",
                        "status",
                };
                break;

            case ROUTES:
                alloedColumns = new String[]{
                        "_id",
                        "id",
                        "trip_id",
                        "route_title",
                        "priority",
                        "status",
                        "date",
                        "route_schedule",
                        "route_start_time",
                        "trip_name",
                        "is_auto_check_in",
                        "start_address",
                        "start_latitude",
                        "start_longitude",
                        "end_address",
                        "end_latitude",
                        "end_longitude",
                };
                break;

            case PLACES:
                alloedColumns = new String[]{
                        "_id",
                        "id",
                        "title",
                        "status",
                        "address",
                        "comment",
                        "latitude",
                        "longitude",
                        "route_id",
                        "trip_id",
                        "order_in_route",
                        "fsr_Status",
                        "client_name",
                        "contact_no",
                        "displayable_id",
                        "check_in_time",
                        "check_out_time",
                        "geofence_id",
                        "client_email_id",
                        "place_type",
                        "order_in_route_new"
                };
                break;

            // The TASKS list is the only one holding the span fields (is_span, span_latitude,
            // span_longitude, span_geofence_id). Reading them through any other URI is rejected.
            case TASKS:
                alloedColumns = new String[]{
                        "_id",
                        "id",
                        "title",
                        "status",
                        "priority",
                        "address",
                        "date",
                        "description",
                        "note",
                        "comment",
                        "client_name",
                        "client_contact_no",
                        "task_type",
                        "created_date",
                        "activity_date",
                        "latitude",
                        "longitude",
                        "fsr_status",
                        "barcode_scan_status",
                        "displayable_task_id",
                        "display_sequence",
                        "check_in_time",
                        "can_auto_check_in",
                        "geofence_id",
                        "is_span",
                        "span_latitude",
                        "span_longitude",
                        "span_geofence_id"

                };
                break;

            case TECHNICIAN:
                alloedColumns = new String[]{
                        "_id",
                        "t_id",
                        "task_id",
                        "first_name",
                        "imei_no",
                        "ph_no"
                };
                break;

            case TASK_STATUS_EVENTS:
                alloedColumns = new String[]{
                        "_id",
                        "status_id",
                        "task_id",
                        "status_time",
                        "status_lat",
                        "status_lon"
                };
                break;

            case GCM:
                alloedColumns = new String[]{
                        "_id",
                        "user_gcm_key"
                };
                break;

            case EQUIPMENT:
                alloedColumns = new String[]{
                        "_id",
                        "barcode_id",
                        "equip_id",
                        "task_id",
                        "site_id",
                        "model",
                        "equip_name",
                        "vendor_name",
                        "vendor_ph_no",
                        "type",
                        "sku",
                        "frequency",
                        "make",
                        "timeStamp",
                        "install_date",
                        "remark",
                        "capacity"
                };
                break;
            case ACTIVITY_FORM_MAPPING:
                alloedColumns = new String[]{
                        "_id",
                        "system_activity_id",
                        "system_activity_name",
                        "activity_name",
                        "form_id",
                        "form_name",
                        "activity_schedule_type",
                        "is_type_survey"
                };
                break;

            case UN_SCHEDULE_SITE:
                alloedColumns = new String[]{
                        "_id",
                        "site_id",
                        "name",
                        "address",
                        "lat",
                        "lon",
                        "site_second_name",
                        "barcode_status",
                        "fsr_status",
                        "custom_id",
                        "city",
                        "state",
                        "pincode"
                };
                break;
            case ACTIVITY_STATUS:
                alloedColumns = new String[]{
                        "_id",
                        "activity_id",
                        "status_id",
                        "status_name",
                        "database_id",
                };
                break;
            case ACTIVITY_STATUS_ACTION:
                alloedColumns = new String[]{
                        "_id",
                        "key_activity_status_id",
                        "status_id",
                        "system_status_id",
                        "status_action"
                };
                break;
            case ACTIVITY_TRAVEL_MODE:
                alloedColumns = new String[]{
                        "_id",
                        "activity_id",
                        "mode",
                        "mode_start_time",
                        "mode_end_time",
                        "mode_start_loc",
                        "mode_end_loc",
                        "mode_start_loc_type",
                        "mode_end_loc_type",
                        "travel_management_id",
                        "mode_start_address",
                        "mode_end_address",
                        "is_current",
                        "travel_end_type",
                        "travel_type",
                        "delete_status",
                        "travel_date",
                        "comments",
                        "distance_travelled",
                        "can_viewed"
                };
                break;
            case LOCATION:
                // Names here start with capitals, such as "Lat" and "Long". Set lookup is
                // case-sensitive, so a projection asking for "lat" on this URI throws.
                alloedColumns = new String[]{
                        "_id",
                        "Lat",
                        "Long",
                        "Time",
                        "Accuracy",
                        "Provider",
                        "Id"
                };
                break;
            case OFFLINE_TRAVEL_LOCATION:
                alloedColumns = new String[]{
                        "_id",
                        "id",
                        "accuracy",
                        "provider",
                        "start_time",
                        "end_time",
                        "latitude",
                        "longitude",
                        "address"
                };
                break;
            case OFFLINE_TRAVEL_ACTIVITY_DETAILS:
                alloedColumns = new String[]{
                        "_ID",
                        "activity_id",
                        "activity_type",
                        "activity_scheduled_date",
                        "activity_modified_date",
                        "activity_modified_date_formatted",
                        "site_id",
                        "site_name"
                };
                break;
            case SITE_SURVEY_DETAILS:
                alloedColumns = new String[]{
                        "_id",
                        "id",
                        "address",
                        "survey_time",
                        "lat",
                        "lon",
                };
                break;
            case SITE_COLLECTION:
                alloedColumns = new String[]{
                        "_id",
                        "site_id",
                        "name",
                        "address",
                        "lat",
                        "lon",
                        "site_second_name"
                };
                break;
            case APPLICATION_SETTINGS:
                alloedColumns = new String[]{
                        "_id",
                        "app_setting_name",
                        "app_setting_value"
                };
                break;
            // The LOGS_SYNC list covers file_name, the creation and modification times, and
            // sync_status.
            case LOGS_SYNC:
                alloedColumns = new String[]{
                        "_id",
                        "file_name",
                        "creation_time",
                        "last_modified_time",
                        "sync_status"
                };
                break;
            case TRIP_EVENTS:
                alloedColumns = new String[]{
                        "_id",
                        "bpid",
                        "event_type",
                        "intent_timestamp",
                        "intent_received_timestamp",
                        "sync_status",
                        "displayable_task_id"};
                break;
            case ISSUES:
                alloedColumns = new String[]{
                        "_id",
                        "issue_id",
                        "error_code",
                        "description",
                        "site_id",
                        "site_name",
                        "status",
                        "reported_by",
                        "reported_at",
                        "last_comments"};
                break;
            default:
                break;
        }

        // A null projection skips the check entirely, because the query then returns all columns.
        if (projection != null) {
            // Putting both lists into sets ignores order and duplicates, so the check asks only
            // whether every requested name appears somewhere in the allowed list.
            HashSet<String> requestedColumns = new HashSet<String>(
                    Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(
                    Arrays.asList(alloedColumns));
            // containsAll uses String equality, so names must match exactly, including case.
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException(
                        "Unknown columns in projection");
            }
        }
    }

    /**
     * When the object is garbage-collected, runs SQLite's VACUUM, which rebuilds the database file
     * to drop free pages, and then closes the handle. It prefers a fresh handle from the helper
     * and uses the cached handle only when no helper exists. super.finalize runs last, after the
     * database work.
     */
    @Override
    protected void finalize() throws Throwable {

        if (db != null){
            // The same key is used as in the other operations, and the cached field is replaced
            // with this handle before VACUUM runs.
            sqLiteDatabase = db.getWritableDatabase(DATABASE_PASSWORD);
            sqLiteDatabase.execSQL("VACUUM");
            sqLiteDatabase.close();
        }else if(sqLiteDatabase!=null){
            sqLiteDatabase.execSQL("VACUUM");
            sqLiteDatabase.close();
        }
        super.finalize();
    }
}
