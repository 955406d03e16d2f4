package com.syrelio.geofence.model;

import android.location.Location;

/**
 * A fence to check: its centre, with the radius in metres as the accuracy of geoFencePoint, and an
 * optional already known location that GeoFence tests instead of asking for a new one.
 */
public class GeoFenceRequest {

    private Location geoFencePoint;
    private Location defaultLocation;

    public Location getGeoFencePoint() {
        return geoFencePoint;
    }

    public void setGeoFencePoint(Location geoFencePoint) {
        this.geoFencePoint = geoFencePoint;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(Location defaultLocation) {
        this.defaultLocation = defaultLocation;
    }
}
