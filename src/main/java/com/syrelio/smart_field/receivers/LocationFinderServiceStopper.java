/*
 * Asks TrackingRules whether tracking should continue and, if not, tears tracking down in order.
 * It cancels the restart and wake-up alarms, resets the stored restart and start times, and stops
 * TrackingService. It then marks the member as logged out and restarts the app. Next it stops the
 * task or route refresh that matches the application subtype, and finally deletes synced location
 * rows. Any exception is logged, and the remaining steps are skipped.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.services.TrackingService;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

public class LocationFinderServiceStopper extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(LocationFinderServiceStopper.class, Level.INFO,
                "LocationFinderServiceStopper Receiver called");

        try {
            TrackingRules trackingRules = new TrackingRules(context);
            if (!trackingRules.continueTracking()) {
                // The alarms are cancelled before the service is stopped, so no pending restart or
                // wake-up alarm is left to start the service again.
                BasicUtils.cancelReStartServiceAlarm(context);
                BasicUtils.cancelWakeUpServiceSetup(context);
                PreferenceUtils.saveRestartTrackingServiceTime(-1L);
                PreferenceUtils.saveTodaysStartTime(-1L);

                context.stopService(new Intent(context,
                        TrackingService.class));

                BasicUtils.saveMemberLogin(context, false);

                BasicUtils.killActivityAndRestartApp(context);

                // The subtype tests are complementary, so exactly one refresh chain is stopped.
                // Its alarm is cancelled here, and the matching stop receiver is then broadcast
                // explicitly; that receiver cancels the same alarm again and stops the refresh
                // service.
                if (TeampPilotApplication.getApplicationSubType() != 2) {
                    appLogging.log(LocationFinderServiceStopper.class, Level.INFO, "Stopping TaskList Refresh service.");
                    BasicUtils.cancelTaskUpdateAlarm(context);
                    context.sendBroadcast(new Intent(context, TaskListUpdateStopReceiver.class));
                }
                if (TeampPilotApplication.getApplicationSubType() == 2) {
                    appLogging.log(LocationFinderServiceStopper.class, Level.INFO, "Stopping RouteList Refresh service.");
                    BasicUtils.cancelRouteUpdateAlarm(context);
                    context.sendBroadcast(new Intent(context, RouteListUpdateStopReceiver.class));
                }

                // Runs last, so the deletion does not happen if any earlier teardown step throws.
                int rowsDeleted = LocalLocationDatabaseOperation.getInstance().deleteSyncedLocations(context);
                appLogging.log(LocationFinderServiceStopper.class, Level.INFO, "No. of rows deleted - " + rowsDeleted);
            }
        } catch (Exception e) {
            appLogging.log(LocationFinderServiceStopper.class, e);
            appLogging.log(LocationFinderServiceStopper.class, e);
        }
    }
}
