/*
 * Starts the tracking service if it is not running. Then, if tracking may continue, schedules
 * exactly one refresh alarm 2 seconds out. The task-list refresh is used for every application
 * subtype other than 2, and the route-list refresh for subtype 2. The two subtype conditions are
 * complementary, so when tracking is allowed one and only one of them runs.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.services.TrackingService;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class LocationFinderServiceStarter extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(LocationFinderServiceStarter.class, Level.INFO,
                "LocationFinderServiceStarter Receiver called");

        boolean isLocationServiceRunning = BasicUtils
                .isMyServiceRunning(context);
        if (!isLocationServiceRunning) {
            appLogging.log(LocationFinderServiceStarter.class, Level.INFO, "Starting TrackingService");
            Intent myIntent = new Intent(context, TrackingService.class);
            // From Android O (API 26) on, a service started from the background must be started
            // with startForegroundService and must then promote itself to the foreground. Older
            // releases use plain startService.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(myIntent);
            } else {
                context.startService(myIntent);
            }
        }

        // Checked whether or not the service was just started, so the refresh alarm is scheduled
        // even when the service was already running.
        boolean isTrackingAllowed = BasicUtils.canContinueTracking(context);

        if (TeampPilotApplication.getApplicationSubType() != 2 && isTrackingAllowed) {
            // 2000L puts the first refresh two seconds after this broadcast.
            BasicUtils.taskUpdateServiceSetup(context,
                    System.currentTimeMillis() + 2000L);
        }

        if (TeampPilotApplication.getApplicationSubType() == 2 && isTrackingAllowed) {
            BasicUtils.routeUpdateServiceSetup(context,
                    System.currentTimeMillis() + 2000L);
        }
    }
}
