/*
 * Starts a single-record export: shows a progress dialog on the calling thread and runs
 * ExportRecordTask on a new thread, which later dismisses that dialog through ExportResultTask.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.View;

import unnamed.ProgressDialog;

public final class ExportClickListener implements View.OnClickListener {
	public final ArchiveListAdapter adapter;
	public final CardData.CardHolder record;

	public ExportClickListener(ArchiveListAdapter adapter, CardData.CardHolder record) {
		super();
		this.adapter = adapter;
		this.record = record;
	}

	@Override
	public final void onClick(View view) {
		Context context = this.adapter.context;
		ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(2131821354));
		new Thread(new ExportRecordTask(this, progressDialog)).start();
	}
}
