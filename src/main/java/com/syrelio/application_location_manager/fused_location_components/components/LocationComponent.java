package com.syrelio.application_location_manager.fused_location_components.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 * Gets the device location once Google Play services is connected. Fixes come from the device
 * providers the priority stands for: GPS and network for high accuracy, network otherwise. Only
 * fixes within the accuracy count. A single fix ends with the first one, or with waitTillTimeOut
 * at the timeout with the most accurate one; continuous updates report each fix until the
 * timeout. A timeout without a fix gives the last known location when that is allowed, else
 * onTimeOut.
 */
public class LocationComponent {

    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;
    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    private LocationComponentListener locationComponentListener;
    private PlayServiceConnectionListener playServiceConnectionListener;
    private Handler schedulerHandler = new Handler(Looper.getMainLooper());

    private long timeOut = 60 * 1000;
    /**
     * Largest accepted accuracy radius in metres; -1 accepts any fix.
     */
    private float locationAccuracy = -1;
    private boolean singleLocationFix = true;
    private boolean waitTillTimeOut = false;
    private boolean lastKnownLocationAllowed = false;
    /**
     * Minimum time between continuous updates, in milliseconds.
     */
    private int locationFrequency = 60 * 1000;
    private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    /**
     * Most accurate fix collected before the timeout.
     */
    private Location bestLocation;
    /**
     * True from getLocation until the request ends, so a late connection starts no updates.
     */
    private boolean locationRequested = false;

    public LocationComponent(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationComponentListener(LocationComponentListener locationComponentListener) {
        this.locationComponentListener = locationComponentListener;
    }

    public void setPlayServiceConnectionListener(PlayServiceConnectionListener playServiceConnectionListener) {
        this.playServiceConnectionListener = playServiceConnectionListener;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public void setLocationAccuracy(float locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public void setSingleLocationFix(boolean singleLocationFix) {
        this.singleLocationFix = singleLocationFix;
    }

    public void setContinuousLocationUpdate(boolean continuousLocationUpdate) {
        this.singleLocationFix = !continuousLocationUpdate;
    }

    public void setWaitTillTimeOut(boolean waitTillTimeOut) {
        this.waitTillTimeOut = waitTillTimeOut;
    }

    public void setLastKnownLocationAllowed(boolean lastKnownLocationAllowed) {
        this.lastKnownLocationAllowed = lastKnownLocationAllowed;
    }

    public void setLocationFrequency(int locationFrequency) {
        this.locationFrequency = locationFrequency;
    }

    /**
     * @param priority LocationRequest.PRIORITY_HIGH_ACCURACY or PRIORITY_BALANCED_POWER_ACCURACY
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Starts the request: connects to Play services, then listens to the providers. The timeout
     * runs from here, so it also ends a connection that never completes.
     */
    public void getLocation() {
        bestLocation = null;
        locationRequested = true;
        schedulerHandler.postDelayed(timeOutRunnable, timeOut);
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context, connectionCallbacks, connectionFailedListener)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (googleApiClient.isConnected()) {
            requestLocationUpdates();
        } else if (!googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    /**
     * The newest last known fix of the priority's providers, or null.
     */
    public Location getLastLocation() {
        Location lastLocation = null;
        for (String provider : getProviders()) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        }
        return lastLocation;
    }

    public void removeCallbacks() {
        locationRequested = false;
        locationManager.removeUpdates(locationListener);
    }

    public void removeTimeOutCallback() {
        schedulerHandler.removeCallbacks(timeOutRunnable);
    }

    private String[] getProviders() {
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
        return new String[]{LocationManager.NETWORK_PROVIDER};
    }

    private void requestLocationUpdates() {
        // A single fix takes every update; continuous updates are spaced by the frequency.
        long minTime = singleLocationFix ? 0 : locationFrequency;
        for (String provider : getProviders()) {
            if (locationManager.getAllProviders().contains(provider)) {
                appLogging.log(LocationComponent.class, Level.INFO, "Requesting updates from " + provider);
                locationManager.requestLocationUpdates(provider, minTime, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks();
            if (locationComponentListener == null) {
                return;
            }
            if (bestLocation != null) {
                // Continuous updates have already reported each fix.
                if (singleLocationFix) locationComponentListener.onLocationChanged(bestLocation);
            } else if (lastKnownLocationAllowed) {
                locationComponentListener.lastLocation(getLastLocation());
            } else {
                locationComponentListener.onTimeOut();
            }
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            appLogging.log(LocationComponent.class, Level.INFO, "Location - " + location);
            if (location == null || (locationAccuracy != -1 && location.getAccuracy() > locationAccuracy)) {
                return;
            }
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
            if (singleLocationFix && waitTillTimeOut) {
                return;
            }
            if (singleLocationFix) {
                removeTimeOutCallback();
                removeCallbacks();
            }
            if (locationComponentListener != null) {
                locationComponentListener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            appLogging.log(LocationComponent.class, Level.INFO, "Play service connected.");
            if (playServiceConnectionListener != null) playServiceConnectionListener.onConnected(bundle);
            if (locationRequested) requestLocationUpdates();
        }

        @Override
        public void onConnectionSuspended(int i) {
            appLogging.log(LocationComponent.class, Level.INFO, "Play service connection suspended.");
            if (playServiceConnectionListener != null) playServiceConnectionListener.onConnectionSuspended(i);
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            appLogging.log(LocationComponent.class, Level.INFO, "Connection Failed - " + connectionResult);
            if (playServiceConnectionListener != null) playServiceConnectionListener.onConnectionFailed(connectionResult);
        }
    };
}
