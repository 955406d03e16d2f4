/*
 * Classifies a user's position against a circular geofence. The fence centre is the first Location
 * and its radius is that Location's accuracy; the user's accuracy is treated as an uncertainty
 * circle around the user. isPointInsideGeoFence returns a status code and logs each step, while
 * the two boolean methods each test one strict condition. All methods are static and share no
 * state, and main runs one sample comparison.
 */
package com.syrelio.geofence.geofence;

import android.location.Location;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

/**
 *
 * check in geofence or not
 *
 */

public class GeoFenceCore {

    /**
     *
     * is this point inside geofence
     *
     * @param geoFencePoint
     * @param userLocation
     * @return 0 inside, 3 boundary, 1 outside, 4 no data provided
     */
    public static int isPointInsideGeoFence(Location geoFencePoint, Location userLocation){
        if(geoFencePoint != null && userLocation != null){
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Geofence Point - " + geoFencePoint);
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "User Location - " + userLocation);

            // distanceTo gives the straight distance between the two centres in metres, which is
            // compared below against the two accuracy radii.
            double geoFencePointToUserPointDistance = geoFencePoint.distanceTo(userLocation);
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Distance between two points - " + geoFencePointToUserPointDistance);

            // Inside only when the user's whole accuracy circle fits in the fence circle; with
            // fence accuracy 500 and user accuracy 200, a distance of 250 gives 450 <= 500, so 0.
            if(geoFencePointToUserPointDistance + userLocation.getAccuracy() <= geoFencePoint.getAccuracy()) {
                AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Point is inside Geofence");
                return 0;
            }

            // The circles overlap without containment; with the same radii, a distance of 400
            // gives 600 > 500 but 400 < 700, so 3, while 800 falls through to 1.
            if(geoFencePointToUserPointDistance < geoFencePoint.getAccuracy()+userLocation.getAccuracy()) {
                AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Point is in boundary condition");
                return 3;
            }

            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Point is outside geofence");
            return 1;

        }else{
            AppLogging.getInstance().log(GeoFenceCore.class, Level.INFO, "Required data to calculate Geofence not provided");
            return 4;
        }
    }

    /**
     *
     * is this point inside geofence
     *
     * @param geoFencePoint
     * @param userLocation
     * @return
     */
    public static boolean isLocationInsideGeoFence(Location geoFencePoint, Location userLocation){
        if(geoFencePoint != null && userLocation != null) {
            double geoFencePointToUserPointDistance = geoFencePoint.distanceTo(userLocation);
            // The test is strict here, unlike the <= above, so exact fit (distance + user accuracy
            // == fence accuracy) returns false here but 0 from isPointInsideGeoFence.
            if (geoFencePointToUserPointDistance + userLocation.getAccuracy() < geoFencePoint.getAccuracy()) {
                return true;
            }
        }
        // Null input also returns false, the same answer given for partial overlap.
        return false;
    }

    /**
     *
     * is this point outside geofence
     *
     * @param geoFencePoint
     * @param userLocation
     * @return
     */
    public static boolean isLocationOutsideGeoFence(Location geoFencePoint, Location userLocation){
        if(geoFencePoint != null && userLocation != null) {
            double geoFencePointToUserPointDistance = geoFencePoint.distanceTo(userLocation);
            // Rearranged, this is distance > fence accuracy + user accuracy, so the circles must
            // not touch; a distance exactly equal to the sum gives false here but 1 from
            // isPointInsideGeoFence.
            if ((geoFencePoint.getAccuracy() < (geoFencePointToUserPointDistance - userLocation.getAccuracy()))) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * main function
     *
     * @param args
     */
    public static void main(String[] args) {
        Location geoFencePoint = new Location("");
        geoFencePoint.setLatitude(21.084140);
        geoFencePoint.setLongitude(79.084573);
        geoFencePoint.setAccuracy(500f);

        Location userLocation = new Location("");
        userLocation.setLatitude(21.085671);
        userLocation.setLongitude(79.082260);
        userLocation.setAccuracy(200f);

        // The returned code is not used; the outcome only appears in the log lines.
        isPointInsideGeoFence(geoFencePoint, userLocation);
    }
}
