/*
 * Holds one activity change as plain public fields: from its time on, the activity, card status
 * and driving status apply until the next change.
 */
package unnamed;

import java.time.ZonedDateTime;

/** One activity change of a day: from time on, the activity holds. */
public final class ActivityChange {
    public ZonedDateTime time;
    /** 0 rest (break), 1 availability, 2 work, 3 driving. */
    public byte activity;
    /** 0 card inserted, 1 card not inserted. */
    public byte cardStatus;
    /** Card inserted: 0 single, 1 crew. Not inserted: 0 unknown, 1 known (manual entry). */
    public byte drivingStatus;
}
