/*
 * Handles the tap that opens the work-time screen. It closes the dialog and checks bonus balance,
 * app version and blacklist state, then either shows a message or starts a background load. The
 * load runs on a new thread: it parses the cached card session, runs CardDataProcessor and an
 * ActivityCalculator, and stores the session, card data and calculator in SessionState, where the
 * country list loader reads them. Only after storing them does it post to the UI thread, which
 * closes the progress dialog and starts ActivityWorktime with the read time.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.ActivityEntry2;
import unnamed.AlertHelper;
import unnamed.BonusDialogs;
import unnamed.CardDataProcessor;
import unnamed.NationChange;
import unnamed.DateUtils;
import unnamed.DriverCardData;
import unnamed.ProgressDialog;

public final class ShowWorkTimeClickListener implements View.OnClickListener {
    public final Context context;
    public final androidx.appcompat.app.AlertDialog dialog;
    /**
     * Passed to both the calculator and the started screen, so both use the same reference time.
     */
    public final ZonedDateTime readTime;

    public final class WorkTimeLoader implements Runnable {
        public final ShowWorkTimeClickListener owner;
        public final ProgressDialog progress;

        public final class WorkTimeStarter implements Runnable {
            public final WorkTimeLoader loader;

            public WorkTimeStarter(WorkTimeLoader loader) {
                this.loader = loader;
            }

            @Override
            public final void run() {
                this.loader.progress.dismiss();
                ShowWorkTimeClickListener listener = this.loader.owner;
                Intent intent = new Intent(listener.context, ActivityWorktime.class);
                ZonedDateTime readTime = listener.readTime;
                // The read time goes to the new screen as epoch milliseconds under the key
                // time_read_utc.
                intent.putExtra("time_read_utc", DateUtils.toEpochMillis(readTime));
                listener.context.startActivity(intent);
            }
        }

        public WorkTimeLoader(ShowWorkTimeClickListener owner, ProgressDialog progress) {
            this.owner = owner;
            this.progress = progress;
        }

        @Override
        public final void run() {
            // MainThreadPoster.cachedSession must already be set. Its card number is the key for
            // the holiday, activity and completeness lookups below.
            byte[] ddd = MainThreadPoster.cachedSession.data;
            DriverCardData cardData = new DriverCardData(ddd);
            cardData.parseVehicleData(
                CardData.Logger.listHolidays(MainThreadPoster.cachedSession.cardNumber),
                CardData.Logger.loadActivities(MainThreadPoster.cachedSession.cardNumber),
                CardData.Logger.hasCompleteData(MainThreadPoster.cachedSession)
            );

            CardDataProcessor.process(CardData.Logger, cardData, MainThreadPoster.cachedSession, null);
            CardDataProcessor.finish(cardData);

            // holidays, activityRecords and slotChanges are read only after process and finish
            // have run on cardData.
            ArrayList<CardData.HolidayRecord> holidays = cardData.holidays;
            ShowWorkTimeClickListener outerInstance = this.owner;
            ZonedDateTime readTime = outerInstance.readTime;
            ArrayList<ActivityEntry2> activityRecords = cardData.activityRecords;
            ArrayList<NationChange> slotChanges = cardData.slotChanges;
            ActivityCalculator calculator = new ActivityCalculator(activityRecords, slotChanges, null, holidays, readTime);
            calculator.calculate(null, ActivityCalculator.TriStateValue.TRUE, ActivityCalculator.BoolFlag.FALSE, false);

            // Stored before the UI step is posted, so the screens that follow find the new data.
            // CountryDataLoader reads the last two through getRestData and getRestResult.
            SessionState.setDddFile(MainThreadPoster.cachedSession);
            SessionState.setRestData(cardData);
            SessionState.setRestResult(calculator);

            // The context given to the constructor must be an Activity for this cast to succeed.
            Activity activity = (Activity) outerInstance.context;
            activity.runOnUiThread(new WorkTimeStarter(this));
        }
    }

    public ShowWorkTimeClickListener(Context context, androidx.appcompat.app.AlertDialog dialog, ZonedDateTime readTime) {
        this.context = context;
        this.dialog = dialog;
        this.readTime = readTime;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.context;
        ServerApi.logEvent(context, "SelvebexDialogToDo", "ShowWorkTime");
        // The dialog is closed first, on every path, before any check.
        this.dialog.dismiss();

        // Subscribers skip the balance check. Everyone else needs a positive balance, so a balance
        // of zero shows the bonus dialog and stops here.
        if (!AppSettings.isSubscribed() && AppSettings.getBonusBalance(context) <= 0L) {
            ServerApi.logEvent(context, "SelvebexDialogToDo", "SelvebexDialogBonusEmpty.Show()");
            BonusDialogs.show(context);
            return;
        }

        // Loading starts only for a supported version and a driver who is not blacklisted.
        // Otherwise one of three messages is shown and logged; the blacklist text depends on
        // whether the driver type is Team.
        if (AppSettings.isVersionSupported()) {
            if (!Settings.isBlacklisted()) {
                ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.progresswaitplease));
                new Thread(new WorkTimeLoader(this, progress)).start();
                return;
            }

            if (AppSettings.driverType.equals(AppSettings.DriverType.Team)) {
                AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(R.string.blacklistedhigh));
            } else {
                AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(R.string.blacklistedlow));
            }
            ServerApi.logEvent(context, "SelvebexDialogToDo", "Blacklisted");
        } else {
            AlertHelper.show(context, AppSettings.getAppTitle(), context.getString(R.string.oldversion));
            ServerApi.logEvent(context, "SelvebexDialogToDo", "OldVersion");
        }
    }
}
