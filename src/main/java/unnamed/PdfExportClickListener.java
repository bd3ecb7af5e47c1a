/*
 * Renders a tachograph file as a paginated monospaced A4 PDF and hands the bytes to FileSaver.
 * onClick logs the event and closes the options dialog. It then writes one text line per row from
 * CsvExportClickListener.hexRows and starts a new page, with a fresh heading from startPage,
 * whenever the cursor passes the bottom limit. Page numbers come from the page just finished, so
 * they run 1, 2, 3 in order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;

import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.ServerApi;

/**
 * The "pdf" row of the tachograph file options: an A4 PDF headed by the tachograph number and the
 * file name, then the file's rows as CsvExportClickListener.hexRows gives them, saved as
 * <file name>.pdf through FileSaver.
 */
public final class PdfExportClickListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;
    public final String tachoNumber;
    public final byte[] data;
    public final String fileName;
    public final ActivityResultLauncher<Intent> exporter;

    public PdfExportClickListener(Context context, AlertDialog dialog, String tachoNumber, byte[] data, String fileName, ActivityResultLauncher<Intent> exporter) {
        this.context = context;
        this.dialog = dialog;
        this.tachoNumber = tachoNumber;
        this.data = data;
        this.fileName = fileName;
        this.exporter = exporter;
    }

    @Override
    public final void onClick(View v) {
        ServerApi.logEvent(context, "SelvebexDialogToDoPdf", "SavePdf");
        dialog.dismiss();
        Paint paint = new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(9f);
        PdfDocument document = new PdfDocument();
        PdfDocument.Page page = startPage(document, 1, paint);
        // 75 leaves room below the heading drawn at y 50. With 12 pt steps, rows land at 75, 87, …
        // 795, so each page holds 61 rows before y reaches 807 and forces a new page.
        float y = 75f;
        for (String[] row : CsvExportClickListener.hexRows(data)) {
            // A4 in points, 40 pt margins; each page starts with the heading.
            if (y > 800f) {
                document.finishPage(page);
                page = startPage(document, page.getInfo().getPageNumber() + 1, paint);
                y = 75f;
            }
            // Only the first two cells of each row are printed, joined by two spaces.
            page.getCanvas().drawText(row[0] + "  " + row[1], 40f, y, paint);
            y += 12f;
        }
        // The last page is always open here, even with no rows, so finishing it gives at least one
        // page holding just the heading.
        document.finishPage(page);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            document.writeTo(out);
            FileSaver.save(context, exporter, CsvExportClickListener.exportName(fileName, ".pdf"), out.toByteArray(), "PDF");
        } catch (Exception e) {
            // A failure in writeTo or in the save is shown to the user and does not propagate;
            // close still runs afterwards.
            AlertHelper.show(context, context.getString(R.string.error), e.getMessage());
        }
        document.close();
    }

    private PdfDocument.Page startPage(PdfDocument document, int number, Paint paint) {
        // 595×842 points is A4; each page must be finished before the next startPage call.
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, number).create());
        page.getCanvas().drawText(tachoNumber + "  " + fileName + "  (" + data.length + " bytes)", 40f, 50f, paint);
        return page;
    }
}
