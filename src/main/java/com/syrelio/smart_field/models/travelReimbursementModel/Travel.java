/*
 * Serializable record of one travel leg: mode, start and end times and addresses, note, distance,
 * linked Task and a current flag, plus start and end Location objects kept out of serialization.
 * It has only getters and setters and derives nothing, so distance is stored as given and is not
 * worked out from the locations or times.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

import android.location.Location;

import com.syrelio.smart_field.models.taskmodel.Task;

import java.io.Serializable;

/**
 * One travel leg of the travel-reimbursement log. android.location.Location is not Serializable,
 * so the start and end locations are transient: a Travel passed through an Intent arrives
 * without them, with its addresses, times and mode.
 */
public class Travel implements Serializable {

    /**
     * A string id, which may be null until set.
     */
    private String id;
    private TravelMode travelMode;
    /**
     * Plain longs with no check that the end comes after the start.
     */
    private long startTime;
    private long endTime;
    private String startAddress;
    private String endAddress;
    private String note;
    /**
     * Set from outside; no unit is fixed here.
     */
    private double distance;
    /**
     * After deserialization both locations read as null, so code handling a Travel from an Intent
     * must check before using them.
     */
    private transient Location startLocation;
    private transient Location endLocation;
    /**
     * The task this leg belongs to; null until one is set.
     */
    private Task activity;
    /**
     * Defaults to false; only set through setCurrent.
     */
    private boolean current;

    /**
     * Leaves every field at its default; callers fill it through the setters.
     */
    public Travel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TravelMode getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    public Task getActivity() {
        return activity;
    }

    public void setActivity(Task activity) {
        this.activity = activity;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
