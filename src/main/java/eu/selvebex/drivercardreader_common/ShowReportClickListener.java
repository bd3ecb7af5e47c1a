/*
 * Opens ActivityRest with the given nDays state after logging the tap and closing the details
 * dialog; unlike the activities action it needs no stored result first.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import unnamed.BaseActivity;

public final class ShowReportClickListener implements View.OnClickListener {
	public final BaseActivity context;
	public final androidx.appcompat.app.AlertDialog dialog;
	public final Converter.ConverterState nDays;

	public ShowReportClickListener(BaseActivity context, androidx.appcompat.app.AlertDialog dialog, Converter.ConverterState nDays) {
		super();
		this.context = context;
		this.dialog = dialog;
		this.nDays = nDays;
	}

	@Override
	public final void onClick(View view) {
		Context context = this.context;
		ServerApi.logEvent(context, "SelvebexDialogDetails", "ShowReport");
		// The dialog is closed before the activity starts, so it is no longer showing when the
		// user comes back.
		this.dialog.dismiss();

		// Create intent to start ActivityRest
		Intent intent = new Intent(context, ActivityRest.class);

		// Add nDays as an extra
		intent.putExtra("EXTRA_NDAYS", this.nDays);

		// Start the activity
		context.startActivity(intent);
	}
}
