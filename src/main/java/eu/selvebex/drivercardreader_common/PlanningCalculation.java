/*
 * Builds the rest or work plan for one card, meant to run off the UI thread: it posts
 * ShowProgressTask first and ShowResultTask last. Results pass through static state, namely
 * SessionState's result code, message, rest data and result, and ActivityPlanning.selectedDate.
 * When rest data is already stored, the run reports success at once. Otherwise it parses the
 * card's DDD bytes with the logged activities and holidays, adds placeholder WORK/REST entries for
 * the planning mode, and runs ActivityCalculator. Only a successful calculation stays cached.
 */
package eu.selvebex.drivercardreader_common;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.CardDataProcessor;
import unnamed.DddConverter;
import unnamed.DriverCardData;
import unnamed.ActivityEntry2;

public final class PlanningCalculation implements Runnable {

    public final ActivityPlanning activity;

    /**
     * Shown by ShowProgressTask, hidden by ShowResultTask, and also passed to the calculator's
     * calculate call.
     */
    public final ProgressController listener;

    public final CardData.CardHolder holder;

    public PlanningCalculation(ActivityPlanning activity, ProgressController listener, CardData.CardHolder holder) {
        this.activity = activity;
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void run() {
        // Get arguments
        // Set initial state of the results
        activity.runOnUiThread(new ShowProgressTask(this));
        final long offset = activity.offsetSeconds;

        // Reset result code
        SessionState.resultCode = 1;
        SessionState.errorMessage = "UNKNOWN ERROR";
        // If rest data was calculated before then skip it
        if (SessionState.getRestData() == null) {
            DriverCardData rest;
            byte[] dddContent;
            ArrayList<CardData.HolidayRecord> holidays;
            ArrayList<CardData.CardEntry> activities;
            SessionState.setDddFile(holder);
            dddContent = holder.data;
            rest = new DriverCardData(dddContent);
            activities = CardData.Logger.loadActivities(holder.cardNumber);
            holidays = CardData.Logger.listHolidays(holder.cardNumber);

            // Offset 0 means the default date. Otherwise rest mode counts from the stored
            // converter's startTime and work mode from its endTime; that converter is the one a
            // mode-none run stores below. In mode none a non-zero offset leaves selectedDate as it
            // was. The (int) casts need offsets that fit in an int.
            if (offset == 0) {
                ActivityPlanning.selectedDate = ActivityPlanning.defaultDate;
            } else {
                if (activity.mode.equals(ActivityPlanning.PlanningMode.rest)) {
                    SessionState.ensureInstance();
                    ActivityPlanning.selectedDate = SessionState.instance.converter.startTime;
                    ActivityPlanning.selectedDate = ActivityPlanning.selectedDate.plusSeconds((int) activity.offsetSeconds);
                }
                if (activity.mode.equals(ActivityPlanning.PlanningMode.work)) {
                    SessionState.ensureInstance();
                    ActivityPlanning.selectedDate = SessionState.instance.converter.endTime;
                    ActivityPlanning.selectedDate = ActivityPlanning.selectedDate.plusSeconds((int) activity.offsetSeconds);
                }
            }

            // Add placeholder work/rest activities up to the planned time
            if (activity.mode.equals(ActivityPlanning.PlanningMode.work)) {
                // Work mode lays a 5-minute WORK/REST pair every 180 minutes, starting at
                // selectedDate minus the offset, and ends with a pair finishing at selectedDate.
                // With a 10 h offset from T, pairs start at T, T+180, T+360 and T+540 minutes. The
                // T+720 pair is dropped, and the last pair is WORK at T+595 and REST at T+600.
                // With offset 0, only the first pair and the final pair are added.
                ZonedDateTime activityStart = ActivityPlanning.selectedDate.plusSeconds((int) -activity.offsetSeconds);
                ZonedDateTime activityEnd = activityStart.plusSeconds(5 * 60);
                activities.add(new CardData.CardEntry(-1, holder.cardNumber, activityStart, CardData.ActivityType.WORK));
                activities.add(new CardData.CardEntry(-1, holder.cardNumber, activityEnd, CardData.ActivityType.REST));
                // Add new fake dates to the list of date changes
                while (activityEnd.compareTo(ActivityPlanning.selectedDate) < 0) {
                    activityStart = activityEnd.plusSeconds(175 * 60);
                    activityEnd = activityStart.plusSeconds(5 * 60);
                    if (activityEnd.compareTo(ActivityPlanning.selectedDate) < 0) {
                        activities.add(new CardData.CardEntry(-1, holder.cardNumber, activityStart, CardData.ActivityType.WORK));
                        activities.add(new CardData.CardEntry(-1, holder.cardNumber, activityEnd, CardData.ActivityType.REST));
                    }
                }
                activityStart = ActivityPlanning.selectedDate.plusSeconds(-5 * 60);
                activities.add(new CardData.CardEntry(-1, holder.cardNumber, activityStart, CardData.ActivityType.WORK));
                activities.add(new CardData.CardEntry(-1, holder.cardNumber, ActivityPlanning.selectedDate, CardData.ActivityType.REST));
            }


            // Add a short placeholder activity at the planned time
            if (activity.mode.equals(ActivityPlanning.PlanningMode.rest)) {
                // Rest mode puts WORK at the planned time and REST five minutes later. The planned
                // time then moves to that REST entry, which the calculator and the date label use.
                ZonedDateTime activityStart = ActivityPlanning.selectedDate;
                ZonedDateTime activityEnd = activityStart.plusSeconds(5 * 60);
                activities.add(new CardData.CardEntry(-1, holder.cardNumber, activityStart, CardData.ActivityType.WORK));
                activities.add(new CardData.CardEntry(-1, holder.cardNumber, activityEnd, CardData.ActivityType.REST));
                ActivityPlanning.selectedDate = activityEnd;
            }

            // The placeholders, built with -1 as first argument, are mixed into the loaded list,
            // so they must be added before this parse.
            rest.parseVehicleData(holidays, activities, CardData.Logger.hasCompleteData(holder));
            CardDataProcessor.process(CardData.Logger, rest, holder, null);
            CardDataProcessor.finish(rest);
            // From here on, later runs take the cached branch below, unless the calculation fails
            // (see after the catch). The result is cleared first so that a failed calculation
            // leaves no older result.
            SessionState.setRestData(rest);
            SessionState.setRestResult(null);
            try {
                ActivityCalculator calculator = new ActivityCalculator(rest.activityRecords, rest.slotChanges, null, rest.holidays, ActivityPlanning.selectedDate);
                SessionState.resultCode = calculator.calculate(listener, ActivityCalculator.TriStateValue.FALSE, ActivityCalculator.BoolFlag.TRUE, false);
                // Only in mode none and on success: the converters are scanned from last to first,
                // and the first whose team is not TeamMode.Null is kept. For example, [A Null, B,
                // C Null] picks B. If every one is Null, the stored converter becomes null.
                if (SessionState.resultCode == 0 && activity.mode.equals(ActivityPlanning.PlanningMode.none)) {
                    DddConverter workday = null;
                    ArrayList<DddConverter> converters = calculator.converters;
                    for (int i = converters.size() - 1; workday == null && i >= 0; i--) {
                        DddConverter el = converters.get(i);
                        if (!el.team.equals(ActivityEntry2.TeamMode.Null)) {
                            workday = el;
                        }
                    }
                    SessionState.ensureInstance();
                    if (SessionState.instance != null) {
                        SessionState.instance.converter = workday;
                    }
                }
                // Stored even for a failure code, but the rest data is dropped below in that case,
                // so the next run calculates again.
                SessionState.setRestResult(calculator);
                if (SessionState.resultCode == 0) {
                    SessionState.errorMessage = "";
                }
                if (SessionState.resultCode == -1000) {
                    SessionState.errorMessage = "EMPTY CARD!";
                }
                if (SessionState.resultCode == -2000) {
                    SessionState.errorMessage = "NO 45H LENGTH REST FOR TO START CALCULATION!";
                }
            } catch (Exception ignored) {
                // Any exception from building the calculator, calculating or scanning gives code
                // 2. When it comes before setRestResult(calculator), the stored result stays the
                // null set above.
                SessionState.resultCode = 2;
                SessionState.errorMessage = "INTERNAL EXCEPTION. PLEASE SEND US THE DDD FILE!";
            }
            // Only a success is kept: a later run calculates again and reports the error again.
            if (SessionState.resultCode != 0) SessionState.setRestData(null);
        } else {
            // Rest data is already calculated
            SessionState.resultCode = 0;
            // This branch does not look at selectedDate, the placeholders or the offset, so the
            // earlier result is shown again unchanged.
            SessionState.errorMessage = "";
        }
        // Show calculation results
        activity.runOnUiThread(new ShowResultTask(this));
    }
}
