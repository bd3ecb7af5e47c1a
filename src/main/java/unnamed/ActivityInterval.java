/*
 * An immutable record of one card or place change, whose changeType the constructor derives from
 * its location.
 */
package unnamed;

import java.time.ZonedDateTime;

/**
 * A card insertion or withdrawal (from the vehicles used) or a daily work period begin or end
 * (from the places), with the vehicle registration or country and the odometer.
 */
public final class ActivityInterval {
    public enum ActivityLocation {RealCardIn, RealCardOut, PlaceIn, PlaceOut}

    public enum ChangeType {Insert, Remove}

    public final ActivityLocation location;
    public final ZonedDateTime dateTime;
    /** Before the earliest place entry. */
    public final boolean past;
    public final String countryCode;
    /** The odometer (km). */
    public final int odometer;
    public final ChangeType changeType;

    public ActivityInterval(ActivityLocation location, ZonedDateTime dateTime, boolean past, String countryCode, int odometer) {
        this.location = location;
        this.dateTime = dateTime;
        this.past = past;
        this.countryCode = countryCode;
        this.odometer = odometer;
        // RealCardIn and PlaceIn count as Insert; RealCardOut, PlaceOut and every other location
        // count as Remove.
        this.changeType = location == ActivityLocation.RealCardIn || location == ActivityLocation.PlaceIn ? ChangeType.Insert : ChangeType.Remove;
    }
}
