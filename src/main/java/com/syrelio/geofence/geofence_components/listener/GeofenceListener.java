package com.syrelio.geofence.geofence_components.listener;

import com.google.android.gms.common.api.Status;

/**
 * Result of a GeofenceComponent add or remove request.
 */
public interface GeofenceListener {

    /**
     * @param status the request's status, or null when the request failed before it was sent
     */
    void onResult(Status status);
}
