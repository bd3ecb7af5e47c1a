/*
 * Turns a confirmed period choice into a background export. onClick reads the card holder from
 * SessionState. It widens DateRangeDialog's start and end to whole weeks or months and moves them
 * into DateUtils.zone. It then opens a progress dialog and starts a thread running
 * WorktimeExportTask with this listener. That task reads the export options back from these
 * fields. DateRangeDialog.dialog is dismissed after the try block, whether a card was present,
 * absent, or an exception was shown in an alert.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.DateUtils;
import unnamed.ProgressDialog;

/**
 * Click handler that widens the period held in DateRangeDialog to whole weeks or months, then starts
 * the export on a background thread. That thread reads these fields, so they are final and set
 * once.
 */
public final class WorktimeExportClickListener implements View.OnClickListener{
    public final Context context;

    /**
     * Its ordinal picks the case in onClick. Any ordinal past 3 leaves both times null.
     */
    public final ActivityWorktime.PeriodType periodType;
    /**
     * WorktimeExportTask acts only when this equals "PDF" or "CSV" exactly.
     */
    public final String format;
    /**
     * Raw list of WorktimeModel.ReportRow items. The CSV export casts and reads it in place, while
     * the PDF export hands the renderer a copy.
     */
    public final ArrayList entries;
    /**
     * Makes the CSV totals include available minutes. Also passed to the PDF renderer.
     */
    public final boolean includeDetails;
    /**
     * Makes the CSV totals include rest minutes. Also passed to the PDF renderer.
     */
    public final boolean includeTotals;
    /**
     * Read only by the PDF export, which passes it to the renderer.
     */
    public final boolean includeBreaks;
    /**
     * Adds the co-driver columns to the CSV header and fills them in.
     */
    public final boolean includeCoDriver;
    /**
     * Chooses the CSV column layout and which row kinds write cells. Also passed to the renderer.
     */
    public final boolean shiftBased;
    /**
     * Passed to FileSaver.save, together with the context and format, when the bytes are saved.
     */
    public final ActivityResultLauncher<Intent> destination;

    public WorktimeExportClickListener(Context context, ActivityWorktime.PeriodType periodType, String format, ArrayList entries, boolean includeDetails, boolean includeTotals, boolean includeBreaks, boolean includeCoDriver, boolean shiftBased, ActivityResultLauncher<Intent> destination) {
        this.context = context;

        this.periodType = periodType;
        this.format = format;
        this.entries = entries;
        this.includeDetails = includeDetails;
        this.includeTotals = includeTotals;
        this.includeBreaks = includeBreaks;
        this.includeCoDriver = includeCoDriver;
        this.shiftBased = shiftBased;
        this.destination = destination;
    }

    @Override
    public final void onClick(View view) {
        ServerApi.logEvent(context, "SelvebexDialogPeriodForWorktime", "onClick[OK]");

        try {
            // A null card holder skips the whole export, and only the dialog dismissal below still
            // runs.
            CardData.CardHolder cardHolder = SessionState.getDddFile();

            if (cardHolder != null) {
                // Passed to startOfWeek in both weekly cases to set the day that weeks start on.
                int firstWeekDay = SettingsHelper.getFirstDayOfWeek();
                ZonedDateTime startTime = null;
                ZonedDateTime endTime = null;

                // Cases 0 and 1 convert the instant; cases 2 and 3 keep the local date-time fields in the export zone.
                switch (periodType.ordinal()) {
                    case 0:
                        // The snapped dates are written back to DateRangeDialog, so they persist after
                        // this click. Start moves one minute past the start of its period. End
                        // becomes one minute before the period that follows its own. For example,
                        // if startOfWeek gives Monday 00:00, start becomes Monday 00:01 and end
                        // becomes the Sunday 23:59 that closes the end date's week.
                        DateRangeDialog.startDate = DateUtils.startOfWeek(DateRangeDialog.startDate, firstWeekDay);
                        DateRangeDialog.endDate = DateUtils.startOfWeek(DateRangeDialog.endDate, firstWeekDay);

                        DateRangeDialog.startDate = DateRangeDialog.startDate.plusMinutes(1);
                        DateRangeDialog.endDate = DateRangeDialog.endDate.plusWeeks(1);
                        DateRangeDialog.endDate = DateRangeDialog.endDate.plusMinutes(-1);

                        startTime = DateRangeDialog.startDate.withZoneSameInstant(DateUtils.zone);
                        endTime = DateRangeDialog.endDate.withZoneSameInstant(DateUtils.zone);
                        break;

                    // Snaps like case 0, but by month. If startOfMonth gives the 1st at 00:00, a
                    // start on the 10th becomes the 1st at 00:01. An end on the 20th becomes the
                    // last day of its month at 23:59: plusMonths lands on the next month's 1st and
                    // one minute is then taken off, whatever the month's length.
                    case 1:
                        DateRangeDialog.startDate = DateUtils.startOfMonth(DateRangeDialog.startDate, 1);
                        DateRangeDialog.endDate = DateUtils.startOfMonth(DateRangeDialog.endDate, 1);

                        DateRangeDialog.startDate = DateRangeDialog.startDate.plusMinutes(1);
                        DateRangeDialog.endDate = DateRangeDialog.endDate.plusMonths(1);
                        DateRangeDialog.endDate = DateRangeDialog.endDate.plusMinutes(-1);

                        startTime = DateRangeDialog.startDate.withZoneSameInstant(DateUtils.zone);
                        endTime = DateRangeDialog.endDate.withZoneSameInstant(DateUtils.zone);
                        break;

                    // Snaps exactly as case 0 does; only the zone step below differs.
                    case 2:
                        DateRangeDialog.startDate = DateUtils.startOfWeek(DateRangeDialog.startDate, firstWeekDay);
                        DateRangeDialog.endDate = DateUtils.startOfWeek(DateRangeDialog.endDate, firstWeekDay);

                        DateRangeDialog.startDate = DateRangeDialog.startDate.plusMinutes(1);
                        DateRangeDialog.endDate = DateRangeDialog.endDate.plusWeeks(1);
                        DateRangeDialog.endDate = DateRangeDialog.endDate.plusMinutes(-1);

                        // ZonedDateTime.of drops nanoseconds. A local time that falls in a
                        // daylight-saving gap of DateUtils.zone is moved later by the length of
                        // the gap.
                        startTime = ZonedDateTime.of(DateRangeDialog.startDate.getYear(), DateRangeDialog.startDate.getMonthValue(), DateRangeDialog.startDate.getDayOfMonth(), DateRangeDialog.startDate.getHour(), DateRangeDialog.startDate.getMinute(), DateRangeDialog.startDate.getSecond(), 0, DateUtils.zone);
                        endTime = ZonedDateTime.of(DateRangeDialog.endDate.getYear(), DateRangeDialog.endDate.getMonthValue(), DateRangeDialog.endDate.getDayOfMonth(), DateRangeDialog.endDate.getHour(), DateRangeDialog.endDate.getMinute(), DateRangeDialog.endDate.getSecond(), 0, DateUtils.zone);
                        break;

                    // Snaps as case 1 does, then rebuilds both times from their fields as case 2
                    // does.
                    case 3:
                        DateRangeDialog.startDate = DateUtils.startOfMonth(DateRangeDialog.startDate, 1);
                        DateRangeDialog.endDate = DateUtils.startOfMonth(DateRangeDialog.endDate, 1);

                        DateRangeDialog.startDate = DateRangeDialog.startDate.plusMinutes(1);
                        DateRangeDialog.endDate = DateRangeDialog.endDate.plusMonths(1);
                        DateRangeDialog.endDate = DateRangeDialog.endDate.plusMinutes(-1);

                        startTime = ZonedDateTime.of(DateRangeDialog.startDate.getYear(), DateRangeDialog.startDate.getMonthValue(), DateRangeDialog.startDate.getDayOfMonth(), DateRangeDialog.startDate.getHour(), DateRangeDialog.startDate.getMinute(), DateRangeDialog.startDate.getSecond(), 0, DateUtils.zone);
                        endTime = ZonedDateTime.of(DateRangeDialog.endDate.getYear(), DateRangeDialog.endDate.getMonthValue(), DateRangeDialog.endDate.getDayOfMonth(), DateRangeDialog.endDate.getHour(), DateRangeDialog.endDate.getMinute(), DateRangeDialog.endDate.getSecond(), 0, DateUtils.zone);
                        break;

                    // Both times stay null and are passed to the task as they are.
                    default:
                        break;
                }

                // Shown before the thread starts. The task holds it, and SavePdfOnUiThread or
                // SaveCsvOnUiThread dismisses it on the UI thread.
                ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.waiting_watch_share));
                // start returns at once, so the export runs on its own thread while onClick goes
                // on to close the period dialog.
                Thread thread = new Thread(new WorktimeExportTask(this, startTime, endTime, cardHolder, progress));
                thread.start();
            }
        } catch (Exception ex) {
            // Only exceptions thrown on this thread reach this catch, for example from the date
            // steps or from opening the progress dialog. Failures inside the export thread are
            // handled by the task.
            AlertHelper.show(context, context.getString(R.string.error_dialog_title), ex.getMessage());
        }

        // Runs after the try block whether or not a card was loaded or an exception was caught.
        DateRangeDialog.dialog.dismiss();
    }

}
