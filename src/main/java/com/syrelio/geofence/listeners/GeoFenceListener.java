package com.syrelio.geofence.listeners;

import android.location.Location;

/**
 * Outcome of a GeoFence or GeoFenceBoundary check.
 */
public interface GeoFenceListener {

    /**
     * @param result   one of Constants.GeoFenceEvents
     * @param location the fix the result was computed from, or null
     */
    void onGeoFenceReceived(int result, Location location);
}
