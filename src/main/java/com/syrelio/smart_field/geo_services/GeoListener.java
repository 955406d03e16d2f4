/*
 * Callbacks through which the background geocoding tasks deliver address lists or an error
 * message, each with the caller's metadata.
 */
package com.syrelio.smart_field.geo_services;

import android.location.Address;

import java.util.List;

public interface GeoListener {
    public void onGeocode(final List<Address> addresses, final Object metadata);
    public void onReverseGeocode(final List<Address> addresses, final Object metadata);

    public void onError(final String errorMessage, final Object metadata);
}
