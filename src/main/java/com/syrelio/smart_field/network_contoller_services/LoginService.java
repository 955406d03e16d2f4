/*
 * Sends the device login and, when the reply parses as SUCCESS, copies the granted settings into
 * preferences before the caller hears of it. initialize posts the device id as an androidId
 * header, plus the stored credentials, app version and battery state. onPostExecute parses with
 * getEveryHourLoginInfoParsed, runs saveLoginInfo only on SUCCESS, then forwards the result.
 * saveLoginInfo lets the location sync parser store shift data and activation flags, then copies
 * the "result" keys through the table and saves token, oKey, start time and trip state. It then
 * reloads customer parameters and last replaces the activity to form mapping, whose database write
 * runs as a task.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database.ActivityFormMappingDatabaseOperation;
import com.syrelio.smart_field.database.DatabaseOperationActivityFormMappingTask;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.CentralManager;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.stubs.login_stub.LoginResponseStub;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device login. Sends the device identity, with the user name and password a PasswordService reply
 * stored, and keeps what the reply's "result" grants: the user's ids and token, the application
 * type, the tracking rule and shift times, and the feature flags the screens read. The listener
 * gets SUCCESS (with the office times map of getEveryHourLoginInfoParsed) or ERROR with the server's
 * code and status, which the callers switch on.
 */
public class LoginService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    /**
     * Reply keys of the "result" object and the preference each value is stored under. Every
     * preference is kept as text, so the readers' getInt, getLong, getFloat and getBoolean parse
     * what is stored here.
     */
    private static final String[][] LOGIN_INFO_KEYS = {
            {CentralManager.TAG_EMPLOYEE_ID, "LOGIN_EMP_ID"},
            {CentralManager.TAG_CUSTOMER_ID, "CUSTOMER_ID"},
            {CentralManager.TAG_USER_ID, "userId"},
            {LoginResponseStub.RESPONSE_TAG_BPID, "KEY_BPID"},
            {"lbsIdentity", "userMiddlewareIdentity"},
            {"appType", "KEY_APPLICATION_TYPE"},
            {"employeeName", "KEY_EMPLOYEE_NAME"},
            {"employeeNumber", "KEY_EMPLOYEE_NUMBER"},
            {"loginType", "KEY_LOGIN_TYPE"},
            {LoginResponseStub.RESPONSE_TAG_PUSH_TYPE, "KEY_PUSH_RULE"},
            {"logsSyncInterval", "KEY_LOGS_SYNC_INTERVAL"},
            {LoginResponseStub.RESPONSE_TAG_LOCATION_TRACKING_TYPE, "KEY_LOCATION_TRACKING_RULE"},
            {"locInterval", "KEY_NORMAL_BATTERY_TIME"},
            {"lowBatteryLocInterval", "KEY_LOW_BATTERY_TIME"},
            {LoginResponseStub.RESPONSE_TAG_LOW_BATTERY_PERCENT_TO_STOP_TRACKING, "KEY_LOW_BATTERY_PERCENT_TO_STOP_TRACKING"},
            {LoginResponseStub.RESPONSE_TAG_LOW_BATTERY_PERCENT_TO_CHANGE_INTERVAL, "KEY_LOW_BATTERY_PERCENT_TO_CHANGE_TRACKING_INTERVAL"},
            {LoginResponseStub.RESPONSE_TAG_LOW_BATTERY_TRACKING_RESCHEDULE_TIME, "KEY_LOW_BATTERY_TRACKING_RESCHEDULE_TIME"},
            {"checkInRadius", "KEY_CHECK_IN_LOCATION_RADIUS_THRESHOLD"},
            {"offlineTravelDays", "KEY_OFFLINE_TRAVEL_DAYS_LIMIT"},
            {"lastLocationAge", "KEY_AGE_OF_LAST_KNOWN_LOCATION"},
            {"latestAppVersion", "LATEST_APP_VERSION"},
            {"buildDownloadLink", "BUILD_DOWNLOAD_LINK"},
            {LoginResponseStub.RESPONSE_TAG_DISPLAY_TASKS, "KEY_IS_TASKS_REQUIRED"},
            {LoginResponseStub.RESPONSE_TAG_DISPLAY_ROUTES, "KEY_IS_ROUTE_REQUIRED"},
            {LoginResponseStub.RESPONSE_TAG_DISPLAY_ATTENDANCE, "KEY_IS_ATTENDANCE_REQUIRED"},
            {LoginResponseStub.RESPONSE_TAG_DISPLAY_CALL_MANAGER, "KEY_IS_CALL_MANAGER_REQUIRED"},
            {LoginResponseStub.RESPONSE_TAG_VIEW_ISSUES, "KEY_IS_VIEW_ISSUES_REQUIRED"},
            {LoginResponseStub.RESPONSE_TAG_REPORT_ISSUES, "KEY_IS_REPORT_ISSUES_REQUIRED"},
            {LoginResponseStub.RESPONSE_TAG_IS_AUTO_CHECK_IN, "KEY_IS_AUTO_CHECK_IN"},
            {LoginResponseStub.RESPONSE_TAG_ALLOW_AUTO_UNINSTALL, "KEY_IS_AUTO_UNINSTALL_ALLOWED"},
            {LoginResponseStub.RESPONSE_TAG_DISPLAY_TABS, "KEY_DISPLAY_WELCOME_SCREEN"},
            {"siteSurvey", "KEY_IS_SITE_SURVEY_REQUIRED"},
            {"siteCollection", "KEY_IS_SITE_COLLECTION_REQUIRED"},
            {"unscheduledActivity", "KEY_IS_UNSCHEDULED_ACTIVITY"},
            {"travel", "KEY_IS_TRAVEL_REIMBURSEMENT_ACTIVATED"},
            {"manualLogin", "KEY_IS_MANUAL_LOGIN_REQUIRED"},
            {"barcode", "KEY_IS_BARCODE_REQUIRED"},
            {"offSiteFsr", "KEY_IS_OFF_SITE_FSR_REQUIRED"},
            {"mobileDeviceLocation", "KEY_IS_MOBILE_DEVICE_LOCATION_REQUIRED"},
            {"discardNewLocationComponent", "KEY_DISCARD_NEW_LOCATION_COMPONENT"},
    };

    private NetworkCommunicator networkCommunicator;
    private Object metaData;
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    private String serverController = "login";

    public LoginService(Context context, Object metaData, NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.metaData = metaData;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, LoginService.class);
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        DBSharedPreferences prefs = new DBSharedPreferences(context);
        HashMap<String, String> headers = new HashMap<String, String>();
        // The device id is sent as the androidId header, and also as the imei parameter when no
        // IMEI_NO is stored.
        headers.put("androidId", BasicUtils.getIMEINumber(context));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("imei", prefs.getString("IMEI_NO", BasicUtils.getIMEINumber(context)));
        // Stored by the password step (CentralManager.getPasswordInfoParsed); empty on a first
        // device login.
        params.put(CentralManager.TAG_USERNAME, prefs.getString("LOGIN_USER_NAME", ""));
        params.put(CentralManager.TAG_PASSWORD, prefs.getString("LOGIN_USER_PASSWORD", ""));
        // The version comes from the app's string resources; battery state goes as -1 when none is
        // stored.
        params.put("appVersion", context.getString(R.string.version_no));
        params.put("batteryState", String.valueOf(prefs.getInt("BATTERY_STATE", -1)));

        networkCommunicator = new NetworkCommunicator(this, params, metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        // Headers are attached to this communicator before execute, the call that sends the
        // request.
        networkCommunicator.setHeaders(headers);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onPreExecute(Object metaData) {
        if (networkProcessListener != null) {
            networkProcessListener.onPreExecute(this.metaData);
        }
    }

    @Override
    public void onPostExecute(String data, Object metaData) {
        appLogging.log(LoginService.class, Level.INFO, "Login response - " + data);
        // Settings are saved only when this parse is SUCCESS, so an ERROR reply leaves every
        // stored preference, token and mapping as it was.
        CommunicationResult result = CentralManager.getEveryHourLoginInfoParsed(data, context);
        if (result != null && "SUCCESS".equals(result.isSuccessOrError())) {
            // Saving happens before the listener's onPostExecute, so the caller already reads the
            // new preferences when it handles SUCCESS. The form mapping database write may still
            // be running at that point.
            saveLoginInfo(data);
        }
        if (networkProcessListener != null) {
            // The listener gets the stored metaData; a null result is forwarded as it is.
            networkProcessListener.onPostExecute(result, this.metaData);
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        cancelLoadingAnimation();
        if (networkProcessListener != null) {
            networkProcessListener.onCancelled(metaData);
        }
    }

    /**
     * Shift times, non-working days and the member's activation go through the location sync
     * parser, which stores them; the rest of "result" is copied by LOGIN_INFO_KEYS. The feature
     * flags are then reloaded into TeampPilotApplication.
     */
    private void saveLoginInfo(String data) {
        DBSharedPreferences prefs = new DBSharedPreferences(context);
        try {
            // The same reply text is parsed a second time. Only a Map success message supplies the
            // activation values; any other result leaves the three activation flags untouched.
            CommunicationResult syncInfo = CentralManager.getLocationSyncInfoParsed(data, context);
            if (syncInfo != null && syncInfo.getSuccessMsg() instanceof Map) {
                Map<?, ?> activation = (Map<?, ?>) syncInfo.getSuccessMsg();
                // Each value is passed through saveYesNo, so a missing key leaves its stored flag
                // unchanged.
                saveYesNo(prefs, "MEMBER_ENABLED", activation.get(CentralManager.IS_ENABLED));
                saveYesNo(prefs, "CUSTOMER_ACTIVATED", activation.get(CentralManager.IS_CUSTOMER_ACTIVATED));
                saveYesNo(prefs, "EMPLOYEE_ACTIVATED", activation.get(CentralManager.IS_EMPLOYEE_ACTIVATED));
            }

            // getJSONObject throws when "result" is missing, which skips every later save and
            // jumps to the catch. The activation flags saved above stay saved.
            JSONObject info = new JSONObject(data).getJSONObject(CentralManager.TAG_RESULT);
            for (String[] key : LOGIN_INFO_KEYS) {
                // Keys absent from the reply keep their old stored value. getString turns numbers
                // and booleans into text, so 300 is stored as "300" and true as "true".
                if (info.has(key[0])) {
                    prefs.putString(key[1], info.getString(key[0]));
                }
            }
            // The token is stored as it arrives; the sync services later decrypt it with the oKey
            // saved just below.
            if (info.has(LoginResponseStub.RESPONSE_TAG_TOKEN)) {
                PreferenceUtils.saveToken(info.getString(LoginResponseStub.RESPONSE_TAG_TOKEN));
            }
            if (info.has("oKey")) {
                PreferenceUtils.saveOKey(info.getString("oKey"));
            }
            if (info.has(LoginResponseStub.RESPONSE_TAG_TODAY_START_TIME)) {
                // getLong throws if the value is not a number, which aborts the remaining saves
                // and goes to the catch.
                PreferenceUtils.saveTodaysStartTime(info.getLong(LoginResponseStub.RESPONSE_TAG_TODAY_START_TIME));
            }
            if (info.has(LoginResponseStub.RESPONSE_TAG_IS_TRIP_RUNNING)) {
                // Start and end trip status are always saved as opposites: true stores start true
                // and end false.
                boolean isTripRunning = info.getBoolean(LoginResponseStub.RESPONSE_TAG_IS_TRIP_RUNNING);
                PreferenceUtils.saveStartTripStatus(isTripRunning);
                PreferenceUtils.saveEndTripStatus(!isTripRunning);
            }
            // the flags are reloaded first: that reload also reads the stored mapping, still the old one
            TeampPilotApplication.initializeCustomerSpecificParameters(context);
            // The mapping comes last, so a malformed mapping entry fails only this step; flags,
            // token and times are already saved when the catch runs.
            saveActivityFormMapping(info);
        } catch (Exception e) {
            AppLogging.getInstance().log(LoginService.class, Level.ERROR, "Exception while saving login info");
            AppLogging.getInstance().log(LoginService.class, e);
            // Customer parameters are reloaded even after a failure, from whatever was stored
            // before the exception.
            TeampPilotApplication.initializeCustomerSpecificParameters(context);
        }
    }

    /**
     * The reply's activity to form mapping replaces the stored one and, at once, the collection the
     * screens read (the login's form download reads it next); that is reloaded once it is saved.
     */
    private void saveActivityFormMapping(JSONObject info) throws JSONException {
        // optJSONArray gives null when the key is missing or is not an array; the stored mapping
        // and the collection are then kept.
        JSONArray mappings = info.optJSONArray(CentralManager.TAG_FORM_TO_ACTIVITY_MAPPING_ARRAY);
        if (mappings == null) {
            return;
        }
        Vector<ActivityFormMappingModel> models = new Vector<ActivityFormMappingModel>();
        for (int i = 0; i < mappings.length(); i++) {
            JSONObject mapping = mappings.getJSONObject(i);
            ActivityFormMappingModel model = new ActivityFormMappingModel();
            // optInt gives 0 for a missing id and optBoolean gives false for a missing survey
            // flag. The other getters throw, which aborts before the collection or database is
            // touched.
            model.setSystemActivityId(mapping.optInt(CentralManager.TAG_ID));
            model.setActivityName(mapping.getString(CentralManager.TAG_ACTIVITY_NAME));
            model.setSystemActivityName(mapping.getString(CentralManager.TAG_SYSTEM_ACTIVITY_NAME));
            model.setFormId(mapping.getString(CentralManager.TAG_FORM_ID));
            model.setFormName(mapping.getString(CentralManager.TAG_FORM_NAME));
            model.setActivityScheduleType(mapping.getInt(CentralManager.TAG_ACTIVITY_TYPE));
            model.setTypeSurvey(mapping.optBoolean(CentralManager.TAG_IS_TYPE_SURVEY));
            models.add(model);
        }
        // The in-memory collection gets the new models before the database write starts, so
        // readers see them without waiting for the task.
        ActivityFormMappingCollection.getInstance().addActivityFormMappingModels(models);
        // The write runs as a task; only when it completes is the collection rebuilt from the
        // database by initializeActivityFormCollection.
        new DatabaseOperationActivityFormMappingTask(context, models, new TaskDatabaseOperationListener() {
            @Override
            public void onDatabaseOperationCompleted(Object metadata, Object data) {
                ActivityFormMappingDatabaseOperation.initializeActivityFormCollection(context);
            }
        }, CentralManager.TAG_FORM_TO_ACTIVITY_MAPPING_ARRAY).execute();
    }

    /**
     * Only "Y" or "N" changes the stored flag, as the bulk location sync does.
     */
    private void saveYesNo(DBSharedPreferences prefs, String key, Object value) {
        // The comparison is exact and case-sensitive, so null, "y" or "true" leave the stored
        // value as it was.
        if ("Y".equals(value)) {
            prefs.putBoolean(key, true);
        } else if ("N".equals(value)) {
            prefs.putBoolean(key, false);
        }
    }
}
