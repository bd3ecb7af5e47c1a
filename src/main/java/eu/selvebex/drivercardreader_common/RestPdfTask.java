/*
 * Builds the rest-period PDF off the UI thread, drawing card info, a footer and each activity row
 * that overlaps the chosen dates onto A4 pages of a PrintedPdfDocument. The dates are
 * DateRangeDialog's static fields, normalized by the click listener before this thread starts. Any
 * exception leaves bytes null, and the result is always posted to a RestPdfCallback through
 * runOnUiThread, so the listener's context must be an Activity.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import unnamed.DateUtils;
import unnamed.ProgressDialog;

public final class RestPdfTask implements Runnable {

    public final RestDialogClickListener outer;
    public final CardData.CardHolder                 cardHolder;
    public final ProgressDialog                  progressDialog;

    public RestPdfTask(RestDialogClickListener pOuter, CardData.CardHolder cardHolder, ProgressDialog pProgressDialog) {
        outer          = pOuter;
        this.cardHolder      = cardHolder;
        progressDialog = pProgressDialog;
    }

    @Override
    public final void run() {
        Context             ctx      = outer.context;
        DriverActivityRenderer renderer = new DriverActivityRenderer(ctx, outer.rows, DateRangeDialog.startDate, DateRangeDialog.endDate, cardHolder);

        ArrayList<ActivityRest.ActivityRow> activities = renderer.activities;
        byte[]             bytes      = null;
        try {
            PrintAttributes     attrs = (new PrintAttributes.Builder()).setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("zooey", "print", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
            PrintedPdfDocument  doc   = new PrintedPdfDocument(renderer.context, attrs);
            // A 28-point margin on each side; on an A4 page of about 595 by 842 points this leaves
            // pageW about 539 and pageH about 786.
            int                             margin = 28;
            float                           pageW  = doc.getPageWidth() - ((float) margin) * 2.0F;
            float                           pageH  = doc.getPageHeight() - ((float) margin) * 2.0F;

            PdfDocument.Page    page   = null;
            Canvas              canvas = null;
            float               y      = 0.0F;

            if (!activities.isEmpty()) {
                // Only rows whose start and end, converted to DateUtils.zone, overlap the range
                // from startDate to one day past endDate are drawn.
                for (ActivityRest.ActivityRow row : activities)
                    if (DateUtils.overlaps(row.entry.startTime.withZoneSameInstant(DateUtils.zone), row.entry.endTime.withZoneSameInstant(DateUtils.zone), renderer.startDate, renderer.endDate.plusDays(1))) {
                        // The first page is started lazily at the first matching row, so rows
                        // outside the range never produce a page.
                        if (page == null) {
                            page = doc.startPage(0);
                            canvas = page.getCanvas();
                            y = renderer.drawCardInfo(canvas, pageW);
                            // The footer sits at pageH plus one margin, the bottom limit, and
                            // shows the zero-based page number plus one.
                            renderer.drawFooter(canvas, pageH + (float) margin, pageW, page.getInfo().getPageNumber() + 1);
                        }

                        // The call with false yields the y the row would reach; adding a 15-point
                        // gap decides whether it fits above the bottom limit.
                        float z = renderer.drawActivity(canvas, false, y, pageW, row) + 15.0F;

                        // With the A4 figures the limit is 786 + 28 = 814, so a row ending at 820
                        // moves to a fresh page with its own card info and footer.
                        if (z > pageH + (float) margin) {
                            doc.finishPage(page);
                            page = doc.startPage(page.getInfo().getPageNumber() + 1);
                            canvas = page.getCanvas();
                            y = renderer.drawCardInfo(canvas, pageW);
                            renderer.drawFooter(canvas, pageH + (float) margin, pageW, page.getInfo().getPageNumber() + 1);
                        }

                        // The row is drawn with true at the current y, on the new page if one was
                        // just started, and y advances to its end.
                        y = renderer.drawActivity(canvas, true, y, pageW, row);
                    }

                // Page stays null when no row overlaps the range; the document is then written
                // without any finished page.
                if (page != null)
                    doc.finishPage(page);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                doc.writeTo(out);
                doc.close();
                bytes = out.toByteArray();
            } else {
                // With no activities at all, a single page with card info, footer and a null row
                // is drawn and the document closed.
                page = doc.startPage(0);
                canvas = page.getCanvas();
                float y2 = renderer.drawCardInfo(canvas, pageW);
                renderer.drawFooter(canvas, pageH + (float) margin, pageW, page.getInfo().getPageNumber() + 1);
                renderer.drawActivity(canvas, true, y2, pageW, (ActivityRest.ActivityRow) null);
                doc.finishPage(page);
                doc.close();
                // Throwing null raises a NullPointerException that the catch below swallows, so
                // bytes stays null and the callback shows the generation error instead of saving.
                throw null;
            }
        } catch (Exception ignored) {
        }
        // Posted even after a failure, so the progress dialog is always dismissed on the UI
        // thread.
        RestPdfCallback pdfCallback = new RestPdfCallback(this, bytes);
        ((Activity) ctx).runOnUiThread(pdfCallback);
    }
}
