/*
 * Mutable record filled field by field; type is a raw byte code, and the coordinates stay null
 * until set.
 */
package unnamed;

import java.time.ZonedDateTime;

/** A place or load/unload record with its GNSS position. */
public final class LoadRecord {
    public ZonedDateTime time;
    public byte type;
    public Double latitude;
    public Double longitude;
    public int odometer;
}
