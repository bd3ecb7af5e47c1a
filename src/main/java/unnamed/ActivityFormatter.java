/*
 * Static helpers turn durations, distances, odometer readings, counts, clock times and notes into
 * strings. Durations pass through formatMinutes, distances through formatDistance, and clock times
 * through DateUtils.
 */
package unnamed;

import java.time.ZonedDateTime;
import java.util.Locale;

/**
 * Texts of the figures the analyses show: durations as h:mm, distances and odometers in km,
 * counts and clock times.
 */
public final class ActivityFormatter {
    public enum Format {HoursMinutes}

    public static final Format defaultFormat = Format.HoursMinutes;
    public static final String distanceUnit = "km";
    /** Appended to a distance. */
    public static final String unitSuffix = " " + distanceUnit;
    /** Heading of the total column of the exports. */
    public static final String totalLabel = "Total";

    /** A count. */
    public static String format(int count) {
        return String.valueOf(count);
    }

    /** Seconds as h:mm, e.g. 5400 gives "1:30"; negative values get a minus sign. */
    public static String formatDuration(long seconds) {
        // Integer division truncates toward zero, so 5459 gives 1:30 and -90 gives -0:01.
        return formatMinutes(seconds / 60);
    }

    /** Minutes as h:mm. */
    public static String formatMinutes(long minutes) {
        long abs = Math.abs(minutes);
        // The sign is taken off first so that hours and minutes both print as positive numbers:
        // -90 minutes gives -1:30, not -1:-30.
        return (minutes < 0 ? "-" : "") + abs / 60 + ":" + String.format(Locale.ROOT, "%02d", abs % 60);
    }

    /** A clock time in the display zone. */
    public static String formatTime(ZonedDateTime time) {
        return DateUtils.formatTime(time);
    }

    /** A distance or odometer in km, without the unit (the column heading names it). */
    public static String formatDistance(int km) {
        return String.valueOf(km);
    }

    /** The km from one odometer reading to a later one. */
    public static String formatDistanceDiff(int fromKm, int toKm) {
        // The result is negative when the later reading is smaller, e.g. from 1500 to 1200 gives
        // -300.
        return formatDistance(toKm - fromKm);
    }

    /** An odometer reading with its unit. */
    public static String formatOdometer(int km) {
        return formatDistance(km) + unitSuffix;
    }

    /** A note as one line of a CSV cell. */
    public static String formatNote(String note) {
        // Null gives an empty cell; CR and LF each become one space, so a CRLF pair becomes two
        // spaces.
        return note == null ? "" : note.replace('\n', ' ').replace('\r', ' ');
    }
}
