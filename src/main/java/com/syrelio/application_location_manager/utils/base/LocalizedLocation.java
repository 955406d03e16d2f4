/*
 * Extends the platform Location with app-side bookkeeping: a record id, a sync status that starts
 * as "NOT SYNCED", a battery-state string, an analysis delay and an address, plus a one-line text
 * summary built from all of them.
 */
package com.syrelio.application_location_manager.utils.base;

import android.location.Location;

import java.util.Date;

public class LocalizedLocation extends Location {

    private int primaryID;
    private String showString;
    private String syncStat = "NOT SYNCED";
    private String battery_stat;
    private long delayForAnalysis;
    private String address;
    /**
     * Construct a new Location with a named provider.
     *
     * @param provider the name of the provider that generated this location
     */
    public LocalizedLocation(String provider) {
        super(provider);
    }

    public String getBattery_stat() {
        return battery_stat;
    }

    public void setBattery_stat(String battery_stat) {
        this.battery_stat = battery_stat;
    }

    /**
     * Uses the platform copy constructor, so every Location field of l is carried over while the
     * added fields keep their defaults.
     */
    public LocalizedLocation(Location l) {
        super(l);
    }

    public String getShowString(){
        // Rebuilt on each call from the current values, so it reflects later setter calls; a
        // battery state never set prints as "null".
        showString =  "Location Received :: : Provider : "+getProvider()+" : Latitude : "+
                getLatitude() +" : Longitude : "+getLongitude() +
                " : Accuracy : "+ getAccuracy() +" : Time : "+
                new Date(getTime()).toLocaleString()+ " : BATTERY STATE :"+battery_stat+
                " : SYNCED STATE :"+syncStat;
        return showString;
    }

    public long getDelayForAnalysis() {
        return delayForAnalysis;
    }

    public void setDelayForAnalysis(long delayForAnalysis) {
        this.delayForAnalysis = delayForAnalysis;
    }

    /**
     * Copies only latitude, longitude, provider and time; accuracy, altitude, speed and bearing
     * keep whatever this object already held.
     */
    public void setLocationToLocal(Location location){
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
        setProvider(location.getProvider());
        setTime(location.getTime());
    }

    public int getPrimaryID() {
        return primaryID;
    }

    public void setPrimaryID(int primaryID) {
        this.primaryID = primaryID;
    }

    public void setSyncStat(String syncStat) {
        this.syncStat = syncStat;
    }

    public String getSyncStat() {
        return syncStat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
