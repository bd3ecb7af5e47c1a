/*
 * Mutable holder filled field by field; latitude and longitude are boxed and stay null until set,
 * and odometer starts at 0.
 */
package unnamed;

import java.time.ZonedDateTime;

/** A GNSS position taken after each three hours of accumulated driving. */
public final class DrivingPeriod {
    public ZonedDateTime time;
    public Double latitude;
    public Double longitude;
    public int odometer;
}
