/*
 * Describes one rest or work period found by ActivityCalculator as a mutable record of public
 * fields. The constructor sets only the kind, the two times and their local days in
 * DateUtils.zone. The durations, flags, compensation link (deficit, nextEntry, duration, complete)
 * and week lists keep their defaults until other code assigns them. The text methods turn the
 * record into display strings: time ranges, the length as h:mm through ActivityFormatter, and
 * Android string resources that name the rest kind and say whether a reduced weekly rest is still
 * owed or already compensated.
 */
package unnamed;

import android.content.Context;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.R;

/**
 * One daily or weekly rest that ActivityCalculator found, or one daily work period (the time
 * between two rests).
 */
public final class ActivityEntry {
    /**
     * The four rest kinds plus WorkPeriod; the text methods choose a label for each rest kind,
     * while WorkPeriod entries use the work-period fields instead.
     */
    public enum EntryKind {DailyNormal, DailyReduced, WeeklyNormal, WeeklyReduced, WorkPeriod}

    public EntryKind kind;
    /** The kind of the rest before this one (this one's kind for the first). */
    public EntryKind previousKind;
    public ZonedDateTime startTime;
    public ZonedDateTime endTime;
    /** Local days of start and end; they differ when the entry passes midnight. */
    public LocalDate firstDate;
    public LocalDate lastDate;
    /** Rests: the working time (driving and work) of the work period that ends with this rest. */
    public int durationSeconds;
    /** Work periods: driving, and the breaks taken in it. */
    public int drivingSeconds;
    public int restingSeconds;
    /** Nation code of the country the entry began in (0 unknown). */
    public byte code;
    /** A daily rest taken in two parts (3 h + 9 h). */
    public boolean split;
    /** The work period before it holds night work (00:00-04:00). */
    public boolean hasNightMarker;
    /** This rest carries compensation for an earlier reduced weekly rest. */
    public boolean hasCompensation;
    /** A regular weekly rest with the card left in the vehicle. */
    public boolean marked;
    /** Holds manual entries. */
    public boolean showBadge;
    /** Reduced daily rests taken since the last weekly rest, this one included. */
    public int extraCount;
    /** A reduced weekly rest: seconds still owed to 45 h. */
    public long deficit;
    /** The rest the deficit was attached to, or null. */
    public ActivityEntry nextEntry;
    /** On the compensating rest: the seconds of compensation it carries. */
    public long duration;
    /** On the compensating rest: it was long enough to carry the whole deficit. */
    public boolean complete;
    /** Seconds from the end of the reduced rest to the compensating rest. */
    public long deficitAge;
    /** The compensation deadline (end of the third week after) lies within the data. */
    public boolean finished;
    /** The compensation deadline has passed at the read time. */
    public boolean expired;
    /** Work periods: its length as h:mm, and the number of activity changes in it. */
    public String prefix = "";
    public int count;
    public boolean showNote;
    public boolean showRefuel;
    public boolean showCountry;
    public boolean showFerry;
    /** Weekly rests: the pairs of consecutive weeks it counts for (two per rest), and which pair is checked. */
    public ArrayList<ArrayList<WeekSlot>> weekLists = new ArrayList<>();
    public int weekPos;

    public ActivityEntry(EntryKind kind, ZonedDateTime startTime, ZonedDateTime endTime) {
        this.kind = kind;
        // Starts equal to kind, so an entry keeps its own kind as the previous one unless
        // previousKind is set afterwards, as the first entry does.
        this.previousKind = kind;
        this.startTime = startTime;
        this.endTime = endTime;
        // Both dates are taken in DateUtils.zone, not in the times' own zones, so an entry from
        // 23:00 to 07:00 in that zone gets two different dates whatever offset the ZonedDateTime
        // values carry.
        this.firstDate = startTime.withZoneSameInstant(DateUtils.zone).toLocalDate();
        this.lastDate = endTime.withZoneSameInstant(DateUtils.zone).toLocalDate();
    }

    /**
     * The length in whole seconds as DateUtils.secondsBetween counts it; durationText formats this
     * value.
     */
    public final int seconds() {
        return DateUtils.secondsBetween(startTime, endTime);
    }

    /**
     * showTime picks date-time ends or date-only ends; both ends use the same format and are
     * joined by " - ".
     */
    public final String timeRangeText(boolean showTime) {
        return showTime ? DateUtils.formatDateTime(startTime) + " - " + DateUtils.formatDateTime(endTime) : DateUtils.formatDate(startTime) + " - " + DateUtils.formatDate(endTime);
    }

    /** The length, and unless compact which rest it is. */
    public final String durationText(Context context, boolean compact) {
        // Only whole minutes show, because formatDuration drops the leftover seconds: 5430 seconds
        // reads 1:30.
        String length = ActivityFormatter.formatDuration(seconds());
        // Work periods never get a rest label, whatever compact says.
        if (compact || kind == EntryKind.WorkPeriod) {
            return length;
        }
        // The chain ends in the reduced weekly label; WorkPeriod has already returned above, so
        // only WeeklyReduced reaches that last branch.
        int label = kind == EntryKind.DailyNormal ? R.string.rest_daily_normal : kind == EntryKind.DailyReduced ? R.string.rest_daily_reduced : kind == EntryKind.WeeklyNormal ? R.string.rest_weekly_normal : R.string.rest_weekly_reduced;
        return length + " " + context.getString(label);
    }

    /** The weekly line: which rest it is and what it still owes. */
    public final CharSequence summary(Context context) {
        // The chain ends in the normal daily label, which any kind not named before it receives,
        // WorkPeriod included.
        int label = kind == EntryKind.WeeklyReduced ? R.string.rest_weekly_reduced : kind == EntryKind.WeeklyNormal ? R.string.rest_weekly_normal : kind == EntryKind.DailyReduced ? R.string.rest_daily_reduced : R.string.rest_daily_normal;
        String text = context.getString(label);
        // Only a positive deficit adds the owed part; a deficit of zero leaves just the kind's
        // name.
        if (deficit > 0) {
            // The rest reads as compensated only when the linked rest exists and carried the whole
            // deficit; otherwise the owed time shows, e.g. a deficit of 36000 gives the compensate
            // text with 10:00, even when a partial compensation is linked.
            text = text + ", " + (nextEntry != null && nextEntry.complete ? context.getString(R.string.rest_compensated) : context.getString(R.string.rest_compensate, ActivityFormatter.formatDuration(deficit)));
        }
        return text;
    }

    /**
     * The start shows date and time but the end only the time, so an entry passing midnight shows
     * no end date.
     */
    public final String periodText() {
        return DateUtils.formatDateTime(startTime) + " - " + DateUtils.formatTime(endTime);
    }

    /** The week of the time, e.g. "Week 11". */
    public static String describe(Context context, ZonedDateTime time) {
        // ISO week number in DateUtils.zone: weeks start on Monday and week 1 holds the year's
        // first Thursday, so near New Year the number can belong to the adjacent year.
        return context.getString(R.string.week_label, time.withZoneSameInstant(DateUtils.zone).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
    }

    /**
     * The text depends only on the time, through DateUtils.formatDay.
     */
    public static CharSequence dayLabel(Context context, ZonedDateTime time) {
        return DateUtils.formatDay(time);
    }
}
