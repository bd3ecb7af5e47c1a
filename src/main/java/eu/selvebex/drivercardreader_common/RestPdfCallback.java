/*
 * Runs on the UI thread with the bytes produced by RestPdfTask: it dismisses the progress dialog,
 * then saves non-empty bytes through FileSaver as "REST_" plus the card number with a ".pdf"
 * suffix, or shows a generation error alert.
 */
package eu.selvebex.drivercardreader_common;

import unnamed.AlertHelper;
import unnamed.FileSaver;

public final class RestPdfCallback implements Runnable {

    public final RestPdfTask task;
    public final byte[]  bytes;

    public RestPdfCallback(RestPdfTask pTask, byte[] bytes) {
        task        = pTask;
        this.bytes = bytes;
    }

    @Override
    public final void run() {

        RestDialogClickListener listener = task.outer;

        task.progressDialog.dismiss();

        // Null bytes arrive whenever RestPdfTask caught an exception, including its no-activity
        // branch.
        if (bytes != null && bytes.length > 0) {
            String fileName  = "REST_" + task.cardHolder.cardNumber + ".pdf";
            FileSaver.save(listener.context, listener.exporter, fileName, bytes, listener.type);
            return;
        }
        AlertHelper.show(listener.context, listener.context.getString(R.string.save_error), listener.context.getString(R.string.generation_error));
    }
}
