/*
 * Runs on the UI thread after the graph-only PDF export and works like the full-PDF task: it
 * dismisses the progress dialog, then saves the file or reports failure.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;

import unnamed.AlertHelper;
import unnamed.FileSaver;

public final class PdfGraphOnlySaveTask implements Runnable {
    public final ExportWorker outer;
    public final byte[] bytes;

    public PdfGraphOnlySaveTask(ExportWorker outer, byte[] bytes) {
        this.outer = outer;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        ExportWorker ew = this.outer;
        EventExportClickListener listener = ew.listener;
        Context ctx = listener.context;
        ew.progressDialog.dismiss();
        if (bytes != null && bytes.length > 0) {
            // The file name is the same as for the full report, so only listener.format, passed to
            // FileSaver, tells the two apart.
            String outputFilename = "ACTIVITIES_" + ew.data.cardNumber + ".pdf";
            FileSaver.save(ctx, listener.exporter, outputFilename, bytes, listener.format);
        } else {
            AlertHelper.show(ctx, ctx.getString(R.string.error_title), ctx.getString(R.string.daily_activities_export_failed));
        }
    }
}
