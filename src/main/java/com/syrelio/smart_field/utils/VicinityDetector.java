package com.syrelio.smart_field.utils;

import android.location.Location;

import com.syrelio.geofence.utils.GeoUtil;

import java.util.Vector;

/**
 * Distance checks against candidate locations. They use whatever unit
 * GeoUtil.getDistanceBetweenLatLonPair returns.
 */
public class VicinityDetector {

  /**
   * Gives the locations lying within the given distance of the reference location.
   *
   * @param pLocation
   *            Reference location
   * @param pEnvisorLocations
   *            Candidate locations
   * @param distance
   *            Distance to be within consideration
   * @return Vector containing all the locations falling within the distance,
   *         null if there are none
   */
  public static Vector<Location> getNearbyLocation(Location pLocation, Vector<Location> pEnvisorLocations,
      int distance) {

    Vector<Location> nearbyLocationList = new Vector<Location>();
    for (int i = 0; i < pEnvisorLocations.size(); ++i) {
      Location location = pEnvisorLocations.elementAt(i);
      double lat = location.getLatitude();
      double lng = location.getLongitude();
      double test_distance = GeoUtil.getDistanceBetweenLatLonPair(pLocation.getLatitude(),
          pLocation.getLongitude(), lat, lng);
      // The bound is strict. A location exactly at distance is excluded.
      if (test_distance < distance) {
        nearbyLocationList.add(location);
      }
    }

    // Returns null rather than an empty Vector when nothing matches, so callers must null-check.
    if (nearbyLocationList.size() > 0) {
      return nearbyLocationList;
    } else {
      return null;
    }
  }

  /**
   * Find the nearest distance
   *
   * @param location
   *            Current location
   * @param pEnvisorLocations
   *            the locations the distance is measured to
   *
   * @return double The distance to a closest location, -1 if there are no locations
   */
  public static double getNearbyDistance(Location location, Vector<Location> pEnvisorLocations) {

    // -1 marks "no candidate seen yet". It is also the result for an empty Vector.
    double minimum_distance = -1;
    for (int i = 0; i < pEnvisorLocations.size(); ++i) {
      Location pEnvisorLoc = pEnvisorLocations.elementAt(i);
      double lat = pEnvisorLoc.getLatitude();
      double lng = pEnvisorLoc.getLongitude();
      double test_distance = GeoUtil.getDistanceBetweenLatLonPair(location.getLatitude(),
          location.getLongitude(), lat, lng);
      if (minimum_distance == -1 || test_distance < minimum_distance) {
        minimum_distance = test_distance;
      }
    }
    return minimum_distance;
  }

  /**
   * Method to check whether the given point lies inside a circle or not.
   *
   * @param pt
   *            The point to be checked.
   * @param center
   *            The center of the circle formed by a server location.
   * @param radius
   *            The radius of the circle formed by a server location.
   * @return (boolean) true if the point lies inside the circle, false if its
   *         not.
   */
  public static boolean isPointInsideCircle(Location pt, Location center, double radius) {
    double dist = GeoUtil.getDistanceBetweenLatLonPair(pt.getLatitude(), pt.getLongitude(), center.getLatitude(),
        center.getLongitude());
    // A point exactly on the radius counts as outside.
    return (dist < radius);
  }

  /**
   * Method to check whether a geographic point lies inside an array of
   * circles of equal radius. center of each circle should be a server
   * location's center.
   *
   * @param pt
   *            The point which needs to be checked
   * @param centers
   *            The array of server locations.
   * @param radius
   *            The radius of the circles formed. Eg. 50, 100 etc.
   * @return An array of boolean . Each element will hold the information
   *         whether the point lies inside the corresponding location or not.
   */
  public static boolean[] isPointInsideCircles(Location pt, Location centers[], double radius) {
    // Returns null, not an empty array, for a null or empty centers array.
    if ((centers == null) || centers.length == 0)
      return null;
    boolean arr[] = new boolean[centers.length];
    for (int i = 0; i < centers.length; i++) {
      // Each result index matches the same index in centers.
      arr[i] = isPointInsideCircle(pt, centers[i], radius);
    }
    return arr;
  }

}
