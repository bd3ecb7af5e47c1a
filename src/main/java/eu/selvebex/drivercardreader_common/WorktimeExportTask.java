/*
 * Builds the worktime export off the UI thread and hands the bytes back to it. run reads the
 * options from the listener, then takes the PDF branch or the CSV branch, chosen by the exact
 * format string. The PDF branch lays the renderer's rows out on A4 pages, measuring each row
 * before drawing it and starting a new page when it would not fit. The CSV branch fills a string
 * table whose columns depend on shiftBased, includeCoDriver and whether any row is a shift day,
 * then joins it with quoting. Either branch posts its bytes, or null after an exception, to a
 * UI-thread runnable.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityFormatter;
import unnamed.DateUtils;
import unnamed.ProgressDialog;

public final class WorktimeExportTask implements Runnable {
    /**
     * The listener whose context and export options run reads.
     */
    public final WorktimeExportClickListener outer;
    /**
     * Period bounds computed in onClick. Rows that do not overlap them are left out of both
     * exports.
     */
    public final ZonedDateTime startTime;
    public final ZonedDateTime endTime;
    public final CardData.CardHolder cardHolder;
    /**
     * Opened by onClick and dismissed by whichever save runnable is posted.
     */
    public final ProgressDialog progress;

    public WorktimeExportTask(WorktimeExportClickListener outer, ZonedDateTime startTime, ZonedDateTime endTime, CardData.CardHolder cardHolder, ProgressDialog progress) {
        this.outer = outer;
        this.startTime = startTime;
        this.endTime = endTime;
        this.cardHolder = cardHolder;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // Passed to the save runnables, which read cardHolder and progress from it.
        final WorktimeExportTask backgroundTask = this;
        final Context context = outer.context;
        // Compared with equals below, so a null format throws here, outside any try.
        final String format = outer.format;

        // PDF.
        if (format.equals("PDF")) {
            final ArrayList entries = outer.entries;
            final boolean includeDetails = outer.includeDetails;
            final boolean includeTotals = outer.includeTotals;
            final boolean includeBreaks = outer.includeBreaks;
            final boolean includeCoDriver = outer.includeCoDriver;
            final boolean shiftBased = outer.shiftBased;
            final ZonedDateTime startTime = backgroundTask.startTime;
            final ZonedDateTime endTime = backgroundTask.endTime;
            final CardData.CardHolder cardHolder = backgroundTask.cardHolder;

            // The renderer adds its header and summary rows to the list it is given: a copy keeps
            // them out of the screen's rows, so a second export does not sum them again.
            WorktimePdfRenderer renderer = new WorktimePdfRenderer(context, new ArrayList(entries), includeDetails, includeTotals, includeBreaks, includeCoDriver, shiftBased, startTime, endTime, cardHolder);
            byte[] pdf = null;

            try {
                // Builds A4 colour output at 300 by 300 dpi with no minimum margins. The two
                // strings are the resolution's id and label.
                PrintAttributes attributes = new PrintAttributes.Builder()
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300))
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build();
                PrintedPdfDocument pdfDocument = new PrintedPdfDocument(renderer.context, attributes);
                // PrintedPdfDocument gives page sizes in PostScript points, 1/72 of an inch.
                float pageWidth = pdfDocument.getPageWidth();
                float pageHeight = pdfDocument.getPageHeight();
                // 56 points come off both width and height. For a page 842 points tall,
                // contentHeight is 786, and contentHeight + 28 is 814. That value is used below
                // both as the footer position and as the fit limit.
                float margin = 56.0F;
                float contentWidth = pageWidth - margin;
                float contentHeight = pageHeight - margin;
                // The y where the next row starts. Each drawRecord call that draws returns the new
                // value.
                float yPos = 0.0F;

                // Both stay null until the first row inside the period, so a period with no
                // matching rows starts no page.
                Canvas currentCanvas = null;
                PdfDocument.Page currentPage = null;

                ArrayList<WorktimeModel.ReportRow> records = renderer.records;
                int recordsSize = records.size();

                for (int recordIndex = 0; recordIndex < recordsSize; recordIndex++) {
                    WorktimeModel.ReportRow item = records.get(recordIndex);

                    // A row is laid out only when DateUtils.overlaps holds for its start and end
                    // against the renderer's period.
                    if(DateUtils.overlaps(item.start, item.end, renderer.startTime, renderer.endTime)) {
                        // Page
                        if (currentPage == null) {
                            // startPage numbers count from 0. The footer is given that number plus
                            // 1, so the first page is labelled 1.
                            currentPage = pdfDocument.startPage(0);
                            currentCanvas = currentPage.getCanvas();

                            // The header returns the y where rows begin on this page.
                            yPos = renderer.drawHeader(currentCanvas, contentWidth);

                            int pageNumber = currentPage.getInfo().getPageNumber() + 1;
                            renderer.drawFooter(currentCanvas, contentHeight + 28.0F, contentWidth, pageNumber);
                        }

                        // Row.
                        WorktimeModel.RowKind rowKind = item.kind;
                        // Extra room a header row needs below it before it may stay on the current
                        // page. With details on, that is 60 points for a ShiftDayHeader or
                        // WeekHeader and 150 for a MonthHeader; with details off it is 30 and 105.
                        // Other kinds need none.
                        float headerOffset = 0.0F;

                        if(rowKind.equals(WorktimeModel.RowKind.ShiftDayHeader))
                            headerOffset = renderer.showDetails ? 60.0F : 30.0F;

                        if (rowKind.equals(WorktimeModel.RowKind.WeekHeader))
                            headerOffset = renderer.showDetails ? 60.0F : 30.0F;

                        if(rowKind.equals(WorktimeModel.RowKind.MonthHeader)) {
                            headerOffset = renderer.showDetails ? 150.0F : 105.0F;
                        }

                        // Measures the row without drawing it.
                        float recordHeight = renderer.drawRecord(currentCanvas, false, yPos, contentWidth, item);

                        // Worked case: a WeekHeader that would end at 790 with details on gives
                        // 790 + 60 = 850. That is past a limit of 814, so the page is finished and
                        // the row is drawn on a new one.
                        if(recordHeight + headerOffset > contentHeight + 28.0F ) {
                            pdfDocument.finishPage(currentPage);
                            // Numbered one past the page just finished. The new page gets its own
                            // header and footer before the row is drawn at the new yPos.
                            currentPage = pdfDocument.startPage(currentPage.getInfo().getPageNumber() + 1);
                            currentCanvas = currentPage.getCanvas();

                            yPos = renderer.drawHeader(currentCanvas, contentWidth);

                            int pageNumber = currentPage.getInfo().getPageNumber() + 1;
                            renderer.drawFooter(currentCanvas, contentHeight + 28.0F, contentWidth, pageNumber);
                        }

                        yPos = renderer.drawRecord(currentCanvas, true, yPos, contentWidth, item);
                    }
                }

                // The last page is still open after the loop, and it has to be finished before
                // writeTo.
                if (currentPage != null) {
                    pdfDocument.finishPage(currentPage);
                }

                // Save & Export.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                pdfDocument.writeTo(out);
                pdfDocument.close();

                // Set only after writeTo succeeds. Any exception in this try leaves pdf null,
                // which SavePdfOnUiThread turns into an error dialog.
                pdf = out.toByteArray();
            } catch (Exception exx) {
            }

            ((Activity) context).runOnUiThread(new SavePdfOnUiThread(backgroundTask, pdf));
        }

        // CSV.
        if (format.equals("CSV")) {
            final ArrayList entries = outer.entries;
            final boolean includeDetails = outer.includeDetails;
            final boolean includeTotals = outer.includeTotals;
            final boolean includeCoDriver = outer.includeCoDriver;

            final boolean shiftBased = outer.shiftBased;

            final ZonedDateTime startTime = backgroundTask.startTime;
            final ZonedDateTime endTime = backgroundTask.endTime;
            // Stays null unless every step of the try below succeeds. SaveCsvOnUiThread then shows
            // the error dialog.
            byte[] csv = null;

            try {
                // Find out table dimension.
                boolean isShiftBased = false;
                // isShiftBased becomes true if any entry has kind ShiftDay, inside the period or
                // not. It selects the widest of the three layouts.
                int entryCount = entries.size();
                for (int i = 0; i < entryCount; i++) {
                    WorktimeModel.ReportRow item = (WorktimeModel.ReportRow) entries.get(i);

                    if(item.kind.equals(WorktimeModel.RowKind.ShiftDay)) {
                        isShiftBased = true;
                        break;
                    }
                }

                // With a ShiftDay entry there are 12 columns, or 18 with co-driver. Otherwise
                // there are 8 or 13 without shiftBased, and 10 or 16 with it. In every layout the
                // count is the note column's index plus one.
                int columnCount = 0;
                if(isShiftBased) {
                    columnCount = includeCoDriver ? 18 : 12;
                } else {
                    if(!shiftBased) {
                        columnCount = includeCoDriver ? 13 : 8;
                    } else {
                        columnCount = includeCoDriver ? 16 : 10;
                    }
                }
                // Row 0 is the header. Rows 1 onward are filled by the loop below.
                String[][] table = new String[entries.size() + 1][columnCount];

                // Column header names; afterwards totalRowIndex holds the note column.
                int totalRowIndex = 0;
                if(isShiftBased){
                    // Shift-day layout: START, STOP and ΔT go in columns 0 to 2, column 3 stays
                    // empty, and the totals and ∑ take 4 to 9. The co-driver columns take 11 to 15
                    // after an empty 10. The note heading lands at 11, or at 17 with co-driver.
                    table[0][totalRowIndex++] = "START";
                    table[0][totalRowIndex++] = "STOP";
                    table[0][totalRowIndex++] = "\u0394T";
                    totalRowIndex++;
                    table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderD);
                    table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderW);
                    table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderA);
                    table[0][totalRowIndex++] = context.getString(R.string.worktimePdfFatigue);
                    table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderTotal) + "(€)";
                    table[0][totalRowIndex++] = "\u2211";

                    if (includeCoDriver) {
                        totalRowIndex++;
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderD) + "(\u25cf)";
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderW) + "(\u25cf)";
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderA) + "(\u25cf)";
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderTotal) + "(\u25cf)";
                        table[0][totalRowIndex++] = "\u2211";
                    }
                    totalRowIndex++;
                    table[0][totalRowIndex] = ActivityFormatter.totalLabel.toUpperCase();
                } else {
                    if(!shiftBased) {
                        // Day layout: DAY goes at 0 and column 1 stays empty. Totals take 2 to 5,
                        // and the co-driver columns take 7 to 10 after an empty 6. The note
                        // heading lands at 7, or at 12 with co-driver.
                        table[0][totalRowIndex++] = "DAY";
                        totalRowIndex++;
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderD);
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderW);
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderA);
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderTotal);

                        if (includeCoDriver) {
                            totalRowIndex++;
                            table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderD) + "(\u25cf)";
                            table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderW) + "(\u25cf)";
                            table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderA) + "(\u25cf)";
                            table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderTotal) + "(\u25cf)";
                        }
                        totalRowIndex++;
                        table[0][totalRowIndex] = ActivityFormatter.totalLabel.toUpperCase();
                    } else {
                        // Shift layout: START and STOP go at 0 and 1, column 2 stays empty, and
                        // the totals and ∑ take 3 to 7. The co-driver columns take 9 to 13. The
                        // note heading lands at 9, or at 15 with co-driver.
                        table[0][totalRowIndex++] = "START";
                        table[0][totalRowIndex++] = "STOP";
                        totalRowIndex++;
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderD);
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderW);
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderA);
                        table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderTotal);
                        table[0][totalRowIndex++] = "\u2211";

                        if (includeCoDriver) {
                            totalRowIndex++;
                            table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderD) + "(\u25cf)";
                            table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderW) + "(\u25cf)";
                            table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderA) + "(\u25cf)";
                            table[0][totalRowIndex++] = context.getString(R.string.worktimePdfHeaderTotal) + "(\u25cf)";
                            table[0][totalRowIndex++] = "\u2211";
                        }
                        totalRowIndex++;
                        table[0][totalRowIndex] = ActivityFormatter.totalLabel.toUpperCase();
                    }
                }

                // Rows.
                int entriesSize = entries.size();

                // Index of the most recently started row. Cases 4, 7 and 8 write their figures
                // into this row, and it also bounds the output loop below.
                int lastRowIndex = 0;
                // rowIndex is the next free row. Each entry raises it by one at most, so a written
                // row never passes entries.size(), the last row of table.
                for (int rowIndex = 1, i = 0; i < entriesSize; i++) {
                    WorktimeModel.ReportRow item = (WorktimeModel.ReportRow) entries.get(i);

                    // Entries outside the period write nothing, although they were counted when
                    // the table was sized.
                    if(DateUtils.overlaps(item.start, item.end, startTime, endTime)) {
                        switch (item.kind.ordinal()) {
                            // Without shiftBased, these kinds only advance rowIndex, and only
                            // after the first row, leaving one empty row. For example, with rows 1
                            // and 2 written, the next row goes to 4 and row 3 prints as empty
                            // cells. With shiftBased, they start a row with start and stop and set
                            // totalRowIndex to 2 for the following case 7 or 8.
                            case 0:
                            case 1:
                                // Next row.
                                if(!shiftBased && (rowIndex != 1)) {
                                    rowIndex++;
                                }

                                if(shiftBased) {
                                    // Start.
                                    table[rowIndex][0] = item.startText;
                                    // Stop.
                                    table[rowIndex][1] = item.stopText;
                                    lastRowIndex = rowIndex;
                                    totalRowIndex = 2;
                                    rowIndex++;
                                }
                                break;

                            // Without shiftBased, this starts a row with start, stop and delta in
                            // columns 0 to 2 and sets totalRowIndex to 3 for the case 4 that
                            // follows.
                            case 3:
                                if(!shiftBased) {
                                    // Start.
                                    table[rowIndex][0] = item.startText;
                                    // Stop.
                                    table[rowIndex][1] = item.stopText;
                                    // Period.
                                    table[rowIndex][2] = item.deltaText;
                                    lastRowIndex = rowIndex;
                                    totalRowIndex = 3;
                                    rowIndex++;
                                }
                                break;

                            case 4:
                                // Totals are written into the last started row.
                                if (!shiftBased) {
                                    // From totalRowIndex 3, the figures from drive to total go in
                                    // columns 4 to 9 and the note in 11. With co-driver, the
                                    // co-driver figures go in 11 to 15 and the note in 17,
                                    // matching the shift-day header. totalRowIndex is left at the
                                    // note column, so another case 4 needs a case 3 before it to
                                    // reset the base.
                                    int colDrive = totalRowIndex + 1;
                                    int colWork = totalRowIndex + 2;
                                    int colAvail = totalRowIndex + 3;
                                    int colFatigue = totalRowIndex + 4;
                                    int colRest = totalRowIndex + 5;
                                    int colTotal = totalRowIndex + 6;

                                    int colDriveC = -1;
                                    int colWorkC = -1;
                                    int colAvailC = -1;
                                    int colRestC = -1;
                                    int colTotalC = -1;

                                    if (!includeCoDriver) {
                                        totalRowIndex += 7;
                                    } else {
                                        colDriveC = totalRowIndex + 8;
                                        colWorkC = totalRowIndex + 9;
                                        colAvailC = totalRowIndex + 10;
                                        colRestC = totalRowIndex + 11;
                                        colTotalC = totalRowIndex + 12;
                                        totalRowIndex += 13;
                                    }
                                    totalRowIndex++;

                                    // The total always holds drive and work minutes. Available
                                    // minutes are added with includeDetails, rest minutes with
                                    // includeTotals. For example, drive 300, work 60, available 30
                                    // and rest 45 with only includeDetails on give 390. The
                                    // co-driver total is summed the same way.
                                    int total = item.driveMinutes + item.workMinutes;
                                    if (includeDetails)
                                        total += item.availableMinutes;
                                    if (includeTotals)
                                        total += item.restMinutes;

                                    int totalCoDriver = item.coDriveMinutes + item.coWorkMinutes;
                                    if (includeDetails)
                                        totalCoDriver += item.coAvailableMinutes;
                                    if (includeTotals)
                                        totalCoDriver += item.coRestMinutes;

                                    table[lastRowIndex][colDrive] = ActivityFormatter.formatMinutes(item.driveMinutes);
                                    table[lastRowIndex][colWork] = ActivityFormatter.formatMinutes(item.workMinutes);
                                    table[lastRowIndex][colAvail] = ActivityFormatter.formatMinutes(item.availableMinutes);
                                    table[lastRowIndex][colFatigue] = ActivityFormatter.formatMinutes(item.fatigueMinutes);
                                    table[lastRowIndex][colRest] = ActivityFormatter.formatMinutes(item.restMinutes);
                                    table[lastRowIndex][colTotal] = ActivityFormatter.formatMinutes(total);

                                    // -1 marks a co-driver column that is absent from this layout,
                                    // so it is not written.
                                    if (colDriveC != -1)
                                        table[lastRowIndex][colDriveC] = ActivityFormatter.formatMinutes(item.coDriveMinutes);
                                    if (colWorkC != -1)
                                        table[lastRowIndex][colWorkC] = ActivityFormatter.formatMinutes(item.coWorkMinutes);
                                    if (colAvailC != -1)
                                        table[lastRowIndex][colAvailC] = ActivityFormatter.formatMinutes(item.coAvailableMinutes);
                                    if (colRestC != -1)
                                        table[lastRowIndex][colRestC] = ActivityFormatter.formatMinutes(item.coRestMinutes);
                                    if (colTotalC != -1)
                                        table[lastRowIndex][colTotalC] = ActivityFormatter.formatMinutes(totalCoDriver);

                                    // Note.
                                    table[lastRowIndex][totalRowIndex] = ActivityFormatter.formatNote(item.note);
                                }
                                break;

                            case 5:
                            case 6:
                                if(!shiftBased) {
                                    if (!includeCoDriver) {
                                        // Puts the note at column 7, or 12 with co-driver, under
                                        // the day layout's note heading.
                                        totalRowIndex = 6;
                                    } else {
                                        totalRowIndex = 11;
                                    }
                                    totalRowIndex++;

                                    // Label.
                                    table[rowIndex][0] = item.label;
                                    // Drive, work, available and rest go to columns 2 to 5, and
                                    // the co-driver figures to 7 to 10. Fatigue and the combined
                                    // totals are not written for these rows.
                                    table[rowIndex][2] = ActivityFormatter.formatMinutes(item.driveMinutes);
                                    table[rowIndex][3] = ActivityFormatter.formatMinutes(item.workMinutes);
                                    table[rowIndex][4] = ActivityFormatter.formatMinutes(item.availableMinutes);
                                    table[rowIndex][5] = ActivityFormatter.formatMinutes(item.restMinutes);

                                    if (includeCoDriver) {
                                        table[rowIndex][7] = ActivityFormatter.formatMinutes(item.coDriveMinutes);
                                        table[rowIndex][8] = ActivityFormatter.formatMinutes(item.coWorkMinutes);
                                        table[rowIndex][9] = ActivityFormatter.formatMinutes(item.coAvailableMinutes);
                                        table[rowIndex][10] = ActivityFormatter.formatMinutes(item.coRestMinutes);
                                    }
                                    // Note.
                                    table[rowIndex][totalRowIndex] = ActivityFormatter.formatNote(item.note);
                                    // Moving lastRowIndex here lets the output loop reach this
                                    // row.
                                    lastRowIndex = rowIndex;
                                    rowIndex++;
                                }
                                break;

                            case 7:
                            case 8:
                                // Totals are written into the last started row.
                                if(shiftBased) {
                                    // colDelta takes column 2, next to start and stop, only in the
                                    // shift-day layout.
                                    int colDelta = -1;
                                    if (isShiftBased) {
                                        colDelta = totalRowIndex++;
                                    }

                                    // Worked from totalRowIndex 2. With a ShiftDay entry: delta 2,
                                    // drive 4, work 5, available 6, fatigue 7, rest 8, total 9,
                                    // note 11, or co-driver 11 to 15 and note 17. Without one:
                                    // drive 3, work 4, available 5, rest 6, total 7, note 9, or
                                    // co-driver 9 to 13 and note 15.
                                    int colDrive = totalRowIndex + 1;
                                    int colWork = totalRowIndex + 2;
                                    int colAvail = totalRowIndex + 3;
                                    int colRest = totalRowIndex + 4;
                                    int colFatigue = -1;

                                    // In the shift-day layout, the fourth slot becomes fatigue and
                                    // rest moves to the next free column.
                                    if (isShiftBased) {
                                        totalRowIndex += 5;
                                        colFatigue = colRest;
                                        colRest = totalRowIndex;
                                    }

                                    int colTotal = colRest + 1;
                                    totalRowIndex = colRest + 2;

                                    int colDriveC = -1;
                                    int colWorkC = -1;
                                    int colAvailC = -1;
                                    int colRestC = -1;
                                    int colTotalC = -1;

                                    if (includeCoDriver) {
                                        colDriveC = colRest + 3;
                                        colWorkC = colRest + 4;
                                        colAvailC = colRest + 5;
                                        colRestC = colRest + 6;
                                        colTotalC = colRest + 7;
                                        totalRowIndex = colRest + 8;
                                    }
                                    totalRowIndex++;

                                    // Same sums as in case 4.
                                    int total = item.driveMinutes + item.workMinutes;
                                    if (includeDetails)
                                        total += item.availableMinutes;
                                    if (includeTotals)
                                        total += item.restMinutes;

                                    int totalCoDriver = item.coDriveMinutes + item.coWorkMinutes;
                                    if (includeDetails)
                                        totalCoDriver += item.coAvailableMinutes;
                                    if (includeTotals)
                                        totalCoDriver += item.coRestMinutes;

                                    table[lastRowIndex][colDrive] = ActivityFormatter.formatMinutes(item.driveMinutes);
                                    table[lastRowIndex][colWork] = ActivityFormatter.formatMinutes(item.workMinutes);
                                    table[lastRowIndex][colAvail] = ActivityFormatter.formatMinutes(item.availableMinutes);
                                    if (colFatigue != -1)
                                        table[lastRowIndex][colFatigue] = ActivityFormatter.formatMinutes(item.fatigueMinutes);
                                    table[lastRowIndex][colRest] = ActivityFormatter.formatMinutes(item.restMinutes);
                                    table[lastRowIndex][colTotal] = ActivityFormatter.formatMinutes(total);

                                    if (colDriveC != -1)
                                        table[lastRowIndex][colDriveC] = ActivityFormatter.formatMinutes(item.coDriveMinutes);
                                    if (colWorkC != -1)
                                        table[lastRowIndex][colWorkC] = ActivityFormatter.formatMinutes(item.coWorkMinutes);
                                    if (colAvailC != -1)
                                        table[lastRowIndex][colAvailC] = ActivityFormatter.formatMinutes(item.coAvailableMinutes);
                                    if (colRestC != -1)
                                        table[lastRowIndex][colRestC] = ActivityFormatter.formatMinutes(item.coRestMinutes);
                                    if (colTotalC != -1)
                                        table[lastRowIndex][colTotalC] = ActivityFormatter.formatMinutes(totalCoDriver);
                                    if (colDelta != -1)
                                        table[lastRowIndex][colDelta] = ActivityFormatter.formatMinutes(item.deltaMinutes);

                                    // Note.
                                    table[lastRowIndex][totalRowIndex] = ActivityFormatter.formatNote(item.note);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }

                // Build CSV.
                final int csvSeparatorMode = SettingsHelper.getCsvSeparatorMode();
                final String csvSeparator = csvSeparatorMode == 1
                                                  ? ","
                                                  : ";";

                // Compose CSV record with column count.
                int csvCharsPerRow = columnCount * 4 + 1;
                StringBuilder csvBuilder = new StringBuilder(csvCharsPerRow * lastRowIndex);
                // Rows past lastRowIndex are left out, so with no entry in range only the header
                // row is written. Every cell is quoted (a quote in it doubled), null cells become
                // empty, and each cell, including the last, is followed by the separator.
                for (int rowIndex = 0; rowIndex <= lastRowIndex; rowIndex++) {
                    for (int j = 0; j < columnCount; j++) {
                        csvBuilder.append("\"");
                        // For example, a cell holding a"b is written as "a""b" followed by the
                        // separator.
                        final String column = table[rowIndex][j] != null ? table[rowIndex][j] : "";
                        csvBuilder.append(column.replace("\"", "\"\""));
                        csvBuilder.append("\"").append(csvSeparator);
                    }

                    // Every row, the header included, ends in CR LF.
                    csvBuilder.append("\r\n");
                }

                // Export file.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bytes.write(new byte[] { -17, -69, -65 }); // UTF8 BOM.
                bytes.write(csvBuilder.toString().getBytes(StandardCharsets.UTF_8));
                bytes.close();

                // Reached only if nothing above threw. The posting call after the catch casts the
                // context to Activity, so the listener's context must be an Activity.
                csv = bytes.toByteArray();
            } catch (Exception exx) {
            }

            ((Activity) context).runOnUiThread(new SaveCsvOnUiThread(backgroundTask, csv));
        }
    }
}
