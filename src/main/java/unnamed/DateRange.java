/*
 * Closed time interval, plus a helper that tests a time against a list of intervals.
 */
package unnamed;

import java.time.ZonedDateTime;
import java.util.ArrayList;

/** A span of time, both ends included. */
public final class DateRange {
    public final ZonedDateTime start;
    public final ZonedDateTime end;

    public DateRange(ZonedDateTime start, ZonedDateTime end) {
        this.start = start;
        this.end = end;
    }

    public final boolean contains(ZonedDateTime time) {
        // Both ends count, so a time equal to start or to end is contained.
        return start.compareTo(time) <= 0 && time.compareTo(end) <= 0;
    }

    /** Whether one of the ranges holds time; no ranges (null) hold every time. */
    public static boolean anyContains(ArrayList<DateRange> ranges, ZonedDateTime time) {
        // Only null means unrestricted: an empty list holds no time and returns false.
        if (ranges == null) {
            return true;
        }
        for (DateRange range : ranges) {
            if (range.contains(time)) {
                return true;
            }
        }
        return false;
    }
}
