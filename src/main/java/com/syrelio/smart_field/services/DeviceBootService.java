package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

/**
 * Runs the boot-time work for DeviceBootReceiver (only after a login): alarms do not survive a
 * reboot, so it arms again what the login armed, the tracking wake-up and restart alarms and the
 * weekday start/end alarms (TrackingRules), the hourly login check and the logs sync, and sends
 * what was queued before the shutdown. It then stops.
 */
public class DeviceBootService extends Service {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(DeviceBootService.class, Level.INFO, "Re-arming after device boot");
        try {
            new TrackingRules(this).trackingActionAfterDeviceRestart(System.currentTimeMillis());
        } catch (Exception e) {
            appLogging.log(DeviceBootService.class, e);
        }
        BasicUtils.setEveryHourLoginChecker(this);
        DBSharedPreferences preferences = new DBSharedPreferences(this);
        BasicUtils.checkAndStartLogsSyncService(this, preferences.getLong("KEY_LOGS_SYNC_INTERVAL", LogsSyncService.SERVICE_RESCHEDULE_TIME));
        BasicUtils.checkAndStartBulkLocationSyncService(this, 200L);
        BasicUtils.checkAndStartRequestSyncService(this, 200L);
        stopSelf();
        return START_NOT_STICKY;
    }
}
