/*
 * Posted to the UI thread once the PDF is built. It closes the progress dialog that onClick
 * opened, then either saves the bytes through FileSaver under a name made from the card number, or
 * shows an error dialog.
 */
package eu.selvebex.drivercardreader_common;

import unnamed.AlertHelper;
import unnamed.FileSaver;

public final class SavePdfOnUiThread implements Runnable{
    public final WorktimeExportTask task;
    public final byte[] pdfBytes;

    public SavePdfOnUiThread(WorktimeExportTask task, byte[] pdfBytes) {
        this.task = task;
        this.pdfBytes = pdfBytes;
    }

    @Override
    public void run() {
        WorktimeExportClickListener outer = task.outer;
        // Dismissed first, so the dialog closes on both the save path and the error path.
        task.progress.dismiss();

        if(pdfBytes != null && pdfBytes.length > 0) {
            String filename = "WORKTIME_" + task.cardHolder.cardNumber + ".pdf";
            FileSaver.save(outer.context, outer.destination, filename, pdfBytes, outer.format);
        } else {
            AlertHelper.show(outer.context, outer.context.getString(R.string.error_dialog_title), outer.context.getString(R.string.exceptionPdfFail));
        }
    }
}
