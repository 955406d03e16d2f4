/*
 * Platform Location subclass that carries extra per-fix bookkeeping: ids tying a fix to a
 * reference point and to the previous fix, the distances to each, battery and sync fields, a
 * state, a type and an address. It is built either by copying an existing Location, which keeps
 * its coordinates and other platform fields, or from a provider name, and is then filled through
 * setters. The accuracy and speed getters are overridden to report -1 when the fix has no such
 * value. toString prints the extra fields followed by the platform's own description.
 */
package com.syrelio.smart_field.models.locationmodel;

import android.location.Location;

/**
 * Android location extended with app specific metadata
 *
 * @see android.location.Location
 */
public class LocalizedLocation extends Location {

    private int primaryId;
    /**
     * batteryState, lastLocationDbId, referenceDbId and both distances start at -1, so they read
     * -1 until a setter stores another value.
     */
    private int batteryState = -1;
    /**
     * syncStatus starts at 1 rather than 0 for each new instance, whichever constructor is used.
     */
    private int syncStatus = 1;
    private String locId;
    private boolean isReferencePoint = false;
    private boolean isLastLocation = false;
    private String lastLocationId;
    private String referenceId;
    private int lastLocationDbId = -1;
    private int referenceDbId = -1;
    private double distanceFromReferencePoint = -1;
    private double distanceFromLastLocation = -1;

    public static final int LOCATION_VALID = 1;
    public static final int LOCATION_INVALID = 2;
    public static final int LOCATION_VALIDATION_INDETERMINED = 3;
    public static final int LOCATION_DEFAULT = 0;

    private String bpid;
    /**
     * locationState starts at 0, equal to LOCATION_DEFAULT, and locationType starts at 0, which
     * matches none of the LOCATION_TYPE_* codes 1 to 7.
     */
    private int locationState;
    private int locationType;
    private int batteryChargingStatus;
    /**
     * isUnifiedLocation is an int, not a boolean, and its default of 0 equals IS_FROM_UNIFIED, so
     * a fresh object reads as IS_FROM_UNIFIED until it is set to IS_NOT_FROM_UNIFIED.
     */
    private int isUnifiedLocation;
    private String address;

    /* Location types */
    public static final int LOCATION_TYPE_NORMAl = 1;
    public static final int LOCATION_TYPE_CHECK_IN_PLACE = 2;
    public static final int LOCATION_TYPE_CHECK_OUT_PLACE = 3;
    public static final int LOCATION_TYPE_START_TRIP = 4;
    public static final int LOCATION_TYPE_END_TRIP = 5;
    public static final int LOCATION_TYPE_CHECK_IN_TASK = 6;
    public static final int LOCATION_TYPE_CHECK_OUT_TASK = 7;

    public static final int IS_FROM_UNIFIED = 0;
    public static final int IS_NOT_FROM_UNIFIED =  1;

    /**
     * Copies the platform fields of the given Location through the superclass copy constructor;
     * every extra field here keeps its initial value, such as syncStatus 1.
     */
    public LocalizedLocation(Location location) {
        super(location);
    }

    /**
     * Creates an empty fix for the named provider, which both the superclass constructor and
     * setProvider record.
     */
    public LocalizedLocation(String s) {
        super(s);
        setProvider(s);
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public int getBatteryState() {
        return batteryState;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    @Override
    public float getAccuracy() {
        // hasAccuracy decides the branch, so a fix with no accuracy returns -1 instead of a value
        // that could pass for a real radius of 0 metres.
        if (super.hasAccuracy()) {
            return super.getAccuracy();
        } else {
            return -1.0F;
        }
    }

    @Override
    public float getSpeed() {
        // Same rule as getAccuracy: -1 when the fix carries no speed, otherwise the platform's
        // value.
        if (super.hasSpeed()) {
            return super.getSpeed();
        } else {
            return -1.0F;
        }
    }



    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public boolean isReferencePoint() {
        return isReferencePoint;
    }

    public void setIsReferencePoint(boolean isReferencePoint) {
        this.isReferencePoint = isReferencePoint;
    }

    public boolean isLastLocation() {
        return isLastLocation;
    }

    public void setIsLastLocation(boolean isLastLocation) {
        this.isLastLocation = isLastLocation;
    }

    public String getLastLocationId() {
        return lastLocationId;
    }

    public void setLastLocationId(String lastLocationId) {
        this.lastLocationId = lastLocationId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public int getLastLocationDbId() {
        return lastLocationDbId;
    }

    public void setLastLocationDbId(int lastLocationDbId) {
        this.lastLocationDbId = lastLocationDbId;
    }

    public int getReferenceDbId() {
        return referenceDbId;
    }

    public void setReferenceDbId(int referenceDbId) {
        this.referenceDbId = referenceDbId;
    }

    public double getDistanceFromReferencePoint() {
        return distanceFromReferencePoint;
    }

    public void setDistanceFromReferencePoint(double distanceFromReferencePoint) {
        this.distanceFromReferencePoint = distanceFromReferencePoint;
    }

    public double getDistanceFromLastLocation() {
        return distanceFromLastLocation;
    }

    public void setDistanceFromLastLocation(double distanceFromLastLocation) {
        this.distanceFromLastLocation = distanceFromLastLocation;
    }

    public String getBpid() {
        return bpid;
    }

    public void setBpid(String bpid) {
        this.bpid = bpid;
    }

    public int getLocationState() {
        return locationState;
    }

    public void setLocationState(int locationState) {
        this.locationState = locationState;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getBatteryChargingStatus() {
        return batteryChargingStatus;
    }

    public void setBatteryChargingStatus(int batteryChargingStatus) {
        this.batteryChargingStatus = batteryChargingStatus;
    }

    public int getIsUnifiedLocation() {
        return isUnifiedLocation;
    }

    public void setIsUnifiedLocation(int isUnifiedLocation) {
        this.isUnifiedLocation = isUnifiedLocation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // The extra fields come first inside braces, and the platform description is appended
        // right after the closing brace with no separator.
        return "LocalizedLocation{" +
                "primaryId=" + primaryId +
                ", batteryState=" + batteryState +
                ", syncStatus=" + syncStatus +
                ", locId='" + locId + '\'' +
                ", isReferencePoint=" + isReferencePoint +
                ", isLastLocation=" + isLastLocation +
                ", lastLocationId='" + lastLocationId + '\'' +
                ", referenceId='" + referenceId + '\'' +
                ", lastLocationDbId=" + lastLocationDbId +
                ", referenceDbId=" + referenceDbId +
                ", distanceFromReferencePoint=" + distanceFromReferencePoint +
                ", distanceFromLastLocation=" + distanceFromLastLocation +
                ", bpid=" + bpid +
                ", locationState=" + locationState +
                ", locationType=" + locationType +
                ", batteryChargingStatus=" + batteryChargingStatus +
                ", isUnifiedLocation=" + isUnifiedLocation +
                ", address=" + address +
                '}' + super.toString();
    }
}
