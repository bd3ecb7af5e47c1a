/*
 * Immutable record of one timeline event: its type, when it happened, an optional position and the
 * odometer reading, all read through public final fields.
 */
package unnamed;

import java.time.ZonedDateTime;

/** A recorded position: work-period begin/end, accumulated driving, border crossing, load operation. */
public final class DriverEvent {
    public enum EventType {entryTypeDailyWorkPeriod_Begin, entryTypeDailyWorkPeriod_End, AccumulatedDriving, BorderCrossings, LoadOperations, UnloadOperations, LoadAndUnloadOperations}

    public final EventType type;
    public final ZonedDateTime time;
    public final Double latitude;
    public final Double longitude;
    public final Integer odometer;

    /**
     * odometer arrives as a primitive int and is boxed into the Integer field, so events built
     * here never hold a null odometer, while latitude and longitude may be null.
     */
    public DriverEvent(EventType type, ZonedDateTime time, Double latitude, Double longitude, int odometer) {
        this.type = type;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.odometer = odometer;
    }
}
