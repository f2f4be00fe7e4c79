/*
 * Converts two millisecond times into the whole days between them.
 */
package com.lanrerix.ring.util;

public class DateUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The number of whole days between two millisecond times, whichever is later.
     */
    public static long dayDiff(long time1, long time2) {
        // Integer division truncates: times 90,000,000 ms (25 hours) apart give 1, and 23 hours
        // apart give 0.
        return Math.abs(time1 - time2) / DAY_MILLIS;
    }
}
