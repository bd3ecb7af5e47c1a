/*
 * Lists the rests and work periods of a card's last analysed period from the calculation kept in
 * SessionState, and offers their PDF. The period length comes in the intent; the start of the list
 * is the card's read time minus that many days. showOptimization is the entry point from the
 * card's to-do dialog: its two buttons run the calculation (now or in the future) and then open
 * this screen.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.ActivityEntry;
import unnamed.DateUtils;
import unnamed.BaseActivity;

/**
 * The rest analysis of the card that the rest optimisation (or the details dialog) calculated into
 * SessionState: its daily and weekly rests and the work periods between them, of the period
 * EXTRA_NDAYS before the card was read. A day opens the activities screen; the menu makes
 * the rest PDF of a chosen period.
 */
public final class ActivityRest extends BaseActivity {

    /** Row kinds by ordinal: ActivityListAdapter picks each one's layout, DriverActivityRenderer its drawing. */
    public enum RowType {WeeklyRest, DailyRest, Worktime, SumDriving}

    /** One row of the list and of the PDF. */
    public static final class ActivityRow {
        /**
         * The row shows this rest or work period; kind chooses its layout.
         */
        public final ActivityEntry entry;
        public final RowType kind;
        /** Dates are shown with their time, and the duration without the rest's name (the colour or the summary tells it). */
        public boolean showTime = true;
        /** SumDriving rows: the week (list) or day (PDF) and the driving totals. */
        public int weekIndex;
        public int startValue;
        public int endValue;
        public boolean hasEnd;
        public int dayIndex;
        public boolean hasFirstTotal;
        public int firstTotal;
        public int secondTotal;

        public ActivityRow(ActivityEntry entry, RowType kind) {
            this.entry = entry;
            this.kind = kind;
        }
    }

    public final ArrayList<ActivityRow> rows = new ArrayList<>();
    public Converter.ConverterState nDays;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_rest);
        ServerApi.logEvent(this, "ActivityRest", "onCreate");
        nDays = IntentCompat.getSerializableExtra(getIntent(), "EXTRA_NDAYS", Converter.ConverterState.class);
        TextView error = findViewById(R.id.rest_error);
        ActivityCalculator calc = SessionState.getRestResult();
        // On error rows stays empty, which also hides the PDF menu item.
        if (SessionState.resultCode != 0 || calc == null) {
            error.setText(SessionState.errorMessage);
            return;
        }
        error.setVisibility(View.GONE);
        // The rests and the work periods between them, in time order, from the period's first day.
        ArrayList<ActivityEntry> entries = new ArrayList<>(calc.activityEntries);
        entries.addAll(calc.workPeriods);
        entries.sort((a, b) -> a.startTime.compareTo(b.startTime));
        // nDay7, nDay28 and nDay56 give their days; any other state, nYear included, gives 365.
        int days = nDays == Converter.ConverterState.nDay7 ? 7 : nDays == Converter.ConverterState.nDay28 ? 28 : nDays == Converter.ConverterState.nDay56 ? 56 : 365;
        // The period ends with the card's read time; a rest that goes on to now is listed too.
        ZonedDateTime from = CardData.parseDateTime(SessionState.getDddFile().created).minusDays(days);
        for (ActivityEntry entry : entries) {
            if (entry.endTime.compareTo(from) > 0) {
                boolean weekly = entry.kind == ActivityEntry.EntryKind.WeeklyNormal || entry.kind == ActivityEntry.EntryKind.WeeklyReduced;
                // WeeklyNormal and WeeklyReduced are weekly rests, WorkPeriod is work time, any
                // other kind a daily rest.
                rows.add(new ActivityRow(entry, entry.kind == ActivityEntry.EntryKind.WorkPeriod ? RowType.Worktime : weekly ? RowType.WeeklyRest : RowType.DailyRest));
            }
        }
        ((ListView) findViewById(R.id.rest_list)).setAdapter(new ActivityListAdapter(this, rows, nDays));
    }

    /**
     * The rest optimisation of a card (the to-do dialog's rests, past the gates): start work now,
     * the current rest counted up to now, or later, the data as the card holds it. Either opens
     * this screen for the period of the settings.
     */
    public static void showOptimization(Context context, CardData.CardHolder card) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rest_optimization, null);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MaterialAlertDialog).setView(view).create();
        String period = Settings.getPeriod();
        // A period "7" gives nDay7 and "Year" gives nYear; a value with no matching state makes
        // valueOf throw IllegalArgumentException.
        Converter.ConverterState nDays = Converter.ConverterState.valueOf(period.equals("Year") ? "nYear" : "nDay" + period);
        view.findViewById(R.id.rest_work_now).setOnClickListener(new RestOptimizationClickListener(context, dialog, card, ZonedDateTime.now(DateUtils.zone), nDays));
        view.findViewById(R.id.rest_work_future).setOnClickListener(new RestWorkFutureClickListener(context, dialog, card, ZonedDateTime.now(DateUtils.zone), nDays));
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rest, menu);
        // A PDF needs rows and a finished calculation.
        menu.findItem(R.id.menu_rest_pdf).setVisible(!rows.isEmpty() && !Converter.running);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_rest_pdf) {
            // The picked period bounds the rows of the PDF; the whole list is offered.
            DateRangeDialog.startDate = rows.get(0).entry.startTime;
            DateRangeDialog.endDate = rows.get(rows.size() - 1).entry.endTime;
            DateRangeDialog.showDateRangeDialog(this, new RestDialogClickListener(saveLauncher, this, "PDF", rows), v -> DateRangeDialog.dialog.dismiss());
            DateRangeDialog.dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
