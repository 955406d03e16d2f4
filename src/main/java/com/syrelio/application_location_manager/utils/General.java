package com.syrelio.application_location_manager.utils;

public class General {

    /**
     * Absolute difference of two times in milliseconds, so the argument order does not matter.
     */
    public static long getTimeDifference(long time1, long time2) {
        return Math.abs(time1 - time2);
    }
}
