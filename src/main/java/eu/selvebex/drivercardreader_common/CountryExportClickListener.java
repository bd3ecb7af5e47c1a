/*
 * Exports the loaded card data's country records for a chosen date range as a PDF or a CSV file.
 * On click, the listener reads the card data from SessionState and the range from
 * DateRangeDialog's static dates. It then shows a progress dialog and starts a background thread
 * running CountryExportTask. The task walks the entries as header/content groups and keeps only
 * the groups whose header period overlaps the range. It renders them into PDF bytes or CSV bytes.
 * The bytes go back to the UI thread in PdfSaveCallback or CsvSaveCallback, which dismiss the
 * progress dialog and then either save the file or show an error alert.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityFormatter;
import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.DateUtils;
import unnamed.FileSaver;
import unnamed.ProgressDialog;
import unnamed.StringUtil;

public final class CountryExportClickListener implements View.OnClickListener {
    public final Context context;
    /**
     * Compared case-sensitively against "PDF" and "CSV" in the task, and also passed on to
     * FileSaver.save.
     */
    public final String format;
    /**
     * Raw list whose elements the CSV branch casts to ActivityCountry.ActivityEntry; the PDF
     * branch reads it through ActivityPrintPage.
     */
    public final ArrayList entries;
    /**
     * Used only by the PDF branch, where it is handed unchanged to ActivityPrintPage.
     */
    public final byte homeNation;
    /**
     * Both save callbacks pass this launcher to FileSaver.save as the destination of the written
     * file.
     */
    public final ActivityResultLauncher<Intent> destination;

    public CountryExportClickListener(Context context, String format, ArrayList entries, byte homeNation,
                                      ActivityResultLauncher<Intent> destination) {
        this.context = context;
        this.format = format;
        this.entries = entries;
        this.homeNation = homeNation;
        this.destination = destination;
    }

    @Override
    public final void onClick(View view) {
        // Logged before the card check, so a click is recorded even when no export starts.
        ServerApi.logEvent(this.context, "SelvebexDialogPeriodForCountry", "onClick[OK]");

        try {
            final CardData.CardHolder cardHolder = SessionState.getDddFile();
            // Without card data no task starts, and the only effect is that the dialog is
            // dismissed below.
            if (cardHolder != null) {
                final ZonedDateTime startDate =
                        DateRangeDialog.startDate.withZoneSameInstant(DateUtils.zone);
                // The end moves to DateUtils.zone, gains a day and loses a second. For example, an
                // end of 00:00:00 on the 5th becomes 23:59:59 on the 5th, so the whole last day
                // counts in DateUtils.overlaps.
                final ZonedDateTime endDate =
                        DateRangeDialog.endDate.withZoneSameInstant(DateUtils.zone)
                                .plusDays(1L)
                                .plusSeconds(-1L);
                // Shown here on the UI thread, and dismissed only by whichever save callback the
                // task posts when it finishes.
                final ProgressDialog progressDialog =
                        ProgressDialog.show(this.context, this.context.getString(R.string.loading_1));
                (new Thread(new CountryExportTask(this, startDate, endDate, cardHolder,
                        progressDialog))).start();
            }
        } catch (Exception e) {
            // Failures while reading the dates or starting the thread surface as an alert, and the
            // range dialog is still dismissed afterwards.
            AlertHelper.show(this.context, this.context.getString(R.string.error),
                    e.getMessage());
        }
        // Reached on every path through the method, whether export started, card data was missing
        // or an exception was caught.
        DateRangeDialog.dialog.dismiss();
    }

    /**
     * Runs on the worker thread and only builds bytes. Everything that touches dialogs or saving
     * is posted back with runOnUiThread.
     */
    public static final class CountryExportTask implements Runnable {

        public final CountryExportClickListener listener;
        public final ZonedDateTime startDate;
        public final ZonedDateTime endDate;
        public final CardData.CardHolder cardHolder;
        public final ProgressDialog progressDialog;

        public CountryExportTask(CountryExportClickListener listener, ZonedDateTime startDate, ZonedDateTime endDate, CardData.CardHolder cardHolder, ProgressDialog progressDialog) {
            this.listener = listener;
            this.startDate = startDate;
            this.endDate = endDate;
            this.cardHolder = cardHolder;
            this.progressDialog = progressDialog;
        }

        @Override
        public final void run() {

            CountryExportClickListener listener = this.listener;
            Context context = listener.context;
            String format = listener.format;

            if(format.equals("PDF")) {
                ArrayList entries = listener.entries;
                byte homeNation = listener.homeNation;
                CardData.CardHolder cardHolder = this.cardHolder;
                ZonedDateTime startDate = this.startDate;
                ZonedDateTime endDate = this.endDate;
                ActivityPrintPage printPage = new ActivityPrintPage(context, entries, startDate, endDate, homeNation, cardHolder);
                // Stays null if any step in the try throws, and PdfSaveCallback turns null into
                // the error alert.
                byte[] bytes = null;
                try {
                    // Requests A4 colour output at 300×300 with no minimum margins. The page
                    // margins are instead reserved by hand from the page size below.
                    PrintAttributes attributes = new PrintAttributes.Builder()
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300))
                            .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
                    PrintedPdfDocument document = new PrintedPdfDocument(printPage.context, attributes);
                    final float pageWidth = (float) document.getPageWidth();
                    final float pageHeight = (float) document.getPageHeight();
                    // Subtracting 56 leaves a 28-point band on each side, so content runs from 28
                    // to pageWidth − 28 and from 28 to pageHeight − 28.
                    final float contentWidth = pageWidth - 56.0F;
                    final float contentHeight = pageHeight - 56.0F;

                    float y = 0.f;
                    android.graphics.pdf.PdfDocument.Page page = null;
                    android.graphics.Canvas canvas = null;
                    // True while the latest header's group overlaps the range. It is reset on each
                    // header, so content of a non-matching group is skipped.
                    boolean matchesRestraint = false;
                    for (final ActivityCountry.ActivityEntry entry : printPage.entries) {
                        if (entry.kind.equals(ActivityCountry.ActivityKind.CountryHeader)) {
                            // Start a new page if required
                            if (DateUtils.overlaps(entry.start, entry.end, printPage.startDate, printPage.endDate)) {
                                matchesRestraint = true;
                                // Pages start lazily on the first matching header. If no header
                                // overlaps the range, no page is created and the document is
                                // written with no pages.
                                if (page == null) {
                                    page = document.startPage(0);
                                    canvas = page.getCanvas();

                                    // Card details head every page, and their returned y is where
                                    // the first entry is drawn.
                                    y = printPage.drawCardDetails(canvas, contentWidth);

                                    // The footer line lies 28 points above the page bottom, i.e.
                                    // at pageHeight − 28.
                                    final float footerYPos = 28.0F + contentHeight;
                                    // getPageNumber is zero-based here, so the first page is
                                    // labelled 1.
                                    printPage.drawFooter(canvas, footerYPos, contentWidth,
                                            page.getInfo().getPageNumber() + 1);
                                }
                                // The call with false yields newY, which is used only for the fit
                                // test. y itself is advanced by the call with true below.
                                final float newY = printPage.drawActivityEntry(canvas, false, y, contentWidth, entry);
                                final float footerYPos = 28.0F + contentHeight;
                                // A header needs 15 points of space above the footer line, or the
                                // page is finished and a new one begins. Only headers are tested,
                                // so content entries are drawn on their header's page without a
                                // check.
                                if (newY + 15.0F > footerYPos) {
                                    document.finishPage(page);

                                    // Numbering each new page one above the finished page keeps
                                    // page labels contiguous.
                                    page = document.startPage(page.getInfo().getPageNumber() + 1);
                                    canvas = page.getCanvas();

                                    y = printPage.drawCardDetails(canvas, contentWidth);

                                    printPage.drawFooter(canvas, footerYPos, contentWidth,
                                            page.getInfo().getPageNumber() + 1);
                                }
                                y = printPage.drawActivityEntry(canvas, true, y, contentWidth, entry);
                            } else {
                                matchesRestraint = false;
                            }
                        }
                        if (entry.kind.equals(ActivityCountry.ActivityKind.CountryContent) && matchesRestraint) {
                            // The content part is only printed here if we previously started a group matching the time restraints
                            y = printPage.drawActivityEntry(canvas, true, y, contentWidth, entry);
                        }
                    }

                    // The last page is still open after the loop and must be finished before
                    // writeTo.
                    if (page != null) {
                        document.finishPage(page);
                    }

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    document.writeTo(out);
                    document.close();

                    bytes = out.toByteArray();
                } catch (Exception e) {
                }
                ((Activity) context).runOnUiThread(new PdfSaveCallback(this, bytes));
            }

            if(format.equals("CSV")) {
                ArrayList entries = this.listener.entries;
                ZonedDateTime startDate = this.startDate;
                ZonedDateTime endDate = this.endDate;
                byte[] bytes = null;

                try {

                    // One row per entry plus the title row always suffices, because only headers
                    // add rows. Content fills columns 3–12 of the row its header added.
                    String[][] table = new String[entries.size() + 1][13];
                    int i = 0;

                    table[i][0] = "BEGIN";
                    table[i][1] = "END";
                    table[i][2] = "\u0394T";
                    table[i][3] = "COUNTRY";
                    table[i][4] = "VEHICLE (ENTER)";
                    table[i][5] = "KM (ENTER)";
                    table[i][6] = "VEHICLE (EXIT)";
                    table[i][7] = "KM (EXIT)";
                    table[i][8] = "\u0394KM";
                    table[i][9] = context.getString(R.string.drive);
                    table[i][10] = context.getString(R.string.pause);
                    table[i][11] = context.getString(R.string.availability);
                    table[i][12] = context.getString(R.string.work);
                    ++i;

                    boolean passedActivityEntryChecks = false;
                    for (Object item : entries) {
                        ActivityCountry.ActivityEntry entry = (ActivityCountry.ActivityEntry) item;
                        if (entry.kind.equals(ActivityCountry.ActivityKind.CountryHeader)) {
                            // For the current group do all the following activity items match the filter?
                            passedActivityEntryChecks =
                                    DateUtils.overlaps(entry.start, entry.end, startDate, endDate);
                            if (passedActivityEntryChecks) {
                                table[i][0] = DateUtils.formatDateTime(entry.start);
                                // The header only knows its period: the content, which follows it,
                                // leaves exit km and activity times blank when it has no exit vehicle.
                                table[i][1] = DateUtils.formatDateTime(entry.end);
                                table[i][2] = (
                                        ActivityFormatter.formatDuration(entry.duration));
                                // After the increment, i points one past this header's row, which
                                // is why content writes to i − 1.
                                ++i;
                            }
                        }
                        if (entry.kind.equals(ActivityCountry.ActivityKind.CountryContent)
                                && passedActivityEntryChecks) {
                            // The content part is only printed here if we previously started a group matching the time restraints
                            table[i - 1][3] = StringUtil.localizeTokens(context, entry.title);
                            table[i - 1][4] = entry.startCountry;
                            table[i - 1][5] = String.valueOf(entry.startIndex);
                            table[i - 1][6] = entry.endCountry;
                            table[i - 1][7] = (!entry.endCountry.isEmpty() ? String.valueOf(entry.endIndex) : "");
                            // The km difference is filled only when the enter and exit values are
                            // non-empty and equal. For example, enter "A" with exit "B" leaves the
                            // cell blank.
                            table[i - 1][8] = (
                                    !entry.endCountry.isEmpty() && entry.endCountry.equals(entry.startCountry)
                                            ? String.valueOf(entry.indexDifference) : "");
                            table[i - 1][9] = (
                                    !entry.endCountry.isEmpty()
                                            ? ActivityFormatter.formatDuration(entry.drivingTime) : "");
                            table[i - 1][10] = (
                                    !entry.endCountry.isEmpty()
                                            ? ActivityFormatter.formatDuration(entry.restTime) : "");
                            table[i - 1][11] = (
                                    !entry.endCountry.isEmpty() ? ActivityFormatter.formatDuration(entry.availabilityTime) : "");
                            table[i - 1][12] = (
                                    !entry.endCountry.isEmpty() ? ActivityFormatter.formatDuration(entry.workTime) : "");
                        }
                    }

                    int separatorSetting = SettingsHelper.getCsvSeparatorMode();
                    // A setting of 1 selects a comma; any other value selects a semicolon.
                    String separator = separatorSetting == 1 ? "," : ";";

                    StringBuilder stringBuilder = new StringBuilder((i - 1) * 53);

                    int row = 0;
                    // Prints rows 0 to i − 1, which are the title row plus matched headers. For
                    // example, two matched groups give i = 3 and three lines. Table rows past that
                    // are never read.
                    while (row <= i - 1) {
                        int column = 0;
                        while (column < 13) {
                            // Every cell is quoted and followed by the separator, including column
                            // 12, so each line ends with a separator before CRLF. Cells never
                            // filled are null and print as "".
                            stringBuilder.append("\"");
                            String cell = table[row][column];
                            if (cell == null) {
                                cell = "";
                            }
                            stringBuilder.append(cell);
                            stringBuilder.append("\"");
                            stringBuilder.append(separator);
                            ++column;
                        }
                        stringBuilder.append("\r\n");
                        ++row;
                    }


                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // add the BOM
                    stream.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});

                    // add the CSV content
                    stream.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));

                    stream.close();
                    // On success the bytes hold at least the three BOM bytes, so CsvSaveCallback
                    // sees null or empty only after an exception.
                    bytes = stream.toByteArray();
                } catch (Exception e){}
                ((Activity) context).runOnUiThread(new CsvSaveCallback(this, bytes));
            }
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed first, so it closes whether the
         * save succeeds or the alert is shown.
         */
        public final class PdfSaveCallback implements Runnable {

            public final CountryExportTask task;
            public final byte[] bytes;

            public PdfSaveCallback(CountryExportTask task, byte[] bytes) {
                this.task = task;
                this.bytes = bytes;
            }

            @Override
            public final void run() {
                CountryExportTask task = this.task;
                CountryExportClickListener listener = task.listener;
                task.progressDialog.dismiss();
                byte[] bytes = this.bytes;
                // Null means the PDF build threw; an empty array is treated as the same failure.
                if (bytes != null && bytes.length > 0) {
                    CountryExportClickListener listener1 = task.listener;
                    // The name joins the card number, e.g. card number N gives "COUNTRY_N.pdf".
                    String fileName = "COUNTRY_" + task.cardHolder.cardNumber + ".pdf";
                    FileSaver.save(listener1.context,
                            listener1.destination, fileName, bytes, listener1.format);
                } else {
                    Context context = listener.context;
                    AlertHelper.show(context, context.getString(R.string.error),
                            listener.context.getString(R.string.mis_printing));
                }
            }
        }

        /**
         * Mirrors PdfSaveCallback for the CSV bytes, saving under "COUNTRY_<cardNumber>.csv" or
         * showing the same error alert.
         */
        public final class CsvSaveCallback implements Runnable {

            public final CountryExportTask task;
            public final byte[] bytes;

            public CsvSaveCallback(CountryExportTask task, byte[] bytes) {
                this.task = task;
                this.bytes = bytes;
            }

            @Override
            public final void run() {
                CountryExportTask task = this.task;
                CountryExportClickListener listener = task.listener;
                task.progressDialog.dismiss();
                byte[] bytes = this.bytes;
                if (bytes != null && bytes.length > 0) {
                    CountryExportClickListener listener1 = task.listener;
                    String fileName = "COUNTRY_" + task.cardHolder.cardNumber + ".csv";
                    FileSaver.save(listener1.context,
                            listener1.destination, fileName, bytes, listener1.format);
                } else {
                    Context context = listener.context;
                    AlertHelper.show(context, context.getString(R.string.error),
                            listener.context.getString(R.string.mis_printing));
                }
            }
        }
    }
}
