package unnamed;

import java.time.ZonedDateTime;

/**
 * A <code>ZonedTimeInfo</code> object holds a time in a certain zone with a day type and an index.
 */
public final class ZonedTimeInfo {

    public final ZonedDateTime dateTime;
    public final byte dayType;
    public final int index;

    /**
     * Create an instance holding a <code>ZonedDateTime</code> instance, a day type value and an index.
     *
     * @param dateTime the time, including its time zone.
     * @param dayType the day type value.
     * @param index the index value.
     */
    public ZonedTimeInfo(ZonedDateTime dateTime, byte dayType, int index) {
        // All fields are final and ZonedDateTime is immutable, so an instance never changes after
        // construction. Null is not rejected.
        this.dateTime = dateTime;
        this.dayType = dayType;
        this.index = index;
    }
}
