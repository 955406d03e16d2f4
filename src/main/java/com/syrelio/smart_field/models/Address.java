package com.syrelio.smart_field.models;

import java.io.Serializable;

/**
 * Postal address and coordinates of a place, route end, office or survey. Latitude and longitude
 * are kept as the strings the server sends.
 */
public class Address implements Serializable {

    private String title;
    private String address;
    private String latitude;
    private String longitude;
    private String city;
    private String state;

    public Address() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    /**
     * Display text: the title, then the address, separated by a comma when both are present.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (title != null && !title.trim().equals("")) {
            text.append(title);
        }
        if (address != null && !address.trim().equals("")) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address);
        }
        return text.toString();
    }
}
