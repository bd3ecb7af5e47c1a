/*
 * Runs on the UI thread once the CSV export ends. It closes the progress dialog, then either saves
 * the bytes through FileSaver as WORKTIME_ plus the card number plus .csv, or shows an error
 * dialog.
 */
package eu.selvebex.drivercardreader_common;

import unnamed.AlertHelper;
import unnamed.FileSaver;

public final class SaveCsvOnUiThread implements Runnable{
    public final WorktimeExportTask task;
    public final byte[] csvBytes;

    public SaveCsvOnUiThread(WorktimeExportTask task, byte[] csvBytes) {
        this.task = task;
        this.csvBytes = csvBytes;
    }

    @Override
    public void run() {
        WorktimeExportClickListener outer = task.outer;
        task.progress.dismiss();

        // The array is null when the export threw, because its catch leaves the array unset.
        if(csvBytes != null && csvBytes.length > 0) {
            String filename = "WORKTIME_" + task.cardHolder.cardNumber + ".csv";
            FileSaver.save(outer.context, outer.destination, filename, csvBytes, outer.format);
        } else {
            AlertHelper.show(outer.context, outer.context.getString(R.string.error_dialog_title), outer.context.getString(R.string.exceptionPdfFail));
        }
    }
}
