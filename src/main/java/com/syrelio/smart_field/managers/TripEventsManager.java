/*
 * Records trip start and end events. Each event is inserted into the trip events table, and a
 * network request row pointing at that inserted row is queued through TaskContentProvider, which
 * also starts the events location service. Ending a trip also clears the stored trip state, marks
 * the work order for auto check-in and sets its geofence. autoEndAlarm schedules a wake-up
 * broadcast that the app handles to end the trip.
 */
package com.syrelio.smart_field.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.database.TripEventsDatabaseOperator;
import com.syrelio.smart_field.geofence.TaskGeofenceOperation;
import com.syrelio.smart_field.models.TripEventsModel;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class TripEventsManager extends ApplicationManager {

    public TripEventsManager(Context context) {
        super(context);
    }

    /**
     * The database insert must come first, because createNetworkRequestObject uses the returned
     * dbId as the request's mappingTableId. The method returns true even for a null model, in
     * which case nothing happens.
     */
    public synchronized boolean startTrip(TripEventsModel tripEventsModel) {
        if (tripEventsModel != null) {
            TripEventsDatabaseOperator tripEventsDatabaseOperator = new TripEventsDatabaseOperator(context);
            tripEventsModel.syncStatus = 2;

            tripEventsModel.dbId = tripEventsDatabaseOperator.insert(tripEventsModel);
            createNetworkRequestObject(tripEventsModel);

            // Tasks are refreshed only for application subtype 1.
            if (TeampPilotApplication.getApplicationSubType() == 1) {
                refreshTasks();
            }
        }
        return true;
    }

    private void refreshTasks() {
        if (context != null) {
            TaskRefreshService taskRefreshService = new TaskRefreshService(context, context.getString(R.string.metadata_refresh_task), null, null, false);
            taskRefreshService.initialize();
        }
    }

    /**
     * The time is also stored under KEY_AUTO_END_ALARM_TIME, which endTrip resets to -1. The alarm
     * uses RTC_WAKEUP, so timestamp is wall-clock milliseconds and the device wakes to deliver it.
     */
    public void autoEndAlarm(long timestamp) {
        dbSharedPreferences.putLong("KEY_AUTO_END_ALARM_TIME", timestamp);
        appLogging.log(TripEventsManager.class, Level.INFO, "Auto end alarm time - " + timestamp);
        // setPackage makes this an explicit broadcast that only this app's receivers get.
        Intent intent = new Intent("com.syrelio.wfm.action.ENDTRIP_EXPLICIT").setPackage(context.getPackageName());
        int pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT;
        // From Android 12 (S) a PendingIntent must state its mutability. On those versions
        // FLAG_IMMUTABLE replaces FLAG_ONE_SHOT, and it is not combined with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlag);

        AlarmManager alarmMgr;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
    }

    /**
     * Builds the JSON payload and request row for one trip event. Event type 1 maps to key "tst"
     * and request type "STP", and type 2 maps to "tet" and "ETP". For example, an end event gives
     * {"bpid": employeeCode, "taskId": workOrderId, "tet": "<intentTimestamp>"} with requestType
     * ETP. A JSONException is logged, and the row is still built with whatever keys were set.
     */
    private void createNetworkRequestObject(TripEventsModel tripEventsModel) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("bpid", tripEventsModel.employeeCode);
            requestJson.put("taskId", tripEventsModel.workOrderId);
        } catch (JSONException e) {
            appLogging.log(TripEventsManager.class, e);
        }
        String remoteTag = null;

        if (tripEventsModel.eventType == 1) {
            remoteTag = "tst";
        } else if (tripEventsModel.eventType == 2) {
            remoteTag = "tet";
        }
        try {
            requestJson.put(remoteTag, String.valueOf(tripEventsModel.intentTimestamp));
        } catch (JSONException e) {
            appLogging.log(TripEventsManager.class, e);
        }

        ContentValues requestContentValues = new ContentValues();
        // This links the request row to the trip event row that startTrip or endTrip just
        // inserted.
        requestContentValues.put("mappingTableId", tripEventsModel.dbId);
        requestContentValues.put("requestTime", tripEventsModel.requestTimestamp);
        requestContentValues.put("requestObject", String.valueOf(requestJson));
        requestContentValues.put("battery_status", PreferenceUtils.getBatteryLevel());
        requestContentValues.put("battery_charging_status", PreferenceUtils.getBatteryChargingStatus());
        // Each new request row starts with locationStatus "getting", and the events location
        // service is started once the row is inserted.
        requestContentValues.put("locationStatus", "getting");

        // Request type: STP for trip start, ETP for trip end
        String requestType = null;
        if (tripEventsModel.eventType == 1) {
            requestType = "STP";
        } else if (tripEventsModel.eventType == 2) {
            requestType = "ETP";
        }

        requestContentValues.put("requestType", requestType);

        // The returned Uri is only logged, so a failed insert still starts the location service.
        Uri uri = context.getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, requestContentValues);

        appLogging.log(TripEventsManager.class, Level.INFO, "Network Table Insert Uri - " + uri + " for tripevent model " + tripEventsModel.toString());

        BasicUtils.checkAndStartEventsLocationService(context);
    }

    /**
     * The order matches startTrip: insert, then queue the request. The start-intent timestamp and
     * the auto-end alarm time are both reset to -1 so that no trip stays recorded as in progress.
     * The method returns true even for a null model.
     */
    public synchronized boolean endTrip(TripEventsModel tripEventsModel) {
        if (tripEventsModel != null) {
            TripEventsDatabaseOperator tripEventsDatabaseOperator = new TripEventsDatabaseOperator(context);

            dbSharedPreferences.putLong("KEY_START_TRIP_INTENT_RECEIVED_TIMESTAMP", -1L);

            tripEventsModel.syncStatus = 2;

            tripEventsModel.dbId = tripEventsDatabaseOperator.insert(tripEventsModel);
            createNetworkRequestObject(tripEventsModel);

            dbSharedPreferences.putLong("KEY_AUTO_END_ALARM_TIME", -1L);

            TaskDatabaseOperation taskDatabaseOperation = new TaskDatabaseOperation(context);
            // After the trip ends, the work order is flagged for auto check-in and a geofence is
            // set around it.
            taskDatabaseOperation.updateAutoCheckInStatus(tripEventsModel.workOrderId, true);

            TaskGeofenceOperation taskGeofenceOperation = new TaskGeofenceOperation(context);
            taskGeofenceOperation.setGeofence(tripEventsModel.workOrderId);

            try {
                // When the location mode is not high accuracy, the geofence service is started as
                // well. If the setting cannot be read, the exception is logged and that step is
                // skipped.
                if (!General.isLocationModeHighAccuracy(context)) {
                    BasicUtils.checkAndStartGeofenceService(context);
                }
            } catch (Settings.SettingNotFoundException e) {
                appLogging.log(TripEventsManager.class, e);
            }

            if (TeampPilotApplication.getApplicationSubType() == 1) {
                refreshTasks();
            }
        }
        return true;
    }
}
