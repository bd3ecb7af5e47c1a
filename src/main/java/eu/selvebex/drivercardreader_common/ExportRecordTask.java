/*
 * Worker-thread half of a single-record export: it reloads the stored record by id, parses its
 * bytes into DriverCardData and then posts ExportResultTask to the UI thread of the adapter's
 * Activity.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;

import unnamed.DriverCardData;
import unnamed.ProgressDialog;

public final class ExportRecordTask implements Runnable {
	public final ExportClickListener clickListener;
	public final ProgressDialog progressDialog;

	public ExportRecordTask(ExportClickListener listener, ProgressDialog progressDialog) {
		this.clickListener = listener;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		// The list record supplies only its id and the completeness flag; the raw bytes come from
		// the stored copy.
		CardData.CardHolder stored = CardData.Logger.findById(this.clickListener.record.id);
		DriverCardData card = new DriverCardData(stored.data);

		card.parseCardData(
				null,
				null,
				null,
				null,
				CardData.Logger.hasCompleteData(this.clickListener.record)
		);

		ExportResultTask resultTask = new ExportResultTask(this, stored, card);
		((Activity) this.clickListener.adapter.context).runOnUiThread(resultTask);
	}
}
