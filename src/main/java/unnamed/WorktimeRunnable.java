/*
 * Works out the overall date range covered by a worktime report and opens a date range dialog for
 * exporting it. Only shift-day, week and month header rows count: the earliest start is found with
 * a forward pass and the latest end with a backward pass. Both are converted to DateUtils.zone and
 * truncated to the start of the day. They are stored in the static DateRangeDialog fields before
 * the dialog is built. The export listener receives the same rows and every option given here,
 * along with the save launcher. When no header row exists, no dialog is shown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import eu.selvebex.drivercardreader_common.ActivityWorktime;
import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.WorktimeModel;
import eu.selvebex.drivercardreader_common.WorktimeDialogCancelListener;
import eu.selvebex.drivercardreader_common.WorktimeExportClickListener;

import java.time.ZonedDateTime;
import java.util.ArrayList;

public final class WorktimeRunnable implements Runnable {
    public final Context context;
    public final ActivityResultLauncher<Intent> saveLauncher;
    public final String format;
    public final ActivityWorktime.PeriodType dateRange;
    public final ArrayList rows;
    public final boolean includeDetails;
    public final boolean includeTotals;
    public final boolean includeBreaks;
    public final boolean includeCoDriver;
    public final boolean shiftBased;

    public WorktimeRunnable(Context context, ActivityResultLauncher<Intent> saveLauncher, String format, ActivityWorktime.PeriodType dateRange, ArrayList rows,
                     boolean includeDetails, boolean includeTotals, boolean includeBreaks,
                     boolean includeCoDriver, boolean shiftBased) {
        this.context = context;
        this.saveLauncher = saveLauncher;
        this.format = format;
        this.dateRange = dateRange;
        this.rows = rows;
        this.includeDetails = includeDetails;
        this.includeTotals = includeTotals;
        this.includeBreaks = includeBreaks;
        this.includeCoDriver = includeCoDriver;
        this.shiftBased = shiftBased;
    }

    @Override
    public void run() {
        ZonedDateTime minDateTime = null;
        ZonedDateTime maxDateTime = null;

        // Earliest start and latest end among the shift day, week and month header rows
        for (int i = 0; i < rows.size(); i++) {
            // Every element of rows must be a WorktimeModel.ReportRow, or the cast throws.
            WorktimeModel.ReportRow day = (WorktimeModel.ReportRow) rows.get(i);
            WorktimeModel.RowKind type = day.kind;

            if (type.equals(WorktimeModel.RowKind.ShiftDayHeader)
                    || type.equals(WorktimeModel.RowKind.WeekHeader)
                    || type.equals(WorktimeModel.RowKind.MonthHeader)) {
                ZonedDateTime start = day.start;

                if (minDateTime == null || start.compareTo(minDateTime) < 0) {
                    minDateTime = start;
                }
            }
        }

        // The end is sought over all rows again, from the end. Every header row is still checked,
        // so the result is the latest end whatever the order of rows.
        for (int i = rows.size() - 1; i >= 0; i--) {
            WorktimeModel.ReportRow day = (WorktimeModel.ReportRow) rows.get(i);
            WorktimeModel.RowKind type = day.kind;

            if (type.equals(WorktimeModel.RowKind.ShiftDayHeader)
                    || type.equals(WorktimeModel.RowKind.WeekHeader)
                    || type.equals(WorktimeModel.RowKind.MonthHeader)) {
                ZonedDateTime end = day.end;

                if (maxDateTime == null || end.compareTo(maxDateTime) > 0) {
                    maxDateTime = end;
                }
            }
        }

        // Both bounds are null only when no row is a header row; in that case the method does
        // nothing.
        if (minDateTime != null && maxDateTime != null) {
            // The instant is moved into DateUtils.zone before truncating, so the day is the one in
            // that zone.
            DateRangeDialog.startDate = DateUtils.startOfDay(minDateTime
                    .withZoneSameInstant(DateUtils.zone));

            // The end date is also cut to midnight. A latest end at 17:30 becomes 00:00 of that
            // same day, not the following day.
            DateRangeDialog.endDate = DateUtils.startOfDay(maxDateTime
                    .withZoneSameInstant(DateUtils.zone));

            // The date fields are set before this call, and the export and cancel listeners are
            // attached here.
            DateRangeDialog.showDateRangeDialog(
                    context,
                    new WorktimeExportClickListener(
                            context,
                            dateRange,
                            format,
                            rows,
                            includeDetails,
                            includeTotals,
                            includeBreaks,
                            includeCoDriver,
                            shiftBased,
                            saveLauncher
                    ),
                    new WorktimeDialogCancelListener(context)
            );

            // The dialog is shown through the static DateRangeDialog.dialog field after
            // showDateRangeDialog returns.
            DateRangeDialog.dialog.show();
        }
    }
}
