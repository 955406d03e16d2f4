/*
 * Forwards a location broadcast to AutoCheckInService, but only when the application subtype is 2.
 * The Parcelable stored under "INTENT_EXTRA_LOCATION" is passed on as
 * "INTENT_EXTRA_USER_LOCATION". For any other subtype the broadcast is only logged.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.services.AutoCheckInService;
import com.syrelio.smart_field.ui.TeampPilotApplication;

import org.apache.log4j.Level;

public class LocationReceiver extends BroadcastReceiver {

    public static final String TAG = "LocationReceiver";
    AppLogging appLogging = AppLogging.getInstance();

    public LocationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        appLogging.log(LocationReceiver.class, Level.INFO, "LocationReceiver invoked.");

        if (TeampPilotApplication.getApplicationSubType() == 2) {
            appLogging.log(LocationReceiver.class, Level.INFO, "Starting AutoCheckInService.");
            Intent intentSecond = new Intent(context, AutoCheckInService.class);
            // The cast selects the Parcelable overload of putExtra. If the incoming extra is
            // missing, null is placed into the service intent as is.
            intentSecond.putExtra("INTENT_EXTRA_USER_LOCATION", (Parcelable) intent.getParcelableExtra("INTENT_EXTRA_LOCATION"));
            context.startService(intentSecond);
        }
    }
}
