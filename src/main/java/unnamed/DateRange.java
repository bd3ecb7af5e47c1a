package unnamed;

import java.time.ZonedDateTime;

/** A span of time, both ends included. */
public final class DateRange {
    public final ZonedDateTime start;
    public final ZonedDateTime end;

    public DateRange(ZonedDateTime start, ZonedDateTime end) {
        this.start = start;
        this.end = end;
    }

    public final boolean contains(ZonedDateTime time) {
        return start.compareTo(time) <= 0 && time.compareTo(end) <= 0;
    }
}
