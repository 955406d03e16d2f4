package com.syrelio.smart_field.models.travelReimbursementModel;

import android.location.Location;

/**
 * A stored location with the time span spent there and its address, offered as the start or
 * end point of an offline travel. Negative ids mark the spinner's placeholder and manual-entry
 * items.
 */
public class OfflineLocation extends Location {

    private int id;
    private long startTime;
    private long endTime;
    private String address;
    private boolean selected;

    public OfflineLocation(String provider) {
        super(provider);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
