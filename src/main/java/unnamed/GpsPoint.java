/*
 * Immutable pairing of a position with the event type recorded there; the coordinates are boxed
 * and may be null.
 */
package unnamed;

/** The position of a timeline record and what was recorded there. */
public final class GpsPoint {
    public final Double latitude;
    public final Double longitude;
    public final DriverEvent.EventType type;

    public GpsPoint(Double latitude, Double longitude, DriverEvent.EventType type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
    }
}
