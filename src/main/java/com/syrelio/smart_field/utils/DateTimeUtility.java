package com.syrelio.smart_field.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. All of them work in the device time zone.
 */
public class DateTimeUtility {

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    public static String getDateTimeInFormat(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Throws ParseException when the text does not match the pattern.
     */
    public static long getDateTimeInLong(String dateTime, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateTime).getTime();
    }

    /**
     * Today at the given time of day, "HH:mm:ss" or "HH:mm" (e.g. "09:00:00"). Returns -1 for a
     * null, empty or unreadable time.
     */
    public static long getTimeInMillis(String timeOfDay) {
        if (timeOfDay == null || timeOfDay.trim().equals("")) {
            return -1;
        }
        String[] parts = timeOfDay.trim().split(":");
        try {
            Calendar calendar = nullifyTime(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
            calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
            return calendar.getTimeInMillis();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static long getMilliseconds(int minutes) {
        return minutes * 60 * 1000L;
    }

    /**
     * Calendar days from the first date to the second: negative when the second is earlier.
     */
    public static int getNoOfDaysBetween2Dates(Date fromDate, Date toDate) {
        long from = nullifyTime(fromDate.getTime()).getTimeInMillis();
        long to = nullifyTime(toDate.getTime()).getTimeInMillis();
        // Rounded, so a day made 23 or 25 hours long by a daylight-saving change still counts once.
        return (int) Math.round((to - from) / (double) ONE_DAY);
    }

    public static boolean isDateSame(Date date1, Date date2) {
        return isDateSame(date1.getTime(), date2.getTime());
    }

    public static boolean isDateSame(long time1, long time2) {
        return nullifyTime(time1).getTimeInMillis() == nullifyTime(time2).getTimeInMillis();
    }

    /**
     * True when the two times lie more than the limit apart, in either order.
     */
    public static boolean isLeastTimeDifferenceValid(long time1, long time2, long limit) {
        return Math.abs(time2 - time1) > limit;
    }

    /**
     * Midnight at the start of the day that holds the given time.
     */
    public static Calendar nullifyTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
