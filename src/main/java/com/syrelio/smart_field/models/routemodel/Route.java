/*
 * Holds one route of a trip: trip and route ids and names, integer status and priority codes,
 * schedule text, date and start-time values, an auto check-in flag, start and end addresses, and
 * the vector of places to visit. The counting methods read only the places vector, and each of
 * them treats a null vector as zero places.
 */
package com.syrelio.smart_field.models.routemodel;

import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;

import java.io.Serializable;
import java.util.Vector;

public class Route implements Serializable {

    /**
     * Codes kept in routePriority; a new route starts at PRIORITY_HIGH, which is 0.
     */
    public static final int PRIORITY_HIGH = 0;
    public static final int PRIORITY_MEDIUM = 1;
    public static final int PRIORITY_LOW = 2;

    /**
     * Codes for a task's state at a route; nothing in this class reads or writes them.
     */
    public static final int TASK_AT_ROUTE_PENDING = 0;
    public static final int TASK_AT_ROUTE_ACTIVE = 1;
    public static final int TASK_AT_ROUTE_COMPLETE = 2;

    private int tripId;
    private String tripName;
    private int routeId;
    /**
     * -1 marks a status that was never set, since it matches none of the TASK_AT_ROUTE or
     * TripStatus codes.
     */
    private int routeStatus = -1;
    private int routePriority = Route.PRIORITY_HIGH;
    private String routeTitle;
    /**
     * Null until setPlaces is called. setPlaces stores the caller's vector reference, so later
     * changes made through that vector show up here.
     */
    private Vector<Place> places;
    private long date;
    private long startTime;
    private String routeSchedule;
    private boolean autoCheckIn;
    private Address startAddress;
    private Address endAddress;

    public int getRouteStatus() {
        return routeStatus;
    }

    public void setRouteStatus(int routeStatus) {
        this.routeStatus = routeStatus;
    }

    public int getRoutePriority() {
        return routePriority;
    }

    public void setRoutePriority(int routePriority) {
        this.routePriority = routePriority;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getTripId() {
        return tripId;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public Vector<Place> getPlaces() {
        return places;
    }

    public void setPlaces(Vector<Place> places) {
        this.places = places;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getRouteSchedule() {
        return routeSchedule;
    }

    public void setRouteSchedule(String routeSchedule) {
        this.routeSchedule = routeSchedule;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    /**
     * Scans every place and counts those whose status equals 5. For example, statuses [5, 2, 5]
     * give 2, and a null vector gives 0.
     */
    public int getNoOfPlaceCompleted() {
        int count = 0;
        if (places != null) {
            for (Place place : places) {
                // 5 is the completed place status
                if (place.getPlaceStatus() == 5)
                    count++;
            }
        }
        return count;
    }

    /**
     * Returns total no of delivery points assigned to route
     *
     * @return no of delivery points
     */
    public int getTotalNoOfDeliveryPoints() {
        // Counts the same way as getNoOfPlaceCompleted, but tests the place type. For example,
        // types [0, 1, 0] give 2.
        int count = 0;
        if (places != null) {
            for (Place place : places) {
                // 0 is the delivery point place type
                if (place.getPlaceType() == 0)
                    count++;
            }
        }
        return count;
    }

    /**
     * Returns total no of places assigned to route
     *
     * @return no of places
     */
    public int getTotalNoOfPlaces() {
        // Counts places of every type, so the result is never less than
        // getTotalNoOfDeliveryPoints.
        return places != null ? places.size() : 0;
    }

    public boolean isAutoCheckIn() {
        return autoCheckIn;
    }

    public void setAutoCheckIn(boolean autoCheckIn) {
        this.autoCheckIn = autoCheckIn;
    }

    /**
     * Represents trip status
     */
    public static class TripStatus {

        /**
         * These codes run from 1 to 4 and share the values 1 and 2 with the TASK_AT_ROUTE codes,
         * so a bare int does not show which set it belongs to.
         */
        public static final int TRIP_NEW = 1;
        public static final int TRIP_RUNNING = 2;
        public static final int TRIP_PENDING = 3;
        public static final int TRIP_COMPLETE = 4;
    }

    public Address getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(Address startAddress) {
        this.startAddress = startAddress;
    }

    public Address getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(Address endAddress) {
        this.endAddress = endAddress;
    }
}
