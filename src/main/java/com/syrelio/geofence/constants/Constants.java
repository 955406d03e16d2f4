/*
 * Holds the shared tuning values and result codes for the geofence checks; every duration is in
 * milliseconds, so 60 * 1000 is one minute and 90 * 1000 is ninety seconds.
 */
package com.syrelio.geofence.constants;

public class Constants {

    public static class GeoFenceConstants{

        public final static long PREFERRED_LOCATION_TIME = 60 * 1000;
        public final static double GEOFENCE_DEFAULT_CERTAINTY_CIRCLE = 500;
        public final static long LOCATION_TIME_OUT = 60 * 1000;

        public final static long REQUEST_FOR_LOCATION_TIMEOUT_IN_BOUNDARY_CONDITION = 90*1000;
        /**
         * Number of accepted samples GeoFenceBoundary collects before it decides.
         */
        public final static int MAX_GEOFENCE_SAMPLING_COUNT = 4;
        public final static int MAX_NETWORK_LOCATION_REQUEST_SAMPLING_COUNT = 4;
        /**
         * Thresholds for the averaged outside value: above 0.75 reports outside, at or below 0.25
         * reports inside.
         */
        public final static float OUTSIDE_BOUNDARY_AREA_PERCENT = (float) 0.75;
        public final static float INSIDE_BOUNDARY_AREA_PERCENT = (float) 0.25;

    }

    public static class GeoFenceEvents{
        // result 0 -> inside GeoFence point
        // result 1 -> outside GeoFence point
        // result 3 -> boundary condition GeoFence point
        // result 4 -> no location received
        public final static int INSIDE_GEOFENCE = 0;
        public final static int OUTSIDE_GEOFENCE = 1;
        public final static int BOUNDARY_CONDITION = 3;
        public final static int LOCATION_NOT_RECEIVED = 4;
    }
}
