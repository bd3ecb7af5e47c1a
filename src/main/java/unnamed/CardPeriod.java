/*
 * Plain holder of one vehicle's use; registration is created with the record, so it is never null.
 */
package unnamed;

import java.time.ZonedDateTime;

/** One vehicle used: odometers and times of the first and last use, and its registration. */
public final class CardPeriod {
    public int startOdometer;
    public int endOdometer;
    public ZonedDateTime startTime;
    public ZonedDateTime endTime;
    public final NationHolder registration = new NationHolder();
}
