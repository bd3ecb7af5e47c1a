/*
 * Runs on the UI thread after the full PDF export: dismisses the worker's progress dialog and,
 * when bytes are present, saves them through FileSaver as ACTIVITIES_<cardNumber>.pdf with the
 * listener's launcher and format.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;

import unnamed.AlertHelper;
import unnamed.FileSaver;

public final class PdfActivitiesSaveTask implements Runnable {
    public final ExportWorker outer;
    public final byte[] bytes;

    public PdfActivitiesSaveTask(ExportWorker outer, byte[] bytes) {
        this.outer = outer;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        ExportWorker ew = this.outer;
        EventExportClickListener listener = ew.listener;
        Context ctx = listener.context;
        ew.progressDialog.dismiss();
        // Null or empty output from renderPdf shows the export-failed alert instead.
        if (bytes != null && bytes.length > 0) {
            String outFilename = "ACTIVITIES_" + ew.data.cardNumber + ".pdf";
            FileSaver.save(ctx, listener.exporter, outFilename, bytes, listener.format);
        } else {
            AlertHelper.show(ctx, ctx.getString(R.string.error_title), ctx.getString(R.string.daily_activities_export_failed));
        }
    }
}
