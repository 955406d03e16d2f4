/*
 * Handles a started command carrying a trip start or end action on top of BaseService, then stops
 * itself. The base onStartCommand runs first with a trip-specific power manager tag. The action
 * string chooses which handler runs, and actions not listed are ignored.
 */
package com.syrelio.smart_field.services;

import android.content.Intent;
import android.os.IBinder;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class TripService extends BaseService {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(TripService.class, Level.INFO, "Intent - " + intent);
        // The tag must be set before the base onStartCommand, which creates the wake lock with it.
        powerManagerTag = "TRIP_POWER_MANAGER_TAG";
        int result = super.onStartCommand(intent, flags, startId);
        final String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.syrelio.wfm.action.STARTTRIP"))
                handleStartTripEvent(intent);
            else if (action.equals("com.syrelio.wfm.action.ENDTRIP"))
                handleEndTripEvent(intent);
        }
        // The service stops after every command, whatever the action, while still returning the
        // base class's start mode.
        stopService();
        return result;
    }

    private void handleStartTripEvent(Intent intent) {

    }

    private void handleEndTripEvent(Intent intent) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is reached only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
