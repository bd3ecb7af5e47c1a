/*
 * Writes every archive record into one zip file at a picked Uri, then reports on the UI thread.
 * Each record's bytes are fetched again by id and stored under its fileName; the outcome goes into
 * the archive's dialogTitle and dialogMessage fields, which the posted runnable reads to dismiss
 * the progress dialog and show the alert.
 */
package eu.selvebex.drivercardreader_common;

import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.AlertHelper;
import unnamed.ProgressDialog;

public final class ZipExportTask implements Runnable {
	public final ActivityArchive.ExportOwner owner;
	public final Uri uri;
	public final ProgressDialog progressDialog;

	public ZipExportTask(ActivityArchive.ExportOwner owner, Uri uri, ProgressDialog progressDialog) {
		super();
		this.owner = owner;
		this.uri = uri;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run() {
		ActivityArchive archive = this.owner.archive;

		try (OutputStream output = archive.getContentResolver().openOutputStream(this.uri)) {
			// A null stream from the content resolver is reported as a failure without writing
			// anything.
			if (output != null) {
				ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(output));
				Iterator iterator = archive.records.iterator();
				// Cleared when a record could not be written, so the export is not reported done
				boolean complete = true;

				while (iterator.hasNext()) {
					CardData.CardHolder record = (CardData.CardHolder) iterator.next();

					// A failure on one record is noted and the loop goes on, so the other
					// records are still written.
					try {
						// A repeated fileName makes putNextEntry throw, so that record is skipped
						// and the export marked incomplete; an exception while fetching or writing
						// the stored record counts the same way.
						zip.putNextEntry(new ZipEntry(record.fileName));
						CardData.CardHolder stored = CardData.Logger.findById(record.id);
						zip.write(stored.data);
					} catch (Exception ignored) {
						complete = false;
					}
				}

				// Closing the zip writes its central directory; if that throws, the outer catch
				// reports the exception message instead.
				zip.close();
				archive.dialogTitle = archive.getString(complete ? 2131821049 : 2131821043);
				archive.dialogMessage = archive.getString(complete ? 2131821048 : 2131821044);
			} else {
				archive.dialogTitle = archive.getString(2131821043);
				archive.dialogMessage = archive.getString(2131821044);
			}
		} catch (Exception e) {
			archive.dialogTitle = archive.getString(2131821043);
			archive.dialogMessage = e.getMessage();
		}

		archive.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				ZipExportTask.this.progressDialog.dismiss();
				ActivityArchive owner = ZipExportTask.this.owner.archive;
				AlertHelper.show(owner, owner.dialogTitle, owner.dialogMessage);
			}
		});
	}
}
