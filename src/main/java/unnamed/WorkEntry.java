/*
 * An immutable record of one infringement, built from the calculation's results, with helpers that
 * turn it into display text. The fine type's ordinal indexes TITLES to find the string resource.
 * The start time and duration are formatted through DateUtils and ActivityFormatter.
 * getDescription combines the title, the time taken and the limit into one localized string, and
 * falls back to the bare title when there is no limit.
 */
package unnamed;

import android.content.Context;

import java.time.ZonedDateTime;

import eu.selvebex.drivercardreader_common.R;

/**
 * One infringement the calculation found: which rule, when, how long (seconds against the limit)
 * and how grave (the categories of Directive 2006/22/EC Annex III).
 */
public final class WorkEntry {
    // Ordinal 0 is no rule; the others follow the fine settings screen (FineListAdapter picks the
    // article page by ordinal).
    public enum FineType {None, WeekDriving_one, WeekDriving_two, DayDriving_9, DayDriving_10, ContinuousDriving, NightDrivingBus, Weekly_TooShort_45, Weekly_TooShort_24, Weekly_TooShort_Bus, Weekly_TooLate, Weekly_TooLate_Bus, Rest_DailyNormal_Fine, Rest_DailySplit_Fine, Rest_DailyReduced_Fine, Rest_DailyStaff_Fine, Mode_Incorrect_Use, Missing_CountryCode, Missing_CountryCode_Border, Missing_ManualEntry, Rest45InVehicle, VehicleCheck, WeekWorking_48, WeekWorking_60, Working_IsNight_10, ContinuousWorking_6, ContinuousWorking_9, ContinuousWorking_6S, VirtualTravel}

    /** Minor, serious, very serious, most serious infringement; None for a notice. */
    public enum Severity {None, MI, SI, VSI, MSI}

    /** EU: the driving and rest rules (Reg. 561/2006, 165/2014); OTHER: working time and company rules. */
    public enum Source {EU, OTHER}

    /**
     * Indexed by FineType ordinal, so its order must match the enum exactly. Entry 0, for None, is
     * 0 rather than a string id. A new FineType needs an entry at the same position, or every
     * later title shifts and the last lookup runs past the end.
     */
    static final int[] TITLES = {0, R.string.fine_WeekDriving_one, R.string.fine_WeekDriving_two, R.string.fine_DayDriving_9, R.string.fine_DayDriving_10, R.string.fine_ContinuousDriving, R.string.fine_NightDrivingBus, R.string.fine_Weekly_TooShort_45, R.string.fine_Weekly_TooShort_24, R.string.fine_Weekly_TooShort_Bus, R.string.fine_Weekly_TooLate, R.string.fine_Weekly_TooLate_Bus, R.string.fine_Rest_DailyNormal_Fine, R.string.fine_Rest_DailySplit_Fine, R.string.fine_Rest_DailyReduced_Fine, R.string.fine_Rest_DailyStaff_Fine, R.string.fine_Mode_Incorrect_Use, R.string.fine_Missing_CountryCode, R.string.fine_Missing_CountryCode_Border, R.string.fine_Missing_ManualEntry, R.string.fine_Rest45InVehicle, R.string.fine_VehicleCheck, R.string.fine_WeekWorking_48, R.string.fine_WeekWorking_60, R.string.fine_Working_IsNight_10, R.string.fine_ContinuousWorking_6, R.string.fine_ContinuousWorking_9, R.string.fine_ContinuousWorking_6S, R.string.fine_VirtualTravel};

    public final FineType type;
    public final ZonedDateTime startTime;
    public final ZonedDateTime endTime;
    /** The time taken (driving, working, rest or gap), in seconds. */
    public final int seconds;
    /** The limit it is measured against, in seconds; 0 when the rule has none. */
    public final int limit;
    public final Severity severity;
    public final Source source;
    /** Which article page explains it: "1+1"/"2+2" weekly rest patterns ("noc," uncompensated), "overdrive", "overrun" or "". */
    public final String code;

    /**
     * Stores every value exactly as given, with no checks. A null type only surfaces later, when
     * getTitle calls ordinal on it.
     */
    public WorkEntry(FineType type, ZonedDateTime startTime, ZonedDateTime endTime, int seconds, int limit, Severity severity, Source source, String code) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.seconds = seconds;
        this.limit = limit;
        this.severity = severity;
        this.source = source;
        this.code = code;
    }

    /**
     * Looks the title up by ordinal. For example, DayDriving_10 has ordinal 4 and picks TITLES[4],
     * R.string.fine_DayDriving_10.
     */
    public final String getTitle(Context context) {
        return context.getString(TITLES[type.ordinal()]);
    }

    /**
     * Only startTime is formatted; endTime plays no part in any of the texts.
     */
    public final String getTimeText() {
        return DateUtils.formatDateTime(startTime);
    }

    /**
     * Formats seconds, the time taken, and not the limit.
     */
    public final String getDurationText() {
        return ActivityFormatter.formatDuration(seconds);
    }

    /** The rule's title with what was taken against the limit, e.g. "Daily driving over 10 h: 10:40 (limit 10:00)". */
    public final String getDescription(Context context) {
        // A zero limit would leave the format's third value with nothing to compare against, so
        // the title is returned alone.
        if (limit == 0) {
            return getTitle(context);
        }
        // The title, the formatted time taken and the formatted limit fill fine_value_limit's
        // three arguments in that order.
        return context.getString(R.string.fine_value_limit, getTitle(context), getDurationText(), ActivityFormatter.formatDuration(limit));
    }
}
