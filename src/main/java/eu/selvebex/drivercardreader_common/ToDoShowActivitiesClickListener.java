package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.ActivityEntry2;
import unnamed.DateUtils;
import unnamed.DriverCardData;
import unnamed.NationChange;
import unnamed.ProgressDialog;

/**
 * Click handler for the activities entry. It dismisses the dialog, parses the cached card session
 * on a worker thread, stores the results in SessionState, then opens ActivityEvent on the UI
 * thread.
 */
public final class ToDoShowActivitiesClickListener implements View.OnClickListener {
    public final Context context;
    public final androidx.appcompat.app.AlertDialog dialog;
    /**
     * The card's creation time as parsed by the caller; it is the calculator's reference time and,
     * as epoch milliseconds, the time_read_utc extra.
     */
    public final ZonedDateTime readTime;

    /**
     * Worker-thread part of the flow. The progress dialog shown in onClick stays up until
     * ActivitiesStarter dismisses it.
     */
    public final class ActivitiesLoader implements Runnable {
        /**
         * The inner classes keep explicit back references, so the loader reaches context and
         * readTime through owner and the starter through loader.owner.
         */
        public final ToDoShowActivitiesClickListener owner;
        public final ProgressDialog progress;

        /**
         * Posted back to the UI thread once parsing and calculation have finished.
         */
        public final class ActivitiesStarter implements Runnable {
            public final ActivitiesLoader loader;

            public ActivitiesStarter(ActivitiesLoader loader) {
                this.loader = loader;
            }

            @Override
            public final void run() {
                ToDoShowActivitiesClickListener listener = this.loader.owner;
                this.loader.progress.dismiss();

                // Parse setting: default to 56
                String setting = Settings.getPeriod();
                Converter.ConverterState nDays = null;
                // Each matching check overwrites nDays. Any value other than "7", "28", "56" or
                // "Year", such as "14", is left null here and falls through to the 56-day default.
                if (setting.equals("7")) {
                    nDays = Converter.ConverterState.nDay7;
                }
                if (setting.equals("28")) {
                    nDays = Converter.ConverterState.nDay28;
                }
                if (setting.equals("56")) {
                    nDays = Converter.ConverterState.nDay56;
                }
                if (setting.equals("Year")) {
                    nDays = Converter.ConverterState.nYear;
                }
                if (nDays == null) {
                    nDays = Converter.ConverterState.nDay56;
                }

                Intent intent = new Intent(listener.context, ActivityEvent.class);
                intent.putExtra("default_action_menu", "draw");
                intent.putExtra("enabled_action_menu_item", true);
                intent.putExtra("enabled_action_menu_draw", true);
                intent.putExtra("SaveDays", true);
                // Passed as a Serializable extra, which every Java enum is.
                intent.putExtra("EXTRA_NDAYS", nDays);

                // The read time is passed as UTC epoch milliseconds, as ActivityEventCommon reads it.
                ZonedDateTime readTime = listener.readTime;
                intent.putExtra("time_read_utc", DateUtils.toEpochMillis(readTime));
                intent.putExtra("showNote", true);
                intent.putExtra("showHoliday", true);
                intent.putExtra("showActivity", true);

                listener.context.startActivity(intent);
            }
        }

        public ActivitiesLoader(ToDoShowActivitiesClickListener owner, ProgressDialog progress) {
            this.owner = owner;
            this.progress = progress;
        }

        @Override
        public final void run() {
            // The session is read when the thread runs, not at click time; its card number selects
            // the notes, holidays and stored activities passed to parseCardData along with the
            // card bytes.
            byte[] ddd = MainThreadPoster.cachedSession.data;
            DriverCardData cardData = new DriverCardData(ddd);
            cardData.parseCardData(
                CardData.Logger.listNoteGroups(),
                CardData.Logger.listNoteItems(MainThreadPoster.cachedSession.cardNumber),
                CardData.Logger.listHolidays(MainThreadPoster.cachedSession.cardNumber),
                CardData.Logger.loadActivities(MainThreadPoster.cachedSession.cardNumber),
                CardData.Logger.hasCompleteData(MainThreadPoster.cachedSession)
            );

            ArrayList<CardData.HolidayRecord> holidays = cardData.holidays;
            ToDoShowActivitiesClickListener outerInstance = this.owner;
            ZonedDateTime readTime = outerInstance.readTime;
            ArrayList<ActivityEntry2> activityRecords = cardData.activityRecords;
            ArrayList<NationChange> slotChanges = cardData.slotChanges;
            // The calculator's inputs come from the parsed card: activity records, slot nation
            // changes and holidays, plus readTime.
            ActivityCalculator calculator = new ActivityCalculator(activityRecords, slotChanges, null, holidays, readTime);
            calculator.calculate(null, ActivityCalculator.TriStateValue.TRUE, ActivityCalculator.BoolFlag.FALSE, false);

            // SessionState is filled before ActivitiesStarter is posted, so ActivityEvent finds
            // the parsed data and the calculator as soon as it starts.
            SessionState.setDddFile(MainThreadPoster.cachedSession);
            // SessionState receives the stored record, the parsed data and the calculated result,
            // all on the worker thread.
            SessionState.setRestData(cardData);
            SessionState.setRestResult(calculator);

            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            Activity activity = (Activity) outerInstance.context;
            activity.runOnUiThread(new ActivitiesStarter(this));
        }
    }

    public ToDoShowActivitiesClickListener(Context context, androidx.appcompat.app.AlertDialog dialog, ZonedDateTime readTime) {
        this.context = context;
        this.dialog = dialog;
        this.readTime = readTime;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.context;
        ServerApi.logEvent(context, "SelvebexDialogToDo", "ShowActivities");
        // The to-do dialog closes before the progress dialog opens, so only the progress dialog
        // stays up while the thread runs.
        this.dialog.dismiss();
        // The progress dialog is shown before the thread starts and is dismissed only by
        // ActivitiesStarter.
        ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.progresswaitplease));
        // The click returns at once; parsing and calculation never run on the UI thread.
        new Thread(new ActivitiesLoader(this, progress)).start();
    }
}
