/*
 * On click, logs a share event, dismisses the dialog, writes the bytes to fileName in the app's
 * external cache directory and passes the file with the email subject to AnimatorUtils.shareFile.
 * A false return shows a generic try-again alert; any exception shows its own message instead.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.ServerApi;
import eu.selvebex.drivercardreader_common.Settings;

import java.io.File;
import java.io.FileOutputStream;

public final class ShareFileClickListener implements View.OnClickListener {

    public final Context context;
    public final AlertDialog dialog;
    public final String fileName;
    public final byte[] bytes;

    public ShareFileClickListener(Context context, AlertDialog dialog, String fileName, byte[] bytes) {
        this.context = context;
        this.dialog = dialog;
        this.fileName = fileName;
        this.bytes = bytes;
    }

    @Override
    public final void onClick(View v) {
        ServerApi.logEvent(context, "SelvebexDialogToDoPdf", "ShareFile");
        dialog.dismiss();
        String subject = Settings.getEmailSubject();
        try {
            File file = new File(context.getExternalCacheDir(), fileName);
            // The stream is closed before sharing so the whole byte array is on disk; an existing
            // file of that name is overwritten.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(bytes);
            }
            if (!AnimatorUtils.shareFile(context, subject, fileName, file))
                AlertHelper.show(context, context.getString(R.string.error), context.getString(R.string.try_again));
        } catch (Exception e) {
            AlertHelper.show(context, context.getString(R.string.error), e.getMessage());
        }
    }

}
