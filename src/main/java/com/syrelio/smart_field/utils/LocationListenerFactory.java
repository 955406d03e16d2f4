package com.syrelio.smart_field.utils;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.smart_field.receivers.LocationServiceListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide holder for location listeners, the analysis timer and cached providers. The fields
 * are public, so every caller holding the instance reads and writes the same values.
 */
public class LocationListenerFactory {

    //region FIELD VARIABLES
    private static LocationListenerFactory _instance;
    public LocationServiceListener locationServiceListener;
    public LocationAsServiceListener locationAsServiceListener;
    public TimerTask timerTask;
    public Timer timer;
    public long delayForAnalysis;
    public long actualDelay;
    public LocationProviders[] cachedLocationProviders;
    //endregion

    //region Private constructor
    private LocationListenerFactory() {

    }
    //endregion

    //region Public methods
    // Synchronized so that only a single instance is ever created.
    public static synchronized LocationListenerFactory getInstance() {
        // The instance is created lazily on the first call and then reused for the life of the
        // process.
        if (_instance == null) {
            _instance = new LocationListenerFactory();
        }
        return _instance;
    }

    public void reconfigureTimer() {
    }
    //endregion
}
