/*
 * Each firing first cancels the pending logs-sync event and then starts it again through
 * BasicUtils. The previous schedule is therefore always replaced, never added to.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

/**
 * Reschedules the logs sync event using the stored sync interval.
 */
public class LogsSyncReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();
    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(LogsSyncReceiver.class, Level.INFO, "In LogsSyncReceiver");
        BasicUtils.cancelLogsSyncEvent(context);

        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);
        // If no interval is stored, the default 10,800,000 ms applies: 1000 × 60 × 60 × 3, which
        // is three hours.
        long logsSyncInterval = dbSharedPreferences.getLong("KEY_LOGS_SYNC_INTERVAL", 10800000L);
        BasicUtils.checkAndStartLogsSyncService(context, logsSyncInterval);
    }
}
