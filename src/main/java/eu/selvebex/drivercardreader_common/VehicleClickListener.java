/*
 * Handles the click that opens the vehicle view from a dialog. The dialog is closed first. The
 * click then stops at the first failing gate, in this order: no subscription with a bonus balance
 * of zero or less, unsupported version, and blacklisting. Each gate shows a message and logs an
 * event. If all pass, a progress dialog appears and ReadCardTask runs on a new thread. That task
 * parses the cached session, runs the activity calculation for the chosen time and stores the
 * results in SessionState. It then posts OpenVehicleRunnable to the UI thread, which closes the
 * progress dialog and starts ActivityVehicle.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.time.ZonedDateTime;

import unnamed.ActivityCalculator;
import unnamed.AlertHelper;
import unnamed.BonusDialogs;
import unnamed.CardDataProcessor;
import unnamed.DateUtils;
import unnamed.DriverCardData;
import unnamed.ProgressDialog;

public final class VehicleClickListener implements View.OnClickListener {
    public final Context context;
    public final androidx.appcompat.app.AlertDialog dialog;
    /**
     * The instant used both for the activity calculation and, as epoch milliseconds, for the
     * time_read_utc extra.
     */
    public final ZonedDateTime time;

    public VehicleClickListener(Context context, androidx.appcompat.app.AlertDialog dialog, ZonedDateTime time) {
        this.context = context;
        this.dialog = dialog;
        this.time = time;
    }

    @Override
    public final void onClick(View view) {
        ServerApi.logEvent(context, "SelvebexDialogToDo", "ShowVehicle");

        // Dismissed before any gate, so the dialog closes whether or not the vehicle view finally
        // opens.
        dialog.dismiss();

        // No bonus left and no unlimited use
        if (!AppSettings.isSubscribed() && AppSettings.getBonusBalance(context) <= 0) {
            ServerApi.logEvent(context, "SelvebexDialogToDo", "SelvebexDialogBonusEmpty.Show()");
            BonusDialogs.show(context);
            return;
        }

        if (!AppSettings.isVersionSupported()) {
            AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(R.string.dialog_old_version));
            ServerApi.logEvent(context, "SelvebexDialogToDo", "OldVersion");
            return;
        }

        // Team drivers get the short blacklist message, all others the full one, and both paths
        // log the same event.
        if (Settings.isBlacklisted()) {
            if (AppSettings.driverType.equals(AppSettings.DriverType.Team)) {
                AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(R.string.dialog_blacklisted_only_short));
            } else {
                AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(R.string.dialog_blacklisted));
            }

            ServerApi.logEvent(context, "SelvebexDialogToDo", "Blacklisted");
            return;
        }

        var progressDialog = ProgressDialog.show(context, context.getString(R.string.progress_reading_card));
        // Parsing and calculation run off the UI thread, while the progress dialog stays up until
        // OpenVehicleRunnable dismisses it.
        var thread = new Thread(new ReadCardTask(this, progressDialog));
        thread.start();
    }

    /**
     * Parses the cached session, runs the activity calculation for the chosen time and stores the
     * results in SessionState.
     */
    public final static class ReadCardTask implements Runnable {
        public final VehicleClickListener outer;
        public final ProgressDialog progressDialog;

        public ReadCardTask(VehicleClickListener outer, ProgressDialog progressDialog) {
            this.outer = outer;
            this.progressDialog = progressDialog;
        }

        @Override
        public final void run() {
            // Reads the session cached on MainThreadPoster, which must already be set when the
            // click happens.
            var data = MainThreadPoster.cachedSession.data;
            var driverCard = new DriverCardData(data);
            driverCard.parseVehicleData(null, null, false);

            // Processing and finish must both run before the holidays, activity records and slot
            // changes are read below.
            CardDataProcessor.process(CardData.Logger, driverCard, MainThreadPoster.cachedSession, null);
            CardDataProcessor.finish(driverCard);

            var holidays = driverCard.holidays;
            var activityCalc = new ActivityCalculator(
                    driverCard.activityRecords,
                    driverCard.slotChanges,
                    null,
                    holidays,
                    outer.time);

            activityCalc.calculate(null,
                    ActivityCalculator.TriStateValue.TRUE,
                    ActivityCalculator.BoolFlag.FALSE,
                    false);

            // All three session values are stored before the UI runnable is posted, so
            // ActivityVehicle finds them when it starts.
            SessionState.setDddFile(MainThreadPoster.cachedSession);
            SessionState.setRestData(driverCard);
            SessionState.setRestResult(activityCalc);

            // The context must be an Activity; any other context makes this cast throw on the
            // worker thread.
            Activity activity = (Activity) outer.context;
            activity.runOnUiThread(new OpenVehicleRunnable(this));
        }

        /**
         * An inner class, so outer here resolves to the enclosing task's listener.
         */
        public final class OpenVehicleRunnable implements Runnable {
            public final ReadCardTask readCardTask;

            public OpenVehicleRunnable(ReadCardTask readCardTask) {
                this.readCardTask = readCardTask;
            }

            @Override
            public final void run() {
                readCardTask.progressDialog.dismiss();

                Intent intent = new Intent(outer.context, ActivityVehicle.class);
                intent.putExtra("time_read_utc", DateUtils.toEpochMillis(outer.time));
                outer.context.startActivity(intent);
            }
        }
    }
}
