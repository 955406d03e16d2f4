/*
 * Serializable holder for a site: its numeric server id, string site id and custom id, name and
 * address parts, coordinates, two integer status codes and a current flag. Getters and setters
 * store values unchecked, and toString prints every field for logging.
 */
package com.syrelio.smart_field.models.sitemodel;

import java.io.Serializable;

/**
 * An audit or visit site, one row of SiteTable. current marks the site nearest to the user in the
 * list.
 */
public class Site implements Serializable {

    /**
     * A numeric id, separate from the string siteId below.
     */
    private long serverDatabaseSiteId;
    private String siteId;
    private String siteName;
    private String address;
    /**
     * Coordinates default to 0.0, so an unset site cannot be told apart from one at 0,0.
     */
    private double latitude;
    private double longitude;
    private String customId;
    private String city;
    private String state;
    /**
     * Kept as a string, so leading zeros are preserved.
     */
    private String pincode;
    /**
     * Both status fields are plain ints defaulting to 0; their meanings are not defined here.
     */
    private int barcodeScannedStatus;
    private int fsrStatus;
    /**
     * Defaults to false; only set through setCurrent.
     */
    private boolean current;

    /**
     * Leaves every field at its default; callers fill it through the setters.
     */
    public Site() {
    }

    public long getServerDatabaseSiteId() {
        return serverDatabaseSiteId;
    }

    public void setServerDatabaseSiteId(long serverDatabaseSiteId) {
        this.serverDatabaseSiteId = serverDatabaseSiteId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public int getBarcodeScannedStatus() {
        return barcodeScannedStatus;
    }

    public void setBarcodeScannedStatus(int barcodeScannedStatus) {
        this.barcodeScannedStatus = barcodeScannedStatus;
    }

    public int getFsrStatus() {
        return fsrStatus;
    }

    public void setFsrStatus(int fsrStatus) {
        this.fsrStatus = fsrStatus;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    @Override
    public String toString() {
        // Lists all 13 fields in declaration order; null strings print as "null".
        return "Site[serverDatabaseSiteId=" + serverDatabaseSiteId + ", siteId=" + siteId + ", siteName=" + siteName
                + ", address=" + address + ", latitude=" + latitude + ", longitude=" + longitude + ", customId=" + customId
                + ", city=" + city + ", state=" + state + ", pincode=" + pincode + ", barcodeScannedStatus="
                + barcodeScannedStatus + ", fsrStatus=" + fsrStatus + ", current=" + current + "]";
    }
}
