/*
 * Checks, each time it fires, whether the tracking service is running, and always re-arms its own
 * restart alarm. If the service is down, it schedules a service wake-up 100 ms from now and
 * re-arms the alarm for 2 minutes. If the service is up, it re-arms the alarm for 30 minutes.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class LocationFinderServiceReStarterReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogging.getInstance().log(LocationFinderServiceReStarterReceiver.class, Level.INFO,
                "LocationFinderServiceReStarterReceiver called");

        boolean isLocationServiceRunning = BasicUtils
                .isMyServiceRunning(context);

        if (!isLocationServiceRunning) {
            long wakeUpTimeInterval = 100;

            BasicUtils.wakeUpServiceSetup(context,
                    System.currentTimeMillis() + wakeUpTimeInterval);

            // Register next re start service event
            long nextServiceRestartTrackingTime = (1000 * 60 * 2);
            // 1000 × 60 × 2 = 120,000 ms, so a stopped service is checked again every two minutes
            // until it comes back.
            registerServiceRestartAlarm(context, System.currentTimeMillis() + nextServiceRestartTrackingTime);
        } else {
            // 1000 × 60 × 30 = 1,800,000 ms, so a service that is already running is rechecked
            // only every half hour.
            long nextServiceRestartTrackingTime = (1000 * 60 * 30);
            registerServiceRestartAlarm(context, System.currentTimeMillis() + nextServiceRestartTrackingTime);
        }
    }

    private void registerServiceRestartAlarm(Context context, long millis) {
        appLogging.log(LocationFinderServiceReStarterReceiver.class, Level.INFO,
                "Registering service restart alarm - " + millis);

        // Cancelling before registering replaces any pending restart alarm, so repeated calls do
        // not stack extra alarms.
        BasicUtils.cancelReStartServiceAlarm(context);
        BasicUtils.registerReStartServiceAlarm(context, millis);
    }
}
