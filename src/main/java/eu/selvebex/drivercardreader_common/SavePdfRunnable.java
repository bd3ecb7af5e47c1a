/*
 * Runs on the UI thread after the PDF build. It closes the progress dialog, then either reports a
 * generation error when no bytes were produced, or saves the bytes through FileSaver under a name
 * built from the card number, using the listener's exporter and type.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;

import unnamed.AlertHelper;
import unnamed.FileSaver;

public final class SavePdfRunnable implements Runnable {
    public final PdfBuildRunnable outer;
    public final byte[] pdfBytes;

    public SavePdfRunnable(PdfBuildRunnable outer, byte[] pdfBytes) {
        this.outer = outer;
        this.pdfBytes = pdfBytes;
    }

    @Override
    public final void run() {
        PdfBuildRunnable build = this.outer;
        PdfExportClickListener o = build.owner;
        build.progress.dismiss();

        if (pdfBytes == null || pdfBytes.length <= 0) {
            Context ctx = o.context;
            AlertHelper.show(ctx, ctx.getString(R.string.error), o.context.getString(R.string.error_generating_report));
            return;
        }

        String fileName = "INFRINGEMENT_" + build.cardHolder.cardNumber + ".pdf";
        FileSaver.save(o.context, o.exporter, fileName, pdfBytes, o.type);
    }
}
