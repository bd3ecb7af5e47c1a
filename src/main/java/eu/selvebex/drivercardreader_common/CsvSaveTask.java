/*
 * Runs on the UI thread after a CSV export: dismisses the worker's progress dialog, then saves the
 * bytes through FileSaver as ACTIVITIES_<cardNumber>.csv using the listener's launcher and format.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;

import unnamed.AlertHelper;
import unnamed.FileSaver;

public final class CsvSaveTask implements Runnable {
    public final ExportWorker outer;
    public final byte[] bytes;

    public CsvSaveTask(ExportWorker outer, byte[] bytes) {
        this.outer = outer;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        ExportWorker ew = this.outer;
        EventExportClickListener listener = ew.listener;
        Context ctx = listener.context;
        ew.progressDialog.dismiss();
        // Null or empty bytes, as left by a failed CSV build, lead to the export-failed alert
        // instead.
        if (this.bytes != null && this.bytes.length > 0) {
            String outFilename = "ACTIVITIES_" + ew.data.cardNumber + ".csv";
            FileSaver.save(ctx, listener.exporter, outFilename, this.bytes, listener.format);
        } else {
            AlertHelper.show(ctx, ctx.getString(R.string.error_title), ctx.getString(R.string.daily_activities_export_failed));
        }
    }
}
