/*
 * Guards the show-report action with a chain of checks before starting ActivityFine with the row
 * id. In order: no subscription and a bonus balance of 0 or less opens the bonus dialog; an
 * unsupported version shows an alert; a blacklisted user sees one of two alerts by driver type;
 * login state 0 opens setup dialogs; only past all of these does the activity start.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import unnamed.AlertHelper;
import unnamed.BonusDialogs;
import unnamed.SetupDialogs;

public final class FineActionListener implements View.OnClickListener {
	public final Context context;
	public final androidx.appcompat.app.AlertDialog dialog;
	public final long rowId;

	public FineActionListener(Context context, androidx.appcompat.app.AlertDialog dialog, long rowId) {
		super();
		this.context = context;
		this.dialog = dialog;
		this.rowId = rowId;
	}

	@Override
	public final void onClick(View view) {
		Context context = this.context;
		ServerApi.logEvent(context, "SelvebexDialogToDo", "ShowReport");
		this.dialog.dismiss();
		// Subscribers skip the balance check; a balance of exactly 0 already counts as empty.
		if (!AppSettings.isSubscribed() && AppSettings.getBonusBalance(context) <= 0L) {
			ServerApi.logEvent(context, "SelvebexDialogToDo", "SelvebexDialogBonusEmpty.Show()");
			BonusDialogs.show(context);
		} else if (AppSettings.isVersionSupported()) {
			if (!Settings.isBlacklisted()) {
				if (Settings.getLoginState() != 0) {
					Intent intent = new Intent(context, ActivityFine.class);
					intent.putExtra("EXTRA_ROWID", this.rowId);
					context.startActivity(intent);
				} else {
					SetupDialogs.show(context);
				}
			} else {
				if (AppSettings.driverType.equals(AppSettings.DriverType.Team)) {
					AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(2131821041));
				} else {
					AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(2131821040));
				}
				ServerApi.logEvent(context, "SelvebexDialogToDo", "Blacklisted");
			}
		} else {
			AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(2131821047));
			ServerApi.logEvent(context, "SelvebexDialogToDo", "OldVersion");
		}
	}
}
