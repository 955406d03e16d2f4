/*
 * Holds the parameters of one circular geofence and turns them into a Google Play services
 * Geofence. Setters may be called in any order, and every field except the coordinates and request
 * id has a default. createGeoFence checks that a location and a request id were given, then copies
 * every field into a fresh Builder. It also keeps the builder and the built result in fields.
 */
package com.syrelio.geofence.geofence_components.components;

import android.content.Context;

import com.google.android.gms.location.Geofence.Builder;
import com.syrelio.logging.AppLogging;

public class Geofence {

    /**
     * Passed to setCircularRegion, which takes metres.
     */
    public static final float DEFAULT_GEOFENCE_RADIUS = 500.0f;
    /**
     * 12 hours in milliseconds (43,200,000), used as the expiration duration.
     */
    public static final long DEFAULT_GEOFENCE_TIME_OUT = 12 * 60 * 60 * 1000;
    /**
     * 5 minutes in milliseconds (300,000); the Play services API applies the loitering delay to
     * dwell transitions.
     */
    public static final int DEFAULT_LOITERING_DELAY = 5 * 60 * 1000;
    /**
     * Bitmask of dwell, enter and exit, so by default all three transitions are reported.
     */
    public static final int DEFAULT_TRANSITION_TYPE = com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL| com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER| com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT;

    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();

    private double latitude;
    private double longitude;
    private float radius = DEFAULT_GEOFENCE_RADIUS;
    private long expirationTime = DEFAULT_GEOFENCE_TIME_OUT;
    private int loiteringDelay = DEFAULT_LOITERING_DELAY;
    private int transitionTypes = DEFAULT_TRANSITION_TYPE;
    private String geofenceRequestId;

    private Builder geofenceBuilder;
    private com.google.android.gms.location.Geofence geofence;

    public Geofence(Context context){
        this.context = context;
    }


    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getTransitionTypes() {
        return transitionTypes;
    }

    public void setTransitionTypes(int transitionTypes) {
        this.transitionTypes = transitionTypes;
    }

    public long getLoiteringDelay() {
        return loiteringDelay;
    }

    public void setLoiteringDelay(int loiteringDelay) {
        this.loiteringDelay = loiteringDelay;
    }

    public String getGeofenceRequestId() {
        return geofenceRequestId;
    }

    public void setGeofenceRequestId(String geofenceRequestId) {
        this.geofenceRequestId = geofenceRequestId;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * create geofence builder
     *
     * @return
     *
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
    public com.google.android.gms.location.Geofence createGeoFence() throws NullPointerException, IllegalArgumentException {

        // Rejects only the case where both coordinates are exactly zero; a point with just one
        // zero coordinate passes.
        if(latitude == 0d && longitude == 0d){
            throw new IllegalArgumentException("Latitude or longitude parameter is invalid.");
        }

        // An empty id is treated the same as a missing one, and both are reported as
        // NullPointerException.
        if(geofenceRequestId == null || geofenceRequestId.equals("")){
            throw new NullPointerException("Geofence request id parameter is required.");
        }

        // A new builder is made on each call, so repeated calls reflect the current setter values
        // instead of adding onto an earlier build.
        geofenceBuilder = new Builder();
        geofenceBuilder.setCircularRegion(latitude, longitude, radius);
        geofenceBuilder.setRequestId(geofenceRequestId);
        geofenceBuilder.setTransitionTypes(transitionTypes);
        geofenceBuilder.setLoiteringDelay(loiteringDelay);
        geofenceBuilder.setExpirationDuration(expirationTime);

        geofence = geofenceBuilder.build();

        return geofence;
    }
}
