package com.syrelio.smart_field.business_logic.location_validator;

import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;

/**
 * Callback for the results of the location validation.
 */
public interface LocationValidationListener
{
    /**
     * @param locationValidity  validation status of last known location
     * @param localizedLocation last known location.
     */
    void locationValidity(int locationValidity, LocalizedLocation localizedLocation);

    /**
     * @param locationValidity  validation status of the newly received location
     * @param localizedLocation newly received location.
     * @param prevLocation      previously validated location.
     */
    void updateLocation(int locationValidity, LocalizedLocation localizedLocation, LocalizedLocation prevLocation);
}
