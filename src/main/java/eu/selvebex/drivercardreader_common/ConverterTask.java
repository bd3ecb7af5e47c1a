/*
 * Sets SessionState to a generic failure (code 1, UNKNOWN ERROR) before any work, so only the
 * paths below that overwrite those fields report anything else. After the try block,
 * Converter.running is cleared on both the normal path and the exception path. Only then is
 * RestLaunchRunnable posted to dismiss the dialog and change screens.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import unnamed.ActivityCalculator;
import unnamed.CardDataProcessor;
import unnamed.DriverCardData;
import unnamed.ProgressDialog;

/**
 * Worker that parses the selected card record and runs the rest calculation. It stores the outcome
 * in SessionState's static fields, then opens ActivityRest on the UI thread.
 */
public final class ConverterTask implements Runnable {
    public final RestWorkFutureClickListener listener;
    public final ProgressDialog progressDialog;

    public ConverterTask(RestWorkFutureClickListener listener, ProgressDialog progressDialog) {
        this.listener = listener;
        this.progressDialog = progressDialog;
    }

    /**
     * Posted back to the UI thread because dismissing a dialog and starting an activity are UI
     * work; it reads the outer task's listener for the context and the calculation parameters.
     */
    public final class RestLaunchRunnable implements Runnable {
        public final ConverterTask converterTask;

        public RestLaunchRunnable(ConverterTask converterTask) {
            this.converterTask = converterTask;
        }

        @Override
        public final void run() {
            ConverterTask task = converterTask;
            task.progressDialog.dismiss();
            RestWorkFutureClickListener listener = task.listener;
            Intent intent = new Intent(listener.context, ActivityRest.class);
            // calcParams reaches ActivityRest under EXTRA_NDAYS, while the computed results travel
            // through SessionState rather than the intent.
            intent.putExtra("EXTRA_NDAYS", listener.calcParams);
            listener.context.startActivity(intent);
        }
    }

    @Override
    public final void run() {
        SessionState.resultCode = 1;
        SessionState.errorMessage = "UNKNOWN ERROR";
        RestWorkFutureClickListener listener = this.listener;
        CardData.CardHolder cardData = listener.cardData;
        SessionState.setDddFile(cardData);
        // A card file that does not parse ends in the catch below, as a calculation that throws.
        try {
            DriverCardData driverCard = new DriverCardData(cardData.data);
            driverCard.parseVehicleData(CardData.Logger.listHolidays(cardData.cardNumber), CardData.Logger.loadActivities(cardData.cardNumber), CardData.Logger.hasCompleteData(cardData));
            CardDataProcessor.process(CardData.Logger, driverCard, cardData, null);
            CardDataProcessor.finish(driverCard);
            SessionState.setRestData(driverCard);
            // Clearing the result first means a calculation that throws leaves a null result
            // instead of one left from an earlier card.
            SessionState.setRestResult(null);
            ActivityCalculator activityCalculator = new ActivityCalculator(driverCard.activityRecords, driverCard.slotChanges, null, driverCard.holidays, listener.startDate);
            SessionState.resultCode = activityCalculator.calculate(null, ActivityCalculator.TriStateValue.FALSE, ActivityCalculator.BoolFlag.FALSE, false);
            SessionState.setRestResult(activityCalculator);
            // Codes other than 0, -1000 and -2000 keep the initial UNKNOWN ERROR text; for
            // example, a returned 5 leaves resultCode 5 with that message.
            int resultCode = SessionState.resultCode;
            if (resultCode == 0) {
                SessionState.errorMessage = "";
            }
            if (resultCode == -1000) {
                SessionState.errorMessage = "EMPTY CARD!";
            }
            if (resultCode == -2000) {
                SessionState.errorMessage = "NO 45H LENGTH REST FOR TO START CALCULATION!";
            }
        } catch (Exception e) {
            // Code 2 marks an exception, distinct from the initial 1 and from the codes the
            // calculator returns.
            SessionState.resultCode = 2;
            SessionState.errorMessage = "INTERNAL EXCEPTION. PLEASE SEND US THE DDD FILE!";
        }
        Converter.running = false;
        Context context = listener.context;
        // The launch is posted only for an Activity context; with any other context the progress
        // dialog stays up and ActivityRest is not opened.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new RestLaunchRunnable(this));
        }
    }
}
