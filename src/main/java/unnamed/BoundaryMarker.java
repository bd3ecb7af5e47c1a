/*
 * Plain holder of one marker's time and its code.
 */
package unnamed;

import java.time.ZonedDateTime;

/** A specific condition: 1/2 out of scope begin/end, 3/4 ferry or train crossing begin/end. */
public final class BoundaryMarker {
    public ZonedDateTime time;
    public byte code;
}
