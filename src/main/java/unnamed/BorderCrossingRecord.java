/*
 * Plain holder of one crossing; latitude and longitude are boxed, so they can be null.
 */
package unnamed;

import java.time.ZonedDateTime;

/** A border crossing from one country to another, with its GNSS position. */
public final class BorderCrossingRecord {
    public ZonedDateTime time;
    public byte fromCode;
    public byte toCode;
    public Double latitude;
    public Double longitude;
    public int odometer;
}
