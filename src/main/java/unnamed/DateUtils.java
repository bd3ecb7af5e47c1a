/*
 * Time helpers shared across the app. They keep card times in UTC, convert to the mutable display
 * zone for formatting, day comparison and calendar construction, and compute week and month
 * starts, second and day spans, and the overlap of closed intervals. Most methods read the static
 * zone, so their results depend on when init last ran.
 */
package unnamed;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

/**
 * Time helpers. Card data is kept in utcZone (the card stores UTC); screens, reports and file
 * names show times in zone, the device's own zone taken at start-up.
 */
public final class DateUtils {
    /** The zone card times are kept in. */
    public static final ZoneId utcZone = ZoneOffset.UTC;
    /** The zone times are shown in: the device's zone, set again by init(). */
    public static ZoneId zone = ZoneId.systemDefault();

    /**
     * The fixed patterns are not localized, so their output is the same in every language; HH is
     * the 24-hour clock.
     */
    public static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
    public static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Ends with a space so a log message can follow directly.
     */
    public static final DateTimeFormatter logLineFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS ");
    /**
     * Only digits and one underscore, so the result is usable in file names and sorts in time
     * order.
     */
    public static final DateTimeFormatter fileNameFormat = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /** The card's BCD dates (birth date). */
    public static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * The Unix epoch in UTC.
     */
    public static final ZonedDateTime MIN_DATE = ZonedDateTime.of(1970, 1, 1, 0, 0, 0, 0, utcZone);

    /** Start of each week of the last calculation (ActivityCalculator fills it). */
    public static ZonedDateTime[] WEEK_STARTS = new ZonedDateTime[0];
    /** Start of each day of the last calculation (ActivityCalculator fills it). */
    public static ZonedDateTime[] days = new ZonedDateTime[0];

    /** Takes the device's zone again (at start-up and after the user changed it). */
    public static void init() {
        // Methods that read zone use the new value at once, but times already built keep their old
        // zone.
        zone = ZoneId.systemDefault();
    }

    /**
     * Converts to zoneId first, so the same instant prints as that zone's wall time: 22:30 UTC
     * with a +02:00 zone gives 00:30.
     */
    public static String format(ZonedDateTime time, DateTimeFormatter format, ZoneId zoneId) {
        return time.withZoneSameInstant(zoneId).format(format);
    }

    // Built on each call, so a language chosen in the app shows at once.
    public static String formatDate(ZonedDateTime time) {
        return time.withZoneSameInstant(zone).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.getDefault()));
    }

    public static String formatTime(ZonedDateTime time) {
        return format(time, timeFormat, zone);
    }

    public static String formatDateTime(ZonedDateTime time) {
        // Both parts use zone and are joined by one space.
        return formatDate(time) + " " + formatTime(time);
    }

    /** Weekday and date, e.g. "Mon, 4 Mar 2024". */
    public static String formatDay(ZonedDateTime time) {
        // EEE gives the short weekday name in the default locale. Converting first keeps the
        // weekday and the date on the same day.
        return time.withZoneSameInstant(zone).format(DateTimeFormatter.ofPattern("EEE", Locale.getDefault())) + ", " + formatDate(time);
    }

    public static long toEpochMillis(ZonedDateTime time) {
        return time.toInstant().toEpochMilli();
    }

    public static ZonedDateTime fromEpochMillis(long millis) {
        // The result is always in UTC, so a round trip through toEpochMillis keeps the instant but
        // not the zone.
        return Instant.ofEpochMilli(millis).atZone(utcZone);
    }

    /** Midnight of the day, in the time's own zone. */
    public static ZonedDateTime startOfDay(ZonedDateTime time) {
        // Truncates the local date-time, so the same instant can give different midnights in UTC
        // and in zone.
        return time.truncatedTo(ChronoUnit.DAYS);
    }

    /** Midnight of the first day of the time's week, in its own zone: firstDay 0 is Sunday, any other Monday (SettingsHelper.getFirstDayOfWeek). */
    public static ZonedDateTime startOfWeek(ZonedDateTime time, int firstDay) {
        // previousOrSame keeps a day that already is the first day. With Monday first, a Wednesday
        // moves back two days.
        return startOfDay(time).with(java.time.temporal.TemporalAdjusters.previousOrSame(firstDay == 0 ? java.time.DayOfWeek.SUNDAY : java.time.DayOfWeek.MONDAY));
    }

    /** Midnight of that day of the time's month, in its own zone. */
    public static ZonedDateTime startOfMonth(ZonedDateTime time, int day) {
        // withDayOfMonth throws DateTimeException when that day does not exist in the month, such
        // as 31 in a 30-day month.
        return startOfDay(time).withDayOfMonth(day);
    }

    /** The same instant in zone, seconds dropped. */
    public static ZonedDateTime normalize(ZonedDateTime time) {
        // Seconds and nanos are dropped, so 10:15:59 becomes 10:15.
        return time.withZoneSameInstant(zone).truncatedTo(ChronoUnit.MINUTES);
    }

    /** Midnight of a calendar day in zone. */
    public static ZonedDateTime dateOf(int year, int month, int day) {
        // An impossible date, such as month 13, throws DateTimeException.
        return ZonedDateTime.of(year, month, day, 0, 0, 0, 0, zone);
    }

    /** Seconds from a to b (negative when b is earlier). */
    public static int secondsBetween(ZonedDateTime a, ZonedDateTime b) {
        // Works on instants, so the zones of a and b don't matter: 10:00 to 09:59:30 gives -30.
        return (int) Duration.between(a, b).getSeconds();
    }

    /** Seconds between a and b, whichever is earlier. */
    public static int distance(ZonedDateTime a, ZonedDateTime b) {
        return Math.abs(secondsBetween(a, b));
    }

    /** Whole days from a to b (negative when b is earlier). */
    public static int daysBetween(ZonedDateTime a, ZonedDateTime b) {
        // Counts whole days only, so 23 hours gives 0 and 25 hours gives 1.
        return (int) ChronoUnit.DAYS.between(a, b);
    }

    /** Compares the calendar days of a and b in zone. */
    public static int compareDays(ZonedDateTime a, ZonedDateTime b) {
        // Only the sign matters: it is negative when a's day is earlier and 0 on the same day,
        // whatever the times.
        return a.withZoneSameInstant(zone).toLocalDate().compareTo(b.withZoneSameInstant(zone).toLocalDate());
    }

    /** Whether [start1, end1] and [start2, end2] share an instant (ends included). */
    public static boolean overlaps(ZonedDateTime start1, ZonedDateTime end1, ZonedDateTime start2, ZonedDateTime end2) {
        // Touching ends count, so a range ending at 12:00 overlaps one starting at 12:00.
        return start1.compareTo(end2) <= 0 && start2.compareTo(end1) <= 0;
    }

    /** Seconds that [start1, end1] and [start2, end2] share; 0 when they don't. */
    public static int overlapSeconds(ZonedDateTime start1, ZonedDateTime end1, ZonedDateTime start2, ZonedDateTime end2) {
        // The shared part runs from the later start to the earlier end. For 10:00-12:00 and
        // 11:00-13:00 that is 11:00-12:00, or 3600 seconds. Disjoint ranges give a negative span,
        // which max turns into 0.
        ZonedDateTime start = start1.compareTo(start2) > 0 ? start1 : start2;
        ZonedDateTime end = end1.compareTo(end2) < 0 ? end1 : end2;
        return Math.max(0, secondsBetween(start, end));
    }

    /** Sort key of a record time: its minute, so records of one minute keep the order they were added. */
    public static Comparable sortKey(ZonedDateTime time) {
        // Integer division puts every second of one minute on one key, so 60 to 119 seconds after
        // the epoch all give 1. The long is boxed to a Long.
        return time.toEpochSecond() / 60;
    }

    /** Parses text in the pattern as a time in zone; patterns without a time give midnight. */
    public static ZonedDateTime parseDate(String text, String pattern) throws DateTimeParseException {
        // parseBest tries LocalDateTime first and then LocalDate. If neither fits the text, it
        // throws DateTimeParseException.
        TemporalAccessor parsed = DateTimeFormatter.ofPattern(pattern).parseBest(text, LocalDateTime::from, LocalDate::from);
        if (parsed instanceof LocalDateTime) {
            return ((LocalDateTime) parsed).atZone(zone);
        }
        return ((LocalDate) parsed).atStartOfDay(zone);
    }
}
