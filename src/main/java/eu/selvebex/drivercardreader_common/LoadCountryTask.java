/*
 * Runs off the UI thread to load the country view. It parses the cached card session bytes and
 * pushes them through CardDataProcessor into CardData.Logger. It then computes an
 * ActivityCalculator result from the parsed activities, slot changes and holidays, stores the
 * file, data and result in SessionState, and finally posts OpenCountryRunnable to the UI thread.
 * The owning CountryDialogClickListener supplies the read time and the Activity context, and the
 * progress dialog is only closed by that posted runnable.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityEntry2;
import unnamed.NationChange;
import unnamed.DriverCardData;
import unnamed.CardDataProcessor;
import unnamed.ActivityCalculator;
import unnamed.ProgressDialog;

public final class LoadCountryTask implements Runnable {
    public final CountryDialogClickListener owner;
    public final ProgressDialog dialog;

    public LoadCountryTask(CountryDialogClickListener owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Parse the ddd file and calculate the rests
        CardData.CardHolder ddd = MainThreadPoster.cachedSession;
        byte[] bytes = ddd.data;
        DriverCardData data = new DriverCardData(bytes);
        data.parseVehicleData(null, null, false);
        // process runs before finish; holidays, activityRecords and slotChanges are read only
        // after both calls.
        CardDataProcessor.process(CardData.Logger, data, ddd, null);
        CardDataProcessor.finish(data);
        ArrayList<CardData.HolidayRecord> holidays = data.holidays;
        CountryDialogClickListener owner = this.owner;
        ZonedDateTime readTime = owner.readTime;
        ArrayList<ActivityEntry2> activityRecords = data.activityRecords;
        ArrayList<NationChange> slotChanges = data.slotChanges;
        // The read time from the listener anchors the calculation and is later sent on to
        // ActivityCountry.
        ActivityCalculator calculator = new ActivityCalculator(activityRecords, slotChanges, null, holidays, readTime);
        calculator.calculate(
                null,
                ActivityCalculator.TriStateValue.TRUE,
                ActivityCalculator.BoolFlag.FALSE,
                false
        );

        // Stored before posting to the UI thread, so screens opened from there, such as the day
        // link in FineListAdapter, find the result in SessionState.
        SessionState.setDddFile(ddd);
        SessionState.setRestData(data);
        SessionState.setRestResult(calculator);
        Context context = owner.context;
        // The cast needs the listener's context to be an Activity; otherwise an exception is
        // thrown here, OpenCountryRunnable is never posted and the progress dialog stays open.
        Activity activity = (Activity) context;

        activity.runOnUiThread(new OpenCountryRunnable(this));
    }
}
