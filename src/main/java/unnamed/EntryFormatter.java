/*
 * Converts hours to whole minutes and hands them to ActivityFormatter; 1.5 hours gives 90 minutes,
 * and 0.999 hours rounds from 59.94 to 60.
 */
package unnamed;

import android.content.Context;

/**
 * Text of an amount of hours of a work-time totals row (WorktimeModel.RowEntry), as h:mm.
 */
public final class EntryFormatter {

    public static String format(Context context, double hours) {
        return ActivityFormatter.formatMinutes(Math.round(hours * 60));
    }
}
