/*
 * Location upload request that adds a vector of LocalizedLocation entries to the inherited request
 * fields, plus key names for location type, unified flag, address and state.
 */
package com.syrelio.smart_field.stubs.location_stub;

import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.stubs.base_stub.BaseRequestStub;

import java.util.Vector;

public class LocationRequestStub extends BaseRequestStub {

    public static final String REQUEST_PARAM_LOCATION_TYPE = "locType";
    public static final String REQUEST_PARAM_IS_UNIFIED_LOCATION = "isUnifiedLocation";
    public static final String REQUEST_PARAM_ADDRESS = "address";
    public static final String REQUEST_PARAM_LOCATION_STATE =  "locState";


    /**
     * Hides the inherited bpid; code holding this object as a BaseRequestStub reads and writes the
     * other field.
     */
    public String bpid;
    public Vector<LocalizedLocation> localizedLocations;

    @Override
    public String toString() {
        // Omits empId, loginId and userId.
        return "LocationRequestStub{" +
                "imei='" + imei + '\'' +
                ", customerId='" + customerId + '\'' +
                ", bpid='" + bpid + '\'' +
                ", localizedLocations=" + localizedLocations +
                '}';
    }
}
