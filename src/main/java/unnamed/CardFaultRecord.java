/*
 * Plain holder; kind is fixed at construction, and nation is created with the record, so it is
 * never null.
 */
package unnamed;

import java.time.ZonedDateTime;

/** One card event (kind 0) or card fault (kind 1) with its vehicle. */
public final class CardFaultRecord {
    public final int kind;
    public byte faultType;
    public ZonedDateTime beginTime;
    public ZonedDateTime endTime;
    public final NationHolder nation = new NationHolder();

    public CardFaultRecord(int kind) {
        this.kind = kind;
    }
}
