package com.syrelio.application_location_manager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.syrelio.application_location_manager.utils.ApplicationConstants;

/**
 * Receives the GPS and passive updates that CentralLocationFinder requests with PendingIntents and
 * stores the last fix as strings in the shared preferences, where
 * CentralLocationFinder.getLastKnownLocation reads it as its fallback.
 */
public class LocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Provider enabled/disabled broadcasts carry no location.
        Location location = (Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCE_FILE, Context.MODE_APPEND).edit();
            editor.putString(ApplicationConstants.LOCATION_PARAMETERS_LAT, String.valueOf(location.getLatitude()));
            editor.putString(ApplicationConstants.LOCATION_PARAMETERS_LON, String.valueOf(location.getLongitude()));
            editor.putString(ApplicationConstants.LOCATION_PARAMETERS_PROVIDER, location.getProvider());
            editor.commit();
        }
    }
}
