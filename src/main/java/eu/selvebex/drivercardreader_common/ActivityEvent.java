/*
 * Derives the extras that ActivityEventCommon reads, calendarday for the first day shown and
 * time_limit_utc for the earliest day, and adds them to the intent before calling its onCreate.
 * periodStart turns nDays into the start of the first day of the period, counted back from the
 * read day in DateUtils.zone. A period chosen in the menu recomputes limitTime from the same read
 * time. The export items build a PlanningEventBuilder from the screen's records and the rest
 * result and post a ShowReportRunnable, and a copy the user chooses to save is written by
 * exporter.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.os.BundleCompat;

import java.io.IOException;
import java.io.OutputStream;
import java.time.ZonedDateTime;

import unnamed.ActivityEntry2;
import unnamed.AlertHelper;
import unnamed.DateUtils;
import unnamed.FileSaver;
import unnamed.ShowReportRunnable;

/**
 * The activities screen of one card, opened from the to-do dialog, the rests and the fines. The
 * callers give the card's read time, the period (EXTRA_NDAYS) and maybe a day to jump to; from
 * these it sets the day that ActivityEventCommon shows first and the first day it may go back to.
 * Its menu changes the period and exports the daily activities.
 */
public final class ActivityEvent extends ActivityEventCommon {

    /** A row of the day list: a day header, or one record of the card with its duration (s). */
    public static final class Entry {
        public final boolean isHeader;
        public final String label;
        public final ActivityEntry2 entry;
        public final ZonedDateTime time;
        public int duration;
        public boolean showDuration = true;

        /**
         * A header has no record, so entry is null and code must check isHeader before using it.
         */
        public Entry(String label, ZonedDateTime time) {
            this.isHeader = true;
            this.label = label;
            this.entry = null;
            this.time = time;
        }

        /**
         * A record row copies the record's time, so headers and records share one time field.
         */
        public Entry(ActivityEntry2 entry) {
            this.isHeader = false;
            this.label = "";
            this.entry = entry;
            this.time = entry.time;
        }
    }

    /**
     * Stays 56 days when the caller gives no EXTRA_NDAYS.
     */
    public Converter.ConverterState nDays = Converter.ConverterState.nDay56;
    /**
     * Set from the SaveDays extra; only then does a period chosen in the menu update the stored
     * setting.
     */
    public boolean saveDays;

    // Writes FileSaver.data where the user chose to save a copy of an export.
    public final ActivityResultLauncher<Intent> exporter = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled save, or a result without a Uri, writes nothing.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                Uri uri = result.getData().getData();
                try {
                    OutputStream os = getContentResolver().openOutputStream(uri);
                    // openOutputStream may return null, and then nothing is written; a failed open
                    // or write shows an alert with the exception message.
                    if (os != null) {
                        os.write(FileSaver.data);
                        os.close();
                    }
                } catch (IOException e) {
                    AlertHelper.show(ActivityEvent.this, getString(R.string.error), e.getMessage());
                }
            }
        }
    });

    /** The first day of the period ending on the read day. */
    public final long periodStart(ZonedDateTime readTime) {
        // The read day counts as day one; for example, nDay28 with a read time on the 28th
        // subtracts 27 days from that day's midnight and gives the start of the 1st, and a
        // constant not listed keeps 56.
        int days = 56;
        switch (nDays) {
            case nDay7 -> days = 7;
            case nDay28 -> days = 28;
            case nDay56 -> days = 56;
            case nYear -> days = 365;
        }
        // The read time is moved to DateUtils.zone before the start of day is taken, so the period
        // begins at local midnight and not at UTC midnight.
        return DateUtils.toEpochMillis(DateUtils.startOfDay(readTime.withZoneSameInstant(DateUtils.zone)).minusDays(days - 1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are written back into the intent before super.onCreate so that they are in
        // place when ActivityEventCommon's onCreate runs; moving super.onCreate up would leave
        // them unset.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // BundleCompat.getSerializable reads the enum with a type check on every API level; a
            // missing value keeps the default.
            Converter.ConverterState period = BundleCompat.getSerializable(extras, "EXTRA_NDAYS", Converter.ConverterState.class);
            if (period != null) {
                nDays = period;
            }
            // A missing SaveDays reads as false.
            saveDays = extras.getBoolean("SaveDays");
            ZonedDateTime read = DateUtils.fromEpochMillis(extras.getLong("time_read_utc"));
            // The day of the jump target (a rest or an infringement), else the read day.
            ZonedDateTime day = extras.containsKey("time_jump_local") ? DateUtils.fromEpochMillis(extras.getLong("time_jump_local")) : read;
            // calendarday is the local midnight of that day in epoch milliseconds.
            intent.putExtra("calendarday", DateUtils.toEpochMillis(DateUtils.startOfDay(day.withZoneSameInstant(DateUtils.zone))));
            // The limit always comes from the read time, not from the jump day, so a jump never
            // shortens the period.
            intent.putExtra("time_limit_utc", periodStart(read));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The ids differ, so at most one of these ifs sets period.
        Converter.ConverterState period = null;
        if (id == R.id.activity_event_menu_period_7) period = Converter.ConverterState.nDay7;
        if (id == R.id.activity_event_menu_period_28) period = Converter.ConverterState.nDay28;
        if (id == R.id.activity_event_menu_period_56) period = Converter.ConverterState.nDay56;
        if (id == R.id.activity_event_menu_period_year) period = Converter.ConverterState.nYear;
        if (period != null) {
            // The period sets how far back the previous-day arrow goes; from the to-do dialog it
            // is also kept as the setting.
            nDays = period;
            if (saveDays) {
                // The period is stored as "7", "28", "56" or "Year".
                Settings.setPeriod(period == Converter.ConverterState.nDay7 ? "7" : period == Converter.ConverterState.nDay28 ? "28" : period == Converter.ConverterState.nDay56 ? "56" : "Year");
            }
            // limitTime and readTime come from ActivityEventCommon; the navigation flags and the
            // menu are refreshed so they follow the new limit.
            limitTime = DateUtils.fromEpochMillis(periodStart(readTime));
            updateNavigationFlags();
            invalidateOptionsMenu();
        }

        String format = null;
        if (id == R.id.activity_event_menu_export_pdf) format = "PDF";
        if (id == R.id.activity_event_menu_export_graph) format = "PDF/GRAPHONLY";
        if (id == R.id.activity_event_menu_export_csv) format = "CSV";
        // The exports need SessionState's rest result; without one, these items do nothing.
        if (format != null && SessionState.getRestResult() != null) {
            // The export offers the period of the screen up to the read time, with every record
            // of the card; the notes, holidays and manual activities as the screen shows them.
            PlanningEventBuilder model = new PlanningEventBuilder(this, DateUtils.zone, records, SessionState.getRestResult().activityEntries, readTime);
            // Posted to the main looper instead of run at once, so the report starts after this
            // menu callback returns.
            new Handler(Looper.getMainLooper()).post(new ShowReportRunnable(this, exporter, format, model, allEntries,
                    limitTime, readTime, true, true, true, true, true, true, showHoliday, showNote, showActivity));
        }
        return super.onOptionsItemSelected(item);
    }
}
