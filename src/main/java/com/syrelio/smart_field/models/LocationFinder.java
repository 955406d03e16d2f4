/*
 * Obtains one location fix and reports it, or null, to a single LocationAsServiceListener.
 * performLocationRequest either hands the work to OldLocationFinder when a stored preference says
 * so, or starts a LocationComponent for one fix at high accuracy. Timeouts, suspended or failed
 * Play services connections and missing or too old last known fixes all go through
 * sendFusedLocationResponse. That method retries once at balanced power accuracy, then falls back
 * to OldLocationFinder if allowed, and otherwise reports null. removeCurrentCallBack stops
 * whichever component is running before the next one starts.
 */
package com.syrelio.smart_field.models;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * 1. Try getting location from location component providing high accuracy
 * 2. If not able to get in step 1 then try getting location from location component providing balanced accuracy.
 * 3. If not able to get in step 2 then try getting location from OldLocation component.
 */

public class LocationFinder {
    public static final String INTENT_EXTRA_LOCATION = "INTENT_EXTRA_LOCATION";
    private static final String TEST_LOCATION_TAG = "TEST_LOCATION_TAG";
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * Timeout in milliseconds handed to both the new and the old component; -1 until the
     * constructor sets it.
     */
    private long locationTimeOut = -1;
    private LocationComponent locationComponent;
    private int respondedProvider = 0;
    private OldLocationFinder oldLocationFinder;
    private int actualLocationProvidersCount;
    private Vector<String> respondedProviderVector = null;
    private long correctGpsTime = -1;
    private boolean canRequestOldLocationComponent = false;
    private LocationProviders[] currentLocationProviders;
    private LocationAsServiceListener locationAsServiceListener;
    /**
     * Allows exactly one retry: the first failure sets this to false and lowers the priority, so a
     * second failure moves on to the old component or to null.
     */
    private boolean retryWithBalancedPriority = true;
    /**
     * Starts at high accuracy and is changed to balanced only inside sendFusedLocationResponse.
     */
    private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    private HashMap<Integer, Double> accuracyAccepted;
    private HashMap<Integer, Long> lastKnownLocationAge;
    private boolean discardNewLocationComponent = false;
    private boolean analyseLocations;
    private Context context;


    /**
     * Play services connection callbacks; a suspended or failed connection counts as a failed
     * attempt and enters the retry chain, while onConnected only logs.
     */
    private PlayServiceConnectionListener playServiceConnectionListener = new PlayServiceConnectionListener() {
        @Override
        public void onConnected(Bundle bundle) {
            appLogging.log(LocationFinder.class, Level.INFO, "In onConnected");
        }

        @Override
        public void onConnectionSuspended(int i) {
            appLogging.log(LocationFinder.class, Level.INFO, "In onConnectionSuspended");
            sendFusedLocationResponse(null);
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            appLogging.log(LocationFinder.class, Level.INFO, "In onConnectionFailed - " + connectionResult);
            sendFusedLocationResponse(null);
        }
    };

    /**
     * A non-null fix goes straight to the caller with its own provider name and status -1. A null
     * result walks the fallback chain: the first null retries with balanced priority, a later one
     * uses the old component if canRequestOldLocationComponent was set, and otherwise null is
     * reported. Example: high-accuracy timeout, then balanced timeout, with the old component off,
     * gives one null callback after two attempts.
     */
    private void sendFusedLocationResponse(Location fusedLocation) {

        if (fusedLocation != null) {
            locationAsServiceListener.serviceLocationUpdate(fusedLocation, fusedLocation.getProvider(), -1);
        } else {

            if (retryWithBalancedPriority) {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                retryWithBalancedPriority = false;
                // The previous component's timeout and location callbacks are removed and the
                // field is cleared before the next attempt builds a new component.
                removeCurrentCallBack();
                performLocationRequest();
            } else if (canRequestOldLocationComponent) {

                removeCurrentCallBack();
                requestFromOldLocationComponent();
            } else {
                locationAsServiceListener.serviceLocationUpdate(null, null, -1);
            }
        }
    }

    /**
     * Builds providers 0 and 1 and passes this class's timeout, accuracy and age maps; the result
     * arrives in oldLocationAsServiceListener, which forwards it to the caller.
     */
    private void requestFromOldLocationComponent() {
        LocationProviders[] locationProviders = new LocationProviders[]{new LocationProviderFactory(context).getLocationProvider(0), new LocationProviderFactory(context).getLocationProvider(1)};
        oldLocationFinder = new OldLocationFinder(locationProviders, oldLocationAsServiceListener, locationTimeOut, context, accuracyAccepted, lastKnownLocationAge, true);

    }

    /**
     * Callbacks from the new LocationComponent; every outcome is routed through
     * sendFusedLocationResponse.
     */
    private LocationComponentListener locationComponentListener = new LocationComponentListener() {
        @Override
        public void onTimeOut() {
            appLogging.log(LocationFinder.class, Level.INFO, "Time out");
            sendFusedLocationResponse(null);
        }

        @Override
        public void lastLocation(Location location) {
            appLogging.log(LocationFinder.class, Level.INFO, "LastLocation - " + location);

            // A last known fix is accepted only when an age limit exists under key 0 and the fix
            // time lies within that many milliseconds of requestTime. Example: with a limit of
            // 300000, a fix 120000 ms older than requestTime is sent, while one 400000 ms older is
            // treated as a failure.
            if (lastKnownLocationAge != null && lastKnownLocationAge.size() > 0) {
                if (location != null) {
                    Long lastKnownLocationAgeAccepted = lastKnownLocationAge.get(0);

                    if (Math.abs(requestTime - location.getTime()) <= lastKnownLocationAgeAccepted) {
                        sendFusedLocationResponse(location);
                    } else {
                        sendFusedLocationResponse(null);
                    }
                } else {
                    sendFusedLocationResponse(null);
                }
            } else {
                sendFusedLocationResponse(null);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            appLogging.log(LocationFinder.class, Level.INFO, "Current Location - " + location);
            sendFusedLocationResponse(location);
        }
    };


    /**
     * Stores the settings only; nothing starts until performLocationRequest. A null accuracy map
     * means no accuracy is set on the component, and a null age map means last known fixes are not
     * allowed.
     */
    public LocationFinder(LocationProviders[] locationProviders, LocationAsServiceListener locationAsServiceListener, long locationTimeOut, Context context, HashMap<Integer, Double> accuracyAccepted, HashMap<Integer, Long> lastKnownLocationAge, boolean analyseLocations) {
        this.currentLocationProviders = locationProviders;
        this.locationTimeOut = locationTimeOut;
        this.locationAsServiceListener = locationAsServiceListener;
        this.analyseLocations = analyseLocations;
        this.context = context;
        this.accuracyAccepted = accuracyAccepted;
        this.lastKnownLocationAge = lastKnownLocationAge;
    }

    /**
     * Off by default; it has to be set before a failure reaches sendFusedLocationResponse for the
     * OldLocationFinder fallback to be used.
     */
    public void canRequestOldLocationComponent(boolean canRequest) {
        canRequestOldLocationComponent = canRequest;
    }

    /**
     * Set when the object is built, so last known ages are measured from construction, including
     * during the balanced retry.
     */
    private long requestTime = System.currentTimeMillis();
    private HashMap<String, Location> locationMap = new HashMap<String, Location>();

    /**
     * This method starts the location request.
     */
    public void performLocationRequest() {
        // The preference is read on every call, including the balanced retry, so the retry may
        // also switch to the old component.
        discardNewLocationComponent = requiredToDiscardNewLocationComponent();
        appLogging.log(LocationFinder.class, Level.INFO, "Discard New Location Component = " + discardNewLocationComponent);
        if (discardNewLocationComponent) {
            appLogging.log(LocationFinder.class, Level.INFO, "Using old Location Component");
            requestFromOldLocationComponent();
        } else {
            appLogging.log(LocationFinder.class, Level.INFO, "Using new Location Component");

            locationComponent = new LocationComponent(context);
            locationComponent.setTimeOut(locationTimeOut);

            if (analyseLocations) {
                appLogging.log(LocationFinder.class, Level.INFO, "Need to wait till timeout.");
                locationComponent.setWaitTillTimeOut(true);
            }

            if (accuracyAccepted != null && accuracyAccepted.size() > 0) {
                // Only the value under key 0 is used; it is turned into a String and then parsed
                // as a Float.
                String accuracy = String.valueOf(accuracyAccepted.get(0));
                appLogging.log(LocationFinder.class, Level.INFO, "Accuracy set for GPS is considered - " + accuracy);
                locationComponent.setLocationAccuracy(Float.valueOf(accuracy));
            }
            if (lastKnownLocationAge != null && lastKnownLocationAge.size() > 0) {
                appLogging.log(LocationFinder.class, Level.INFO, "Considering lastknown location");
                locationComponent.setLastKnownLocationAllowed(true);
            }
            locationComponent.setPriority(priority);
            locationComponent.setPlayServiceConnectionListener(playServiceConnectionListener);
            locationComponent.setLocationComponentListener(locationComponentListener);
            locationComponent.setSingleLocationFix(true);
            locationComponent.getLocation();

        }
    }


    /**
     * Each component is cleared to null after its callbacks are removed, so a second call does
     * nothing.
     */
    public void removeCurrentCallBack() {

        if (locationComponent != null) {
            locationComponent.removeTimeOutCallback();
            locationComponent.removeCallbacks();
            locationComponent = null;
        }

        if (oldLocationFinder != null) {
            oldLocationFinder.removeCurrentCallBack();
            oldLocationFinder = null;
        }
    }


    /*
     * This method removes the callback for a specific provider
     */
    public void removeCallback(int providerConstant) {
        // Compares each configured provider's constant with providerConstant and detaches the
        // service listener from every match; null providers and a null or empty array are skipped.
        appLogging.log(LocationFinder.class, Level.INFO, "Removing Callback for provider - " + providerConstant);

        if (currentLocationProviders != null && currentLocationProviders.length > 0) {
            for (LocationProviders currentLocationProvider : currentLocationProviders) {
                if (currentLocationProvider != null && providerConstant == LocationProviderFactory.getLocationProviderConstant(currentLocationProvider)) {
                    currentLocationProvider.removeLocationAsServiceListener();
                    appLogging.log(LocationFinder.class, Level.INFO, "Callback removed for provider - " + providerConstant);
                }
            }
        }
    }


    /**
     * Receives the old component's answer, stops and clears that component first, then forwards
     * the fix with its provider, or null, to the caller with status -1.
     */
    LocationAsServiceListener oldLocationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String provider, int responseStatus) {
            appLogging.log(LocationFinder.class, Level.INFO, "Current Location from old location component - " + location);

            if (oldLocationFinder != null) {
                oldLocationFinder.removeCurrentCallBack();
                oldLocationFinder = null;
            }

            if (location == null) {
                locationAsServiceListener.serviceLocationUpdate(null, null, -1);
            } else {
                locationAsServiceListener.serviceLocationUpdate(location, location.getProvider(), -1);
            }
        }
    };

    /**
     * Reads the stored flag that forces the old component; it is false when the preference has
     * never been set.
     */
    public boolean requiredToDiscardNewLocationComponent() {
        DBSharedPreferences preferences = new DBSharedPreferences(context);
        return preferences.getBoolean("KEY_DISCARD_NEW_LOCATION_COMPONENT", false);
    }
}
