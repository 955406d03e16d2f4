/*
 * Serializable place record: an Address plus client details, route and trip ids, check-in and
 * check-out times, status, priority, type and a list of equipment, all read and written through
 * accessors. Integer constants define the codes held in placeStatus, placePriority, placeType and
 * fsrStatus, but the setters accept any int. A copy constructor builds a detached duplicate of the
 * address and equipment list. Two static helpers scan a Vector of places for the first one typed
 * as start or end.
 */
package com.syrelio.smart_field.models.placemodel;

import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.Equipment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Place data object, holds the details of a place
 */
public class Place implements Serializable {

    /**
     * Priority constants
     */
    public static final int PRIORITY_HIGH = 0;
    /**
     * The priority codes run 0 for high, 1 for medium and 2 for low, and a new place starts at
     * PRIORITY_HIGH.
     */
    public static final int PRIORITY_MEDIUM = 1;
    public static final int PRIORITY_LOW = 2;

    /**
     * Code 10 sits outside the 3 to 6 range used by the status codes below.
     */
    public static final int PLACE_CHECKED_IN_LOCATION_VALIDATION = 10;

    /**
     * Place status
     */
    public static final int PLACE_CHECKED_IN = 4;
    /**
     * Status codes are not consecutive in declaration order: checked in is 4, active 3, complete 5
     * and pending 6, while placeStatus starts at -1, which matches none of them.
     */
    public static final int TASK_AT_PLACE_ACTIVE = 3;
    public static final int TASK_AT_PLACE_COMPLETE = 5;
    public static final int TASK_AT_PLACE_PENDING = 6;

    /**
     * A new place has placeType 0, equal to PLACE_TYPE_DEFAULT, so the start and end helpers skip
     * it until its type is set to 1 or 2.
     */
    public static final int PLACE_TYPE_DEFAULT = 0;
    public static final int PLACE_TYPE_START = 1;
    public static final int PLACE_TYPE_END = 2;

    /**
     * FSR Status of a place
     */
    public static final int PLACE_FSR_STATUS_COMPLETE = 1;
    /**
     * fsrStatus starts at 0, which is neither the complete nor the incomplete code.
     */
    public static final int PLACE_FSR_STATUS_INCOMPLETE = 2;

    private String clientEmailId;
    private String geofenceId;
    private long checkInTime;
    private long checkOutTime;
    private String displayableId;
    private int placeID;
    private String creationTime;
    private int placeType;
    private int fsrStatus;
    private Address address;
    private String placeSecondName;
    private int placeStatus = -1;
    private int placePriority = PRIORITY_HIGH;
    private long date;
    private String clientName;
    private String description;
    private String note;
    private String comment;
    private String routeId;
    private String tripId;
    private String orderInRoute;
    private String customId;
    private String pincode;
    /**
     * getEquipments returns this stored list itself, so changes a caller makes to it change this
     * place.
     */
    private ArrayList<Equipment> equipments;
    private String customerContactNo;

    public Place() {

    }

    public Place(Address address) {
        this.address = address;
    }

    public Place(Address address, int id) {
        this.address = address;
        this.placeID = id;
    }

    /**
     * A null source leaves every field at its initial value, such as placeStatus -1 and
     * placePriority PRIORITY_HIGH.
     */
    public Place (Place place) {

        if (place != null) {
            this.placeStatus = place.placeStatus;
            this.placePriority = place.placePriority;
            this.placeSecondName = place.placeSecondName;
            // A new Address receives only title, address text, latitude, longitude, city and
            // state, so later edits to the source's address do not reach this copy, and any other
            // Address fields stay at their defaults.
            if (place.getAddress() != null) {
                this.address = new Address();
                this.address.setTitle(place.getAddress().getTitle());
                this.address.setAddress(place.getAddress().getAddress());
                this.address.setLatitude(place.getAddress().getLatitude());
                this.address.setLongitude(place.getAddress().getLongitude());
                this.address.setCity(place.getAddress().getCity());
                this.address.setState(place.getAddress().getState());
            }
            // Scalar and string fields are copied one by one; checkInTime, checkOutTime,
            // geofenceId, fsrStatus, displayableId, clientEmailId and customerContactNo are not
            // among them and keep their defaults.
            this.placeID = place.placeID;
            this.placeType = place.placeType;
            this.creationTime = place.creationTime;
            this.date = place.date;
            this.clientName = place.clientName;
            this.description = place.description;
            this.note = place.note;
            this.comment = place.comment;
            this.routeId = place.routeId;
            this.tripId = place.tripId;
            this.orderInRoute = place.orderInRoute;
            this.customId = place.customId;
            this.pincode = place.pincode;
            if (place.getEquipments() != null) {
                // The new ArrayList holds the same Equipment objects, so adding or removing items
                // is independent but editing an item shows in both places; a null list stays null.
                this.equipments = new ArrayList<>(place.getEquipments());
            }
        }
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Returns the address's own text, so a place prints exactly as its Address does.
        return address.toString();
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public int getPlaceType() {
        return placeType;
    }

    public void setPlaceType(int placeType) {
        this.placeType = placeType;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public int getPlaceStatus() {
        return placeStatus;
    }

    public void setPlaceStatus(int placeStatus) {
        this.placeStatus = placeStatus;
    }

    public int getPlacePriority() {
        return placePriority;
    }

    public void setPlacePriority(int placePriority) {
        this.placePriority = placePriority;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOrderInRoute() {
        return orderInRoute;
    }

    public void setOrderInRoute(String orderInRoute) {
        this.orderInRoute = orderInRoute;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getPlaceSecondName() {
        return placeSecondName;
    }

    public void setPlaceSecondName(String placeSecondName) {
        this.placeSecondName = placeSecondName;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public ArrayList<Equipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(ArrayList<Equipment> equipments) {
        this.equipments = equipments;
    }

    public int getFsrStatus() {
        return fsrStatus;
    }

    public void setFsrStatus(int fsrStatus) {
        this.fsrStatus = fsrStatus;
    }

    /**
     * @return The customer's contact no
     */
    public String getCustomerContactNo() {
        return customerContactNo;
    }

    /**
     * @param customerContactNo Customer's contact no to set
     */
    public void setCustomerContactNo(String customerContactNo) {
        this.customerContactNo = customerContactNo;
    }

    public String getDisplayableId() {
        return displayableId;
    }

    public void setDisplayableId(String displayableId) {
        this.displayableId = displayableId;
    }

    public long getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(long checkInTime) {
        this.checkInTime = checkInTime;
    }

    public long getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(long checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public String getGeofenceId() {
        return geofenceId;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public String getClientEmailId() {
        return clientEmailId;
    }

    public void setClientEmailId(String clientEmailId) {
        this.clientEmailId = clientEmailId;
    }


    /**
     * Util method to return the starting place, from the provided list of places.
     *  @param places to filter out, from the provided list of places
     *
     * @return the place, if matched with place type start.
     */
    public static Place getStartedPlace(Vector<Place> places) {

        // A null or empty Vector returns null without looping.
        if (places != null && places.size() > 0) {

            // Iteration order decides ties: for types [0, 1, 1] the element at index 1 is returned
            // and the later start is never seen.
            for (Place place : places) {
                if (place.getPlaceType() == PLACE_TYPE_START)
                    return place;
            }
        }
        // null also means no element has type PLACE_TYPE_START.
        return null;
    }

    /**
     * Util method to return the ending place, from the provided list of places.
     *  @param places to filter out, from the provided list of places
     *
     * @return the place, if matched with place type end.
     */
    public static Place getEndedPlace(Vector<Place> places) {

        // Mirrors getStartedPlace with PLACE_TYPE_END: the first end-typed place in order wins,
        // and null comes back for a null or empty Vector or when none matches; for types [2, 0, 2]
        // the element at index 0 is returned.
        if (places != null && places.size() > 0) {

            for (Place place : places) {
                if (place.getPlaceType() == PLACE_TYPE_END)
                    return place;
            }
        }
        return null;
    }
}
