package com.syrelio.application_location_manager.utils;

/**
 * One device fix to be pushed to the middleware set-location API by SetLocationToMiddleWareStub.
 */
public class SubmitLocationRequest {

    public String lat;
    public String lon;
    public String address;
    public String errorMargin;
    public String locationTime;
    public String destSubscriberIdentity;
    public String type;

    /**
     * srcSubscriberIdentity is accepted for the caller's sake; the set-location body has no field
     * for it.
     */
    public SubmitLocationRequest(String lat, String lon, String address, String errorMargin, String locationTime,
                                 String srcSubscriberIdentity, String destSubscriberIdentity, String type) {
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.errorMargin = errorMargin;
        this.locationTime = locationTime;
        this.destSubscriberIdentity = destSubscriberIdentity;
        this.type = type;
    }
}
