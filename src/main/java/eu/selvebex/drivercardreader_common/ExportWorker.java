/*
 * Builds the activity export on a background thread and hands the bytes to a UI-thread save task.
 * The format string chosen in the listener selects the path. "PDF" and "PDF/GRAPHONLY" render a
 * DailyActivityReport and differ only in its graph-only flag. "CSV" walks the event list, filters
 * entries by date range and category flags, fills a five-column table and encodes it as UTF-8
 * text. Each path ends by posting PdfActivitiesSaveTask, PdfGraphOnlySaveTask or CsvSaveTask,
 * which dismiss progressDialog and then save or report failure. The date range comes from
 * DateRangeDialog's static fields, which the listener normalized before starting this worker.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityEntry2;
import unnamed.ActivityFormatter;
import unnamed.ActivityKindSwitchMap;
import unnamed.DateUtils;
import unnamed.ProgressDialog;
import unnamed.StringUtil;

public final class ExportWorker implements Runnable {
    public final EventExportClickListener listener;
    public final CardData.CardHolder data;
    public final ProgressDialog progressDialog;

    public ExportWorker(EventExportClickListener listener, CardData.CardHolder data, ProgressDialog progressDialog) {
        this.listener = listener;
        this.data = data;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        EventExportClickListener listener = this.listener;
        CardData.CardHolder data = this.data;
        Context ctx = listener.context;
        String format = listener.format;
        // The three format checks are separate ifs on exact strings; with any other value no save
        // task is posted.
        if (format.equals("PDF")) {
            // The argument before data is the graph-only flag: false here and true in the branch
            // below. Rendering runs on this worker thread.
            DailyActivityReport report = new DailyActivityReport(ctx, listener.settings, listener.events, DateRangeDialog.startDate, DateRangeDialog.endDate, listener.showAll, listener.showBreaks, listener.showRest, listener.showWork, listener.showCardIn, listener.showFerry, listener.showOther, listener.showOutOfScope, listener.showCustom, false, data);
            byte[] bytes = report.renderPdf();
            PdfActivitiesSaveTask saveTask = new PdfActivitiesSaveTask(this, bytes);
            ((Activity) ctx).runOnUiThread(saveTask);
        }

        if (format.equals("PDF/GRAPHONLY")) {
            DailyActivityReport report = new DailyActivityReport(ctx, listener.settings, listener.events, DateRangeDialog.startDate, DateRangeDialog.endDate, listener.showAll, listener.showBreaks, listener.showRest, listener.showWork, listener.showCardIn, listener.showFerry, listener.showOther, listener.showOutOfScope, listener.showCustom, true, data);
            byte[] bytes = report.renderPdf();
            PdfGraphOnlySaveTask saveTask = new PdfGraphOnlySaveTask(this, bytes);
            ((Activity) ctx).runOnUiThread(saveTask);
        }

        if (format.equals("CSV")) {
            ArrayList events = listener.events;
            ZonedDateTime start = DateRangeDialog.startDate;
            ZonedDateTime end = DateRangeDialog.endDate;
            // The columns are date and time, marker symbol, text, team mark and duration.
            int columnCount = 5;
            boolean showAll = listener.showAll;
            boolean showBreaks = listener.showBreaks;
            boolean showRest = listener.showRest;
            boolean showWork = listener.showWork;
            boolean showCardIn = listener.showCardIn;
            boolean showFerry = listener.showFerry;
            boolean showOther = listener.showOther;
            byte[] bytes = null;
            try {
                ZonedDateTime inclusiveEnd = end.plusDays(1); // effectively inclusive end
                // There is one extra row because row 0 stays empty. rowIndex is raised before each
                // write, so n kept entries fill rows 1 to n, and at most events.size() rows are
                // needed.
                int arraySize = events.size() + 1;
                String[][] rows = new String[arraySize][columnCount];
                int rowIndex = 0;
                int size = events.size();

                for (int index = 0; index < size; index++) {
                    ActivityEvent.Entry event = (ActivityEvent.Entry) events.get(index);
                    // Header entries and entries without an ActivityEntry2 add no row.
                    if (!event.isHeader) {
                        ActivityEntry2 entry = event.entry;
                        if (entry != null) {
                            ActivityEntry2.TeamMode teamMode = entry.team;
                            ZonedDateTime startTime = entry.time;

                            // range filter
                            if (startTime.compareTo(start) < 0) continue;
                            // After adding a day the end bound is exclusive. Example: start 1
                            // March 00:00 and end 5 March 00:00 keep entries from 1 March 00:00
                            // until just before 6 March 00:00.
                            if (startTime.compareTo(inclusiveEnd) >= 0) continue;

                            // The categories pair with the report's flags by position: card in
                            // and out (showBreaks), places (showRest), faults and events
                            // (showWork), border crossings (showCardIn), loads (showFerry) and
                            // holidays (showOther).

                            // maps ActivityKind ordinals to the case numbers used below
                            int[] kindCases = ActivityKindSwitchMap.caseByKind;

                            // The flags are computed independently. Mapped cases 1 and 2 set
                            // isDriving, 3 sets isRest, 8 sets isFerry and 12 sets isOther. Raw
                            // ordinals 13 to 16 set isWork, and 19 to 21 set isCountry.
                            boolean isDriving = false;
                            switch (kindCases[entry.kind.ordinal()]) {
                                case 1: // fall-through
                                case 2:
                                    isDriving = true;
                                    break;
                                default:
                                    break;
                            }

                            boolean isRest = false;
                            switch (kindCases[entry.kind.ordinal()]) {
                                case 3:
                                    isRest = true;
                                    break;
                                default:
                                    break;
                            }

                            boolean isWork = false;
                            // Unlike its neighbours, this switch tests entry.kind.ordinal()
                            // directly, so its numbers are ordinals, not mapped cases.
                            switch (entry.kind.ordinal()) {
                                case 13: // fall-through
                                case 14:
                                case 15:
                                case 16:
                                    isWork = true;
                                    break;
                                default:
                                    break;
                            }

                            boolean isFerry = false;
                            switch (kindCases[entry.kind.ordinal()]) {
                                case 8:
                                    isFerry = true;
                                    break;
                                default:
                                    break;
                            }

                            boolean isCountry = false;
                            switch (entry.kind.ordinal()) {
                                case 19: // fall-through
                                case 20:
                                case 21:
                                    isCountry = true;
                                    break;
                                default:
                                    break;
                            }

                            boolean isOther = false;
                            switch (kindCases[entry.kind.ordinal()]) {
                                case 12:
                                    isOther = true;
                                    break;
                                default:
                                    break;
                            }

                            // An entry passes when showAll is set or it belongs to at least one
                            // category, and no category it belongs to has its flag cleared.
                            // Example: an entry with isRest true and showRest false is dropped
                            // even with showAll. An entry in no category is kept only when showAll
                            // is set.
                            if ((showAll || isDriving || isRest || isWork || isFerry || isCountry || isOther) &&
                                    (showBreaks || !isDriving) &&
                                    (showRest || !isRest) &&
                                    (showWork || !isWork) &&
                                    (showCardIn || !isFerry) &&
                                    (showFerry || !isCountry) &&
                                    (showOther || !isOther)) {
                            } else {
                                continue;
                            }

                            String summary;

                            String dateStr = DateUtils.formatDate(startTime)
                                    + " " + DateUtils.formatTime(startTime);
                            ++rowIndex;
                            rows[rowIndex][0] = dateStr;

                            // The row layout is chosen by raw ordinal, not by the mapped case
                            // numbers used in the filter.
                            switch (entry.kind.ordinal()) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    // Ordinals 1 to 5 get marker #, a localized activity name, a
                                    // team mark and an optional duration.
                                    rows[rowIndex][1] = "#";
                                    // A team mode of Ismeretlen shows "?" in place of the activity
                                    // name.
                                    if (!teamMode.equals(ActivityEntry2.TeamMode.Ismeretlen)) {
                                        switch (entry.kind.ordinal()) {
                                            case 1:
                                            case 2:
                                                // The resource ids are looked up as raw numbers;
                                                // ordinals 1 and 2 share one.
                                                summary = ctx.getString(2131820787);
                                                break;
                                            case 3:
                                                summary = ctx.getString(2131820788);
                                                break;
                                            case 4:
                                                summary = ctx.getString(2131820783);
                                                break;
                                            case 5:
                                                summary = ctx.getString(2131820786);
                                                break;
                                            default:
                                                summary = "";
                                                break;
                                        }
                                    } else {
                                        summary = "?";
                                    }

                                    rows[rowIndex][2] = summary;
                                    String teamMark;
                                    // Team mode ordinal 2 gives a double-dot mark. Ordinal 3 gives
                                    // ">>", or "!>>" when linkedEntry is set. Every other ordinal
                                    // gives an empty mark.
                                    switch (teamMode.ordinal()) {
                                        case 1:
                                            teamMark = "";
                                            break;
                                        case 2:
                                            teamMark = "••";
                                            break;
                                        case 3:
                                            String relayMark;
                                            if (entry.linkedEntry == null) {
                                                relayMark = ">>";
                                            } else {
                                                relayMark = "!>>";
                                            }

                                            teamMark = relayMark;
                                            break;
                                        case 4:
                                            teamMark = "";
                                            break;
                                        default:
                                            teamMark = "";
                                    }

                                    rows[rowIndex][3] = teamMark;
                                    // The duration is formatted only when the event asks for it;
                                    // otherwise the cell is set empty.
                                    if (event.showDuration) {
                                        rows[rowIndex][4] = ActivityFormatter.formatDuration(event.duration);
                                    }

                                    if (!event.showDuration) {
                                        rows[rowIndex][4] = "";
                                    }
                                    break;
                                case 6:
                                case 7:
                                case 10:
                                case 11:
                                case 12:
                                    // Text is set by comparing against specific kind constants. A
                                    // kind in this group that matches none leaves column 2 null,
                                    // and the writer turns that into an empty quoted cell.
                                    rows[rowIndex][1] = ":";
                                    if (entry.kind.equals(ActivityEntry2.ActivityKind.OutOfScopeBegin)) {
                                        rows[rowIndex][2] = ctx.getString(R.string.card_activity_out_of_scope_begin);
                                    }

                                    if (entry.kind.equals(ActivityEntry2.ActivityKind.OutOfScopeEnd)) {
                                        rows[rowIndex][2] = ctx.getString(R.string.card_activity_out_of_scope_end);
                                    }

                                    if (entry.kind.equals(ActivityEntry2.ActivityKind.CardIn)) {
                                        // Card-in and card-out rows join the localized label, a
                                        // space and the entry text with its tokens localized.
                                        rows[rowIndex][2] = StringUtil.join(ctx.getString(R.string.card_activity_card_in), " ", StringUtil.localizeTokens(ctx, entry.text));
                                    }

                                    if (entry.kind.equals(ActivityEntry2.ActivityKind.CardOut)) {
                                        rows[rowIndex][2] = StringUtil.join(ctx.getString(R.string.card_activity_card_out), " ", StringUtil.localizeTokens(ctx, entry.text));
                                    }

                                    if (entry.kind.equals(ActivityEntry2.ActivityKind.Place)) {
                                        // Place rows show the entry text without localizing it.
                                        rows[rowIndex][2] = entry.text;
                                    }

                                    rows[rowIndex][3] = "";
                                    rows[rowIndex][4] = "";
                                    break;
                                // Ordinals 8 and 9 get a fixed two-character mark in column 2, in
                                // one order for Ferry_Begin and in the reverse order for
                                // Ferry_End.
                                case 8:
                                case 9:
                                    rows[rowIndex][1] = ":";
                                    rows[rowIndex][4] = "";
                                    if (entry.kind.equals(ActivityEntry2.ActivityKind.Ferry_Begin)) {
                                        rows[rowIndex][2] = "\u01c1\u1d25";
                                    }

                                    if (entry.kind.equals(ActivityEntry2.ActivityKind.Ferry_End)) {
                                        rows[rowIndex][2] = "\u1d25\u01c1";
                                    }

                                    rows[rowIndex][3] = "";
                                    break;
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                    // Ordinals 13 to 16, the same set that isWork tests, get
                                    // marker ! and their localized text.
                                    rows[rowIndex][1] = "!";
                                    rows[rowIndex][2] = StringUtil.localizeTokens(ctx, entry.text);
                                    rows[rowIndex][3] = "";
                                    rows[rowIndex][4] = "";
                                    break;
                                case 17:
                                    // Ordinal 17 uses marker + with localized text; ordinal 18
                                    // falls to the default case.
                                    rows[rowIndex][1] = "+";
                                    rows[rowIndex][2] = StringUtil.localizeTokens(ctx, entry.text);
                                    rows[rowIndex][3] = "";
                                    rows[rowIndex][4] = "";
                                    break;
                                case 19:
                                case 20:
                                case 21:
                                    rows[rowIndex][1] = "≡";
                                    // The text is passed through localizeTokens twice, here and
                                    // for ordinal 22.
                                    rows[rowIndex][2] = StringUtil.localizeTokens(ctx, StringUtil.localizeTokens(ctx, entry.text));
                                    rows[rowIndex][3] = "";
                                    rows[rowIndex][4] = "";
                                    break;
                                case 22:
                                    rows[rowIndex][1] = "\u01c1";
                                    rows[rowIndex][2] = StringUtil.localizeTokens(ctx, StringUtil.localizeTokens(ctx, entry.text));
                                    rows[rowIndex][3] = "";
                                    rows[rowIndex][4] = "";
                                    break;
                                // Other ordinals leave the row with only its date filled, but the
                                // row still counts and is written with empty cells.
                                default:
                                    break;
                            }
                        }
                    }
                }

                // Mode 1 selects a comma; every other mode keeps the semicolon.
                int separatorMode = SettingsHelper.getCsvSeparatorMode();
                String separator = ";";
                if (separatorMode == 1) {
                    separator = ",";
                }

                // row 0 is left empty; filled rows run from 1 to rowIndex
                StringBuilder csv = new StringBuilder(rowIndex * 21);
                // Every cell is wrapped in quotes and followed by the separator, including the
                // last one. A quote in the cell text is doubled. Example: cells a, b and three empty
                // cells with ";" give "a";"b";"";"";""; followed by CRLF.
                for (int row = 0; row <= rowIndex; row++) {
                    // Row 0 is written too, so the file starts with a line of five empty quoted
                    // cells. The capacity of 21 characters per row is only a starting size and
                    // grows as cells are appended.
                    for (int column = 0; column < columnCount; column++) {
                        csv.append("\"");
                        String cell = rows[row][column];
                        // Null covers row 0 and any cell that no case above set.
                        if (cell == null) {
                            cell = "";
                        }
                        csv.append(cell.replace("\"", "\"\""));
                        csv.append("\"");
                        csv.append(separator);
                    }
                    csv.append("\r\n");
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // UTF-8 byte order mark
                stream.write(new byte[]{-17, -69, -65});
                // The text is encoded explicitly as UTF-8 to match the mark written before it.
                stream.write(csv.toString().getBytes(StandardCharsets.UTF_8));
                // Closing a ByteArrayOutputStream has no effect, and toByteArray still works
                // afterwards.
                stream.close();
                bytes = stream.toByteArray();
            } catch (Exception e) {
                // a failed export is reported through the empty result
            }

            // bytes is still null if any step above threw, and CsvSaveTask then shows the failure
            // alert.
            CsvSaveTask saveTask = new CsvSaveTask(this, bytes);
            ((Activity) ctx).runOnUiThread(saveTask);
        }
    }
}
