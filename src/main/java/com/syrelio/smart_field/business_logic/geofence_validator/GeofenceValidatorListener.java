/*
 * Adds an error callback to GeoFenceListener; GeofenceValidator calls it for a null fence object.
 */
package com.syrelio.smart_field.business_logic.geofence_validator;

import com.syrelio.geofence.listeners.GeoFenceListener;

public interface GeofenceValidatorListener extends GeoFenceListener
{
    void onError(int code, String message);
}
