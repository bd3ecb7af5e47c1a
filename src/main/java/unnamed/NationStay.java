/*
 * Immutable triple set once in the constructor; nation is a String here, unlike the byte code of
 * NationChange.
 */
package unnamed;

import java.time.ZonedDateTime;

/** A vehicle registration or country at a time, with the odometer there. */
public final class NationStay {
    public final ZonedDateTime time;
    public final String nation;
    public final int odometer;

    public NationStay(ZonedDateTime time, String nation, int odometer) {
        this.time = time;
        this.nation = nation;
        this.odometer = odometer;
    }
}
