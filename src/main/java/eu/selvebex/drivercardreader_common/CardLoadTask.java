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
 * Runs off the UI thread. It builds the card data and rest calculation into CalcState once, then
 * posts progress and result views to the UI thread.
 */
public final class CardLoadTask implements Runnable {
	public final ActivityFine outer;
	public final LinearLayout layout;
	public final ProgressController progress;
	public final CardModels.CardHolder card;
	public final ZonedDateTime time;
	public final String cardText;

	public CardLoadTask(ActivityFine activity, LinearLayout progressLayout, ProgressController progressController, CardModels.CardHolder cardHolder, ZonedDateTime importDate, String cardLabel) {
		outer = activity;
		layout = progressLayout;
		progress = progressController;
		card = cardHolder;
		time = importDate;
		cardText = cardLabel;
	}

	@Override
	public void run() {
		String rowId = card.cardKey;
        ShowProgressRunnable showProgressRunnable = new ShowProgressRunnable(this);
        outer.runOnUiThread(showProgressRunnable);
        // The code stays nonzero until the calculation succeeds, so the menu keeps the
        // result-dependent items hidden.
        CalcState.resultCode = 1;
        CalcState.errorMessage = "UNKNOWN ERROR";
        // Recalculates only when no data is cached. ActivityFine clears the cache on a fresh start
        // and keeps it on recreation.
        if (CalcState.getRestData() == null) {
            CalcState.setDddFile(card);
            DriverCardData data = new DriverCardData(card.fileData);
            data.load(CardModels.cardCursorProvider.queryByKey(rowId), CardModels.cardCursorProvider.queryExtrasByKey(rowId), CardModels.cardCursorProvider.queryByCard(card));
            ArrayList<DateRange> ranges = new ArrayList<>();
            if (data.firstSlotTime != null && data.lastSlotTime != null) {
				ranges.add(new DateRange(data.firstSlotTime, data.lastSlotTime));
            }
            // A second range runs from the last slot to a far-future date. This leaves the period
            // after the card data open-ended.
            if (data.lastSlotTime != null) {
				ranges.add(new DateRange(data.lastSlotTime, DateUtils.dateOf(2100, 1, 1)));
            }
            CardDataProcessor.processCard(CardModels.cardCursorProvider, data, card, ranges);
            CardDataProcessor.finishCard(data);
            CalcState.setRestData(data);
            // Cleared before calculating, so no older result is paired with the new data.
            CalcState.setRestResult(null);
            ActivityCalculator result = new ActivityCalculator(data.activityRecords, data.slotChanges, ranges, data.holidays, time);
            CalcState.resultCode = result.calculate(progress, ActivityCalculator.TriStateValue.FALSE, ActivityCalculator.BoolFlag.FALSE, false);
            CalcState.setRestResult(result);
            // Codes other than 0, -1000 and -2000 keep "UNKNOWN ERROR".
            if (CalcState.resultCode == 0) CalcState.errorMessage = "";
            if (CalcState.resultCode == -1000) CalcState.errorMessage = "EMPTY CARD!";
            if (CalcState.resultCode == -2000) CalcState.errorMessage = "NO 45H LENGTH REST FOR TO START CALCULATION!";
        } else {
            CalcState.resultCode = 0;
            CalcState.errorMessage = "";
        }
        ShowResultRunnable showResultRunnable = new ShowResultRunnable(this);
        outer.runOnUiThread(showResultRunnable);
	}
}
