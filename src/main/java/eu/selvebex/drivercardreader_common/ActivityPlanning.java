/*
 * Computes, on a background thread, what a stored card's driving and rest rules leave from a start
 * time, then lays out a planned run of driving, breaks, work and the daily rest on a timeline and
 * as a list. The mode and offset arrive in the intent; the time-machine dialogs pick a new mode
 * and offset and restart the screen with them. buildEvents stores planEnd on the activity and
 * showEvents reads it, so they must run in that order; the three check boxes rerun both once the
 * calculation has ended without error. Static dates and SessionState carry state between this
 * screen, its calculation and its dialogs.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.IntentCompat;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.ActivityEntry;
import unnamed.ActivityEntry2;
import unnamed.CancelDialogClickListener;
import unnamed.ConfirmClickListener;
import unnamed.DateUtils;
import unnamed.DddConverter;
import unnamed.BaseActivity;
import unnamed.SpinnerItemListener;
import unnamed.TimeMachineState;
import unnamed.TimeOffsetSelectedListener;

/**
 * The planning screen of one stored card: what the driving and rest rules leave from now on
 * (the card's last activity lasting until now), as a timeline and a list. Its time machine plans
 * instead from the end of the current rest (rest) or after working until a chosen time (work);
 * the screen is then opened again in that mode (EXTRA_TIMEMACHINE_TYPE, EXTRA_TIMEMACHINE seconds).
 */
public final class ActivityPlanning extends BaseActivity {

    /** The modes as the intents carry them; PlanningMode is the same by ordinal. */
    public enum TimeMachineType {non, rest, work}

    public enum PlanningMode {none, rest, work}

    /** The time the plan starts from, and now (when the screen was opened). */
    public static ZonedDateTime selectedDate, defaultDate;

    public View contentLayout, resultLayout, loadingLayout, selectionView, warningView;
    public TextView errorText, dateLabel;
    public CompoundButton checkRest, checkWork, checkDrive;
    public ArrayList timelineEvents;
    public PlanningMode mode;
    public long offsetSeconds;
    public long rowId;
    /** The end of the plan that buildEvents made. */
    public ZonedDateTime planEnd;

    /** "Work in future" of the time-machine type dialog (ConfirmClickListener) arrives as message 2. */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 2) {
            showTimeMachine(false);
        }
        return true;
    });

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_planning);
        contentLayout = findViewById(R.id.planning_content);
        resultLayout = findViewById(R.id.planning_result);
        loadingLayout = findViewById(R.id.planning_loading);
        selectionView = findViewById(R.id.planning_selection);
        warningView = findViewById(R.id.planning_warning);
        errorText = findViewById(R.id.planning_error);
        dateLabel = findViewById(R.id.planning_date);
        checkRest = findViewById(R.id.planning_check_rest);
        checkWork = findViewById(R.id.planning_check_work);
        checkDrive = findViewById(R.id.planning_check_drive);
        ServerApi.logEvent(this, "ActivityPlanning", "onCreate");
        rowId = getIntent().getLongExtra("EXTRA_ROWID", 0);
        // TimeMachineType is turned into PlanningMode by ordinal, so both enums must keep the same
        // order, and every intent opening this screen must carry EXTRA_TIMEMACHINE_TYPE.
        mode = PlanningMode.values()[IntentCompat.getSerializableExtra(getIntent(), "EXTRA_TIMEMACHINE_TYPE", TimeMachineType.class).ordinal()];
        // 0 when the intent carries no offset.
        offsetSeconds = getIntent().getIntExtra("EXTRA_TIMEMACHINE", 0);
        // A new screen plans anew. The period found by the last plan (SessionState.instance.converter)
        // stays: the time machine's modes count from it.
        if (icicle == null) {
            SessionState.setRestData(null);
            SessionState.setRestResult(null);
            // Only a fresh screen resets now; after a recreation the static value from the first
            // creation stays. Truncating to minutes keeps the offsets picked in whole hours and
            // minutes on minute boundaries.
            defaultDate = ZonedDateTime.now(DateUtils.zone).truncatedTo(ChronoUnit.MINUTES);
        }
        // Until the calculation has finished with result code 0, ticking a box only changes the
        // box; nothing is redrawn here.
        CompoundButton.OnCheckedChangeListener redraw = (button, checked) -> {
            if (SessionState.resultCode == 0 && !Converter.running) {
                timelineEvents = buildEvents(this, SessionState.getRestResult(), checkRest.isChecked(), checkWork.isChecked(), checkDrive.isChecked());
                showEvents(this, timelineEvents, true);
            }
        };
        checkRest.setOnCheckedChangeListener(redraw);
        checkWork.setOnCheckedChangeListener(redraw);
        checkDrive.setOnCheckedChangeListener(redraw);
        ProgressController progress = new ProgressController(this, findViewById(R.id.planning_progress), ProgressController.Mode.non);
        // Set before the thread starts; ShowResultTask clears it.
        Converter.running = true;
        // PlanningCalculation gets the card's stored row by rowId and reports through progress.
        new Thread(new ThreadGroup("tgDddConverter"), new PlanningCalculation(this, progress, CardData.Logger.findById(rowId)), "tDddConverter").start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_planning, menu);
        SessionState.ensureInstance();
        // The time machine counts from the period of the last plan, so it is hidden while
        // calculating, after an error, or when no period was found.
        menu.findItem(R.id.menu_time_machine).setVisible(SessionState.resultCode == 0 && !Converter.running && SessionState.instance.converter != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_time_machine) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_machine_type, null);
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.MaterialAlertDialog).setView(view).create();
            // The end of a rest can only be planned while one is going on.
            view.findViewById(R.id.time_machine_rest).setEnabled(SessionState.instance.converter.kind == ActivityEntry2.ActivityKind.Rest);
            view.findViewById(R.id.time_machine_rest).setOnClickListener(v -> {
                ServerApi.logEvent(this, "SelvebexDialogTimeMachineType", "Rest");
                dialog.dismiss();
                showTimeMachine(true);
            });
            // A confirmed "work in future" choice reaches handler as message 2, which opens the
            // work dialog.
            view.findViewById(R.id.time_machine_work).setOnClickListener(new ConfirmClickListener(this, handler, dialog));
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The time-machine dialog: hours and minutes from now, for rest the end of the current rest
     * (counted from its start), for work the end of the work (counted from the end of the last
     * activity). Neither may lie before now.
     */
    public void showTimeMachine(boolean rest) {
        DddConverter converter = SessionState.instance.converter;
        ZonedDateTime from = rest ? converter.startTime : converter.endTime;
        // limitTime is the seconds from the chosen start point to now; for a rest begun 3 h before
        // now it is 10800, and OK accepts a selection only above it.
        TimeMachineState.limitTime = DateUtils.secondsBetween(from, defaultDate);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_machine, null);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MaterialAlertDialog).setView(view).create();
        ((TextView) view.findViewById(R.id.time_machine_title)).setText(rest ? R.string.time_machine_rest : R.string.time_machine_work);
        TextView label = view.findViewById(R.id.time_machine_adjusted);
        AppCompatSpinner hours = view.findViewById(R.id.time_machine_hours);
        AppCompatSpinner minutes = view.findViewById(R.id.time_machine_minutes);
        // Three days of hours cover the longest weekly rest from now.
        spinner(hours, 73, new TimeOffsetSelectedListener(hours, defaultDate, label, this));
        // Minutes 0 to 59.
        spinner(minutes, 60, new SpinnerItemListener(minutes, defaultDate, label, this));
        LinearLayout zone = view.findViewById(R.id.time_machine_zone);
        zone.setOnClickListener(new TimezoneMenuClickListener(this, zone, view.findViewById(R.id.time_machine_zone_text)));
        if (rest) {
            view.findViewById(R.id.time_machine_ok).setOnClickListener(new TimeMachineRestClickListener(this, dialog, this, rowId));
            view.findViewById(R.id.time_machine_cancel).setOnClickListener(v -> dialog.dismiss());
        } else {
            // As TimeMachineRestClickListener, in work mode.
            view.findViewById(R.id.time_machine_ok).setOnClickListener(v -> {
                // A selection not above the limit does nothing and leaves the dialog open.
                if (TimeMachineState.selectedTime() > TimeMachineState.limitTime) {
                    ServerApi.logEvent(this, "SelvebexDialogTimeMachineWork", "onClick[OK]");
                    dialog.dismiss();
                    // Finishing first makes the new screen replace this one rather than stack on
                    // it.
                    finish();
                    startActivity(new Intent(this, ActivityPlanning.class).putExtra("EXTRA_ROWID", rowId)
                            .putExtra("EXTRA_TIMEMACHINE", TimeMachineState.selectedTime()).putExtra("EXTRA_TIMEMACHINE_TYPE", TimeMachineType.work));
                }
            });
            view.findViewById(R.id.time_machine_cancel).setOnClickListener(new CancelDialogClickListener(this, dialog));
        }
        dialog.show();
    }

    /** Items 0 .. count - 1, as the offset listeners parse them. */
    static void spinner(AppCompatSpinner spinner, int count, AdapterView.OnItemSelectedListener listener) {
        // Each item's value equals its position, so the selected position is the number of hours
        // or minutes.
        Integer[] items = new Integer[count];
        for (int i = 0; i < count; i++) {
            items[i] = i;
        }
        spinner.setAdapter(new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, items));
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * The timeline: the card's activities of the day before selectedDate, then the plan from it
     * (records with a CardEntry of id -1): driving (drive) in blocks of at most 4.5 h with 45 min
     * breaks, up to 9 h since the last rest (Art. 6, 7); work (work) up to the latest start of the
     * daily rest, 13 h after the end of the last rest (Art. 8(2)); then the regular daily rest of
     * 11 h (rest). The rules' state comes from calc, which ends at selectedDate.
     */
    public static ArrayList buildEvents(ActivityPlanning activity, ActivityCalculator calc, boolean rest, boolean work, boolean drive) {
        ArrayList<ActivityEntry2> events = new ArrayList<>();
        // selectedDate must be set before this runs; every comparison below uses it.
        ZonedDateTime now = selectedDate;
        ZonedDateTime anchor = calc.startTime;
        // Keeps the end of the last entry, in list order, that ends by now; with no such entry the
        // plan counts from calc.startTime.
        for (ActivityEntry entry : calc.activityEntries) {
            if (entry.endTime.compareTo(now) <= 0) {
                anchor = entry.endTime;
            }
        }
        int driven = 0;
        int continuous = 0;
        ZonedDateTime dayBefore = now.minusDays(1);
        for (DddConverter period : calc.converters) {
            // Periods that end within the last day are drawn, and one that began earlier is
            // clipped to start one day back.
            if (period.endTime.compareTo(dayBefore) > 0) {
                events.add(new ActivityEntry2(events.size(), period.startTime.compareTo(dayBefore) < 0 ? dayBefore : period.startTime, period.kind, period.team, ""));
            }
            // Only the part of a period between the anchor and now counts: driving 08:00 to 10:00
            // with anchor 09:00 and now 12:00 adds 3600 s.
            int seconds = DateUtils.overlapSeconds(period.startTime, period.endTime, anchor, now);
            if (period.kind == ActivityEntry2.ActivityKind.DrivingDef) {
                driven += seconds;
                continuous += seconds;
            } else if (period.kind == ActivityEntry2.ActivityKind.Rest && seconds >= 45 * 60) {
                continuous = 0;
            }
        }
        ZonedDateTime latest = anchor.plusHours(13);
        ZonedDateTime time = now;
        // The loop ends once 9 h are driven or the latest rest start is reached; each pass plans
        // one driving block or one break.
        while (drive && driven < 9 * 3600 && time.compareTo(latest) < 0) {
            // After 4.5 h of continuous driving a 45 min break comes first; the break moves time
            // on without adding to driven, and can carry time past latest, which ends the loop.
            if (continuous >= 270 * 60) {
                time = plan(events, time, ActivityEntry2.ActivityKind.Rest, CardData.ActivityType.REST, 45 * 60);
                continuous = 0;
                continue;
            }
            // The block is the smallest of what is left of the 4.5 h, of the 9 h and of the time
            // to latest: with 3 h continuous, 5 h driven and 6 h to go, min(5400, 14400, 21600)
            // gives 1.5 h of driving, and the next pass plans a break. Each term is positive while
            // the loop condition holds, so the loop always advances.
            int block = Math.min(Math.min(270 * 60 - continuous, 9 * 3600 - driven), DateUtils.secondsBetween(time, latest));
            time = plan(events, time, ActivityEntry2.ActivityKind.DrivingDef, CardData.ActivityType.DRIVE, block);
            driven += block;
            continuous += block;
        }
        if (work && time.compareTo(latest) < 0) {
            // Work fills the rest of the time up to latest.
            time = plan(events, time, ActivityEntry2.ActivityKind.Working, CardData.ActivityType.WORK, DateUtils.secondsBetween(time, latest));
        }
        if (rest) {
            // The 11 h rest starts wherever the plan ended, past latest or not.
            time = plan(events, time, ActivityEntry2.ActivityKind.Rest, CardData.ActivityType.REST, 11 * 3600);
        }
        // Read by showEvents and by the next redraw.
        activity.planEnd = time;
        return events;
    }

    static ZonedDateTime plan(ArrayList<ActivityEntry2> events, ZonedDateTime time, ActivityEntry2.ActivityKind kind, CardData.ActivityType type, int seconds) {
        // The CardEntry with id -1 marks the record as planned; showEvents lists only records
        // whose manualEntry is set.
        events.add(new ActivityEntry2(events.size(), time, kind, ActivityEntry2.TeamMode.Egyedul, "", "", null, null, new CardData.CardEntry(-1, "", time, type), null));
        // Each step starts where the one before ended, so the planned records follow one another
        // without gaps.
        return time.plusSeconds(seconds);
    }

    /** Draws the events on the timeline up to the plan's end and lists the planned steps. */
    public static void showEvents(ActivityPlanning activity, ArrayList events, boolean showHours) {
        ArrayList<ActivityEntry2> records = events;
        // With no records the axis starts at the plan's start time.
        long start = DateUtils.toEpochMillis(records.isEmpty() ? selectedDate : records.get(0).time);
        // At least one hour wide, so a plan ending at its start still gets a visible axis.
        long end = Math.max(DateUtils.toEpochMillis(activity.planEnd), start + 3600000L);
        PlanningEventBuilder model = new PlanningEventBuilder(activity, DateUtils.zone, records, new ArrayList(), activity.planEnd);
        ((ViewEventDrawer) activity.findViewById(R.id.planning_timeline)).setData(model, start, end, showHours);
        LinearLayout list = activity.findViewById(R.id.planning_list);
        list.removeAllViews();
        for (int i = 0; i < records.size(); i++) {
            ActivityEntry2 record = records.get(i);
            if (record.manualEntry != null) {
                // A step lasts until the next record, and the last one until planEnd.
                ZonedDateTime until = i + 1 < records.size() ? records.get(i + 1).time : activity.planEnd;
                // A planned rest shorter than 3 h is called a break: the 45 min driving break is a
                // break, the 11 h daily rest a rest.
                int label = record.kind == ActivityEntry2.ActivityKind.DrivingDef ? R.string.planning_drive : record.kind == ActivityEntry2.ActivityKind.Working ? R.string.planning_work : DateUtils.secondsBetween(record.time, until) < 3 * 3600 ? R.string.planning_break : R.string.planning_rest;
                TextView row = new TextView(activity);
                row.setText(DateUtils.formatDateTime(record.time) + " - " + DateUtils.formatTime(until) + "  " + activity.getString(label));
                list.addView(row);
            }
        }
    }
}
