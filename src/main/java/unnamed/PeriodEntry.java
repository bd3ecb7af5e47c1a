/*
 * Mutable holder of one place record, filled field by field with no checks.
 */
package unnamed;

import java.time.ZonedDateTime;

/** One place record: a daily work period began (type 0) or ended (1) in a country (and region). */
public final class PeriodEntry {
    public ZonedDateTime time;
    public byte type;
    public byte code;
    public byte regionCode;
    public int odometer;
}
