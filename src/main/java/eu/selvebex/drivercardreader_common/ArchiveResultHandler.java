/*
 * Handles the message that ends an archive import: it first closes both input streams, then shows
 * a success or failure alert on the archive activity. A message whose what is 1 counts as success,
 * sends a refresh broadcast and reports message.arg1 as a number in the alert text; any other what
 * shows fixed failure texts.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AlertHelper;
import unnamed.StringUtil;

public final class ArchiveResultHandler implements Handler.Callback {
	public final ActivityArchive.ResultOwner owner;
	public final DataInputStream dataStream;
	public final InputStream inputStream;

	public ArchiveResultHandler(ActivityArchive.ResultOwner owner, DataInputStream dataStream, InputStream inputStream) {
		super();
		this.owner = owner;
		this.dataStream = dataStream;
		this.inputStream = inputStream;
	}

	@Override
	public final boolean handleMessage(Message message) {
		ActivityArchive archive = this.owner.archive;

		// The streams are closed before the outcome is looked at, so they are released on both
		// outcomes; a close failure is ignored.
		try {
			this.dataStream.close();
			this.inputStream.close();
		} catch (IOException ignored) {
		}

		boolean success;
		if (message.what == 1) {
			success = true;
		} else {
			success = false;
		}

		if (success) {
			archive.sendBroadcast(new Intent("BROADCAST_REFRESH_ARCHIVE"));
			String[] parts = new String[]{archive.getString(2131821048), ". ",
					archive.getString(2131821046), " ", Integer.toString(message.arg1)};
			archive.dialogTitle = archive.getString(2131821049);
			archive.dialogMessage = StringUtil.join(parts);
			AlertHelper.show(archive, archive.dialogTitle, archive.dialogMessage);
		} else {
			archive.dialogTitle = archive.getString(2131821043);
			archive.dialogMessage = archive.getString(2131821044);
			AlertHelper.show(archive, archive.dialogTitle, archive.dialogMessage);
		}

		return true;
	}
}
