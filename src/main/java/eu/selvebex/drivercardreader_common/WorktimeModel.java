/*
 * Holds one report row per week, month, rest, shift or day: callers set its seconds figures,
 * counts and texts, then fill() copies them into the minute and display fields the other outputs
 * read. Those copies are made only when fill() runs, so a figure changed afterwards shows up only
 * in the fields the PDF reads until fill() runs again. Totals rows also carry named hour amounts
 * in entries.
 */
package eu.selvebex.drivercardreader_common;

import java.time.ZonedDateTime;
import java.util.ArrayList;

/**
 * The rows of the work-time report (ActivityWorktime): the list (ReportAdapter), the PDF
 * (WorktimePdfRenderer) and the CSV (WorktimeExportTask) show the same rows, each by the figures
 * it names. The PDF figures are seconds; fill() derives the minutes the list and the CSV show.
 */
public final class WorktimeModel {

    /** Kinds by ordinal, as the adapter, the renderer and the CSV switch on them: 0/1 group headers, 2 a rest, 3/4 a shift, 5/6 a day, 7/8 a period's totals. */
    public enum RowKind {WeekHeader, MonthHeader, Rest, ShiftDayHeader, ShiftDay, Day, Holiday, WeekSummary, MonthSummary}

    /** Whether a totals row sums days or shifts; Not for the others. */
    public enum RowPeriod {Not, Day, Shift}

    /** A named amount of hours of a totals row. */
    public static final class RowEntry {
        public final String name;
        public final String type;
        /**
         * hours is mutable while name and type are fixed, so callers can add to a totals entry in
         * place.
         */
        public double hours;

        public RowEntry(String name, String type, double hours) {
            this.name = name;
            this.type = type;
            this.hours = hours;
        }

        /**
         * getLabel and getValue return name and hours unchanged.
         */
        public String getLabel() {
            return name;
        }

        public double getValue() {
            return hours;
        }
    }

    public static final class ReportRow {
        public final RowKind kind;
        public final RowPeriod period;
        public final ZonedDateTime start;
        /**
         * end starts equal to start, so a row has zero length until a caller sets it.
         */
        public ZonedDateTime end;
        /**
         * The texts start empty, not null, so fill() and the outputs never meet a null from an
         * untouched row.
         */
        public String label = "";
        public String title = "";
        public String note = "";
        public String startText = "";
        public String stopText = "";
        public String deltaText = "";
        /**
         * Only totals rows are expected to fill entries.
         */
        public final ArrayList<RowEntry> entries = new ArrayList<>();
        public boolean noDivider;

        /** Seconds of driving, work, availability, breaks (restTime) and rest (restLimit); the 2 figures are those in crew. */
        public int driveTime, workTime, availTime, restTime, restLimit;
        public int driveTime2, workTime2, availTime2, restTime2;
        /** Seconds from the start to the end of the shifts. */
        public int extra;
        public boolean hasManual, hasUnknown;
        public int distance;
        public int driveCount, workCount, restCount, shiftCount;
        /** A rest row: its minutes and its text. */
        public int count;
        public String countText = "";

        /** Minutes of the CSV. */
        public int driveMinutes, workMinutes, availableMinutes, fatigueMinutes, restMinutes;
        public int coDriveMinutes, coWorkMinutes, coAvailableMinutes, coRestMinutes, deltaMinutes;

        /** Minutes of the list (drivingTime, partA breaks, partB rest; the totals are those in crew), the start time and its colour. */
        public int drivingTime, partA, partB, drivingTotal, restTotal, workTotal, extraTotal, subtitle;
        public ZonedDateTime clock;
        public boolean isHighlighted, isAlert;
        public int segment1, segment2, segment3, segment4;

        public ReportRow(RowKind kind, RowPeriod period, ZonedDateTime start) {
            this.kind = kind;
            this.period = period;
            this.start = start;
            this.end = start;
        }

        /** Derives the figures of the list and of the CSV from those of the PDF. */
        public void fill() {
            // Whole minutes by integer division, truncating: driveTime 5459 s gives 90, not 91.
            driveMinutes = drivingTime = driveTime / 60;
            workMinutes = workTime / 60;
            availableMinutes = availTime / 60;
            fatigueMinutes = partA = restTime / 60;
            restMinutes = partB = restLimit / 60;
            coDriveMinutes = drivingTotal = driveTime2 / 60;
            // The list's restTotal takes the crew working minutes, workTotal the crew availability
            // and extraTotal the crew rest; these pairs are set from the same source, as written
            // here.
            coWorkMinutes = restTotal = workTime2 / 60;
            coAvailableMinutes = workTotal = availTime2 / 60;
            coRestMinutes = extraTotal = restTime2 / 60;
            // subtitle receives the minutes of extra.
            deltaMinutes = subtitle = extra / 60;
            // The four segments copy the counts unchanged.
            segment1 = driveCount;
            segment2 = workCount;
            segment3 = restCount;
            segment4 = shiftCount;
            // title and clock copy label and start as they are now, so label must be set before
            // fill().
            title = label;
            clock = start;
            isHighlighted = hasManual;
            isAlert = hasUnknown;
        }
    }
}
