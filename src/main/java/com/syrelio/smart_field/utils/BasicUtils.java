package com.syrelio.smart_field.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.receivers.AutoCheckoutEventReceiver;
import com.syrelio.smart_field.receivers.BulkRequestSyncReceiver;
import com.syrelio.smart_field.receivers.DeleteFilesForNewLogsReceiver;
import com.syrelio.smart_field.receivers.EveryHourLoginChecker;
import com.syrelio.smart_field.receivers.LocationFinderServiceReStarterReceiver;
import com.syrelio.smart_field.receivers.LogsSyncReceiver;
import com.syrelio.smart_field.receivers.RemarkAttendanceReceiver;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Level;

/**
 * The app's scheduling centre (alarms for tracking, refreshes, syncs and attendance, with their
 * cancels), the start-if-not-running service starters, tracking state, device identity, OTP
 * verification state and the app update check.
 */
public class BasicUtils {

    /**
     * Components named by class name rather than class literal: nearly every part of the app calls
     * this class, and these components reach the tracking service, the login screens and the
     * services behind them, so a literal would make all those callers compile only together with
     * them.
     */
    private static final String TRACKING_SERVICE = "com.syrelio.smart_field.services.TrackingService";
    private static final String BULK_LOCATION_SYNC_SERVICE = "com.syrelio.smart_field.services.BulkLocationSyncService";
    private static final String SERVICE_NETWORK_REQUESTS_MANAGER = "com.syrelio.smart_field.services.ServiceNetworkRequestsManager";
    private static final String LOGS_SYNC_SERVICE = "com.syrelio.smart_field.services.LogsSyncService";
    private static final String EVENTS_LOCATION_SERVICE = "com.syrelio.smart_field.services.EventsLocationService";
    private static final String GEOFENCE_SERVICE = "com.syrelio.smart_field.services.GeofenceService";
    private static final String GCM_CLEAR_DATA_SERVICE = "com.syrelio.smart_field.gcm.GCMClearDataIntentService";
    private static final String LOCATION_FINDER_SERVICE_STARTER = "com.syrelio.smart_field.receivers.LocationFinderServiceStarter";
    private static final String LOCATION_FINDER_SERVICE_STOPPER = "com.syrelio.smart_field.receivers.LocationFinderServiceStopper";
    private static final String BULK_LOCATION_SYNC_RECEIVER = "com.syrelio.smart_field.receivers.BulkLocationSyncReceiver";
    private static final String TASK_LIST_UPDATE_START_RECEIVER = "com.syrelio.smart_field.receivers.TaskListUpdateStartReceiver";
    private static final String ROUTE_LIST_UPDATE_START_RECEIVER = "com.syrelio.smart_field.receivers.RouteListUpdateStartReceiver";
    private static final String GCM_PUSH_RESTART_RECEIVER = "com.syrelio.smart_field.gcm.GCMPushRestartBroadcastReceiver";

    /**
     * One request code per alarm, so that each alarm replaces only its own earlier one and each
     * cancel matches it.
     */
    private static final int REQUEST_WAKE_UP_SERVICE = 1;
    private static final int REQUEST_RESTART_SERVICE = 2;
    private static final int REQUEST_HALT_SERVICE = 3;
    private static final int REQUEST_TASK_UPDATE = 4;
    private static final int REQUEST_ROUTE_UPDATE = 5;
    private static final int REQUEST_ATTENDANCE_REMARK = 6;
    private static final int REQUEST_GCM_PUSH_REGISTRATION_RESTART = 7;
    private static final int REQUEST_LOGS_SYNC_EVENT = 8;
    private static final int REQUEST_BULK_REQUEST_SYNC_EVENT = 9;
    private static final int REQUEST_BULK_LOCATION_SYNC_EVENT = 10;
    private static final int REQUEST_EVERY_HOUR_LOGIN_CHECKER = 11;
    private static final int REQUEST_FILE_DELETE = 12;
    private static final int REQUEST_WEEK_DAYS_START = 13;
    private static final int REQUEST_WEEK_DAYS_END = 14;
    private static final int REQUEST_REQUEST_SYNC_SERVICE = 15;
    private static final int REQUEST_LOGS_SYNC_SERVICE = 16;
    private static final int REQUEST_BULK_LOCATION_SYNC_SERVICE = 17;
    private static final int REQUEST_AUTO_CHECKOUT = 18;

    private static final int PENDING_INTENT_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

    /**
     * The testing timings open the tracking window a minute from now and close it this long after.
     */
    private static final long TESTING_TRACKING_WINDOW = 10 * 60 * 1000L;

    /**
     * Credentials of the app's account on the onboarding API.
     */
    private static final String API_USERNAME = "API_USERNAME";
    private static final String API_PASSWORD = "API_PASSWORD";

    /**
     * Packages that may open the travel and OTP verification screens: this app and the partner app
     * whose extras carry the "com.syrelio.jiotrack." prefix.
     */
    private static final String[] ALLOWED_CALLER_PACKAGES = {"com.syrelio.smart_field", "com.syrelio.jiotrack"};

    /**
     * 24 hours, as General.ApplicationConstants.DEFAULT_NUMBER_VERIFY_INTERVAL gives in hours.
     */
    private static final long DEFAULT_NUMBER_VERIFY_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String KEY_IS_NUMBER_VERIFIED = "KEY_IS_NUMBER_VERIFIED";
    private static final String KEY_OTP_EXPIRY_TIME = "KEY_OTP_EXPIRY_TIME";
    private static final String KEY_IMEI_UPDATED = "imeiUpdated";
    private static final String NOTIFICATION_CHANNEL_ID = "com.syrelio.WorkforceMonitoringApp.alerts";

    private static final HashMap<String, ConnectivityManager.NetworkCallback> networkFeatureUsers = new HashMap<>();

    private static AppLogging appLogging = AppLogging.getInstance();

    // ---------------------------------------------------------------------------------------------- ALARMS

    /**
     * Wakes the tracking service at the given time through LocationFinderServiceStarter.
     */
    public static void wakeUpServiceSetup(Context context, long time) {
        appLogging.log(BasicUtils.class, Level.INFO, "Wake up service at - " + time);
        setAlarm(context, time, broadcast(context, REQUEST_WAKE_UP_SERVICE, named(context, LOCATION_FINDER_SERVICE_STARTER)));
    }

    public static void cancelWakeUpServiceSetup(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_WAKE_UP_SERVICE, named(context, LOCATION_FINDER_SERVICE_STARTER)));
    }

    /**
     * The watchdog that restarts tracking if it is down. The time is kept as KEY_SERVICE_RESTART_TIME,
     * which TrackingRules reuses after a reboot.
     */
    public static void registerReStartServiceAlarm(Context context, long time) {
        appLogging.log(BasicUtils.class, Level.INFO, "Restart service alarm at - " + time);
        PreferenceUtils.saveRestartTrackingServiceTime(time);
        setAlarm(context, time, broadcast(context, REQUEST_RESTART_SERVICE,
                new Intent(context, LocationFinderServiceReStarterReceiver.class)));
    }

    public static void cancelReStartServiceAlarm(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_RESTART_SERVICE,
                new Intent(context, LocationFinderServiceReStarterReceiver.class)));
    }

    /**
     * Stops tracking at the given time through LocationFinderServiceStopper.
     */
    public static void haltingServiceSetup(Context context, long time) {
        appLogging.log(BasicUtils.class, Level.INFO, "Halt service at - " + time);
        setAlarm(context, time, broadcast(context, REQUEST_HALT_SERVICE, named(context, LOCATION_FINDER_SERVICE_STOPPER)));
    }

    public static void taskUpdateServiceSetup(Context context, long time) {
        setAlarm(context, time, broadcast(context, REQUEST_TASK_UPDATE, named(context, TASK_LIST_UPDATE_START_RECEIVER)));
    }

    public static void cancelTaskUpdateAlarm(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_TASK_UPDATE, named(context, TASK_LIST_UPDATE_START_RECEIVER)));
    }

    public static void routeUpdateServiceSetup(Context context, long time) {
        setAlarm(context, time, broadcast(context, REQUEST_ROUTE_UPDATE, named(context, ROUTE_LIST_UPDATE_START_RECEIVER)));
    }

    public static void cancelRouteUpdateAlarm(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_ROUTE_UPDATE, named(context, ROUTE_LIST_UPDATE_START_RECEIVER)));
    }

    /**
     * Clears the marked attendance at the given time through RemarkAttendanceReceiver.
     */
    public static void markAttendanceServiceSetup(Context context, long time) {
        setAlarm(context, time, broadcast(context, REQUEST_ATTENDANCE_REMARK, new Intent(context, RemarkAttendanceReceiver.class)));
    }

    public static void cancelAttendanceRemarkAlarm(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_ATTENDANCE_REMARK, new Intent(context, RemarkAttendanceReceiver.class)));
    }

    public static void scheduleRestartGCMPushRegistrationService(Context context, long time) {
        setAlarm(context, time, broadcast(context, REQUEST_GCM_PUSH_REGISTRATION_RESTART,
                named(context, GCM_PUSH_RESTART_RECEIVER)));
    }

    public static void cancelGCMPushRegistrationServiceRestartAlarm(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_GCM_PUSH_REGISTRATION_RESTART,
                named(context, GCM_PUSH_RESTART_RECEIVER)));
    }

    public static void setLogsSyncEvent(Context context, long time) {
        setAlarm(context, time, broadcast(context, REQUEST_LOGS_SYNC_EVENT, new Intent(context, LogsSyncReceiver.class)));
    }

    public static void cancelLogsSyncEvent(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_LOGS_SYNC_EVENT, new Intent(context, LogsSyncReceiver.class)));
    }

    public static void setBulkRequestSyncEvent(Context context, long time) {
        setAlarm(context, time, broadcast(context, REQUEST_BULK_REQUEST_SYNC_EVENT, new Intent(context, BulkRequestSyncReceiver.class)));
    }

    public static void cancelBulkRequestSyncEvent(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_BULK_REQUEST_SYNC_EVENT, new Intent(context, BulkRequestSyncReceiver.class)));
    }

    public static void setBulkLocationSyncEvent(Context context, long time) {
        setAlarm(context, time, broadcast(context, REQUEST_BULK_LOCATION_SYNC_EVENT, named(context, BULK_LOCATION_SYNC_RECEIVER)));
    }

    public static void cancelBulkLocationSyncEvent(Context context) {
        cancelAlarm(context, broadcast(context, REQUEST_BULK_LOCATION_SYNC_EVENT, named(context, BULK_LOCATION_SYNC_RECEIVER)));
    }

    /**
     * EveryHourLoginChecker runs every hour from an hour from now.
     */
    public static void setEveryHourLoginChecker(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, broadcast(context, REQUEST_EVERY_HOUR_LOGIN_CHECKER,
                        new Intent(context, EveryHourLoginChecker.class)));
    }

    /**
     * The log folder is cleared once a day; DeleteFilesForNewLogsReceiver sets the next run each time.
     */
    public static void setFileDeleteAlarm(Context context) {
        setAlarm(context, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                broadcast(context, REQUEST_FILE_DELETE, new Intent(context, DeleteFilesForNewLogsReceiver.class)));
    }

    /**
     * Start and end of the tracking window at the next CURRENT_START_TIME and CURRENT_END_TIME
     * ("HH:mm:ss"), through LocationFinderServiceStarter and LocationFinderServiceStopper; the end also
     * checks a user still checked in out through AutoCheckoutEventReceiver. With repeatDaily the
     * alarms come back every day; otherwise they ring once. Nothing is set while either time is missing.
     */
    public static void registerWeekDaysStartEndAlarm(Context context, boolean repeatDaily) {
        DBSharedPreferences preferences = new DBSharedPreferences(context);
        long startTime = getNextTimeOfDay(preferences.getString("CURRENT_START_TIME", ""));
        long endTime = getNextTimeOfDay(preferences.getString("CURRENT_END_TIME", ""));
        appLogging.log(BasicUtils.class, Level.INFO, "Week days start alarm - " + startTime + " :: end alarm - " + endTime);
        if (startTime == -1 || endTime == -1) {
            return;
        }
        PendingIntent startIntent = broadcast(context, REQUEST_WEEK_DAYS_START, named(context, LOCATION_FINDER_SERVICE_STARTER));
        PendingIntent endIntent = broadcast(context, REQUEST_WEEK_DAYS_END, named(context, LOCATION_FINDER_SERVICE_STOPPER));
        PendingIntent autoCheckoutIntent = broadcast(context, REQUEST_AUTO_CHECKOUT, new Intent(context, AutoCheckoutEventReceiver.class));
        if (repeatDaily) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, startIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, endTime, AlarmManager.INTERVAL_DAY, endIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, endTime, AlarmManager.INTERVAL_DAY, autoCheckoutIntent);
        } else {
            setAlarm(context, startTime, startIntent);
            setAlarm(context, endTime, endIntent);
            setAlarm(context, endTime, autoCheckoutIntent);
        }
    }

    /**
     * Test hook: a tracking window that opens in a minute and closes ten minutes later, set once.
     */
    public static void setTestingStartAndEndTimings(Context context) {
        long startTime = System.currentTimeMillis() + 60 * 1000L;
        DBSharedPreferences preferences = new DBSharedPreferences(context);
        preferences.putString("CURRENT_START_TIME", DateTimeUtility.getDateTimeInFormat(startTime, "HH:mm:ss"));
        preferences.putString("CURRENT_END_TIME",
                DateTimeUtility.getDateTimeInFormat(startTime + TESTING_TRACKING_WINDOW, "HH:mm:ss"));
        registerWeekDaysStartEndAlarm(context, false);
    }

    // ---------------------------------------------------------------------------------------------- SERVICE STARTERS

    /**
     * Starts ServiceNetworkRequestsManager after the delay, unless it is running now. Repeated calls
     * before it starts keep a single start, at the last time asked for.
     */
    public static void checkAndStartRequestSyncService(Context context, long delay) {
        if (!isMyServiceRunning(context, SERVICE_NETWORK_REQUESTS_MANAGER)) {
            appLogging.log(BasicUtils.class, Level.INFO, "Request sync service starts in - " + delay);
            setAlarm(context, System.currentTimeMillis() + delay, foregroundService(context, REQUEST_REQUEST_SYNC_SERVICE,
                    named(context, SERVICE_NETWORK_REQUESTS_MANAGER)));
        }
    }

    public static void checkAndStartLogsSyncService(Context context, long delay) {
        if (!isMyServiceRunning(context, LOGS_SYNC_SERVICE)) {
            appLogging.log(BasicUtils.class, Level.INFO, "Logs sync service starts in - " + delay);
            setAlarm(context, System.currentTimeMillis() + delay, foregroundService(context, REQUEST_LOGS_SYNC_SERVICE,
                    named(context, LOGS_SYNC_SERVICE)));
        }
    }

    public static void checkAndStartBulkLocationSyncService(Context context, long delay) {
        if (!isMyServiceRunning(context, BULK_LOCATION_SYNC_SERVICE)) {
            appLogging.log(BasicUtils.class, Level.INFO, "Bulk location sync service starts in - " + delay);
            setAlarm(context, System.currentTimeMillis() + delay, PendingIntent.getService(context,
                    REQUEST_BULK_LOCATION_SYNC_SERVICE, named(context, BULK_LOCATION_SYNC_SERVICE), PENDING_INTENT_FLAGS));
        }
    }

    public static void checkAndStartEventsLocationService(Context context) {
        if (!isMyServiceRunning(context, EVENTS_LOCATION_SERVICE)) {
            context.startService(named(context, EVENTS_LOCATION_SERVICE));
        }
    }

    public static void checkAndStartGeofenceService(Context context) {
        if (!isMyServiceRunning(context, GEOFENCE_SERVICE)) {
            context.startService(named(context, GEOFENCE_SERVICE));
        }
    }

    /**
     * LocationFinderServiceStarter starts the tracking service the way each Android version needs.
     */
    public static void checkAndStartLocationFinderService(Context context) {
        if (!isMyServiceRunning(context)) {
            context.sendBroadcast(named(context, LOCATION_FINDER_SERVICE_STARTER));
        }
    }

    public static void checkAndStartClearDataService(Context context) {
        checkAndStartClearDataService(context, false);
    }

    /**
     * imeiUpdated tells GCMClearDataIntentService that the data is cleared because the device
     * identity changed.
     */
    public static void checkAndStartClearDataService(Context context, boolean imeiUpdated) {
        if (!isMyServiceRunning(context, GCM_CLEAR_DATA_SERVICE)) {
            context.startService(named(context, GCM_CLEAR_DATA_SERVICE).putExtra(KEY_IMEI_UPDATED, imeiUpdated));
        }
    }

    /**
     * Asks for a mobile-data internet connection on behalf of the given network service, once per
     * service class; the request then stays open.
     */
    public static void startUsingNetworkFeature(Context context, Class<?> user) {
        synchronized (networkFeatureUsers) {
            if (networkFeatureUsers.containsKey(user.getName())) {
                return;
            }
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    appLogging.log(BasicUtils.class, Level.INFO, "Mobile data available for - " + user.getSimpleName());
                }
            };
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.requestNetwork(new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(), callback);
                networkFeatureUsers.put(user.getName(), callback);
            } catch (RuntimeException e) {
                appLogging.log(BasicUtils.class, e);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------- TRACKING STATE

    public static boolean canContinueTracking(Context context) {
        return new TrackingRules(context).continueTracking();
    }

    public static int getTrackingRule(Context context) {
        return new TrackingRules(context).getTrackingRule();
    }

    /**
     * Whether the tracking service is running.
     */
    public static boolean isMyServiceRunning(Context context) {
        return isMyServiceRunning(context, TRACKING_SERVICE);
    }

    public static boolean isMyServiceRunning(Context context, String serviceClassName) {
        return com.syrelio.mpilot_sf.Utils.General.isServiceRunning(context, serviceClassName);
    }

    /**
     * Kept as IS_ALREADY_LOGGED_IN, the "TRUE"/"FALSE" login flag the rest of the app reads.
     */
    public static void saveMemberLogin(Context context, boolean isLoggedIn) {
        new DBSharedPreferences(context).putString("IS_ALREADY_LOGGED_IN", isLoggedIn ? "TRUE" : "FALSE");
    }

    public static boolean isGpsProviderEnabled(Context context) {
        return General.isGpsEnabled(context);
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        return General.isNetworkProviderEnabled(context);
    }

    /**
     * Null when the provider has no fix or location permission is missing.
     */
    public static Location getLastKnownLocationByProvider(Context context, String provider) {
        try {
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);
        } catch (SecurityException e) {
            appLogging.log(BasicUtils.class, e);
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------- DEVICE

    /**
     * The device IMEI. From Android 10 on apps cannot read it, and then, like when the phone
     * permission is missing, the device's ANDROID_ID is the identity.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEINumber(Context context) {
        String imei = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                appLogging.log(BasicUtils.class, e);
            }
        }
        if (imei == null || imei.trim().equals("")) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static String getDeviceName() {
        if (Build.MODEL.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Authorization header value for the onboarding calls.
     */
    public static String getBasicAuth() {
        return "Basic " + Base64.encodeToString((API_USERNAME + ":" + API_PASSWORD).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Vibrates one second on, one second off, until the returned Vibrator is cancelled.
     */
    @SuppressWarnings("deprecation")
    public static Vibrator vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        return vibrator;
    }

    /**
     * The service intent made explicit for the one service that handles it. When none or several
     * do, it is kept to this app's package, where startService finds no service and starts none.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        Intent explicitIntent = new Intent(implicitIntent);
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            explicitIntent.setPackage(context.getPackageName());
            return explicitIntent;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
        return explicitIntent;
    }

    // ---------------------------------------------------------------------------------------------- VERIFICATION AND USER

    /**
     * Verification is needed until the number is verified, and again once that verification has
     * expired.
     */
    public static boolean isVerificationNeeded(Context context) {
        if (!isVerified(context)) {
            return true;
        }
        long expiryTime = new DBSharedPreferences(context).getLong(KEY_OTP_EXPIRY_TIME, -1);
        return System.currentTimeMillis() >= expiryTime;
    }

    public static boolean isVerified(Context context) {
        return new DBSharedPreferences(context).getBoolean(KEY_IS_NUMBER_VERIFIED, false);
    }

    public static void setVerified(Context context, boolean verified) {
        new DBSharedPreferences(context).putBoolean(KEY_IS_NUMBER_VERIFIED, verified);
    }

    /**
     * A verification made now expires after KEY_NUMBER_VERIFY_INTERVAl milliseconds (24 hours by
     * default).
     */
    public static void setAlarmDateForExpireOTP(Context context) {
        DBSharedPreferences preferences = new DBSharedPreferences(context);
        long interval = preferences.getLong("KEY_NUMBER_VERIFY_INTERVAl", DEFAULT_NUMBER_VERIFY_INTERVAL);
        preferences.putLong(KEY_OTP_EXPIRY_TIME, System.currentTimeMillis() + interval);
    }

    public static void saveUserInfo(Context context, String userInfoJson) {
        new DBSharedPreferences(context).putString("KEY_USER_INFO", userInfoJson);
    }

    /**
     * Null when no user info is stored.
     */
    public static String getUserInfo(Context context) {
        return new DBSharedPreferences(context).getString("KEY_USER_INFO", null);
    }

    public static boolean isPackageAllowedToLaunchActivity(String callingPackage) {
        if (callingPackage != null) {
            for (String allowedPackage : ALLOWED_CALLER_PACKAGES) {
                if (allowedPackage.equals(callingPackage)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------- APP UPDATE

    /**
     * True when the server's latest version (LATEST_APP_VERSION) is newer than this build's
     * version_no, comparing dot-separated numbers.
     */
    public static boolean isNewUpdateAvailable(Context context) {
        String latestVersion = new DBSharedPreferences(context).getString("LATEST_APP_VERSION", null);
        if (latestVersion == null) {
            return false;
        }
        String[] latest = latestVersion.trim().split("\\.");
        String[] current = context.getString(R.string.version_no).trim().split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int latestPart = i < latest.length ? parseVersionPart(latest[i]) : 0;
            int currentPart = i < current.length ? parseVersionPart(current[i]) : 0;
            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }
        }
        return false;
    }

    public static void showUpdateAvailableDialog(Activity activity, DialogInterface.OnClickListener listener) {
        showUpdateAvailableDialogOnError(activity, null, listener);
    }

    /**
     * The server's message, or a default text, with OK opening BUILD_DOWNLOAD_LINK when one is
     * stored. Both buttons then go to the listener.
     */
    public static void showUpdateAvailableDialogOnError(final Activity activity, String message,
                                                        final DialogInterface.OnClickListener listener) {
        if (message == null || message.trim().equals("")) {
            message = "A new version of " + activity.getString(R.string.app_name) + " is available. Please update the app to continue.";
        }
        final String downloadLink = new DBSharedPreferences(activity).getString("BUILD_DOWNLOAD_LINK", null);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadLink != null) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink)));
                        }
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }

    public static void showMessageDialogOnError(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    /**
     * Tells the user the device identity changed; tapping it opens the app on the OTP
     * verification path.
     */
    public static void showImeiNumberChangedNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_IMEI_UPDATED, true);
        Notification notification = builder.setSmallIcon(R.drawable.sf_icon)
                .setContentTitle(context.getString(R.string.mobile_imei_updated_title))
                .setContentText(context.getString(R.string.mobile_imei_updated_msg))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PENDING_INTENT_FLAGS))
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_CHANNEL_ID.hashCode(), notification);
    }

    /**
     * Clears the app's task and opens it again from its launcher screen.
     */
    public static void killActivityAndRestartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ---------------------------------------------------------------------------------------------- HELPERS

    private static Intent named(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    private static PendingIntent broadcast(Context context, int requestCode, Intent intent) {
        return PendingIntent.getBroadcast(context, requestCode, intent, PENDING_INTENT_FLAGS);
    }

    /**
     * For the services that put themselves in the foreground as soon as they start.
     */
    private static PendingIntent foregroundService(Context context, int requestCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, intent, PENDING_INTENT_FLAGS);
        }
        return PendingIntent.getService(context, requestCode, intent, PENDING_INTENT_FLAGS);
    }

    private static void setAlarm(Context context, long time, PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    private static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    /**
     * The next moment at that time of day, today or tomorrow; -1 when the time is missing.
     */
    private static long getNextTimeOfDay(String timeOfDay) {
        long time = DateTimeUtility.getTimeInMillis(timeOfDay);
        if (time != -1 && time <= System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }
        return time;
    }

    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
