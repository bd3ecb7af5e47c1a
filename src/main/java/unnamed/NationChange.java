/*
 * Immutable; both fields are set once in the constructor, and the nation code stays a raw byte.
 */
package unnamed;

import java.time.ZonedDateTime;

/** From time on the driver is in the country with this nation code (a place or border crossing). */
public final class NationChange {
    public final ZonedDateTime time;
    public final byte nationCode;

    public NationChange(ZonedDateTime time, byte nationCode) {
        this.time = time;
        this.nationCode = nationCode;
    }
}
