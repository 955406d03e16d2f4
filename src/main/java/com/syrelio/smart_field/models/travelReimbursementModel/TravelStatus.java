/*
 * Mutable holder that the no-argument constructor leaves at zeros and null, filled through
 * setters; each getter returns what its setter last stored.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

/**
 * One row of TravelStatusTable: the travel running for an activity. Status 1 means the travel is
 * running.
 */
public class TravelStatus {

    private int databaseId;
    private long activityId;
    /**
     * Zero until setStatus is called, so a freshly built object does not read as a running travel.
     */
    private int status;
    /**
     * Null until set; it is kept and returned as given, with no check on the text.
     */
    private String travelManagementId;

    public TravelStatus() {
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTravelManagementId() {
        return travelManagementId;
    }

    public void setTravelManagementId(String travelManagementId) {
        this.travelManagementId = travelManagementId;
    }
}
