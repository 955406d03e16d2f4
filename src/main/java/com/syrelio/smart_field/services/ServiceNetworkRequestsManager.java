/*
 * Sends the locally queued network requests to the server in batches, as a sticky started service
 * that also shows a foreground notification on Android 8 and later. Each start first arms a
 * five-minute watchdog. It then either defers while a token refresh is flagged, or reads queued
 * rows through the content provider, turns each row into a JSON object according to its request
 * type, and posts them as one "request" array through BulkRequestSyncService with this service as
 * the listener. The completion callbacks recount the pending rows, broadcast whether any remain,
 * may book the next bulk sync ten minutes ahead, and stop the service. The watchdog, the
 * callbacks, the token-refresh path and the empty-queue path all end in rescheduleAndStopService,
 * which also cancels the watchdog.
 */
package com.syrelio.smart_field.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.NetworkRequestTableOperations;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.BulkRequestSyncService;
import com.syrelio.smart_field.ui.MainWithServiceActivity;
import com.syrelio.smart_field.ui.TaskListActivity;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.DateTimeUtility;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is also the NetworkProcessListener handed to BulkRequestSyncService, so the outcome
 * of a send comes back here through onPostExecute or onCancelled.
 */
public class ServiceNetworkRequestsManager extends Service implements NetworkProcessListener {
    /**
     * Passed to DateTimeUtility.isLeastTimeDifferenceValid when a dependent request is still
     * waiting for its location. checkAndUpdateRequest restarts the location service only when that
     * check passes for the row's request time.
     */
    public static final long REQUEST_UPDATE_TIME_OUT = DateTimeUtility.getMilliseconds(5);
    public static final long IMMEDIATE_SERVICE_SCHEDULE = 200;
    /**
     * Watchdog delay in milliseconds. At 300000 ms, stopServiceRunnable forces a broadcast, a
     * retry booking and a stop five minutes after each start, unless an earlier stop removed it.
     */
    public static final long SERVICE_STOP_DELAY = 300000L;
    /**
     * Offset in milliseconds added to the current time when booking the next bulk sync. 600000 ms
     * puts the retry ten minutes after the moment of booking.
     */
    public static final long SERVICE_RESCHEDULE_TIME = 600000L;
    /**
     * Key of the boolean extra on the status broadcast. The value is true while the request table
     * still holds pending rows after a sync attempt, and false once none remain.
     */
    public static final String INTENT_EXTRA_REQUEST_SYNC_STATUS = "INTENT_EXTRA_REQUEST_SYNC_STATUS";
    public static final String REQUEST_SYNC_STATUS_BROADCAST = "REQUEST_SYNC_STATUS_BROADCAST";

    /**
     * Created lazily by scheduleHandler and cleared by removeCallback. It is built with the
     * no-argument constructor inside onStartCommand, so its posts run on the main thread's looper.
     */
    private Handler handler;

    private static final String TAG = "ServiceNetworkRequestsManager";
    /**
     * Filled from DBSharedPreferences at the start of prepareAndSendRequests. The customer and
     * employee ids are stored as the string form of an int, so a missing preference becomes the
     * text "-1" rather than null.
     */
    private String imeiNumber;
    private String customerId;
    private String employeeId = null;

    /**
     * Short codes stored in the requestType column and copied into each payload's "rtp" field.
     * prepareAndSendRequests compares the row's code against these to choose which extra columns
     * go into the payload.
     */
    public static final String UPDATE_TASK = "UT";
    public static final String CHECK_IN_TASK = "CIT";
    public static final String CHECK_OUT_TASK = "COT";
    public static final String CHECK_IN_LOCATION = "CIL";
    public static final String CHECK_OUT_LOCATION = "COL";
    public static final String CHECK_IN_PLACE = "CIP";
    public static final String CHECK_OUT_PLACE = "COP";
    public static final String START_ROUTE = "SR";
    public static final String END_ROUTE = "ER";
    public static final String TASK_ACCEPT = "TA";
    public static final String TASK_ARRIVED = "TAR";
    public static final String TASK_REJECT = "TR";
    public static final String TASK_STARTED = "TS";
    public static final String UPDATE_PLACE = "UP";
    public static final String ISSUE_UPDATE = "ISS_UPT";
    public static final String MARK_ATTENDANCE = "MATD";
    public static final String START_TRIP_INTENT = "STP";
    public static final String END_TRIP_INTENT = "ETP";
    public static final String TRAVEL_REIMBURSEMENT = "TravelRe";
    public static final String UPDATE_ACTIVITY = "ACTUPDATE";
    private String bpid;
    /**
     * Caps on the single shared JSON array. Dependent rows stop being added once it holds 10
     * entries. Independent rows stop once it holds 15 in total, so they get 15 minus however many
     * dependent rows were taken.
     */
    public static final int DEPENDENT_REQUESTS_MAX_LIMIT = 10;
    public static final int INDEPENDENT_REQUESTS_MAX_LIMIT = 15;
    /**
     * Set to the sum of the dependent and independent row counts from the latest queries, then
     * overwritten with the table count in performSpecificActions. onPostExecute reads the
     * overwritten value to decide whether to book a retry.
     */
    private int totalPendingRequests = 0;

    private int totalSentRequests = 0;

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        scheduleHandler();
        // NotificationChannel and the Notification.Builder constructor that takes a channel id
        // exist only from API 26. Older releases therefore run without the foreground
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
        // While a token refresh is flagged, nothing is sent. The service books the next bulk sync
        // ten minutes out and stops at once, which also removes the watchdog posted just above.
        if(PreferenceUtils.isTokenRefreshing()){
            rescheduleAndStopService(true);
        }else {
            prepareAndSendRequests();
        }
        return START_STICKY;
    }

    /**
     * Creates a silent notification channel (IMPORTANCE_NONE, private on the lock screen) and
     * promotes the service to the foreground with notification id 1. Tapping the notification
     * opens MainWithServiceActivity; CLEAR_TOP with SINGLE_TOP reuses an existing instance already
     * at the top of its task.
     */
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.syrelio.WorkforceMonitoringApp";
        String channelName = "LogsSyncService running in Background";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Intent intent = new Intent(getApplicationContext(), MainWithServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int mPendingIntentFlag;
        // From API 31 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there. Older releases get FLAG_UPDATE_CURRENT instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            mPendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, mPendingIntentFlag);
        Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setColor(getResources().getColor(R.color.solid_blue_noti))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle("App is running in background")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(contentIntent)
                .setAutoCancel(true).build();
        // Repeated starts reuse id 1, so they update the same notification rather than stacking
        // new ones.
        startForeground(1, notification);
    }

    /**
     * Watchdog body, run SERVICE_STOP_DELAY after a start unless a stop has already removed it. It
     * refreshes the pending count and the broadcast, then always books a retry ten minutes later
     * and stops. A send that never reports back therefore cannot keep the service alive
     * indefinitely.
     */
    private Runnable stopServiceRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"Handler runnable called");
            performSpecificActions();
            rescheduleAndStopService(true);
        }
    };

    /**
     * Each call adds another delayed post of the same runnable, and onStartCommand calls it on
     * every start. Repeated starts can leave several posts queued; removeCallbacks in
     * removeCallback clears all of them at once.
     */
    private void scheduleHandler() {
        if(handler == null) handler = new Handler();
        AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"Scheduling handler");
        handler.postDelayed(stopServiceRunnable, SERVICE_STOP_DELAY);
    }

    /**
     * Cancels every queued watchdog post and drops the handler, so the next scheduleHandler builds
     * a fresh one. A second call finds the handler already null and only clears it again.
     */
    public void removeCallback() {
        if (handler != null) {
            AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"Removing callback");
            handler.removeCallbacks(stopServiceRunnable);
        }
        handler = null;
    }

    @Override
    public void onDestroy() {
        // Removing the watchdog here keeps a runnable from firing against a service that the
        // system has already destroyed.
        AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"Destroying service");
        removeCallback();
        super.onDestroy();
    }

    /**
     * Called when the dependent pass stops at a row whose location is still being fetched. A
     * requestTime of -1 is skipped. Otherwise the time check against REQUEST_UPDATE_TIME_OUT
     * decides whether BasicUtils is asked to start the events location service.
     */
    private void checkAndUpdateRequest(int id, long requestTime) {
        if (requestTime != -1) {
            if (DateTimeUtility.isLeastTimeDifferenceValid(requestTime, System.currentTimeMillis(), REQUEST_UPDATE_TIME_OUT)) {
                appLogging.log(ServiceNetworkRequestsManager.class, Level.INFO,"Starting EventsLocationService for request no. - " + id + " :: request time - " + requestTime);
                BasicUtils.checkAndStartEventsLocationService(ServiceNetworkRequestsManager.this);
            }
        }
    }

    /**
     * Collects queued rows into one JSON array in two passes: dependent rows first, then
     * independent rows, each pass in ascending _id order. A non-empty batch is sent, and the stop
     * is left to the listener callbacks. An empty batch instead refreshes the status broadcast and
     * stops without booking a retry.
     */
    private void prepareAndSendRequests() {
        // The identifiers are read again on every call, so a change of login between runs shows up
        // in the next payloads.
        DBSharedPreferences sharedPreferences = new DBSharedPreferences(this);
        imeiNumber = sharedPreferences.getString("IMEI_NO", "");
        customerId = String.valueOf(sharedPreferences.getInt("CUSTOMER_ID", -1));
        employeeId = String.valueOf(sharedPreferences.getInt("LOGIN_EMP_ID", -1));
        bpid = sharedPreferences.getString("KEY_BPID", "");

        // Dependent rows are those whose locationStatus is anything other than
        // "independent_request". They are taken in _id order, and a row still waiting for its
        // location holds back every dependent row after it.
        String selection = "locationStatus != ?";
        String selectionArgs[] = new String[]{"independent_request"};
        Cursor cursorResponse = getContentResolver().query(
                TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, selection, selectionArgs, "_id ASC");
        // One array collects both passes; the independent cap further down counts the dependent
        // entries already in it.
        JSONArray requestDataArray = new JSONArray();
        // A null cursor skips the dependent pass entirely, and the independent pass still runs.
        if (cursorResponse != null) {
            AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"No. of dependent requests - " + cursorResponse.getCount());
            // The pending count starts from the full dependent row total, including rows left out
            // by the cap or by a location wait.
            totalPendingRequests = cursorResponse.getCount();
            try {
                if (cursorResponse.moveToFirst()) {
                    while (!cursorResponse.isAfterLast()) {
                        // Fields every dependent payload starts with: request number and time as
                        // strings, type code, battery state and charging flag. The four branches
                        // that load a stored payload replace this object.
                        JSONObject requestObject = new JSONObject();
                        int requestId = cursorResponse.getInt(cursorResponse.getColumnIndex("_id"));
                        long requestTime = cursorResponse.getLong(cursorResponse.getColumnIndex("requestTime"));
                        requestObject.put("rno", String.valueOf(requestId));
                        requestObject.put("rtp", cursorResponse.getString(cursorResponse.getColumnIndex("requestType")));
                        requestObject.put("rtm", String.valueOf(requestTime));
                        requestObject.put("batteryState", cursorResponse.getString(cursorResponse.getColumnIndex("battery_status")));
                        requestObject.put("batteryChargingStatus", cursorResponse.getInt(cursorResponse.getColumnIndex("battery_charging_status")));
                        final String requestTypeRemaining = cursorResponse.getString(cursorResponse.getColumnIndex("requestType"));
                        AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"dependent Traversing cursor  - " + requestTypeRemaining + "Time - " + cursorResponse.getString(cursorResponse.getColumnIndex("requestTime")));
                        final String locationStatus = cursorResponse.getString(cursorResponse.getColumnIndex("locationStatus"));
                        // A row in the "getting" state ends the dependent pass without being
                        // added. Rows already collected are still sent, while this row and every
                        // later dependent row wait for another run, so no later dependent row is
                        // sent ahead of it. The independent pass still runs afterwards.
                        if (locationStatus != null) {
                            if (locationStatus.equals("getting")) {
                                AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,">>>>>>>>>>> location retrieval for " + requestTypeRemaining + "is in progress stopping the service");
                                checkAndUpdateRequest(requestId, requestTime);
                                break;
                            }
                        }
                        // The device's current default time zone ID is attached as "tz". If
                        // reading it throws, the failure is logged and the row is still built
                        // without it.
                        TimeZone tzCurrent = Calendar.getInstance().getTimeZone();
                        String tz = null;
                        try {
                            tz = tzCurrent.getID();
                            if (tz != null && tz.trim().length() > 0) {
                                requestObject.put("tz", tz);
                            }
                        } catch (Exception e) {
                            AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, e);

                            appLogging.log(ServiceNetworkRequestsManager.class, e);
                        }
                        // Each type code picks its own set of columns from the row. A code that
                        // matches no branch is still sent with only the common fields and tz.
                        // Customer and employee ids come from preferences, not from the row.
                        if (requestTypeRemaining.equals(UPDATE_TASK)) {
                            requestObject.put("taskId", cursorResponse.getString(cursorResponse.getColumnIndex("taskId")));
                            requestObject.put("status", cursorResponse.getString(cursorResponse.getColumnIndex("taskStatus")));
                            requestObject.put("employeeId", employeeId);
                            String comments = cursorResponse.getString(cursorResponse.getColumnIndex("comments"));
                            if (comments != null && comments.trim().length() > 0) {
                                requestObject.put("comments", comments);
                            }
                        } else {
                            if (requestTypeRemaining.equals(CHECK_IN_TASK)) {
                                requestObject.put("customerId", customerId);
                                requestObject.put("employeeId", employeeId);
                                requestObject.put("taskId", cursorResponse.getString(cursorResponse.getColumnIndex("taskId")));
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                requestObject.put("taskStatus", cursorResponse.getString(cursorResponse.getColumnIndex("taskStatus")));
                                requestObject.put("chkInState", cursorResponse.getString(cursorResponse.getColumnIndex("check_in_state")));
                                requestObject.put("bpid", bpid);
                                // isSpan is stored as an integer column and sent as a JSON
                                // boolean, true for any positive value and false for zero or less.
                                requestObject.put("isSpan", cursorResponse.getInt(cursorResponse.getColumnIndex("isSpan")) > 0);
                            } else if (requestTypeRemaining.equals(CHECK_OUT_TASK)) {
                                requestObject.put("customerId", customerId);
                                requestObject.put("employeeId", employeeId);
                                requestObject.put("taskId", cursorResponse.getString(cursorResponse.getColumnIndex("taskId")));
                                requestObject.put("taskStatus", cursorResponse.getString(cursorResponse.getColumnIndex("taskStatus")));
                                String comments = cursorResponse.getString(cursorResponse.getColumnIndex("comments"));
                                if (comments != null && comments.trim().length() > 0) {
                                    requestObject.put("comments", comments);
                                }
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                            } else if (requestTypeRemaining.equals(CHECK_IN_LOCATION)) {
                                requestObject.put("customerId", customerId);
                                requestObject.put("employeeId", employeeId);
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                String comments = cursorResponse.getString(cursorResponse.getColumnIndex("comments"));
                                if (comments != null && comments.trim().length() > 0) {
                                    requestObject.put("comments", comments);
                                }
                            } else if (requestTypeRemaining.equals(CHECK_OUT_LOCATION)) {
                                requestObject.put("customerId", customerId);
                                requestObject.put("employeeId", employeeId);
                                String comments = cursorResponse.getString(cursorResponse.getColumnIndex("comments"));
                                if (comments != null && comments.trim().length() > 0) {
                                    requestObject.put("comments", comments);
                                }
                            } else if (requestTypeRemaining.equals(CHECK_IN_PLACE)) {
                                requestObject.put("customerId", customerId);
                                requestObject.put("employeeId", employeeId);
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                requestObject.put("placeId", cursorResponse.getString(cursorResponse.getColumnIndex("placeId")));
                                requestObject.put("status", cursorResponse.getString(cursorResponse.getColumnIndex("placeStatus")));
                                requestObject.put("routeId", cursorResponse.getString(cursorResponse.getColumnIndex("routeId")));
                                requestObject.put("tripId", cursorResponse.getString(cursorResponse.getColumnIndex("tripId")));
                                requestObject.put("chkInState", cursorResponse.getString(cursorResponse.getColumnIndex("check_in_state")));

                            } else if (requestTypeRemaining.equals(CHECK_OUT_PLACE) || requestTypeRemaining.equals(UPDATE_PLACE)) {
                                requestObject.put("customerId", customerId);
                                requestObject.put("employeeId", employeeId);
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                requestObject.put("placeId", cursorResponse.getString(cursorResponse.getColumnIndex("placeId")));
                                requestObject.put("status", cursorResponse.getString(cursorResponse.getColumnIndex("placeStatus")));
                                requestObject.put("routeId", cursorResponse.getString(cursorResponse.getColumnIndex("routeId")));
                                requestObject.put("tripId", cursorResponse.getString(cursorResponse.getColumnIndex("tripId")));

                                String comments = cursorResponse.getString(cursorResponse.getColumnIndex("comments"));
                                if (comments != null && comments.trim().length() > 0) {
                                    requestObject.put("comments", comments);
                                }
                            } else if (requestTypeRemaining.equals(START_ROUTE)) {
                                requestObject.put("routeId", cursorResponse.getString(cursorResponse.getColumnIndex("routeId")));
                                requestObject.put("tripId", cursorResponse.getString(cursorResponse.getColumnIndex("tripId")));
                                requestObject.put("customerId", customerId);
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                            } else if (requestTypeRemaining.equals(END_ROUTE)) {
                                requestObject.put("routeId", cursorResponse.getString(cursorResponse.getColumnIndex("routeId")));
                                requestObject.put("tripId", cursorResponse.getString(cursorResponse.getColumnIndex("tripId")));
                                requestObject.put("employeedId", employeeId);
                                requestObject.put("customerId", customerId);
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));

                                String comments = cursorResponse.getString(cursorResponse.getColumnIndex("comments"));
                                if (comments != null && comments.trim().length() > 0) {
                                    requestObject.put("comments", comments);
                                }
                            } else if (requestTypeRemaining.equals(TASK_ACCEPT)) {
                                requestObject.put("taskId", cursorResponse.getString(cursorResponse.getColumnIndex("taskId")));
                            } else if (requestTypeRemaining.equals(TASK_REJECT)) {
                                requestObject.put("taskId", cursorResponse.getString(cursorResponse.getColumnIndex("taskId")));
                                String comments = cursorResponse.getString(cursorResponse.getColumnIndex("comments"));
                                if (comments != null && comments.trim().length() > 0) {
                                    requestObject.put("comments", comments);
                                }
                            } else if (requestTypeRemaining.equals(TASK_STARTED)) {
                                requestObject.put("taskId", cursorResponse.getString(cursorResponse.getColumnIndex("taskId")));
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                requestObject.put("chkInState", cursorResponse.getString(cursorResponse.getColumnIndex("check_in_state")));
                            } else if (requestTypeRemaining.equals(TASK_ARRIVED)) {
                                requestObject.put("taskId", cursorResponse.getString(cursorResponse.getColumnIndex("taskId")));
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                            } else if (requestTypeRemaining.equals(TRAVEL_REIMBURSEMENT)) {
                                // Text that is not valid JSON throws a JSONException here. The
                                // exception ends the whole dependent pass at this row, and earlier
                                // rows are kept.
                                JSONObject obj = (new JSONObject(cursorResponse.getString(cursorResponse.getColumnIndex("requestObject"))));
                                obj.put("customerId", customerId);
                                obj.put("rno", cursorResponse.getString(cursorResponse.getColumnIndex("_id")));
                                obj.put("rtp", cursorResponse.getString(cursorResponse.getColumnIndex("requestType")));
                                obj.put("rtm", cursorResponse.getString(cursorResponse.getColumnIndex("requestTime")));
                                obj.put("tz", tz);
                                requestObject = obj;
                            } else if (requestTypeRemaining.equals(START_TRIP_INTENT)) {
                                JSONObject obj = (new JSONObject(cursorResponse.getString(cursorResponse.getColumnIndex("requestObject"))));
                                obj.put("customerId", customerId);
                                obj.put("rno", cursorResponse.getString(cursorResponse.getColumnIndex("_id")));
                                obj.put("rtp", cursorResponse.getString(cursorResponse.getColumnIndex("requestType")));
                                obj.put("rtm", cursorResponse.getString(cursorResponse.getColumnIndex("requestTime")));
                                obj.put("tz", tz);
                                obj.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                obj.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                obj.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                obj.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                obj.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                obj.put("batteryState", cursorResponse.getString(cursorResponse.getColumnIndex("battery_status")));
                                obj.put("batteryChargingStatus", cursorResponse.getInt(cursorResponse.getColumnIndex("battery_charging_status")));
                                requestObject = obj;
                            } else if (requestTypeRemaining.equals(END_TRIP_INTENT)) {
                                JSONObject obj = (new JSONObject(cursorResponse.getString(cursorResponse.getColumnIndex("requestObject"))));
                                obj.put("customerId", customerId);
                                obj.put("rno", cursorResponse.getString(cursorResponse.getColumnIndex("_id")));
                                obj.put("rtp", cursorResponse.getString(cursorResponse.getColumnIndex("requestType")));
                                obj.put("rtm", cursorResponse.getString(cursorResponse.getColumnIndex("requestTime")));
                                obj.put("tz", tz);
                                obj.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                obj.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                obj.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                obj.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                obj.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                obj.put("batteryState", cursorResponse.getString(cursorResponse.getColumnIndex("battery_status")));
                                obj.put("batteryChargingStatus", cursorResponse.getInt(cursorResponse.getColumnIndex("battery_charging_status")));
                                requestObject = obj;
                            } else if (requestTypeRemaining.equals(ISSUE_UPDATE)) {
                                // Unlike the other three stored-payload branches, an issue update
                                // gets no customerId added.
                                JSONObject obj = (new JSONObject(cursorResponse.getString(cursorResponse.getColumnIndex("requestObject"))));
                                obj.put("rno", cursorResponse.getString(cursorResponse.getColumnIndex("_id")));
                                obj.put("rtp", cursorResponse.getString(cursorResponse.getColumnIndex("requestType")));
                                obj.put("rtm", cursorResponse.getString(cursorResponse.getColumnIndex("requestTime")));
                                obj.put("tz", tz);
                                requestObject = obj;
                            } else if (requestTypeRemaining.equals(UPDATE_ACTIVITY)) {
                                requestObject.put("taskId", cursorResponse.getString(cursorResponse.getColumnIndex("taskId")));
                                requestObject.put("statusId", cursorResponse.getString(cursorResponse.getColumnIndex("taskStatus")));
                                String comments = cursorResponse.getString(cursorResponse.getColumnIndex("comments"));
                                if (comments != null && comments.trim().length() > 0) {
                                    requestObject.put("comments", comments);
                                }
                                requestObject.put("lat", cursorResponse.getString(cursorResponse.getColumnIndex("lat")));
                                requestObject.put("lon", cursorResponse.getString(cursorResponse.getColumnIndex("lon")));
                                requestObject.put("errMargin", cursorResponse.getString(cursorResponse.getColumnIndex("accuracy")));
                                requestObject.put("pro", cursorResponse.getString(cursorResponse.getColumnIndex("provider")));
                                requestObject.put("loctime", cursorResponse.getString(cursorResponse.getColumnIndex("locTime")));
                                requestObject.put("chkInState", cursorResponse.getString(cursorResponse.getColumnIndex("check_in_state")));
                            }
                        }
                        // The object is appended only after its branch finishes. A row whose
                        // branch throws is never half-added.
                        requestDataArray.put(requestObject);
                        // The cap is checked after appending. With 12 dependent rows queued, the
                        // pass stops after the tenth, and rows eleven and twelve stay queued for a
                        // later run.
                        if (requestDataArray.length() == DEPENDENT_REQUESTS_MAX_LIMIT) {
                            break;
                        }
                        // The cursor advances only here. After continue, the isAfterLast test in
                        // the while condition passes because moveToNext returned true; a false
                        // return means the last row was handled and the loop ends.
                        if (cursorResponse.moveToNext()) {
                            continue;
                        }
                        break;
                    }
                }
            } catch (Exception exception) {
                // Any exception, including bad stored JSON, ends the pass at the failing row. Rows
                // gathered before it stay in the array and are still sent. The finally block
                // closes the cursor on both paths.
                AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, exception);

                appLogging.log(ServiceNetworkRequestsManager.class, exception);
            } finally {
                if (cursorResponse != null) {
                    cursorResponse.close();
                }
            }
        }

        // independent request checking
        String selection1 = "locationStatus == ? ";
        // Independent rows are those marked exactly "independent_request". They are never held
        // back by a pending location lookup, and they are read in _id order after the dependent
        // pass.
        String selectionArgs1[] = new String[]{"independent_request"};
        Cursor cursorResponse1 = getContentResolver().query(
                TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, selection1, selectionArgs1, "_id ASC");
        if (cursorResponse1 != null) {
            AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"No. of independent requests - " + cursorResponse1.getCount());
            // Adds the independent row total to the dependent total.
            totalPendingRequests = totalPendingRequests + cursorResponse1.getCount();
            try {
                if (cursorResponse1.moveToFirst()) {
                    // Runs until the shared array reaches INDEPENDENT_REQUESTS_MAX_LIMIT or the
                    // cursor runs out of rows. A row that fails to build exits through the catch
                    // below, and earlier rows are kept.
                    while (true) {


                        // Independent payloads start with request number, type, time and battery
                        // state, all read as strings. Unlike the dependent pass, no charging flag
                        // is sent.
                        JSONObject requestObject1 = new JSONObject();
                        requestObject1.put("rno", cursorResponse1.getString(cursorResponse1.getColumnIndex("_id")));
                        requestObject1.put("rtp", cursorResponse1.getString(cursorResponse1.getColumnIndex("requestType")));
                        requestObject1.put("rtm", cursorResponse1.getString(cursorResponse1.getColumnIndex("requestTime")));
                        requestObject1.put("batteryState", cursorResponse1.getString(cursorResponse1.getColumnIndex("battery_status")));
                        final String requestTypeRemaining = cursorResponse1.getString(cursorResponse1.getColumnIndex("requestType"));
                        AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"Independent Traversing cursor  - " + requestTypeRemaining + "Time - " + cursorResponse1.getString(cursorResponse1.getColumnIndex("requestTime")));
                        final String locationStatus = cursorResponse1.getString(cursorResponse1.getColumnIndex("locationStatus"));


                        TimeZone tzCurrent = Calendar.getInstance().getTimeZone();
                        String tz = null;
                        try {
                            tz = tzCurrent.getID();
                            if (tz != null && tz.trim().length() > 0) {
                                requestObject1.put("tz", tz);
                            }
                        } catch (Exception e) {
                            AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, e);

                            appLogging.log(ServiceNetworkRequestsManager.class, e);
                        }
                        // Only four type codes get extra columns here. MARK_ATTENDANCE adds office
                        // id, attendance status and distance from the office; any other code goes
                        // out with the common fields and tz only.
                        if (requestTypeRemaining.equals(TASK_ACCEPT)) {
                            requestObject1.put("taskId", cursorResponse1.getString(cursorResponse1.getColumnIndex("taskId")));
                        } else if (requestTypeRemaining.equals(TASK_REJECT)) {
                            requestObject1.put("taskId", cursorResponse1.getString(cursorResponse1.getColumnIndex("taskId")));
                            String comments = cursorResponse1.getString(cursorResponse1.getColumnIndex("comments"));
                            if (comments != null && comments.trim().length() > 0) {
                                requestObject1.put("comments", comments);
                            }
                        } else if (requestTypeRemaining.equals(TASK_STARTED)) {
                            requestObject1.put("taskId", cursorResponse1.getString(cursorResponse1.getColumnIndex("taskId")));
                            requestObject1.put("lat", cursorResponse1.getString(cursorResponse1.getColumnIndex("lat")));
                            requestObject1.put("lon", cursorResponse1.getString(cursorResponse1.getColumnIndex("lon")));
                            requestObject1.put("errMargin", cursorResponse1.getString(cursorResponse1.getColumnIndex("accuracy")));
                            requestObject1.put("pro", cursorResponse1.getString(cursorResponse1.getColumnIndex("provider")));
                            requestObject1.put("loctime", cursorResponse1.getString(cursorResponse1.getColumnIndex("locTime")));
                        } else if (requestTypeRemaining.equals(MARK_ATTENDANCE)) {
                            requestObject1.put("employeeId", employeeId);
                            requestObject1.put("customerId", customerId);
                            requestObject1.put("lat", cursorResponse1.getString(cursorResponse1.getColumnIndex("lat")));
                            requestObject1.put("lon", cursorResponse1.getString(cursorResponse1.getColumnIndex("lon")));
                            requestObject1.put("errMargin", cursorResponse1.getString(cursorResponse1.getColumnIndex("accuracy")));
                            requestObject1.put("pro", cursorResponse1.getString(cursorResponse1.getColumnIndex("provider")));
                            requestObject1.put("loctime", cursorResponse1.getString(cursorResponse1.getColumnIndex("locTime")));
                            requestObject1.put("officeId", cursorResponse1.getString(cursorResponse1.getColumnIndex("officeId")));
                            requestObject1.put("status", cursorResponse1.getString(cursorResponse1.getColumnIndex("attendanceStatus")));
                            requestObject1.put("distFromPlace", cursorResponse1.getString(cursorResponse1.getColumnIndex("locationDistanceFromOffice")));
                        } else if (requestTypeRemaining.equals(UPDATE_ACTIVITY)) {
                            requestObject1.put("taskId", cursorResponse1.getString(cursorResponse1.getColumnIndex("taskId")));
                            requestObject1.put("statusId", cursorResponse1.getString(cursorResponse1.getColumnIndex("taskStatus")));
                            String comments = cursorResponse1.getString(cursorResponse1.getColumnIndex("comments"));
                            if (comments != null && comments.trim().length() > 0) {
                                requestObject1.put("comments", comments);
                            }
                            requestObject1.put("lat", cursorResponse1.getString(cursorResponse1.getColumnIndex("lat")));
                            requestObject1.put("lon", cursorResponse1.getString(cursorResponse1.getColumnIndex("lon")));
                            requestObject1.put("errMargin", cursorResponse1.getString(cursorResponse1.getColumnIndex("accuracy")));
                            requestObject1.put("pro", cursorResponse1.getString(cursorResponse1.getColumnIndex("provider")));
                            requestObject1.put("loctime", cursorResponse1.getString(cursorResponse1.getColumnIndex("locTime")));
                        }

                        requestDataArray.put(requestObject1);
                        // The limit counts the whole array. After 10 dependent rows it is first
                        // reached at the fifth independent row, after 3 dependent rows at the
                        // twelfth, and after none at the fifteenth.
                        if (requestDataArray.length() == INDEPENDENT_REQUESTS_MAX_LIMIT) {
                            break;
                        }
                        if (cursorResponse1.moveToNext()) {
                            continue;
                        }
                        break;
                    }
                }
            } catch (Exception exception) {
                // As in the dependent pass, a failure keeps the rows gathered so far, and the
                // finally block closes the cursor.
                AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, exception);

                appLogging.log(ServiceNetworkRequestsManager.class, exception);
            } finally {
                if (cursorResponse1 != null) {
                    cursorResponse1.close();
                }
            }
        }


        // A non-empty batch is wrapped as an object with one "request" array and handed to
        // sendToServer. The service then keeps running until onPostExecute, onCancelled or the
        // watchdog stops it.
        if (requestDataArray.length() > 0) {
            totalSentRequests = requestDataArray.length();
            JSONObject requestNode = new JSONObject();
            try {
                requestNode.put("request", requestDataArray);
            } catch (JSONException e) {
                appLogging.log(ServiceNetworkRequestsManager.class, e);

            }
            Log.i(TAG, "request data - " + requestNode);
            AppLogging.getInstance().log(ServiceNetworkRequestsManager.class, Level.INFO,"request data - " + requestNode);
            sendToServer(requestNode.toString());
        } else {
            // With nothing to send, the pending count and broadcast are refreshed, and the service
            // stops without booking a retry. This also happens when the only rows were skipped
            // because their location is still being fetched, or because building the first row
            // threw.
            performSpecificActions();
            rescheduleAndStopService(false);

        }

    }


    /**
     * Every stop path ends here. With reschedule true, the next bulk sync is booked through
     * BasicUtils at the current time plus 600000 ms, so a call at time t books t + 600000. The
     * watchdog is removed before stopSelf so it cannot fire after the stop.
     */
    private void rescheduleAndStopService(boolean reschedule) {
        if (reschedule) {
            long currentLongTime = System.currentTimeMillis();
            BasicUtils.setBulkRequestSyncEvent(this, currentLongTime + SERVICE_RESCHEDULE_TIME);
        }
        removeCallback();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands the payload to BulkRequestSyncService together with a metadata string resource and
     * this service as listener. initialize starts the exchange, and the result comes back through
     * the listener callbacks below.
     */
    private void sendToServer(String requestNode) {
        BulkRequestSyncService requestSyncService = new BulkRequestSyncService(this,
                requestNode, getString(R.string.metadata_pending_network_requests), this);
        requestSyncService.initialize();
    }

    @Override
    public void onPreExecute(Object tag) {

    }

    @Override
    public void onCancelled(Object tag) {
        performSpecificActions();
        rescheduleAndStopService(true);
    }

    /**
     * Replaces totalPendingRequests with the current table count instead of the counts from the
     * last queries, then broadcasts true when any rows remain and false when none do. It must run
     * before rescheduleAndStopService in onPostExecute, which reads the refreshed count.
     */
    private void performSpecificActions() {
        totalPendingRequests = getNoOfPendingRequests();
        if (totalPendingRequests > 0) {
            broadcastRequestStatus(true);
        } else {
            broadcastRequestStatus(false);
        }
    }

    @Override
    public void onPostExecute(CommunicationResult communicationResult, Object tag) {
        performSpecificActions();
        // A null result counts as no error. With nothing pending, the service then stops without a
        // retry.
        boolean isError = (communicationResult != null && communicationResult.isSuccessOrError().equals("ERROR"));
        rescheduleAndStopService(totalPendingRequests <= 0 ? isError : true);
    }

    /**
     * Builds a new NetworkRequestTableOperations on each call. The count it returns drives both
     * the broadcast flag and the retry decision.
     */
    private int getNoOfPendingRequests() {
        NetworkRequestTableOperations networkRequestTableOperations = new NetworkRequestTableOperations();
        return networkRequestTableOperations.getPendingRequestsCount(this);
    }

    private void updateUI() {
        String currentActivity = General.getVisibleActivityClassName(this);
        if (currentActivity.equals("com.syrelio.smart_field.ui.TaskListActivity")) {
            Intent intent = new Intent(this, TaskListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Sends an implicit broadcast with action REQUEST_SYNC_STATUS_BROADCAST, carrying the flag
     * under INTENT_EXTRA_REQUEST_SYNC_STATUS, to any receiver registered for that action.
     */
    private void broadcastRequestStatus(boolean undeliveredRequest) {
        Intent requestSyncIntent = new Intent(REQUEST_SYNC_STATUS_BROADCAST);
        requestSyncIntent.putExtra(INTENT_EXTRA_REQUEST_SYNC_STATUS, undeliveredRequest);
        sendBroadcast(requestSyncIntent);
    }
}
