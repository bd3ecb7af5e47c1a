package eu.selvebex.drivercardreader_common;

import unnamed.AlertHelper;
import unnamed.FileSaver;

/**
 * Runs on the UI thread once PDF generation has finished.
 */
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

        RestPdfTask osnovni = task;

        // The progress popup is dismissed on both outcomes.
        osnovni.progressDialog.dismiss();

        // Null or empty bytes mean generation failed, so an alert is shown instead of saving.
        if (bytes != null && bytes.length > 0) {
            // For example, identifier X gives "REST_X.pdf".
            String fileName  = "REST_" + osnovni.cardHolder.cardNumber + ".pdf";
            FileSaver.save(listener.context, listener.dialog, fileName, bytes, listener.directory);
            return;
        }
        AlertHelper.show(listener.context, listener.context.getString(R.string.save_error), listener.context.getString(R.string.generation_error));
    }
}
