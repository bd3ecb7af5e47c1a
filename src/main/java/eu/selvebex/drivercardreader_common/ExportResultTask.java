/*
 * UI-thread end of a single-record export: it closes the progress dialog and, when the adapter
 * context is an Activity, posts a ReportResultRunnable with the stored record and the parsed card.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import unnamed.DriverCardData;
import unnamed.ReportResultRunnable;

public final class ExportResultTask implements Runnable {
	public final ExportRecordTask recordTask;
	public final CardData.CardHolder stored;
	public final DriverCardData card;

	public ExportResultTask(ExportRecordTask task, CardData.CardHolder stored, DriverCardData card) {
		this.recordTask = task;
		this.stored = stored;
		this.card = card;
	}

	@Override
	public void run() {
		// Dismiss progress dialog
		this.recordTask.progressDialog.dismiss();

		Context context = this.recordTask.clickListener.adapter.context;
		if (context instanceof Activity) {
			// Posting to the main looper runs the report on a later loop turn, after this runnable
			// and the dialog dismissal have finished.
			new Handler(Looper.getMainLooper()).post(
					new ReportResultRunnable(context, this.stored, this.card, 2)
			);
		}
	}

}
