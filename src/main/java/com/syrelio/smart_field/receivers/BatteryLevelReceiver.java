/*
 * Records the battery percentage and charging status from each battery broadcast in
 * DBSharedPreferences. It stops TrackingService when the level no longer allows tracking.
 * TrackingRules makes that decision; if creating or querying it throws NullPointerException, the
 * stored threshold (default 10) is applied directly instead.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.services.TrackingService;

import org.apache.log4j.Level;

public class BatteryLevelReceiver extends BroadcastReceiver {
    public static final String TAG = "BatteryLevelReceiver";
    private AppLogging appLogging;

    public BatteryLevelReceiver() {
        appLogging = AppLogging.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int level = -1;
            if (intent.hasExtra("level")) {
                level = intent.getIntExtra("level", -1);
            }

            int scale = -1;
            if (intent.hasExtra("scale")) {
                scale = intent.getIntExtra("scale", -1);
            }

            int percentLevel = -1;
            // A percentage is computed only from a non-negative level and a positive scale, which
            // also rules out division by zero. Integer division truncates, so level 37 of scale 40
            // gives 3700 / 40 = 92; otherwise -1 is kept.
            if ((level >= 0) && (scale > 0)) {
                percentLevel = (level * 100) / scale;
            }

            int status = -1;
            if (intent.hasExtra("status")) {
                status= intent.getIntExtra("status", -1);
            }

            appLogging.log(BatteryLevelReceiver.class, Level.INFO,"BATTERY LEVEL IS :: " + percentLevel + " : Charging Status :: " + status);

            DBSharedPreferences preferences = new DBSharedPreferences(context);
            // Both values are stored even when they are -1, which marks a missing reading.
            preferences.putInt("BATTERY_STATE", percentLevel);
            preferences.putInt("KEY_BATTERY_CHARGING_STATUS", status);

            // Can Continue Tracking
            try {
                TrackingRules trackingRules = new TrackingRules(context);

                if (!trackingRules.isBatteryStatusValid()) {
                    stopTrackingService(context);
                }
            } catch (NullPointerException e) {
                appLogging.log(BatteryLevelReceiver.class, Level.INFO,"NullPointException while creating tracking rules instance.");
                appLogging.log(BatteryLevelReceiver.class, e);

                // Fallback rule: stop tracking when a real reading is at or below
                // KEY_LOW_BATTERY_PERCENT_TO_STOP_TRACKING. For example, 8 <= 10 stops the
                // service, while -1 never does.
                if (percentLevel != -1 && percentLevel <= preferences.getInt("KEY_LOW_BATTERY_PERCENT_TO_STOP_TRACKING", 10)) {
                    stopTrackingService(context);
                }
            }
        }
    }

    private void stopTrackingService(Context context) {
        context.stopService(new Intent(context, TrackingService.class));
    }
}
