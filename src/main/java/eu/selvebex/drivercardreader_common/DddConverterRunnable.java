/*
 * Runs the rest-optimization calculation for one card file off the UI thread, then hands the
 * outcome to the UI. The listener that started it supplies the card holder, the calculation date
 * and the context. The card is parsed into driver data, given the stored holidays and activities,
 * processed, and fed to an ActivityCalculator. Results go into SessionState's static fields and
 * its shared instance, and Converter.running is cleared before the UI step. An
 * OpenRestActivityRunnable then runs on the Activity's UI thread to close the progress dialog and
 * open the rest screen.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;

import unnamed.ActivityCalculator;
import unnamed.CardDataProcessor;
import unnamed.DriverCardData;
import unnamed.ProgressDialog;

public final class DddConverterRunnable implements Runnable {
    public final RestOptimizationClickListener outer;
    public final ProgressDialog progress;

    public DddConverterRunnable(RestOptimizationClickListener outer, ProgressDialog progress) {
        this.outer   = outer;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // Preset so any outcome not matched below keeps this state; a calculation code other than
        // 0, -1000 or -2000 replaces the code but leaves this message in place.
        SessionState.resultCode = 1;
        SessionState.errorMessage = "UNKNOWN ERROR";
        RestOptimizationClickListener listener = this.outer;
        CardData.CardHolder dddFile = listener.dddFile;
        SessionState.setDddFile(dddFile);

        // A card file that does not parse ends in the catch below, as a calculation that throws.
        try {
            DriverCardData driverData = new DriverCardData(dddFile.data);

            driverData.parseVehicleData(
                    CardData.Logger.listHolidays(dddFile.cardNumber),
                    CardData.Logger.loadActivities(dddFile.cardNumber),
                    CardData.Logger.hasCompleteData(dddFile));
            CardDataProcessor.process(CardData.Logger, driverData, dddFile, null);
            CardDataProcessor.finish(driverData);
            SessionState.setRestData(driverData);
            // Clears any earlier result first, so if the calculation throws, the session holds the
            // new data with no stale result.
            SessionState.setRestResult(null);

            ActivityCalculator calculator = new ActivityCalculator(
                    driverData.activityRecords,
                    driverData.slotChanges,
                    null,
                    driverData.holidays,
                    listener.calculationDate);
            SessionState.resultCode = calculator.calculate(
                    null,
                    ActivityCalculator.TriStateValue.FALSE,
                    ActivityCalculator.BoolFlag.TRUE,
                    false);

            // Stored whatever the code is, including the -1000 and -2000 outcomes.
            SessionState.setRestResult(calculator);
            int code = SessionState.resultCode;
            if (code == 0) {
                SessionState.errorMessage = "";
            }
            if (code == -1000) {
                SessionState.errorMessage = "EMPTY CARD!";
            }
            if (code == -2000) {
                SessionState.errorMessage = "NO 45H LENGTH REST FOR TO START CALCULATION!";
            }
        } catch (Exception e) {
            SessionState.resultCode = 2;
            SessionState.errorMessage = "INTERNAL EXCEPTION. PLEASE SEND US THE DDD FILE!";
        }

        // Cleared on both the success and the exception path, before the UI hand-off; the UI step
        // needs an Activity context, and with any other context nothing more happens.
        Converter.running = false;
        Context ctx = listener.context;
        if (ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(new OpenRestActivityRunnable(this));
        }
    }
}
