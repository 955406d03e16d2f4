// Part of the Play services geofencing stand-in: the fence a Geofence.Builder builds (and the fence named
// in a GeofencingEvent, where only the request id is known).
package com.google.android.gms.location;

final class GeofenceRecord implements Geofence {

    final String requestId;
    final double latitude, longitude;
    final float radius;
    final int transitionTypes;
    final int loiteringDelay;
    final long expirationDuration;

    GeofenceRecord(String requestId, double latitude, double longitude, float radius, int transitionTypes,
            int loiteringDelay, long expirationDuration) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.loiteringDelay = loiteringDelay;
        this.expirationDuration = expirationDuration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + " transitions="
                + transitionTypes + "]";
    }
}
