/*
 * Loads one card's data and runs the rest and fine calculation for ActivityFine on a worker
 * thread, with the progress and result views posted to the UI thread before and after. Results go
 * to static SessionState, where ActivityFine and its menu read them; a result kept from an earlier
 * run is reused without calculating.
 */
package eu.selvebex.drivercardreader_common;

import android.widget.LinearLayout;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.CardDataProcessor;
import unnamed.DateRange;
import unnamed.DateUtils;
import unnamed.DriverCardData;

/**
 * Runs off the UI thread. It builds the card data and rest calculation into SessionState once, then
 * posts progress and result views to the UI thread.
 */
public final class CardLoadTask implements Runnable {
	public final ActivityFine outer;
	public final LinearLayout layout;
	public final ProgressController progress;
	public final CardData.CardHolder card;
	public final ZonedDateTime time;
	public final String cardText;

	public CardLoadTask(ActivityFine activity, LinearLayout progressLayout, ProgressController progressController, CardData.CardHolder cardHolder, ZonedDateTime importDate, String cardLabel) {
		outer = activity;
		layout = progressLayout;
		progress = progressController;
		card = cardHolder;
		time = importDate;
		cardText = cardLabel;
	}

	@Override
	public void run() {
		String cardNumber = card.cardNumber;
        ShowProgressRunnable showProgressRunnable = new ShowProgressRunnable(this);
        outer.runOnUiThread(showProgressRunnable);
        // Defaults set before calculating: any nonzero code without its own message below keeps
        // UNKNOWN ERROR.
        SessionState.resultCode = 1;
        SessionState.errorMessage = "UNKNOWN ERROR";
        // RestData is kept only after a successful run, so null means there is no usable result
        // yet.
        if (SessionState.getRestData() == null) {
            SessionState.setDddFile(card);
            DriverCardData data = new DriverCardData(card.data);
            data.parseVehicleData(CardData.Logger.listHolidays(cardNumber), CardData.Logger.loadActivities(cardNumber), CardData.Logger.hasCompleteData(card));
            ArrayList<DateRange> ranges = new ArrayList<>();
            // Ranges to calculate: from the first to the last slot time when both exist, then from
            // the last slot time onward, with 1 January 2100 as the open end.
            if (data.firstSlotTime != null && data.lastSlotTime != null) {
				ranges.add(new DateRange(data.firstSlotTime, data.lastSlotTime));
            }
            if (data.lastSlotTime != null) {
				ranges.add(new DateRange(data.lastSlotTime, DateUtils.dateOf(2100, 1, 1)));
            }
            CardDataProcessor.process(CardData.Logger, data, card, ranges);
            CardDataProcessor.finish(data);
            SessionState.setRestData(data);
            // Cleared while calculating so that nothing reads a result that belongs to earlier
            // data.
            SessionState.setRestResult(null);
            ActivityCalculator result = new ActivityCalculator(data.activityRecords, data.slotChanges, ranges, data.holidays, time);
            // resultCode 0 means success; -1000 and -2000 get the messages below.
            SessionState.resultCode = result.calculate(progress, ActivityCalculator.TriStateValue.FALSE, ActivityCalculator.BoolFlag.FALSE, false);
            SessionState.setRestResult(result);
            if (SessionState.resultCode == 0) SessionState.errorMessage = "";
            if (SessionState.resultCode == -1000) SessionState.errorMessage = "EMPTY CARD!";
            if (SessionState.resultCode == -2000) SessionState.errorMessage = "NO 45H LENGTH REST FOR TO START CALCULATION!";
            // Only a success is kept: a recreated screen calculates again and shows the error again.
            if (SessionState.resultCode != 0) SessionState.setRestData(null);
        } else {
            // Reuses the stored result and reports success.
            SessionState.resultCode = 0;
            SessionState.errorMessage = "";
        }
        ShowResultRunnable showResultRunnable = new ShowResultRunnable(this);
        outer.runOnUiThread(showResultRunnable);
	}
}
