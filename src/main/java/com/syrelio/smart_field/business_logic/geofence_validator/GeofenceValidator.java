/*
 * Turns a GeofenceObject into an Android Location, wraps it in a GeoFenceRequest with an optional
 * fallback location, and hands it to GeoFence to test the device's current position. Results come
 * back through the private geofenceListener field, which passes them to whichever
 * GeofenceValidatorListener is set at that moment. A null fence object is reported through onError
 * instead. The listener may be set after construction, but while none is set, results and errors
 * are dropped.
 */
package com.syrelio.smart_field.business_logic.geofence_validator;

import android.content.Context;
import android.location.Location;

import com.syrelio.geofence.geofence.GeoFence;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;

public class GeofenceValidator
{
    private Context context;
    private GeofenceValidatorListener geofenceValidatorListener;

    public static final int ERROR_CODE_INVALID_GEOFENCE_OBJECT = 100;
    public static final String ERROR_MESSAGE_INVALID_GEOFENCE_OBJECT = "Invalid geofence object";

    public GeofenceValidator(Context context)
    {
        this.context = context;
    }

    public GeofenceValidator(Context context, GeofenceValidatorListener geofenceValidatorListener)
    {
        this(context);
        this.geofenceValidatorListener = geofenceValidatorListener;
    }

    public void setGeofenceValidatorListener(GeofenceValidatorListener geofenceValidatorListener)
    {
        this.geofenceValidatorListener = geofenceValidatorListener;
    }

    /**
     * Check the geofence from the current location.
     *
     * @param geofenceObject instance of GeofenceObject
     * @param localizedLocation instance of LocalizedLocation.
     */
    public void checkGeofence(GeofenceObject geofenceObject, LocalizedLocation localizedLocation)
    {
        if (geofenceObject == null)
        {
            if (geofenceValidatorListener != null)
            {
                geofenceValidatorListener.onError(ERROR_CODE_INVALID_GEOFENCE_OBJECT, ERROR_MESSAGE_INVALID_GEOFENCE_OBJECT);
            }
            return;
        }

        // The provider string only labels the Location; each coordinate and the accuracy are
        // copied from the fence object.
        Location geofenceLocation = new Location("Geofence");
        geofenceLocation.setLatitude(geofenceObject.latitude);
        geofenceLocation.setLongitude(geofenceObject.longitude);
        geofenceLocation.setAccuracy(geofenceObject.accuracy);

        GeoFenceRequest geoFenceRequest = new GeoFenceRequest();
        geoFenceRequest.setGeoFencePoint(geofenceLocation);

        // A null location is not passed on, so this call leaves the request's default location
        // unset.
        if (localizedLocation != null)
        {
            geoFenceRequest.setDefaultLocation(localizedLocation);
        }

        GeoFence geoFence = new GeoFence(geoFenceRequest, geofenceListener, context);
        geoFence.checkForGeoFenceFromCurrentLocation();
    }

    /**
     * The callback reads the listener field when the result arrives, not when the check starts, so
     * a listener swapped in during a check receives that check's result.
     */
    private GeoFenceListener geofenceListener = new GeoFenceListener()
    {
        @Override
        public void onGeoFenceReceived(int geoFenceState, Location location)
        {
            if (geofenceValidatorListener != null)
            {
                geofenceValidatorListener.onGeoFenceReceived(geoFenceState, location);
            }
        }
    };
}
