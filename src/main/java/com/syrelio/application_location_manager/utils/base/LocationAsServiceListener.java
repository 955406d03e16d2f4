package com.syrelio.application_location_manager.utils.base;

import android.location.Location;

/**
 * Callback by which a location provider or a finder reports a fix.
 */
public interface LocationAsServiceListener {

    /**
     * @param location the fix, or null when none was found
     * @param provider name of the reporting provider, null when a finder found no fix
     * @param status   code of the reporting provider (0 GPS, 1 network, 2 passive, 5 MLP); finders
     *                 pass -1
     */
    void serviceLocationUpdate(Location location, String provider, int status);
}
