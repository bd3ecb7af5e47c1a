package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.View;

import unnamed.ProgressDialog;

/**
 * Export button for a single archive record.
 */
public final class ExportClickListener implements View.OnClickListener {
	public final ArchiveListAdapter adapter;
	public final CardModels.CardRecord record;

	public ExportClickListener(ArchiveListAdapter adapter, CardModels.CardRecord record) {
		super();
		this.adapter = adapter;
		this.record = record;
	}

	@Override
	public final void onClick(View view) {
		Context context = this.adapter.context;
		// The progress dialog is shown on the UI thread before the worker starts. ExportResultTask
		// dismisses it.
		ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(2131821354));
		new Thread(new ExportRecordTask(this, progressDialog)).start();
	}
}
