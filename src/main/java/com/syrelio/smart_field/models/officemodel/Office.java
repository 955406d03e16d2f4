/*
 * Serializable description of an office, made of an int id, a name, an Address and a presence
 * flag, built by one of three constructors and then adjusted through setters; toString prints all
 * four fields.
 */
package com.syrelio.smart_field.models.officemodel;

import com.syrelio.smart_field.models.Address;

import java.io.Serializable;

/**
 * Represents an office with its id, name and address
 */
public class Office implements Serializable {

    private int officeID;
    private String officeName;
    private Address officeAddress;
    private boolean currentlyPresent;

    public Office() {

    }

    /**
     * Leaves officeID at 0, so an office made this way cannot be told apart by id from one made
     * with the empty constructor.
     */
    public Office (String officeName, Address officeAddress) {
        this.officeName = officeName;
        this.officeAddress = officeAddress;
    }

    public Office (int officeID, String officeName, Address officeAddress) {
        this.officeID = officeID;
        this.officeName = officeName;
        this.officeAddress = officeAddress;
    }

    public int getOfficeID() {
        return officeID;
    }

    public void setOfficeID(int officeID) {
        this.officeID = officeID;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public Address getOfficeAddress() {
        return officeAddress;
    }

    public void setOfficeAddress(Address officeAddress) {
        this.officeAddress = officeAddress;
    }

    /**
     * The setter name carries an Is prefix while the getter is isCurrentlyPresent; the flag starts
     * false in every constructor.
     */
    public void setIsCurrentlyPresent(boolean isPresent) {
        this.currentlyPresent = isPresent;
    }

    public boolean isCurrentlyPresent() {
        return this.currentlyPresent;
    }

    @Override
    public String toString() {
        return "Office{" +
                "officeID=" + officeID +
                ", officeName='" + officeName + '\'' +
                ", officeAddress=" + officeAddress +
                ", currentlyPresent=" + currentlyPresent +
                '}';
    }
}
