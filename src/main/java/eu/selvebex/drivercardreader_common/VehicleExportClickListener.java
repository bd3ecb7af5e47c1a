/*
 * Exports the vehicle usage of a chosen period. onClick takes the period from DateRangeDialog in
 * UTC, shows a progress dialog and runs ExportTask on a new thread; the task builds an A4 PDF for
 * DETAILPDF, a usage CSV for DETAILEXCEL or a position CSV for GPS, and posts SaveCallback to the
 * UI thread, which closes the progress dialog and hands the bytes to FileSaver or shows a no-data
 * alert. In the row list each UsageHeader row opens a period and the UsageContent rows after it
 * belong to it. The context must be an Activity for the posting casts.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActivityFormatter;
import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.DateUtils;
import unnamed.FileSaver;
import unnamed.ProgressDialog;

public final class VehicleExportClickListener implements View.OnClickListener {
    /**
     * Raw list of ActivityVehicle.UsageRow; the CSV branches cast each element, and a wrong type
     * throws ClassCastException, which is caught and ends in the no-data alert.
     */
    public final ArrayList entries;
    public final Context context;
    /**
     * Only "DETAILPDF", "DETAILEXCEL" and "GPS" produce output; any other value builds nothing and
     * posts no SaveCallback.
     */
    public final String reportType;
    public final ActivityResultLauncher<Intent> owner;

    public VehicleExportClickListener(ActivityResultLauncher<Intent> caller, Context context, String reportType, ArrayList entries) {
        this.context = context;
        this.reportType = reportType;
        this.entries = entries;
        this.owner = caller;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.context;
        ServerApi.logEvent(context, "SelvebexDialogPeriodForVehicle", "onClick[OK]");

        try {
            // With no stored record nothing is exported, and the period dialog is still dismissed
            // below.
            CardData.CardHolder vehicle = SessionState.getDddFile();
            if (vehicle != null) {
                // withZoneSameInstant keeps the instant and only changes the zone. Example: an end
                // day at 00:00 in UTC+2 is 22:00 UTC of the day before; plus one day minus one
                // second gives 21:59:59 UTC, which is 23:59:59 local on the end day.
                ZonedDateTime periodStart = DateRangeDialog.startDate.withZoneSameInstant(DateUtils.utcZone);
                // last second of the selected end day
                ZonedDateTime periodEnd = DateRangeDialog.endDate.withZoneSameInstant(DateUtils.utcZone).plusDays(1L).plusSeconds(-1L);

                ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.common_loading));

                // The record, the UTC bounds and the progress dialog go to the task; the progress
                // dialog is closed only in SaveCallback.
                new Thread(new ExportTask(this, periodStart, periodEnd, vehicle, progressDialog)).start();
            }
        } catch (Exception e) {
            // Catches only failures before the thread starts, such as unset dates; failures inside
            // ExportTask end as null bytes instead.
            AlertHelper.show(context, context.getString(R.string.common_error), e.getMessage());
        }

        // Runs on every path, after an error alert too.
        DateRangeDialog.dialog.dismiss();
    }

    /** Saves one export's bytes under its file name, or tells that the period holds no data. */
    final class SaveCallback implements Runnable {
        public final ExportTask task;
        public final String fileName;
        public final byte[] bytes;

        SaveCallback(ExportTask task, String fileName, byte[] bytes) {
            this.task = task;
            this.fileName = fileName;
            this.bytes = bytes;
        }

        public final void run() {
            ExportTask t = this.task;
            VehicleExportClickListener listener = t.listener;
            // Runs on the UI thread: the progress dialog closes before the save or the alert.
            t.progressDialog.dismiss();

            // null means building threw, and an empty array gets the same alert; a CSV with no
            // matching rows still holds its title line, so it is saved rather than reported.
            if ((bytes != null) && (bytes.length > 0)) {
                FileSaver.save(listener.context, listener.owner, fileName, bytes, listener.reportType);
            } else {
                AlertHelper.show(listener.context, listener.context.getString(R.string.common_error), listener.context.getString(R.string.shell_export_nodata));
            }

        }
    }

    private final class ExportTask implements Runnable {
        public final ZonedDateTime startTime;
        public final CardData.CardHolder holder;
        public final ZonedDateTime endTime;
        public final ProgressDialog progressDialog;
        public final VehicleExportClickListener listener;

        public ExportTask(VehicleExportClickListener listener, ZonedDateTime startTime, ZonedDateTime endTime, CardData.CardHolder holder, ProgressDialog dialog) {
            this.listener = listener;
            this.startTime = startTime;
            this.endTime = endTime;
            this.holder = holder;
            this.progressDialog = dialog;
        }

        @Override
        public final void run() {
            VehicleExportClickListener listener = this.listener;
            ArrayList entries = listener.entries;
            Context context = listener.context;
            String reportType = listener.reportType;
            // A header row carries one period's interval; its content rows carry the vehicle,
            // odometer and GPS data used below.
            ActivityVehicle.PeriodType headerType = ActivityVehicle.PeriodType.UsageHeader;
            ActivityVehicle.PeriodType contentType = ActivityVehicle.PeriodType.UsageContent;

            if (reportType.equals("DETAILPDF")) {
                // The report holds the rows as activities and the period as startDate and endDate,
                // which the loop reads back.
                ActivityReportPage report = new ActivityReportPage(context, listener.entries, this.startTime, this.endTime, this.holder);
                byte[] byteArr;
                try {
                    // The page has no print margins; the 28-point margin is kept by the
                    // coordinates below.
                    PrintAttributes attributes = new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setResolution(new PrintAttributes.Resolution("pdf", "print", 300, 300))
                            .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
                    PrintedPdfDocument document = new PrintedPdfDocument(report.context, attributes);
                    // PrintedPdfDocument sizes pages in points, so A4 is about 595 by 842, giving
                    // a content height near 786 and a footer line near 814.
                    float pageWidth = document.getPageWidth();
                    int pageHeight = document.getPageHeight();
                    // 28pt margin on every side
                    float contentWidth = pageWidth - 56.0F;
                    float contentHeight = pageHeight - 56.0F;
                    ArrayList<ActivityVehicle.UsageRow> rows = report.activities;
                    int size = rows.size();
                    float y = 0.0F;
                    PdfDocument.Page page = null;
                    // inPeriod carries the last header's overlap result to the content rows that
                    // follow it.
                    boolean inPeriod = false;
                    Canvas canvas = null;
                    for (int i = 0; i < size; i++) {
                        ActivityVehicle.UsageRow entry = rows.get(i);
                        if (entry.type.equals(headerType)) {
                            if (DateUtils.overlaps(entry.start, entry.end, report.startDate, report.endDate)) {
                                // The first page is started only when a header falls in the
                                // period, so page numbers begin at 0 and the footer shows 1.
                                if (page == null) {
                                    page = document.startPage(0);
                                    canvas = page.getCanvas();
                                    y = report.drawHeader(canvas, contentWidth);
                                    report.drawFooter(canvas, 28.0F + contentHeight, contentWidth, page.getInfo().getPageNumber() + 1);
                                }
                                // measure first, start a new page if the entry does not fit
                                float bottom = report.drawEntry(canvas, false, y, contentWidth, entry);
                                float footerY = 28.0F + contentHeight;
                                // Only header rows are measured: if one would end within 15 points
                                // of the footer line, e.g. bottom 805 with the footer at 814, the
                                // page is finished and a new one started with header and footer.
                                if (bottom + 15.0F > footerY) {
                                    document.finishPage(page);
                                    // The new page takes the next number, and its footer shows
                                    // that number plus one.
                                    page = document.startPage(page.getInfo().getPageNumber() + 1);
                                    canvas = page.getCanvas();
                                    y = report.drawHeader(canvas, contentWidth);
                                    report.drawFooter(canvas, footerY, contentWidth, page.getInfo().getPageNumber() + 1);
                                }
                                // Drawn for real from y, which is the header's bottom on a fresh
                                // page.
                                y = report.drawEntry(canvas, true, y, contentWidth, entry);
                                inPeriod = true;
                            } else {
                                inPeriod = false;
                            }
                        }
                        if (entry.type.equals(contentType) && inPeriod) {
                            // Content rows are drawn without measuring and follow on the page of
                            // their header.
                            y = report.drawEntry(canvas, true, y, contentWidth, entry);
                        }
                    }
                    // The last page is finished only if one was started.
                    if (page != null) {
                        document.finishPage(page);
                    }
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    // The PDF is written to memory and the document closed before the bytes are
                    // taken.
                    document.writeTo(byteStream);
                    document.close();
                    byteArr = byteStream.toByteArray();
                } catch (Exception e) {
                    // Any failure during layout or writing ends as null, which SaveCallback
                    // reports as no data.
                    byteArr = null;
                }
                ((Activity) context).runOnUiThread(new SaveCallback(this, "VEHICLEUSAGE_" + holder.cardNumber + ".pdf", byteArr));
            }

            if (reportType.equals("DETAILEXCEL")) {
                byte[] byteArr;

                try {
                    // One line per entry plus the title line is an upper bound; only in-period
                    // headers take lines, and unused lines stay null.
                    int rows = entries.size() + 1;

                    String[][] csvArr = new String[rows][9];
                    csvArr[0][0] = "BEGIN";
                    csvArr[0][1] = "END";
                    csvArr[0][2] = "\u0394T";
                    csvArr[0][3] = "VEHICLE";
                    csvArr[0][4] = context.getString(R.string.readerdetail_datatable_activity);
                    csvArr[0][5] = context.getString(R.string.readerdetail_datatable_duration);
                    csvArr[0][6] = "BEGIN (" + ActivityFormatter.distanceUnit.toUpperCase() + ")";
                    csvArr[0][7] = "END (" + ActivityFormatter.distanceUnit.toUpperCase() + ")";
                    csvArr[0][8] = ActivityFormatter.distanceUnit.toUpperCase();
                    int size = entries.size();
                    int j = 1;
                    // prev is the line of the last written header; it stays 0 until one is
                    // written.
                    int prev = 0;
                    boolean inPeriod = false;
                    for (int k = 0; k < size; k++) {
                        ActivityVehicle.UsageRow entry = (ActivityVehicle.UsageRow) entries.get(k);
                        int act = entry.odometerEnd;
                        int inc = entry.odometerBegin;
                        // A content row belongs to the header before it: out of the period, it is left out.
                        if (entry.type.equals(headerType)) {
                            inPeriod = DateUtils.overlaps(entry.start, entry.end, this.startTime, this.endTime);
                        }
                        // Each in-period header gets a new line with begin, end and formatted
                        // duration.
                        if (entry.type.equals(headerType) && DateUtils.overlaps(entry.start, entry.end, this.startTime, this.endTime)) {
                            csvArr[j][0] = DateUtils.formatDateTime(entry.start);
                            csvArr[j][1] = DateUtils.formatDateTime(entry.end);
                            csvArr[j][2] = ActivityFormatter.formatDuration(entry.duration);
                            prev = j;
                            ++j;
                        }

                        // content rows fill the line of the last header row
                        if (entry.type.equals(contentType) && inPeriod) {
                            // All content rows of one header write into the same line, so with two
                            // vehicles under one header only the second one's values remain.
                            csvArr[prev][3] = entry.vehicleName;
                            csvArr[prev][4] = entry.drivingCount > 0 ? "X" : "";
                            csvArr[prev][5] = entry.restCount > 0 ? "X" : "";
                            csvArr[prev][6] = ActivityFormatter.formatDistance(inc);
                            csvArr[prev][7] = ActivityFormatter.formatDistance(act);
                            csvArr[prev][8] = ActivityFormatter.formatDistanceDiff(inc, act);
                        }
                    }
                    int delimiter = SettingsHelper.getCsvSeparatorMode();
                    // Mode 1 gives commas; any other mode gives semicolons.
                    String separator = delimiter != 1 ? ";" : ",";

                    StringBuilder stringBuilder = new StringBuilder(prev * 37);

                    for (int i = 0; i <= prev; ++i) {
                        for (int l = 0; l < 9; ++l) {
                            // Every cell is quoted with its inner quotes doubled, so a"b is
                            // written as "a""b", and a separator follows every cell, the last one
                            // too, before the CRLF.
                            stringBuilder.append("\"");
                            String cell = csvArr[i][l];
                            if (cell == null) {
                                cell = "";
                            }

                            stringBuilder.append(cell.replace("\"", "\"\""));

                            stringBuilder.append("\"");
                            stringBuilder.append(separator);
                        }

                        stringBuilder.append("\r\n");
                    }

                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    byteStream.write(new byte[]{});
                    byteStream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
                    byteStream.close();
                    byteArr = byteStream.toByteArray();
                } catch (Exception e) {
                    byteArr = null;
                }

                ((Activity) context).runOnUiThread(new SaveCallback(this, "VEHICLEUSAGE_" + holder.cardNumber + ".csv", byteArr));
            }

            if (reportType.equals("GPS")) {
                byte[] byteArr;

                try {
                    // First pass: count the GPS points inside the period so the table gets exactly
                    // one line each plus the title line.
                    int j = 0;
                    int size = entries.size();

                    for (int k = 0; k < size; k++) {
                        ActivityVehicle.UsageRow entry = (ActivityVehicle.UsageRow) entries.get(k);
                        ArrayList<ActivityVehicle.GpsPoint> points = entry.gpsPoints;
                        if (entry.type.equals(contentType) && points != null) {
                            int pointCount = points.size();
                            for (int m = 0; m < pointCount; m++) {
                                ZonedDateTime time = points.get(m).time;
                                // A point is tested as a zero-length interval at its own time
                                // against the period.
                                if (DateUtils.overlaps(time, time, this.startTime, this.endTime)) {
                                    j++;
                                }
                            }
                        }
                    }

                    int rows = j + 1;

                    String[][] csvArr = new String[rows][10];
                    csvArr[0][0] = "TIME";
                    csvArr[0][1] = "";
                    csvArr[0][2] = "VEHICLE";
                    csvArr[0][3] = ActivityFormatter.distanceUnit.toUpperCase();
                    csvArr[0][4] = "TYPE";
                    csvArr[0][5] = "";
                    csvArr[0][6] = "LATITUDE";
                    csvArr[0][7] = "LONGITUDE";
                    csvArr[0][8] = "";
                    csvArr[0][9] = "GOOGLE MAP";
                    size = entries.size();
                    // The second pass repeats the same filter and fills lines from 1; j ends as
                    // the count of filled lines including the title.
                    j = 1;

                    for (int k = 0; k < size; k++) {
                        ActivityVehicle.UsageRow entry = (ActivityVehicle.UsageRow) entries.get(k);
                        if (entry.type.equals(contentType)) {
                            ArrayList<ActivityVehicle.GpsPoint> points = entry.gpsPoints;
                            if (points != null) {
                                int pointCount = points.size();
                                for (int m = 0; m < pointCount; m++) {
                                    ActivityVehicle.GpsPoint c = points.get(m);
                                    ZonedDateTime time = c.time;
                                    ActivityVehicle.Coordinates b = c.position;
                                    if (DateUtils.overlaps(time, time, this.startTime, this.endTime)) {
                                        csvArr[j][0] = DateUtils.formatDateTime(c.time);
                                        csvArr[j][1] = "";
                                        csvArr[j][2] = entry.vehicleName;
                                        csvArr[j][3] = String.valueOf(c.odometer);
                                        // The label follows the position of the eventType constant
                                        // in its enum, so reordering those constants changes the
                                        // labels; position 2 and unknown positions give an empty
                                        // cell.
                                        switch (c.eventType.ordinal()) {
                                            case 0:
                                                csvArr[j][4] = "WORK BEGIN";
                                                break;
                                            case 1:
                                                csvArr[j][4] = "WORK END";
                                                break;
                                            case 2:
                                                csvArr[j][4] = "";
                                                break;
                                            case 3:
                                                csvArr[j][4] = "BORDER CROSSING";
                                                break;
                                            case 4:
                                                csvArr[j][4] = "LOAD";
                                                break;
                                            case 5:
                                                csvArr[j][4] = "UNLOAD";
                                                break;
                                            case 6:
                                                csvArr[j][4] = "LOAD/UNLOAD";
                                                break;
                                            default:
                                                csvArr[j][4] = "";
                                                break;
                                        }
                                        csvArr[j][5] = "";
                                        // Coordinates use the default locale and may show a
                                        // decimal comma, e.g. 48,123456, while the map link below
                                        // always uses Locale.ENGLISH for a dot, so its query reads
                                        // like 48.123456,11.654321.
                                        csvArr[j][6] = String.format(Locale.getDefault(), "%.6f", b.latitude);
                                        csvArr[j][7] = String.format(Locale.getDefault(), "%.6f", b.longitude);
                                        csvArr[j][8] = "";
                                        csvArr[j][9] = "https://www.google.com/maps?q="
                                                + String.format(Locale.ENGLISH, "%.6f", b.latitude)
                                                + ","
                                                + String.format(Locale.ENGLISH, "%.6f", b.longitude);
                                        ++j;
                                    }
                                }
                            }
                        }
                    }
                    int delimiter = SettingsHelper.getCsvSeparatorMode();
                    String separator = delimiter != 1 ? ";" : ",";

                    StringBuilder stringBuilder = new StringBuilder(j * 41);

                    // i < j covers the title line and every filled point line, since j already
                    // points one past the last.
                    for (int i = 0; i < j; ++i) {
                        for (int l = 0; l < 10; ++l) {
                            stringBuilder.append("\"");
                            String cell = csvArr[i][l];
                            if (cell == null) {
                                cell = "";
                            }

                            stringBuilder.append(cell.replace("\"", "\"\""));
                            stringBuilder.append("\"");
                            stringBuilder.append(separator);
                        }

                        stringBuilder.append("\r\n");
                    }

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    out.write(new byte[]{});
                    out.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    byteArr = out.toByteArray();
                } catch (Exception e) {
                    byteArr = null;
                }

                ((Activity) context).runOnUiThread(new SaveCallback(this, "VEHICLEGPS_" + holder.cardNumber + ".csv", byteArr));
            }

        }
    }


}
