package com.syrelio.geofence.model;

import android.content.Context;
import android.location.Location;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * Starts the service window of every given provider from the constructor. Once each non-null
 * provider has answered once, the most accurate fix of that round, or null, goes to the listener.
 * defaultTimeoutRequired[i] is set on providers[i]: true ends that provider's window with its first
 * fix, false lets it report every fix until the time out, each one making a round of its own when
 * it is the only provider.
 */
public class LocationFinder implements LocationAsServiceListener {

    private LocationAsServiceListener locationAsServiceListener;
    private int providerCount;
    /**
     * This round's answer per provider name; a null fix is stored too.
     */
    private HashMap<String, Location> locationMap = new HashMap<String, Location>();

    public LocationFinder(LocationProviders[] locationProviders, LocationAsServiceListener locationAsServiceListener,
                          long timeOut, Context context, boolean[] defaultTimeoutRequired) {
        this.locationAsServiceListener = locationAsServiceListener;
        for (int i = 0; i < locationProviders.length; i++) {
            if (locationProviders[i] != null) {
                providerCount++;
                locationProviders[i].defaultTimeoutRequired = defaultTimeoutRequired[i];
                locationProviders[i].setLocationServiceActions(this, timeOut);
            }
        }
    }

    @Override
    public synchronized void serviceLocationUpdate(Location location, String provider, int status) {
        AppLogging.getInstance().log(LocationFinder.class, Level.INFO, "Location Provider - " + provider + " Location - " + location);
        // A provider that already answered in this round is not counted twice.
        if (locationMap.containsKey(provider)) {
            return;
        }
        locationMap.put(provider, location);
        if (locationMap.size() < providerCount) {
            return;
        }
        // The smallest accuracy radius wins.
        Location bestLocation = null;
        for (Location candidate : locationMap.values()) {
            if (candidate != null && (bestLocation == null || candidate.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = candidate;
            }
        }
        locationMap.clear();
        locationAsServiceListener.serviceLocationUpdate(bestLocation, bestLocation != null ? bestLocation.getProvider() : null, -1);
    }
}
