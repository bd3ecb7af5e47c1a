/*
 * Shares the cached session file: after logging and closing the dialog it writes
 * MainThreadPoster.cachedSession.data to a file of the same name in the external cache folder and
 * hands it to AnimatorUtils.shareFile with the subject from Settings. A false result or any
 * exception ends in an error alert, the latter showing the exception message.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AlertHelper;
import unnamed.AnimatorUtils;

public final class SendViaMailClickListener implements View.OnClickListener {
	public final Context context;
	public final androidx.appcompat.app.AlertDialog dialog;

	public SendViaMailClickListener(Context context, androidx.appcompat.app.AlertDialog dialog) {
		super();
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		Context context = this.context;
		ServerApi.logEvent(context, "SelvebexDialogToDo", "SendViaMailClient");
		this.dialog.dismiss();
		String subject = Settings.getEmailSubject();

		try {
			File file = new File(context.getExternalCacheDir(),
					MainThreadPoster.cachedSession.fileName);
			// The stream is closed before sharing, so the file is complete when it is handed on.
			try (FileOutputStream output = new FileOutputStream(file)) {
				output.write(MainThreadPoster.cachedSession.data);
			}
			if (!AnimatorUtils.shareFile(context, subject, MainThreadPoster.cachedSession.fileName,
					file)) {
				AlertHelper.show(context, context.getString(2131821043), context.getString(2131821042));
			}
		} catch (Exception e) {
			AlertHelper.show(context, context.getString(2131821043), e.getMessage());
		}

	}
}
