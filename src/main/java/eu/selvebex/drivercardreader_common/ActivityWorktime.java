/*
 * Turns the calculator result held in SessionState into report rows and lists them through
 * ReportAdapter. build groups either the calculator's shifts and rests or its days by week or
 * month in DateUtils.zone. For each group it emits a header, the item rows and a totals row, whose
 * figures measure sums from the calculator's activity periods. Menu switches change periodType or
 * the include flags and rerun show, which rebuilds the rows, replaces the adapter and refreshes
 * the menu. The export items pass the current rows and flags to WorktimeRunnable, and without a
 * calculator result only the stored error message is shown.
 */
package eu.selvebex.drivercardreader_common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActivityCalculator;
import unnamed.ActivityEntry;
import unnamed.ActivityEntry2;
import unnamed.ActivityFormatter;
import unnamed.DateUtils;
import unnamed.DddConverter;
import unnamed.BaseActivity;
import unnamed.StringUtil;
import unnamed.WorktimeRunnable;

/**
 * The work time of the card that ShowWorkTimeClickListener calculated into SessionState: per week
 * or month, its shifts (with the rests between them) or its days, each with driving, work,
 * availability and rest, and the period's totals. The menu chooses shifts or days, weeks or
 * months, what the totals add, and exports the rows of a picked period as PDF or CSV.
 */
public final class ActivityWorktime extends BaseActivity {

    /**
     * How a report groups its rows and how its export (WorktimeExportClickListener) widens the
     * picked dates: shifts by week or month (the instants), days by week or month (the dates).
     */
    public enum PeriodType {Week, Month, DayWeek, DayMonth}

    /**
     * Null when no result was calculated; then no rows are ever built and the export items stay
     * hidden.
     */
    public ActivityCalculator calc;
    public final ArrayList<WorktimeModel.ReportRow> rows = new ArrayList<>();
    /**
     * Bit 1 of the ordinal chooses days over shifts and bit 0 chooses months over weeks; the menu
     * toggles rely on this order.
     */
    public PeriodType periodType = PeriodType.Week;
    /** Availability and rest added to the totals, rests listed in the PDF, crew figures shown, only the totals exported. */
    public boolean includeDetails = true, includeTotals, includeBreaks = true, includeCoDriver, totalsOnly;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_worktime);
        ServerApi.logEvent(this, "ActivityWorktime", "onCreate");
        calc = SessionState.getRestResult();
        TextView error = findViewById(R.id.worktime_error);
        // Returns before show, so rows stays empty.
        if (calc == null) {
            error.setText(SessionState.errorMessage);
            return;
        }
        error.setVisibility(View.GONE);
        show();
    }

    /** Builds the rows for the period type and the switches, and lists them. */
    public final void show() {
        build();
        ((ListView) findViewById(R.id.worktime_list)).setAdapter(new ReportAdapter(this, rows, includeDetails, includeTotals, includeCoDriver));
        // Refreshes the check marks and the export items, whose visibility depends on whether rows
        // is now empty.
        invalidateOptionsMenu();
    }

    /** The rows per week or month: its header, its rests and shifts (or its days), its totals. */
    final void build() {
        rows.clear();
        // Week and Month (ordinals 0 and 1) list shifts; DayWeek and DayMonth list days.
        boolean byShift = periodType.ordinal() < 2;
        boolean byMonth = periodType == PeriodType.Month || periodType == PeriodType.DayMonth;
        // Shifts (the calculator's work periods) and the rests between them, or the days.
        ArrayList<Object> items = new ArrayList<>();
        if (byShift) {
            ArrayList<ActivityEntry> entries = new ArrayList<>(calc.activityEntries);
            entries.addAll(calc.workPeriods);
            // Work periods and rests are merged by start time, so each rest comes right after the
            // shift it follows; the grouping below also needs the items in time order.
            entries.sort((a, b) -> a.startTime.compareTo(b.startTime));
            items.addAll(entries);
        } else {
            items.addAll(calc.days);
        }
        WorktimeModel.ReportRow header = null;
        WorktimeModel.ReportRow total = null;
        WorktimeModel.ReportRow shift = null;
        WorktimeModel.ReportRow shiftTotal = null;
        for (Object item : items) {
            ActivityEntry entry = byShift ? (ActivityEntry) item : null;
            ZonedDateTime start = byShift ? entry.startTime : ((ActivityCalculator.Day) item).date;
            ZonedDateTime end = byShift ? entry.endTime : start.plusDays(1);
            // Grouping uses the start in the report zone, so an item belongs to the week or month
            // in which it starts, even if it runs past that period's end.
            ZonedDateTime local = start.withZoneSameInstant(DateUtils.zone);
            ZonedDateTime group = byMonth ? DateUtils.startOfMonth(local, 1) : DateUtils.startOfWeek(local, SettingsHelper.getFirstDayOfWeek());
            // A new group starts whenever the week or month key changes; the previous group's
            // totals row is closed first, so each totals row follows its own items.
            if (header == null || !header.start.equals(group)) {
                close(total);
                header = new WorktimeModel.ReportRow(byMonth ? WorktimeModel.RowKind.MonthHeader : WorktimeModel.RowKind.WeekHeader, WorktimeModel.RowPeriod.Not, group);
                // A period ends a minute before the next, so a picked period's bounds don't take in its neighbours.
                header.end = (byMonth ? group.plusMonths(1) : group.plusWeeks(1)).minusMinutes(1);
                // A week starting Monday 00:00 ends Sunday 23:59; a month starting 1 March 00:00
                // ends 31 March 23:59.
                header.label = byMonth ? group.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault()))
                        : ActivityEntry.describe(this, group) + "  " + DateUtils.formatDate(group) + " - " + DateUtils.formatDate(header.end);
                header.startText = DateUtils.formatDateTime(group);
                header.stopText = DateUtils.formatDateTime(header.end);
                header.fill();
                rows.add(header);
                // The totals row is created with the header but added to rows only by close, after
                // the group's last item.
                total = new WorktimeModel.ReportRow(byMonth ? WorktimeModel.RowKind.MonthSummary : WorktimeModel.RowKind.WeekSummary, byShift ? WorktimeModel.RowPeriod.Shift : WorktimeModel.RowPeriod.Day, group);
                total.end = header.end;
                total.label = ActivityFormatter.totalLabel;
            }
            if (!byShift) {
                boolean holiday = ((ActivityCalculator.Day) item).holiday;
                WorktimeModel.ReportRow day = new WorktimeModel.ReportRow(holiday ? WorktimeModel.RowKind.Holiday : WorktimeModel.RowKind.Day, WorktimeModel.RowPeriod.Day, start);
                day.end = end;
                day.label = DateUtils.formatDate(start);
                day.note = holiday ? StringUtil.localizeTokens(this, "#SYS#HOLIDAY") : "";
                // The day and its group's totals each add the activity periods that fall within
                // the day's 24 hours.
                measure(day, start, end);
                measure(total, start, end);
                // For a day the rest limit is its measured rest time; for the totals it is the
                // running rest sum so far.
                day.restLimit = day.restTime;
                total.restLimit = total.restTime;
                day.fill();
                rows.add(day);
            } else if (entry.kind != ActivityEntry.EntryKind.WorkPeriod) {
                WorktimeModel.ReportRow rest = new WorktimeModel.ReportRow(WorktimeModel.RowKind.Rest, WorktimeModel.RowPeriod.Not, start);
                rest.end = end;
                rest.label = entry.timeRangeText(true);
                rest.note = entry.durationText(this, false);
                // Counted in minutes: a rest of 39600 seconds gives 660.
                rest.count = entry.seconds() / 60;
                rest.countText = rest.note;
                rest.fill();
                rows.add(rest);
                // The rest that ends a shift is that shift's rest, in the totals of the shift's period.
                if (shift != null && shift.end.equals(start)) {
                    shift.restLimit = entry.seconds();
                    shift.fill();
                    shiftTotal.restLimit += entry.seconds();
                    shiftTotal.fill();
                }
            } else {
                WorktimeModel.ReportRow day = new WorktimeModel.ReportRow(WorktimeModel.RowKind.ShiftDayHeader, WorktimeModel.RowPeriod.Shift, start);
                day.end = end;
                day.label = DateUtils.formatDay(start);
                day.note = entry.periodText();
                day.startText = DateUtils.formatDateTime(start);
                day.stopText = DateUtils.formatDateTime(end);
                day.deltaText = ActivityFormatter.formatDuration(entry.seconds());
                day.fill();
                rows.add(day);
                shift = new WorktimeModel.ReportRow(WorktimeModel.RowKind.ShiftDay, WorktimeModel.RowPeriod.Shift, start);
                shift.end = end;
                shift.label = DateUtils.formatTime(start) + "-" + DateUtils.formatTime(end);
                // The work period's whole length in seconds, kept apart from the measured activity
                // seconds; the totals add these lengths and count the shifts.
                shift.extra = entry.seconds();
                shift.shiftCount = 1;
                measure(shift, start, end);
                measure(total, start, end);
                total.extra += shift.extra;
                total.shiftCount++;
                // Remembers which totals row this shift counted in, for the rest that follows it.
                shiftTotal = total;
                shift.fill();
                rows.add(shift);
            }
        }
        // Closes the last group; with no items total is still null and nothing is added.
        close(total);
    }

    /** Ends a period's rows with its totals. */
    void close(WorktimeModel.ReportRow total) {
        if (total != null) {
            total.fill();
            rows.add(total);
        }
    }

    /** Adds the calculator's activity periods within [from, to) to the row: seconds, counts and whether any was in crew, manual or unknown. */
    void measure(WorktimeModel.ReportRow row, ZonedDateTime from, ZonedDateTime to) {
        for (DddConverter period : calc.converters) {
            // Only the overlapping part counts: a driving period from 08:00 to 10:00 measured
            // against a row starting at 09:00 adds 3600 seconds and one to the count.
            int seconds = DateUtils.overlapSeconds(period.startTime, period.endTime, from, to);
            if (seconds == 0) {
                continue;
            }
            // The crew flag puts the same seconds a second time into the *2 sums; hasManual and
            // hasUnknown record the other two team modes below.
            boolean crew = period.team == ActivityEntry2.TeamMode.Szemelyzet;
            if (period.kind == ActivityEntry2.ActivityKind.DrivingDef) {
                row.driveTime += seconds;
                row.driveTime2 += crew ? seconds : 0;
                row.driveCount++;
            } else if (period.kind == ActivityEntry2.ActivityKind.Working) {
                row.workTime += seconds;
                row.workTime2 += crew ? seconds : 0;
                row.workCount++;
            } else if (period.kind == ActivityEntry2.ActivityKind.Availability) {
                row.availTime += seconds;
                row.availTime2 += crew ? seconds : 0;
            } else {
                row.restTime += seconds;
                row.restTime2 += crew ? seconds : 0;
                row.restCount++;
            }
            row.hasManual |= period.team == ActivityEntry2.TeamMode.KeziAdatbevitel;
            row.hasUnknown |= period.team == ActivityEntry2.TeamMode.Ismeretlen;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_worktime, menu);
        // The check marks are read back from the state fields each time the menu is rebuilt.
        menu.findItem(R.id.menu_worktime_days).setChecked(periodType.ordinal() >= 2);
        menu.findItem(R.id.menu_worktime_months).setChecked(periodType == PeriodType.Month || periodType == PeriodType.DayMonth);
        menu.findItem(R.id.menu_worktime_availability).setChecked(includeDetails);
        menu.findItem(R.id.menu_worktime_rest).setChecked(includeTotals);
        menu.findItem(R.id.menu_worktime_breaks).setChecked(includeBreaks);
        menu.findItem(R.id.menu_worktime_crew).setChecked(includeCoDriver);
        menu.findItem(R.id.menu_worktime_totals_only).setChecked(totalsOnly);
        // Exports are offered only once rows exist.
        menu.findItem(R.id.menu_worktime_pdf).setVisible(!rows.isEmpty());
        menu.findItem(R.id.menu_worktime_csv).setVisible(!rows.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_worktime_pdf || id == R.id.menu_worktime_csv) {
            // The runnable hands its title on as the export format: "PDF" or "CSV".
            new WorktimeRunnable(this, saveLauncher, id == R.id.menu_worktime_pdf ? "PDF" : "CSV", periodType, rows,
                    includeDetails, includeTotals, includeBreaks, includeCoDriver, totalsOnly).run();
            return true;
        }
        if (id == R.id.menu_worktime_days) {
            // XOR 2 swaps shifts and days but keeps the span: Week 0 with DayWeek 2, and Month 1
            // with DayMonth 3.
            periodType = PeriodType.values()[periodType.ordinal() ^ 2];
        } else if (id == R.id.menu_worktime_months) {
            // XOR 1 swaps week and month but keeps shifts or days: 0 with 1, and 2 with 3.
            periodType = PeriodType.values()[periodType.ordinal() ^ 1];
        } else if (id == R.id.menu_worktime_availability) {
            includeDetails = !includeDetails;
        } else if (id == R.id.menu_worktime_rest) {
            includeTotals = !includeTotals;
        } else if (id == R.id.menu_worktime_breaks) {
            includeBreaks = !includeBreaks;
        } else if (id == R.id.menu_worktime_crew) {
            includeCoDriver = !includeCoDriver;
        } else if (id == R.id.menu_worktime_totals_only) {
            totalsOnly = !totalsOnly;
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Without a calculator result the switches still flip, but nothing is rebuilt.
        if (calc != null) {
            show();
        }
        return true;
    }
}
