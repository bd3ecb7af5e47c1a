/*
 * Handles the planning action of a dialog. It logs the click, closes the dialog, and opens the
 * planning screen for rowId only when every access check passes; otherwise it shows the dialog or
 * alert for the first check that failed. The checks run in this order: subscription or bonus
 * balance, supported app version, blacklist, then login state.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import unnamed.AlertHelper;
import unnamed.BonusDialogs;
import unnamed.SetupDialogs;

public final class PlanningClickListener implements View.OnClickListener {
   public final Context context;
   public final androidx.appcompat.app.AlertDialog dialog;
   public final long rowId;

   public PlanningClickListener(Context cxt, androidx.appcompat.app.AlertDialog dlg, long id) {
      this.context = cxt;
      this.dialog = dlg;
      this.rowId = id;
   }

   @Override
   public final void onClick(View v) {
      ServerApi.logEvent(this.context, "SelvebexDialogToDo", "ShowPlanning");
      // The dialog is dismissed before any check, so it closes on every path.
      this.dialog.dismiss();
      // A subscription skips the balance check. Without one, a balance of 0 or below stops here:
      // balance 0 shows the bonus dialog, while balance 1 goes on.
      if (!AppSettings.isSubscribed() && AppSettings.getBonusBalance(this.context) <= 0L) {
         ServerApi.logEvent(this.context, "SelvebexDialogToDo", "SelvebexDialogBonusEmpty.Show()");
         BonusDialogs.show(this.context);
      } else if (AppSettings.isVersionSupported()) {
         if (!Settings.isBlacklisted()) {
            // A login state of 0 sends the user to the setup dialog instead of the planning
            // screen.
            if (Settings.getLoginState() != 0) {
               Intent activityPlanning = new Intent(this.context, ActivityPlanning.class);
               activityPlanning.putExtra("EXTRA_ROWID", this.rowId);
               activityPlanning.putExtra("EXTRA_TIMEMACHINE_TYPE", ActivityPlanning.TimeMachineType.non);
               activityPlanning.putExtra("EXTRA_TIMEMACHINE", 0);
               this.context.startActivity(activityPlanning);
            } else {
               SetupDialogs.show(this.context);
            }

         } else {
            // The alert text depends on whether the driver type is Team.
            if (AppSettings.driverType.equals(AppSettings.DriverType.Team)) {
               AlertHelper.show(this.context, AppSettings.getAppTitle(), this.context.getString(2131821041));
            } else {
               AlertHelper.show(this.context, AppSettings.getAppTitle(), this.context.getString(2131821040));
            }

            ServerApi.logEvent(this.context, "SelvebexDialogToDo", "Blacklisted");
         }
      } else {
         AlertHelper.show(this.context, AppSettings.getAppTitle(), this.context.getString(2131821047));
         ServerApi.logEvent(this.context, "SelvebexDialogToDo", "OldVersion");
      }
   }
}
