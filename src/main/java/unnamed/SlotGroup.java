/*
 * One day of activity data: the date, the day's record length, and its list of changes.
 */
package unnamed;

import java.time.ZonedDateTime;

/** One day of the activity cyclic buffer. */
public final class SlotGroup {
    public ZonedDateTime date;
    public short recordLength;
    public ActivityChange[] changes;
}
