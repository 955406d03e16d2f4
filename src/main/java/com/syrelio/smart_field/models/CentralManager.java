/*
 * CentralManager holds the JSON key names and numeric codes used in server messages, plus static
 * parsers that turn a raw server response string into a CommunicationResult. Most parsers follow
 * one path: build a JSONObject, read the "code" key, treat 200 as success and read the nested
 * "result" object, and otherwise return an ERROR result that carries the code and the "status"
 * text. Two parsers also write values they read into DBSharedPreferences, so a call changes stored
 * state as well as returning a result. JSON and null-pointer failures are caught and become ERROR
 * results. Some paths return null instead of a result object, so callers must check for null.
 */
package com.syrelio.smart_field.models;

import android.content.Context;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.CommunicationResult;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All shown members are static, so callers use the constants and parsers through the class name
 * without creating an instance.
 */
public final class CentralManager {


    /**
     * Tag for the android Log.v calls in the location-sync and hourly-login parsers; the other log
     * calls go through AppLogging instead.
     */
    private static final String TAG = "CentralManager";

    /**
     * Wire key names follow; several names share the same string, so renaming one key on the
     * server affects every constant holding it.
     */
    public static final String TAG_RESPONSE = "response";
    /**
     * Key of the nested payload object that the parsers read only after the code equals
     * SUCCESS_CODE.
     */
    public static final String TAG_RESULT = "result";
    public static final String TAG_ERROR_MSG = "message";
    /**
     * Top-level key whose integer value decides the branch in every parser except
     * getTimeStampInfoParsed; a non-numeric value makes getInt throw JSONException.
     */
    public static final String TAG_CODE = "code";
    public static final String TAG_ADDRESS = "address";
    public static final String TAG_BARCODE_ID = "barcodeId";

    public static final String TAG_ACCURACY = "accuracy";
    public static final String TAG_URL = "Application URL";

    public static final String TAG_RES = "res";


    // Parameter for Data Communication
    public static final String PARAM_DEVICE_KEY = "deviceKey";
    public static final String PARAM_ERROR_MARGIN = "errorMargin";
    public static final String PARAM_IS_ADDRESS_NEEDED = "isAddressNeeded";
    public static final String PARAM_DEREGISTER = "dreg";
    public static final String PARAM_REGISTER = "reg";
    public static final String PARAM_DEST_SUBSCRIBER_ID = "destSubscriberIdentity";
    public static final String PARAM_SRC_SUBSCRIBER_ID = "srcSubscriberIdentity";
    public static final String PARAM_REQ_FOR = "reqFor";
    public static final String PARAM_AGE_OF_LOCATION = "ageOfLocation";

    /**
     * Same string as TAG_LAT, TAG_SURVEY_LATITUDE and LAT, so any of them reads the same JSON
     * field.
     */
    public static final String TAG_LATITUDE = "lat";
    public static final String TAG_LONGITUDE = "lon";
    public static final String TAG_ACTIVITY_ARRAY = "actArray";

    public static final String TAG_PLACEARRAY = "places";
    public static final String TAG_PLACE_NAME = "name";
    public static final String TAG_PLACE_ID = "pId";
    public static final String TAG_ACTIVITY_STATUS_NAME = "statusName";
    public static final String TAG_COMMENT = "comment";
    public static final String TAG_TIME = "time";

    public static final String TAG_TOKEN = "token";

    public static final String TAG_USERNAME = "userName";
    public static final String TAG_PASSWORD = "password";
    public static final String TAG_USER_ID = "userId";

    /**
     * The parsers copy this key's text into the error message when the code is not SUCCESS_CODE;
     * TEXT_STATUS, TEXT_ATTENDANCE_STATUS and TEXT_PLACE_STATUS hold the same string.
     */
    public static final String TAG_STATUS = "status";
    /**
     * Several keys elsewhere in this class also hold "id", so the constant name only documents
     * intent; the wire key is the same.
     */
    public static final String TAG_ID = "id";
    public static final String TAG_NOTE = "note";
    public static final String TAG_SPEED = "speed";
    public static final String TAG_DATE = "date";


    // FORM ATTRIBUTES
    public static final String TAG_TASK_TYPE = "type";
    public static final String TAG_TASKARRAY = "taskarray";
    public static final String TAG_CUSTOMER_ID = "customerid";
    public static final String TAG_EXPECTED_DATE = "expdate";
    public static final String TAG_CLIENTNAME = "clientname";
    public static final String TAG_TASK_ID = "taskId";
    public static final String TAG_STATE = "state";
    public static final String TAG_CLIENT_CONTACT_NO = "customercontact";
    public static final String TAG_LOCATION_CHECKED_IN_COMMENT = "loccheckincom";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_TIMEZONE = "tz";
    public static final String TAG_DISPLAY_SEQUENCE = "seq";
    public static final String TAG_DISTANCE_FROM_REFERENCE_LOCATION = "distLstRef";
    public static final String TAG_LAST_LOCATION_ID = "lstLocId";
    public static final String TAG_REFERENCE_LOCATION_ID = "refId";
    public static final String TAG_FORM_ARRAY = "fsr";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_FORM_NAME = "formName";
    public static final String TAG_FORM_TO_ACTIVITY_MAPPING_ARRAY = "frmToActMap";


    // LOCATION ATTRIBUTES
    public static final String TAG_LOCATION_ARRAY = "locArray";
    public static final String TAG_LAT = "lat";
    public static final String TAG_LON = "lon";
    public static final String TAG_LOCATION_TIME = "loctime";
    public static final String TAG_AUTO_CHECK_IN = "autocheckin";
    public static final String TAG_LOCATION_SOURCE = "locationSource";
    public static final String TAG_SITE = "site";
    public static final String TAG_ORDER_IN_ROUTE = "order";
    /**
     * Same string as TAG_SITE_ID_FOR_LOCATION_COLLECTION and TAG_SITE_SERVER_DATABASE_ID.
     */
    public static final String TAG_SITE_ID_NAME = "siteId";
    public static final String TAG_DISTANCE_FROM_LAST_LOCATION = "distLstLoc";
    public static final String TAG_LOCATION_ID = "locId";
    /**
     * Holds the same string as TAG_LOCATION_SOURCE, so both read and write one field.
     */
    public static final String TAG_LOC_SOURCE = "locationSource";

    //LOCATION COLLECTOR ATTRIBUTES
    public static final String TAG_TRIP_ARRAY = "trips";
    public static final String TAG_TRIP_ID = "tripId";
    public static final String TAG_SITE_ID_FOR_LOCATION_COLLECTION = "siteId";
    public static final String TAG_DISTANCE_TRAVELLED = "distance";


    // TIME-IN MULTIPLE TASK
    public static final String TAG_TECHNICIAN = "technician";
    public static final String TAG_TECHNICIAN_ID = "id";
    public static final String TAG_TECHNICIAN_FIRST_NAME = "firstName";
    public static final String TAG_TECHNICIAN_PHONE_NUMBER = "mobileNumber";
    public static final String TAG_CHECK_IN_TIME = "check_in_time";
    public static final String TAG_EMPLOYEE_ID = "employeeId";

    //ACTIVITY_TIMEIN
    public static final String TAG_ACTIVITY_SITE_ID = "siteid";
    public static final String TAG_ACTIVITY_TYPE = "actType";
    public static final String TAG_ACTIVITY_NAME = "actName";
    public static final String TAG_ACTIVITY_SCHEDULE_ID = "activityScheduleId";
    public static final String TAG_ACTIVITY_SCHEDULE_TIME = "createdDate";
    public static final String TAG_ACTIVITY_STATUS_ARRAY = "actStatusArray";
    public static final String TAG_ACTIVITY_STATUSES = "statuses";
    public static final String TAG_ACTIVITY_STATUS_ID = "statusId";
    public static final String TAG_ACTIVITY_STATUS_STATE = "state";
    public static final String TAG_ACTIVITY_MODIFIED_TIME = "modifiedDate";
    public static final String TAG_CHECK_IN_STATE = "chkInState";
    public static final String TAG_ACTIVITY_SYSTEM_STATUS_ID = "systemStatusId";
    /**
     * Same string as TAG_ACTIVITY_STATUS_ID, TEXT_ACTIVITY_STATUS and the status-history status
     * key, so these are interchangeable on the wire.
     */
    public static final String TAG_ACTIVITY_ACTION_STATUS_ID = "statusId";
    public static final String TAG_SYSTEM_ACTIVITY_NAME = "sysActName";
    public static final String TEXT_ACTIVITY_STATUS = "statusId";

    // CREATE_NEW ROUTE
    public static final String TAG_START_TIME = "stTime";
    public static final String TAG_ROUTE_ARRAY = "routes";
    public static final String TAG_OFFICE_ARRAY = "officeList";
    public static final String TAG_OFFICE_ID = "id";
    public static final String TAG_OFFICE_LATITUDE = "latitude";
    public static final String TAG_OFFICE_LONGITUDE = "longitude";
    public static final String TAG_OFFICE_NAME = "name";
    public static final String TAG_ROUTE_ID = "rId";
    public static final String TAG_TITLE = "title";
    public static final String TAG_ROUTE_START_TIME = "startTime";
    public static final String TAG_END_TIME = "endTime";
    public static final String TAG_PRIORITY = "priority";
    public static final String TAG_ROUTE_SCHEDULE = "schedule";

    public static final String TAG_CITY = "city";
    public static final String TAG_PINCODE = "pinCode";


    // SITES
    public static final String TAG_SITE_ADDRESS = "address";
    public static final String TAG_SITE_NAME = "siteName";
    public static final String TAG_SITE_ID = "id";
    public static final String TAG_SITE_LATITUDE = "latitude";
    public static final String TAG_SITE_LONGITUDE = "longitude";
    public static final String TAG_SITE_DISPLAYABLE_ID = "siteDisplayId";
    public static final String TAG_THRESHOLD = "threshold";
    public static final String TAG_IS_REFERENCE_POINT = "isRefPoint";
    public static final String TAG_ERROR_MARGIN = "errorMargin";
    public static final String TAG_IS_SPAN = "isSpan";
    public static final String TAG_SPAN_LATITUDE = "latSpan";
    public static final String TAG_SPAN_LONGITUDE = "lonSpan";


    //Equipment
    public static final java.lang.String TAG_EQUIPMENT = "equipList";
    public static final java.lang.String TAG_EQUIPMENT_ID = "id";
    public static final java.lang.String TAG_EQUIPMENT_NAME = "name";
    public static final java.lang.String TAG_EQUIPMENT_TYPE = "type";
    public static final java.lang.String TAG_EQUIPMENT_MAKE = "make";
    public static final java.lang.String TAG_EQUIPMENT_MODEL = "model";
    public static final java.lang.String TAG_EQUIPMENT_SKU = "sku";
    public static final java.lang.String TAG_EQUIPMENT_CAPACITY = "capacity";
    public static final java.lang.String TAG_EQUIPMENT_INSTALLED_DATE = "installDate";
    public static final java.lang.String TAG_EQUIPMENT_VENDOR = "maintenanceVendor";
    public static final java.lang.String TAG_EQUIPMENT_VENDOR_PH_NO = "maintenanceVendorContact";
    public static final java.lang.String TAG_EQUIPMENT_FREQUENCY = "mFreq";
    public static final java.lang.String TAG_EQUIPMENT_REMARKS = "remarks";
    public static final java.lang.String TAG_EQUIPMENT_TIMESTAMP = "timestamp";


    // EMPLOYEE STATUS
    public static final java.lang.String TEXT_PLACE_STATUS = "status";
    public static final java.lang.String TEXT_PLACE_ID = "placeId";

    // Trip Module
    public static final java.lang.String TAG_TRIP_NAME = "tripName";
    public static final java.lang.String TAG_TRIP_CLIENTNAME = "clientName";
    public static final java.lang.String TAG_TRIP_CLIENT_CONTACT_NO = "customerContact";
    public static final java.lang.String TAG_TRIP_CLIENT_EMAIL_ID = "email";
    public static final java.lang.String REQUEST_TYPE = "rtp";
    public static final java.lang.String BULK_REQUEST = "breq";
    public static final java.lang.String INDEPENDENT_REQUEST = "independent_request";
    public static final java.lang.String REQUEST_NO = "rno";
    public static final java.lang.String REQUEST_TIME = "rtm";
    public static final java.lang.String IMEI_NO = "imeiNumber";
    public static final java.lang.String TAG_TRIP_POINT_TYPE = "pointType";
    public static final java.lang.String TAG_BPID = "bpid";
    public static final java.lang.String TAG_START_POINT = "startPoint";
    public static final java.lang.String TAG_END_POINT = "endPoint";
    public static final java.lang.String TAG_START_TRIP_TIMESTAMP = "tst";
    public static final java.lang.String TAG_END_TRIP_TIMESTAMP = "tet";
    public static final java.lang.String TEXT_STATUS = "status";
    public static final java.lang.String TEXT_ROUTE_ID = "routeId";
    public static final java.lang.String TEXT_TASK_STATUS = "taskStatus";
    public static final java.lang.String TEXT_ATTENDANCE_STATUS = "status";
    public static final java.lang.String TEXT_EMPLOYEE_ID = "employeedId";
    public static final java.lang.String TEXT_OFFICE_ID = "officeId";
    public static final java.lang.String TEXT_DISTANCE_FROM_OFFICE = "distFromPlace";
    public static final java.lang.String TEXT_TASK_ID = "taskId";
    public static final java.lang.String TEXT_COMMENTS = "comments";
    public static final java.lang.String TEXT_TRIP_ID = "tripId";

    public static final java.lang.String TAG_OFFLINE_TRAVEL_ACTIVITY_NAME = "systemActivityName";
    public static final java.lang.String TAG_OFFLINE_TRAVEL_COMMENTS = "comment";

    // Travel
    public static final java.lang.String TAG_TRAVEL_MANAGEMENT_ID = "travelUid";
    public static final java.lang.String TAG_TRAVEL_MODE = "mode";
    public static final java.lang.String TAG_TRAVEL_TYPE = "requestType";
    public static final java.lang.String TAG_TRAVEL_START_ADDRESS = "stAdd";
    public static final java.lang.String TAG_TRAVEL_START_ERROR_MARGIN = "stErrMargin";
    public static final java.lang.String TAG_TRAVEL_START_LAT = "stLat";
    public static final java.lang.String TAG_TRAVEL_START_LON = "stLon";
    public static final java.lang.String TAG_TRAVEL_START_LOC_TIME = "stLocTime";
    public static final java.lang.String TAG_TRAVEL_START_LOC_TYPE = "stLocType";
    public static final java.lang.String TAG_TRAVEL_START_PROVIDER = "stPro";
    /**
     * Same string as TAG_START_TIME and TAG_SURVEY_START_DATE; the end-time keys likewise share
     * "endTime".
     */
    public static final java.lang.String TAG_TRAVEL_START_TIME = "stTime";
    public static final java.lang.String TAG_TRAVEL_END_ADDRESS = "endAdd";
    public static final java.lang.String TAG_TRAVEL_END_ERROR_MARGIN = "endErrMargin";
    public static final java.lang.String TAG_TRAVEL_END_LAT = "endLat";
    public static final java.lang.String TAG_TRAVEL_END_LON = "endLon";
    public static final java.lang.String TAG_TRAVEL_END_LOC_TIME = "endLocTime";
    public static final java.lang.String TAG_TRAVEL_END_LOC_TYPE = "endLocType";
    public static final java.lang.String TAG_TRAVEL_END_PROVIDER = "endPro";
    public static final java.lang.String TAG_TRAVEL_END_TIME = "endTime";
    public static final java.lang.String TAG_TRAVEL_END_TYPE = "reMode";


    public static final java.lang.String TAG_OTHER_SITES = "otherSites";
    public static final java.lang.String TAG_IS_TYPE_SURVEY = "isTypeSurvey";
    public static final java.lang.String TASK_STATUS = "taskStatus";

    // Survey
    public static final java.lang.String TAG_SURVEY_ID = "activityId";
    public static final java.lang.String TAG_SURVEY_ADDRESS = "addr";
    public static final java.lang.String TAG_SURVEY_LATITUDE = "lat";
    public static final java.lang.String TAG_SURVEY_LONGITUDE = "lon";
    public static final java.lang.String TAG_SURVEY_TIME = "time";
    public static final java.lang.String TAG_SURVEY_START_DATE = "stTime";
    public static final java.lang.String TAG_SURVEY_END_DATE = "endTime";

    /**
     * The next three are not JSON keys; they are map keys in the success map that
     * getLocationSyncInfoParsed returns, and callers look values up with them.
     */
    public static final java.lang.String IS_EMPLOYEE_ACTIVATED = "IS_EMPLOYEE_ACTIVATED";
    public static final java.lang.String IS_CUSTOMER_ACTIVATED = "IS_CUSTOMER_ACTIVATED";
    public static final java.lang.String IS_ENABLED = "IS_ENABLED";

    public static final java.lang.String TIME = "time";
    public static final java.lang.String ACCURACY = "errMargin";
    public static final java.lang.String LAT = "lat";
    public static final java.lang.String REQUEST = "request";
    public static final java.lang.String TAG_BATTERY_CHARGING_STATUS = "batteryChargingStatus";
    public static final java.lang.String REQUEST_BATTERY_STATE = "batteryState";
    public static final java.lang.String COMMENTS = "comments";
    public static final java.lang.String CUSTOMER_ID = "customerId";

    public static final java.lang.String PROVIDER = "pro";
    public static final java.lang.String TAG_BATTERY_STATE = "batteryState";

    /**
     * A different string from PARAM_REQ_FOR, so the two keys are not interchangeable in a request.
     */
    public static final java.lang.String REQUEST_FOR="reqestFor";
    public static final java.lang.String LON = "lon";
    /**
     * Map keys for the success map of getEveryHourLoginInfoParsed; this one receives the server's
     * "officeSt" value and TODAYS_END_TIME receives "officeEt".
     */
    public static final String TOMORROWS_START_TIME = "TOMORROWS_START_TIME";
    public static final String TODAYS_END_TIME = "TODAYS_END_TIME";
    /**
     * Status codes follow; several share a value (404 appears three times, 403 three times, 400,
     * 401, 402 and 806 twice each), so one numeric code matches all names that share it, and two
     * equal names cannot both be case labels in one switch.
     */
    public static final int MEMBER_DELETED = 400;
    /**
     * The only code the parsers treat as success; any other value, including other 2xx codes,
     * takes the error branch.
     */
    public static final int SUCCESS_CODE = 200;
    public static final int DEACTIVATED_OR_DELETED_ACC = 404;
    public static final int INVALID_LOGIN = 405;
    public static final int ACC_DEACTIVATED_DELETED = 406;
    public static final int ACC_DISABLED = 500;
    public static final int UNABLE_PROCESS = 402;
    public static final int APP_UPDATE = 422;
    public static final int SERVER_MESSAGE = 424;

    public static final int ERROR_CODE_ATTENDANCE_ALREADY_MARKED = 600;
    public static final int ERROR_CODE_NO_OFFICE = 602;

    public static final int ERROR_CODE_FORWARD_TIME_ATTENDANCE = 606;

    // CUSTOMER ERROR CODE

    public static final int ERROR_CODE_NOT_FOUND = 404;
    public static final int ERROR_CODE_ALREADY_EXIST = 806;
    public static final int ERROR_CODE_MISSING_REQUIRED_PARAMETER = 401;
    public static final int ERROR_CODE_DUPLICATE_ENTRY = 806;
    public static final int ERROR_CODE_NO_ROUTE = 800;

    public static final int ERROR_CODE_NO_TRIP_AVAILABLE = 408;

    public static final int ERROR_CODE_NO_TASK_FOUND = 404;
    public static final int ERROR_CODE_TASK_HAS_BEEN_DELETED = 403;
    public static final int ERROR_CODE_DEVICE_DELETED = 403;
    public static final int ERROR_CODE_MEMBER_DELETED = 400;
    public static final int ERROR_CODE_INVALID_PARAMETER = 401;
    public static final int ERROR_CODE_UNABLE_TO_PROCESS_REQUEST = 402;

    public static final String TAG_CUSTOM_ID = "customId";
    public static final String TAG_TASKS = "tasks";


    // Site Id keys
    public static final String TAG_SITE_SERVER_DATABASE_ID = "siteId";

    // Task/Job From Server
    public static final String TAG_DISPLAYABLE_TASK_ID = "csoId";
    public static final String TAG_XML_TASK_STATUS = "taskStatus";
    public static final String TAG_NEW_TASK_ID = "activityScheduleId";
    public static final String TAG_NEW_TASK_TYPE = "systemActivityName";
    public static final String TAG_NEW_TASK_STATUS = "systemActivityStatusId";
    public static final String TAG_NEW_TASK_CREATED_DATE = "createdDate";
    public static final String TAG_NEW_TASK_START_DATE = "startDate";
    public static final String TAG_NEW_TASK_ACTIVITY_DATE = "activityDate";
    public static final String TAG_NEW_TASK_ACTIVITY_STATUS_HISTORY = "statusHistory";
    public static final String TAG_NEW_TASK_ACTIVITY_STATUS_HISTORY_STATUS_ID = "statusId";
    public static final String TAG_NEW_TASK_ACTIVITY_STATUS_HISTORY_TIMESTAMP = "timestamp";

    /**
     * Codes above 1000 are matched only by comparison with the value in the "code" key; none of
     * the parsers below branch on them.
     */
    public static final int ERROR_CODE_INVALID_LAT_LON = 1011;
    public static final int ERROR_CODE_INVALID_PARAMETER_TYPE = 1012;
    public static final int UNAUTHORIZED_ACC_ACCESS = 403;
    public static final int UNAUTHORIZED_ACC_ACCESS_REPSONSE_ALTERED = 420;


    /**
     * Function to ParsedFile Login Info
     *
     * @param result      : Result String which contains the Login Info which is to Parsed
     * @param mainContext : Current Context
     * @return CommunicationResult object
     */
    public static final CommunicationResult getPasswordInfoParsed(String result, Context mainContext) {

        // Stays null unless a branch assigns it: a response with no "code" key, or code 200 with
        // no "result" object, returns null instead of a result.
        CommunicationResult resultLocal = null;
        try {
            // Malformed text makes the constructor throw JSONException, which is caught below and
            // turned into an ERROR result.
            JSONObject job = new JSONObject(result);
            if (job.has(TAG_CODE)) {

                // A present but non-numeric "code" throws JSONException here and ends in the catch
                // block.
                int code = job.getInt(TAG_CODE);
                if (code == SUCCESS_CODE) {

                    if (job.has(TAG_RESULT)) {
                        JSONObject resultObj = job.getJSONObject(TAG_RESULT);

                        // Missing keys leave empty strings, which are still written below and
                        // replace any previously stored login values; for example
                        // {"code":200,"result":{"password":"p"}} stores an empty user name.
                        String userName = "";
                        String password = "";
                        // The key is the literal "username", not TAG_USERNAME ("userName"), so a
                        // "userName" field in the response is not read.
                        if (resultObj.has("username")) {
                            userName = resultObj.getString("username");
                        }
                        if (resultObj.has(TAG_PASSWORD)) {
                            password = resultObj.getString(TAG_PASSWORD);
                        }

                        // Credentials are written to preferences before the result object is
                        // built, so they persist even though the caller only sees a plain SUCCESS
                        // with no map.
                        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(mainContext);
                        dbSharedPreferences.putString("LOGIN_USER_NAME", userName);
                        dbSharedPreferences.putString("LOGIN_USER_PASSWORD", password);


                        resultLocal = new CommunicationResult();
                        resultLocal.setSuccessOrError("SUCCESS");

                    }

                } else {
                    // Any code other than 200 becomes an ERROR result; for example
                    // {"code":405,"status":"..."} yields error code 405 (INVALID_LOGIN) and that
                    // status text.
                    resultLocal = new CommunicationResult();
                    resultLocal.setSuccessOrError("ERROR");
                    // Already known present here because this branch is inside the has(TAG_CODE)
                    // check, so the code is always copied.
                    if (job.has(TAG_CODE)) {
                        resultLocal.setErrorCode(job.getInt(TAG_CODE));
                    }
                    if (job.has(TAG_STATUS)) {
                        resultLocal.setErrorMessage(job.getString(TAG_STATUS));
                    }

                }
            }
            // If JSon Exception Occurs
        } catch (JSONException jsonEception) {
            // Unlike the null-pointer branch, the caller receives the JSON exception's own message
            // rather than fixed text, and no error code is set.
            AppLogging.getInstance().log(CentralManager.class, Level.ERROR, jsonEception.getMessage());
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage(jsonEception.getMessage());

        } catch (NullPointerException exception) {
            // Null-pointer failures, such as a null Context reaching the preferences constructor,
            // become an ERROR with fixed text.
            AppLogging.getInstance().log(CentralManager.class, exception);
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }
        return resultLocal;
    }


    /**
     * Parses the location-sync response, returns three account flags in a map and stores office
     * and working-time settings in preferences. Unlike getPasswordInfoParsed, a 200 response
     * without "result" still returns SUCCESS, with an empty map. A missing "code" key returns
     * null.
     */
    public static final CommunicationResult getLocationSyncInfoParsed(String result, Context mainContext) {
        CommunicationResult resultLocal = null;
        try {
            // Logs the full raw response at INFO level before parsing, so invalid JSON is still
            // recorded.
            AppLogging.getInstance().log(CentralManager.class, Level.INFO, "LocationSyncInfoParsed RESPONSE :: " + result);
            JSONObject job = new JSONObject(result);
            if (job.has(CentralManager.TAG_CODE)) {
                int code = job.getInt(CentralManager.TAG_CODE);
                if (code == CentralManager.SUCCESS_CODE) {

                    Log.v(TAG, "getLocationSyncInfoParsed : 200 OK");
                    // A SUCCESS result with an empty map is set up first so that a 200 response
                    // lacking "result" returns SUCCESS with no flags rather than null.
                    resultLocal = new CommunicationResult();
                    resultLocal.setSuccessOrError("SUCCESS");

                    HashMap<String, String> registerMap = new HashMap<String, String>();
                    resultLocal.setSuccessMsg(registerMap);
                    if (job.has(CentralManager.TAG_RESULT)) {
                        JSONObject resultObj = job.getJSONObject(CentralManager.TAG_RESULT);
                        // Each flag defaults to an empty string when its key is absent, so callers
                        // get "" rather than a missing map entry.
                        String status = "";
                        if (resultObj.has("isenabled")) {
                            status = resultObj.getString("isenabled");
                        }

                        String isCustomerActivated = "";
                        if (resultObj.has("iscustomeractivated")) {
                            isCustomerActivated = resultObj.getString("iscustomeractivated");
                        }

                        String isEmployeeActivated = "";
                        if (resultObj.has("isemployeeactivated")) {
                            isEmployeeActivated = resultObj.getString("isemployeeactivated");
                        }

                        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(mainContext);

                        if (resultObj.has("officeSt")) {
                            // The "officeSt" value is stored under
                            // APPLICATION_TOMORROWS_START_TIME; a non-numeric value makes getLong
                            // throw JSONException, and any preferences written before that point
                            // stay written even though the call returns ERROR.
                            long officeEt = resultObj.getLong("officeSt");
                            dbSharedPreferences.putLong("APPLICATION_TOMORROWS_START_TIME", officeEt);
                        }

                        if (resultObj.has("officeEt")) {
                            // The "officeEt" value is stored under APPLICATION_TODAYS_END_TIME;
                            // when either office key is absent, the earlier stored value is kept.
                            long officeEt = resultObj.getLong("officeEt");
                            dbSharedPreferences.putLong("APPLICATION_TODAYS_END_TIME", officeEt);
                        }

                        // The remaining three values are stored as strings exactly as received,
                        // with no format check; absent keys leave the earlier preference values in
                        // place.
                        if (resultObj.has("nwd")) {
                            String nwd = resultObj.getString("nwd");
                            dbSharedPreferences.putString("CURRENT_NON_WORKING_DAYS", nwd);
                        }

                        if (resultObj.has("st")) {
                            String st = resultObj.getString("st");
                            dbSharedPreferences.putString("CURRENT_START_TIME", st);
                        }

                        if (resultObj.has("et")) {
                            String et = resultObj.getString("et");
                            dbSharedPreferences.putString("CURRENT_END_TIME", et);
                        }


                        // Map keys come from the constants IS_ENABLED, IS_CUSTOMER_ACTIVATED and
                        // IS_EMPLOYEE_ACTIVATED, not from the lowercase JSON key names read above.
                        registerMap.put(IS_ENABLED, status);
                        registerMap.put(IS_CUSTOMER_ACTIVATED, isCustomerActivated);
                        registerMap.put(IS_EMPLOYEE_ACTIVATED, isEmployeeActivated);
                        // Replaces the placeholder result with a new SUCCESS result holding the
                        // same now-filled map, so the caller sees the three flags.
                        resultLocal = new CommunicationResult();
                        resultLocal.setSuccessOrError("SUCCESS");
                        resultLocal.setSuccessMsg(registerMap);

                    }
                } else {
                    Log.v(TAG, "getLocationSyncInfoParsed : !200 !OK");
                    // Non-200 codes return ERROR with the server code and status text; none of the
                    // preferences above are touched on this path.
                    resultLocal = new CommunicationResult();
                    resultLocal.setSuccessOrError("ERROR");
                    // Always true here because this branch lies inside the
                    // has(CentralManager.TAG_CODE) check.
                    if (job.has(CentralManager.TAG_CODE)) {
                        resultLocal.setErrorCode(job.getInt(CentralManager.TAG_CODE));
                    }
                    if (job.has(CentralManager.TAG_STATUS)) {
                        resultLocal.setErrorMessage(job.getString(CentralManager.TAG_STATUS));
                    }

                }
            }
        } catch (JSONException jsonEception) {
            AppLogging.getInstance().log(CentralManager.class, Level.ERROR, jsonEception.getMessage());
            Log.v(TAG, "getLocationSyncInfoParsed : JSON Exception");
            // Here a JSON failure gives fixed user-facing text instead of the exception message,
            // unlike getPasswordInfoParsed and getTimeStampInfoParsed.
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        } catch (NullPointerException exception) {
            AppLogging.getInstance().log(CentralManager.class, exception);
            Log.v(TAG, "getLocationSyncInfoParsed : Null Pointer Exception");
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }

        return resultLocal;
    }


    /**
     * Function to parse the Error Response or the Successful Response
     *
     * @param result : String which is to Parsed
     * @return CommunicationResult object
     */
    public static final CommunicationResult getTimeStampInfoParsed(String result, Context mainContext) {

        // Unlike the other parsers, this one never reads "code": it decides success only by
        // whether a capitalised "Result" key (not TAG_RESULT) is present, and it has no
        // null-pointer catch, so such an exception reaches the caller.
        CommunicationResult resultLocal = null;
        try {
            JSONObject job = new JSONObject(result);
            if (job.has("Result")) {
                // Any response containing an object under "Result" counts as success whatever its
                // code; a non-object value there throws JSONException.
                JSONObject resultObj = job.getJSONObject("Result");

                // A missing or non-numeric "Timestamp" makes getLong throw JSONException, which
                // turns the whole call into an ERROR carrying the exception's message.
                long timestamp = resultObj.getLong("Timestamp");
                resultLocal = new CommunicationResult();
                resultLocal.setSuccessOrError("SUCCESS");

                // Hand the server time stamp back to the caller
                HashMap<String, String> map = new HashMap<String, String>();
                // The long is passed back as decimal text under "TIME_STAMP_KEY"; for example a
                // Timestamp of 12345 becomes the string "12345", and callers must parse it back
                // into a number.
                map.put("TIME_STAMP_KEY", "" + timestamp);
                resultLocal.setSuccessMsg(map);

            } else {
                // Without "Result" the call is always an ERROR, with code and status copied only
                // when those keys exist.
                resultLocal = new CommunicationResult();
                resultLocal.setSuccessOrError("ERROR");
                if (job.has(CentralManager.TAG_CODE)) {
                    resultLocal.setErrorCode(job.getInt(CentralManager.TAG_CODE));
                }
                if (job.has(CentralManager.TAG_STATUS)) {
                    resultLocal.setErrorMessage(job.getString(CentralManager.TAG_STATUS));
                }

            }
            // If JSon Exception Occurs
        } catch (JSONException jsonEception) {
            // The JSON exception's message becomes the error text, and no error code is set.
            AppLogging.getInstance().log(CentralManager.class, Level.ERROR, jsonEception.getMessage());
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage(jsonEception.getMessage());

        }
        return resultLocal;
    }


    /**
     * Function to ParsedFile Login Info
     *
     * @param result      : Result String which contains the Login Info which is to Parsed
     * @param mainContext : Current Context
     * @return CommunicationResult object
     */
    public static final CommunicationResult getEveryHourLoginInfoParsed(String result, Context mainContext) {

        // Reads the office start and end values for a periodic check and returns them in a map,
        // without writing preferences as getLocationSyncInfoParsed does. A missing "code" key
        // returns null, and a 200 response with no "result" returns SUCCESS with an empty map.
        CommunicationResult resultLocal = null;
        try {
            JSONObject job = new JSONObject(result);
            if (job.has(TAG_CODE)) {

                int code = job.getInt(TAG_CODE);
                if (code == SUCCESS_CODE) {

                    // The SUCCESS result with an empty map exists before "result" is checked, so a
                    // 200 response without a payload still yields SUCCESS.
                    resultLocal = new CommunicationResult();
                    resultLocal.setSuccessOrError("SUCCESS");

                    HashMap<String, String> registerMap = new HashMap<String, String>();
                    resultLocal.setSuccessMsg(registerMap);
                    if (job.has(TAG_RESULT)) {
                        JSONObject resultObj = job.getJSONObject(TAG_RESULT);

                        // Read with getLong and turned into decimal text, so a value of 3600
                        // becomes "3600"; a missing key leaves "" and a non-numeric value throws
                        // JSONException, ending in the generic ERROR.
                        String OfficeStartTime = "";
                        if (resultObj.has("officeSt")) {
                            OfficeStartTime = String.valueOf(resultObj.getLong("officeSt"));
                        }

                        String OfficeEndTime = "";
                        if (resultObj.has("officeEt")) {
                            OfficeEndTime = String.valueOf(resultObj.getLong("officeEt"));
                        }

                        // Callers look up the end value under TODAYS_END_TIME and the start value
                        // under TOMORROWS_START_TIME; both entries are always present on this
                        // path, possibly empty.
                        registerMap.put(TODAYS_END_TIME, OfficeEndTime);
                        registerMap.put(TOMORROWS_START_TIME, OfficeStartTime);
                        // A new SUCCESS result replaces the placeholder and carries the same map.
                        resultLocal = new CommunicationResult();
                        resultLocal.setSuccessOrError("SUCCESS");
                        resultLocal.setSuccessMsg(registerMap);

                    }

                } else {
                    // The log text matches the location-sync parser's, so these log lines cannot
                    // be told apart by their text alone.
                    Log.v(TAG, "getLocationSyncInfoParsed : !200 !OK");
                    // Non-200 codes become ERROR with the server code and status text, as in the
                    // other parsers.
                    resultLocal = new CommunicationResult();
                    resultLocal.setSuccessOrError("ERROR");
                    if (job.has(CentralManager.TAG_CODE)) {
                        resultLocal.setErrorCode(job.getInt(CentralManager.TAG_CODE));
                    }
                    if (job.has(CentralManager.TAG_STATUS)) {
                        resultLocal.setErrorMessage(job.getString(CentralManager.TAG_STATUS));
                    }

                }
            }
            // If JSon Exception Occurs
        } catch (JSONException jsonEception) {
            // JSON failures return fixed user-facing text, not the exception message.
            AppLogging.getInstance().log(CentralManager.class, Level.ERROR, jsonEception.getMessage());
            Log.v(TAG, "getLocationSyncInfoParsed : JSON Exception");
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage("Unknown Error Occurred. Please Try Again !");

        } catch (NullPointerException exception) {
            Log.v(TAG, "getLocationSyncInfoParsed : Null Pointer Exception");
            AppLogging.getInstance().log(CentralManager.class, exception);
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }
        return resultLocal;
    }


    /**
     * Returns null on success and a non-null ERROR result otherwise, so callers treat null as
     * success. The code is read without a has() check, so a missing "code" throws and is caught as
     * a generic error. Catching Exception turns any runtime failure, not only JSON errors, into an
     * ERROR result.
     */
    public static CommunicationResult getTaskUpdateInfoParsed(Context mContext, String result) {
        CommunicationResult resultLocal = null;
        try {
            JSONObject job = new JSONObject(result);

            int code = job.getInt(TAG_CODE);
            // The empty branch leaves resultLocal null, which is the success signal described
            // above.
            if (code == SUCCESS_CODE) {
                // Success yields no result
            } else {
                resultLocal = new CommunicationResult();
                resultLocal.setSuccessOrError("ERROR");
                // Always true here, since getInt above already succeeded for this key.
                if (job.has(TAG_CODE)) {
                    resultLocal.setErrorCode(job.getInt(TAG_CODE));
                }
                if (job.has(TAG_STATUS)) {
                    resultLocal.setErrorMessage(job.getString(TAG_STATUS));
                }

            }
        } catch (Exception exception) {
            // Logs both the message and the full exception before returning fixed text to the
            // caller.
            AppLogging.getInstance().log(CentralManager.class, Level.ERROR, exception.getMessage());
            AppLogging.getInstance().log(CentralManager.class, exception);
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }
        return resultLocal;
    }

    /**
     * Follows the same contract as getTaskUpdateInfoParsed: null means the server returned 200,
     * and any other code or any exception gives an ERROR result.
     */
    public static CommunicationResult getCheckInOutResponseParsed(Context mainContext,String result) {
        CommunicationResult resultLocal = null;

        try {
            // Invalid JSON or a missing "code" throws here or on the next read and is turned into
            // the generic ERROR by the catch below.
            JSONObject job = new JSONObject(result);

            int code = job.getInt(TAG_CODE);
            // No payload is read on success; the caller only learns that the response code was
            // 200.
            if (code == SUCCESS_CODE) {
                // Success yields no result
            } else {
                // For example {"code":600,"status":"..."} yields an ERROR with code 600
                // (ERROR_CODE_ATTENDANCE_ALREADY_MARKED) and that status text as the message.
                resultLocal = new CommunicationResult();
                resultLocal.setSuccessOrError("ERROR");
                if (job.has(TAG_CODE)) {
                    resultLocal.setErrorCode(job.getInt(TAG_CODE));
                }
                if (job.has(TAG_STATUS)) {
                    resultLocal.setErrorMessage(job.getString(TAG_STATUS));
                }

            }
        } catch (Exception exception) {
            // The caller gets fixed text while the real cause is only logged, so the logs are the
            // place to diagnose parse failures.
            AppLogging.getInstance().log(CentralManager.class, Level.ERROR, exception.getMessage());
            AppLogging.getInstance().log(CentralManager.class, exception);
            resultLocal = new CommunicationResult();
            resultLocal.setSuccessOrError("ERROR");
            resultLocal.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }
        return resultLocal;
    }
}
