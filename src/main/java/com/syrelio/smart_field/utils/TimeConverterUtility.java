package com.syrelio.smart_field.utils;

import com.syrelio.logging.AppLogging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Level;

/***
 * The type Time converter.
 */
public class TimeConverterUtility {

    /**
     * Constant for the format "EEE, d MMM yyyy hh:mm:ss aaa".
     */
    public static final int DAY_DD_MMM_YYYY_HH_MM_SS_AMPM = 0;

    /**
     * Constant for the format "dd/MM/yyyy hh:mm aaa".
     */
    public static final int DD_MM_YYYY_HH_MM_AMPM = 1;

    /**
     * Constant for the format "yyyy-MM-dd hh:mm:ss".
     */
    public static final int DD_MM_YYYY_HH_MM = 2;

    public static TimeConverterUtility sInstance;
    private static final int MILLI_SECONDS = 1000;

    private AppLogging appLogging = AppLogging.getInstance();

    public static TimeConverterUtility getInstance() {
        if (sInstance == null) {
            sInstance = new TimeConverterUtility();
        }
        return sInstance;
    }

    /***
     * Function to get the time difference between the given time and the current time as a relative
     * description such as "just now", "5 min ago", "2 hr 10 min ago" or "3 days ago.".
     * @param time in long(milli seconds from 1970)
     * @param currentTime the reference time in milli seconds from 1970
     * @return the relative time difference
     */
    public String getConvertedTimeFromMilliSeconds(long time, long currentTime) {
        String convertedTime = null;
        try {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(currentTime);
            // Both times are cut to whole seconds before subtracting. A time later than
            // currentTime gives a negative count, which falls into "just now".
            long seconds = (now.getTimeInMillis() / MILLI_SECONDS) - (time / MILLI_SECONDS);
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long day = hours / 24;
            // Up to 1 min
            if (seconds <= 60) {
                return "just now";
            } else if (seconds < 120) { // Less than 2 min
                return "1 min ago";
            } else if (minutes < 60) { // Less than One hour
                return String.valueOf(minutes) + " min ago";
            } else if (minutes == 60) {
                return "1 hr ago";
            } else if (hours < 24) { // Less than One day
                // Keeps the leftover minutes. hours is at least 1 here, so the modulus is never
                // zero. For example, 130 min gives 2 hr and 130 % 120 = 10, so "2 hr 10 min ago".
                minutes = minutes % (hours * 60);
                if (minutes == 0) {
                    return String.valueOf(hours) + " hr ago";
                } else {
                    return String.valueOf(hours) + " hr " +
                            String.valueOf(minutes) + " min ago";
                }
            } else if (day == 1) { // If its one day
                // Covers 24 to 47 hours. Hours beyond the whole day are not shown.
                return day + " day ago.";
            } else // If more than one day
            {
                return day + " days ago.";
            }

        } catch (NumberFormatException e) {
            appLogging.log(TimeConverterUtility.class, Level.ERROR, e.getMessage());
            appLogging.log(TimeConverterUtility.class, e);
        }
        // Reached only through the catch, so it returns null.
        return convertedTime;
    }

    /**
     * Function to return time of the epoch.
     * @param time The time to be converted to milliseconds.
     * @param day  The type of format
     * @return The time in epoch format, 0 for an unknown format type.
     * @throws ParseException When the given time is in wrong format.
     */
    public long
    timeInMilliSecs(String time, int day) throws ParseException {

        // A new SimpleDateFormat is built per call, because instances are not thread-safe to
        // share. Parsing uses the default locale and time zone.
        switch (day) {
            case DAY_DD_MMM_YYYY_HH_MM_SS_AMPM:
                return new SimpleDateFormat(
                        "EEE, d MMM yyyy hh:mm:ss aaa").parse(time).getTime();

            case DD_MM_YYYY_HH_MM_AMPM:
                return new SimpleDateFormat(
                        "dd/MM/yyyy hh:mm aaa").parse(time).getTime();

            case DD_MM_YYYY_HH_MM:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getDefault());
                return sdf.parse(time).getTime();

            default:
                // Unknown format types give 0, which cannot be told apart from a parsed epoch
                // instant.
                return 0;
        }
    }
}
