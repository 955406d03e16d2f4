package com.syrelio.smart_field.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.business_logic.location_validator.LocationValidationListener;
import com.syrelio.smart_field.business_logic.location_validator.LocationValidatorService;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.models.LocationModel;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.receivers.BatteryLevelReceiver;
import com.syrelio.smart_field.ui.MainWithServiceActivity;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;

import org.apache.log4j.Level;

/**
 * The long-running location tracking service, started in the foreground by
 * LocationFinderServiceStarter and stopped by LocationFinderServiceStopper and BatteryLevelReceiver.
 * While the tracking rules allow, it takes a fix through LocationModel every tracking interval (the
 * longer low-battery one while the battery is between the change and stop levels), rates it against
 * the stored fixes and stores it in the location table, from which BulkLocationSyncService sends
 * it. Once the rules no longer allow tracking it stops itself.
 */
public class TrackingService extends BaseService implements LocationAsServiceListener, LocationValidationListener {

    /**
     * 300,000 ms (5 minutes) and 900,000 ms (15 minutes), used while the login set no interval.
     */
    public static final long NORMAL_BATTERY_TRACKING_INTERVAL = 5 * 60 * 1000L;
    public static final long LOW_BATTERY_TRACKING_INTERVAL = 15 * 60 * 1000L;

    private Handler handler;
    private boolean isFindingLocation = false;
    /**
     * The battery level the tracking rules read comes from this receiver while tracking runs.
     */
    private final BatteryLevelReceiver batteryLevelReceiver = new BatteryLevelReceiver();

    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            takeFix();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        appLogging.log(TrackingService.class, Level.INFO, "Tracking service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForegroundService requires startForeground promptly, before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
        // BaseService's four-argument start calls back into this method, so the tag is set here.
        powerManagerTag = "TRACKING_POWER_MANAGER_TAG";
        int result = super.onStartCommand(intent, flags, startId);
        // A repeated start takes the next fix now, unless one is being awaited.
        if (!isFindingLocation) {
            handler.removeCallbacks(locationRunnable);
            handler.post(locationRunnable);
        }
        return result;
    }

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.syrelio.WorkforceMonitoringApp";
        String channelName = "TrackingService running in Background";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Intent notificationIntent = new Intent(getApplicationContext(), MainWithServiceActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int PENDING_INTENT_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PENDING_INTENT_FLAG);

        Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setColor(getResources().getColor(R.color.solid_blue_noti))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle("App is running in background")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(1, notification);
    }

    private void takeFix() {
        TrackingRules trackingRules = new TrackingRules(this);
        // continueTracking also books the wake-up when only the member or battery state stops it.
        if (!trackingRules.continueTracking()) {
            appLogging.log(TrackingService.class, Level.INFO, "Tracking rules do not allow tracking, stopping the service");
            stopSelf();
            return;
        }
        isFindingLocation = true;
        LocationModel.getInstance(this).startFindingLocation(this);
    }

    @Override
    public void serviceLocationUpdate(Location location, String provider, int responseStatus) {
        appLogging.log(TrackingService.class, Level.INFO, "Tracking location - " + location);
        isFindingLocation = false;
        if (location != null) {
            LocalizedLocation localizedLocation = new LocalizedLocation(location.getProvider());
            localizedLocation.set(location);
            localizedLocation.setBatteryState(dbSharedPreferences.getInt("BATTERY_STATE", -1));
            localizedLocation.setBatteryChargingStatus(dbSharedPreferences.getInt("KEY_BATTERY_CHARGING_STATUS", -1));
            localizedLocation.setSyncStatus(1);
            localizedLocation.setLocId(String.valueOf(localizedLocation.getTime()));
            localizedLocation.setBpid(dbSharedPreferences.getString("KEY_BPID", ""));
            localizedLocation.setLocationType(LocalizedLocation.LOCATION_TYPE_NORMAl);
            localizedLocation.setIsUnifiedLocation(LocalizedLocation.IS_NOT_FROM_UNIFIED);
            // Without a GPS request the validation answers at once through locationValidity.
            new LocationValidatorService(this, localizedLocation, this, false).startValidation();
        }
        scheduleNextFix();
    }

    private void scheduleNextFix() {
        TrackingRules trackingRules = new TrackingRules(this);
        long interval;
        if (trackingRules.canSetLowBatteryTrackingInterval()) {
            interval = dbSharedPreferences.getLong("KEY_LOW_BATTERY_TIME", LOW_BATTERY_TRACKING_INTERVAL);
        } else {
            interval = dbSharedPreferences.getLong("KEY_NORMAL_BATTERY_TIME", NORMAL_BATTERY_TRACKING_INTERVAL);
        }
        appLogging.log(TrackingService.class, Level.INFO, "Next fix in - " + interval);
        handler.removeCallbacks(locationRunnable);
        handler.postDelayed(locationRunnable, interval);
    }

    @Override
    public void locationValidity(int locationValidity, LocalizedLocation localizedLocation) {
        storeLocation(locationValidity, localizedLocation);
    }

    @Override
    public void updateLocation(int locationValidity, LocalizedLocation localizedLocation, LocalizedLocation prevLocation) {
        storeLocation(locationValidity, localizedLocation);
    }

    private void storeLocation(int locationValidity, LocalizedLocation localizedLocation) {
        localizedLocation.setLocationState(locationValidity);
        LocalLocationDatabaseOperation.getInstance().performRequiredActions(this, localizedLocation);
        appLogging.log(TrackingService.class, Level.INFO, "Stored tracking location - " + localizedLocation.getPrimaryId());
        // Offline fixes are reported to the server with an offline hit once connectivity returns.
        if (!General.isNetworkAvailable(this)) {
            dbSharedPreferences.putBoolean("IS_OFFLINE_HIT_REQUIRED", true);
        }
        BasicUtils.checkAndStartBulkLocationSyncService(this, 200L);
    }

    @Override
    public void onDestroy() {
        appLogging.log(TrackingService.class, Level.INFO, "Destroying tracking service");
        if (handler != null) {
            handler.removeCallbacks(locationRunnable);
        }
        unregisterReceiver(batteryLevelReceiver);
        super.onDestroy();
    }
}
