/*
 * Opens ActivityEvent for the current rest result after logging and closing the details dialog.
 * The activity starts only when SessionState holds a result with a read time; otherwise the tap
 * just closes the dialog.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.time.chrono.ChronoZonedDateTime;

import unnamed.ActivityCalculator;
import unnamed.BaseActivity;

public final class ShowActivitiesClickListener implements View.OnClickListener {
	public final BaseActivity context;
	public final androidx.appcompat.app.AlertDialog dialog;
	public final Converter.ConverterState nDays;

	public ShowActivitiesClickListener(BaseActivity context, androidx.appcompat.app.AlertDialog dialog, Converter.ConverterState nDays) {
		super();
		this.context = context;
		this.dialog = dialog;
		this.nDays = nDays;
	}

	@Override
	public final void onClick(View view) {
		Context context = this.context;
		ServerApi.logEvent(context, "SelvebexDialogDetails", "ShowActivities");
		this.dialog.dismiss();
		ActivityCalculator result = SessionState.getRestResult();
		if (result != null) {
			ChronoZonedDateTime readTime = result.readTime;
			if (readTime != null) {
				Intent intent = new Intent(context, ActivityEvent.class);
				// These extras set the event screen's menu and what it shows: notes on, holidays
				// and activities off, days not saved.
				intent.putExtra("default_action_menu", "item");
				intent.putExtra("enabled_action_menu_item", true);
				intent.putExtra("enabled_action_menu_draw", true);
				intent.putExtra("SaveDays", false);
				intent.putExtra("EXTRA_NDAYS", this.nDays);
				// The read time travels as epoch milliseconds, an instant that does not depend on
				// its zone.
				long readMillis = readTime.toInstant().toEpochMilli();
				intent.putExtra("time_read_utc", readMillis);
				intent.putExtra("showNote", true);
				intent.putExtra("showHoliday", false);
				intent.putExtra("showActivity", false);
				context.startActivity(intent);
			}
		}

	}
}
