/*
 * Handles location-provider broadcasts once the member is logged in. It carries on only if some
 * task allows auto check-in or tracking may continue. It then checks whether location is enabled
 * well enough and, when it is not, asks DialogManager to show a dialog. Finally, if auto check-in
 * applies, it registers geofences for all tasks when the location check passed, or starts the
 * geofence service through BasicUtils when it did not.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.geofence.TaskGeofenceOperation;
import com.syrelio.smart_field.managers.DialogManager;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

public class LocationProviderStatusReceivers extends BroadcastReceiver {

    public static final String TAG = "LocationProviderStatusReceivers";
    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "In LocationProviderStatusReceivers - " + intent);

        // The logged-in flag is what this code treats as license acceptance; until it is set,
        // nothing beyond the log line runs.
        boolean isLicenseAccepted = PreferenceUtils.isAlreadyLoggedIn();

        // If license is not accepted no further action required.
        if (!isLicenseAccepted) {
            appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "License acceptance pending");
            return;
        }

        // Both flags are read up front. Tracking only decides the early return, while auto
        // check-in also decides the final geofence step, so with tracking allowed alone the method
        // stops after the location check and its dialog.
        boolean autoCheckInAllowed = canAutoCheckInAnyTask(context);
        boolean trackingAllowed = BasicUtils.canContinueTracking(context);

        // If auto check in is not allowed for any task and tracking is not allowed also, no further action required.
        if (!autoCheckInAllowed && !trackingAllowed) {
            return;
        }

        // Stays true when the location mode could not be read
        boolean isGpsProviderEnabled = true;
        // Below KitKat (API 19), the GPS and network providers are queried separately and both
        // must be on. From KitKat on, the single high-accuracy location-mode check decides
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            boolean gpsEnabled = BasicUtils.isGpsProviderEnabled(context);
            boolean networkEnabled = BasicUtils.isNetworkProviderEnabled(context);
            isGpsProviderEnabled = gpsEnabled && networkEnabled;

            appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "In LocationProviderStatusReceivers is gps provider enabled - " + gpsEnabled
                    + " :: is network enabled - " + networkEnabled);

            if (!isGpsProviderEnabled) {
                DialogManager dialogManager = new DialogManager(context);
                // The dialog is requested before any geofence work, so the user is prompted even
                // when auto check-in is not allowed.
                dialogManager.checkAndDisplayDialog(2);
            }
        } else {
            try {
                isGpsProviderEnabled = General.isLocationModeHighAccuracy(context);
                appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "isLocationModeHighAccuracy - " + isGpsProviderEnabled);

                if (!isGpsProviderEnabled) {
                    DialogManager dialogManager = new DialogManager(context);
                    dialogManager.checkAndDisplayDialog(2);
                }
            } catch (Settings.SettingNotFoundException e) {
                appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "Setting not found exception.");
                appLogging.log(LocationProviderStatusReceivers.class, e);
            } catch (NullPointerException e) {
                appLogging.log(LocationProviderStatusReceivers.class, Level.INFO, "Null point exception while checking for location mode");
                appLogging.log(LocationProviderStatusReceivers.class, e);
            }
        }

        // With location available, geofences are set for every task directly; otherwise the
        // geofence service is started instead.
        if (autoCheckInAllowed) {
            if (isGpsProviderEnabled) {
                addTasksForGeofencing(context);
            } else {
                BasicUtils.checkAndStartGeofenceService(context);
            }
        }
    }

    private void addTasksForGeofencing(Context context) {
        TaskGeofenceOperation taskGeofenceOperation = new TaskGeofenceOperation(
                context);
        taskGeofenceOperation.setGeofenceForAllTasks();
    }

    /**
     * Builds a new TaskDatabaseOperation on each call and returns its answer unchanged.
     */
    private boolean canAutoCheckInAnyTask(Context context) {
        return new TaskDatabaseOperation(context).canAutoCheckInAnyTask();
    }
}
