package com.ralvavan.framework.utils.datetime;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Returns the current UTC time in seconds.
     */
    public static long getUTCTime() {
        // Integer division drops the milliseconds, so 1,700,000,999 ms gives 1,700,000 s.
        Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return nowCal.getTimeInMillis() / 1000;
    }

    /**
     * compute an offset between local utc current time and a server date
     * @param serverDate A date in seconds
     */
    public static long computeTimeOffset(long serverDate) {

        long localDate = getUTCTime();
        // Positive when the server clock is ahead. For example, server 1000 and local 990 give 10,
        // which getUTCTimeWithOffset adds back.
        return serverDate-localDate;
    }

    /**
     * Return UTC current date in seconds catch-up with server date
     */
    public static long getUTCTimeWithOffset(long offset) {

        return getUTCTime() + offset;
    }

}
