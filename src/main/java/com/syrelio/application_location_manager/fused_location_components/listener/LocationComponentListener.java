package com.syrelio.application_location_manager.fused_location_components.listener;

import android.location.Location;

/**
 * Results of a LocationComponent request.
 */
public interface LocationComponentListener {

    /**
     * The timeout passed without a fix, and the last known location is not allowed.
     */
    void onTimeOut();

    /**
     * The timeout passed without a fix; this is the last known location (may be null).
     */
    void lastLocation(Location location);

    void onLocationChanged(Location location);
}
