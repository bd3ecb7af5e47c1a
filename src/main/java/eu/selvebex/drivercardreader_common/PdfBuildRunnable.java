/*
 * Builds the infringement PDF on a worker thread and passes the bytes to a SavePdfRunnable on the
 * UI thread. A PdfReportRenderer gets the listener's entries, the date range from DateRangeDialog
 * and the card. Its items are kept only if they overlap that range, and they are drawn onto A4
 * pages at 300 dpi with no margins; a page is started only when there is something to draw, and it
 * always gets a header and footer. Each entry is measured before it is drawn, so page breaks fall
 * between entries. Any exception leaves the byte array null, and the save step reports that as a
 * generation error.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import java.io.ByteArrayOutputStream;

import unnamed.DateUtils;
import unnamed.ProgressDialog;
import unnamed.WorkEntry;

public final class PdfBuildRunnable implements Runnable {
    public final PdfExportClickListener owner;
    public final CardData.CardHolder cardHolder;
    public final ProgressDialog progress;

    public PdfBuildRunnable(PdfExportClickListener owner, CardData.CardHolder cardHolder, ProgressDialog progress) {
        this.owner  = owner;
        this.cardHolder = cardHolder;
        this.progress   = progress;
    }

    @Override
    public final void run() {
        PdfExportClickListener o = this.owner;
        Context ctx = o.context;

        PdfReportRenderer renderer = new PdfReportRenderer(ctx, o.entries, DateRangeDialog.startDate, DateRangeDialog.endDate, this.cardHolder);
        byte[] pdfBytes = null;

        try {
            PrintAttributes attrs = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();

            PrintedPdfDocument pdfDoc = new PrintedPdfDocument(renderer.context, attrs);
            float pageW = pdfDoc.getPageWidth();
            float pageH = pdfDoc.getPageHeight();
            // 28pt margin on each side
            float cw = pageW - 56.0F;
            float ch = pageH - 56.0F;
            float curY = 0;
            Canvas canvas = null;
            PdfDocument.Page page = null;

            // With no items at all, a single page is still produced, holding the header, the
            // footer and whatever the renderer draws for a null entry.
            if (renderer.items.isEmpty()) {
                page = pdfDoc.startPage(0);
                canvas = page.getCanvas();
                curY = renderer.drawHeader(canvas, cw);
                // Footers show one-based numbers: the first page, started as 0, is labelled 1.
                renderer.drawFooter(canvas, ch + 28.0F, cw, page.getInfo().getPageNumber() + 1);
                curY = renderer.drawEntry(canvas, true, curY, cw, null);
            }

            for (WorkEntry e : renderer.items) {
                // the dialog gives the last day's midnight; its fines count up to 23:59:59
                if (DateUtils.overlaps(
                        e.startTime.withZoneSameInstant(DateUtils.zone),
                        e.endTime.withZoneSameInstant(DateUtils.zone),
                        renderer.startTime, renderer.endTime.plusDays(1L).plusSeconds(-1L))) {
                    // A page starts only at the first overlapping entry; if no entry overlaps, no
                    // page is started.
                    if (page == null) {
                        page = pdfDoc.startPage(0);
                        canvas = page.getCanvas();
                        curY = renderer.drawHeader(canvas, cw);
                        renderer.drawFooter(canvas, ch + 28.0F, cw, page.getInfo().getPageNumber() + 1);
                    }

                    // measure the entry first; start a new page when it would not fit
                    float needed = renderer.drawEntry(canvas, false, curY, cw, e);
                    // ch + 28 is the footer line. For a page 842 points tall, ch is 786, so an
                    // entry whose measuring pass returns more than 799 moves to a fresh page.
                    if (needed + 15.0F > ch + 28.0F) {
                        pdfDoc.finishPage(page);
                        page = pdfDoc.startPage(page.getInfo().getPageNumber() + 1);
                        canvas = page.getCanvas();
                        curY = renderer.drawHeader(canvas, cw);
                        renderer.drawFooter(canvas, ch + 28.0F, cw, page.getInfo().getPageNumber() + 1);
                    }
                    curY = renderer.drawEntry(canvas, true, curY, cw, e);
                }
            }

            // PdfDocument.writeTo refuses a document with an unfinished page, so the open page is
            // finished first.
            if (page != null) pdfDoc.finishPage(page);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            pdfDoc.writeTo(bos);
            pdfDoc.close();
            pdfBytes = bos.toByteArray();
        } catch (Exception e) {}

        ((Activity) ctx).runOnUiThread(new SavePdfRunnable(this, pdfBytes));
    }
}
