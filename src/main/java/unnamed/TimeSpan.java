/*
 * Immutable holder of a start time, an end time and a count, all set once by the constructor.
 */
package unnamed;

import java.time.ZonedDateTime;

public final class TimeSpan {
    public final ZonedDateTime start;
    public final ZonedDateTime end;
    public final int count;

    public TimeSpan(ZonedDateTime start, ZonedDateTime end, int count) {
        this.start = start;
        this.end = end;
        this.count = count;
    }
}
