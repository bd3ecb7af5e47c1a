/*
 * Shows the country stays of the card as alternating header and content rows, built by
 * CountryDataLoader on a background thread into the static entries, endTime and
 * containsHomeNation. createContentEntry totals a stay's activity seconds by clipping each
 * calculated period to the stay's start and end. The static list survives recreation and is
 * cleared only on a fresh start. The export items act only once entries is not null, so nothing is
 * exported before loading has filled it.
 */
package eu.selvebex.drivercardreader_common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.DateRangeDialogTask;
import unnamed.DateUtils;
import unnamed.DddConverter;
import unnamed.BaseActivity;
import unnamed.ProgressDialog;

/**
 * The country stays of the card in SessionState (the to-do dialog's countries, past the gates),
 * newest first: per stay a header with its period, then its country, the vehicles and odometers at
 * entry and exit and the activity totals. CountryDataLoader builds them; the menu exports the stays
 * of a chosen period as PDF or CSV.
 */
public final class ActivityCountry extends BaseActivity {

    /** Whether a stay began or ended at a border crossing or at a card insertion or removal. */
    public enum SlotType {Border, Card}

    public enum ActivityKind {CountryHeader, CountryContent}

    /** One row of the list, the PDF and the CSV: a stay's header or its content. */
    public static final class ActivityEntry {
        public final ActivityKind kind;
        public final ZonedDateTime start;
        public final ZonedDateTime end;
        public final boolean cardAtStart;
        public final boolean cardAtEnd;
        /** Header: the period as text, and its length in seconds. */
        public String label = "";
        public int duration;
        /** Content: the nation code and its name token. */
        public byte nation;
        public String title = "";
        /** Content: the vehicle (registration) at entry and exit, "" when none, and its odometer. */
        public String startCountry = "";
        public String endCountry = "";
        public int startIndex;
        public int endIndex;
        /** The km driven in the country; set only when one vehicle was used from entry to exit. */
        public int indexDifference;
        public SlotType startSlot = SlotType.Border;
        public SlotType endType = SlotType.Border;
        /** Seconds of each activity during the stay. */
        public int drivingTime, restTime, availabilityTime, workTime;

        /** A header. */
        public ActivityEntry(ZonedDateTime start, ZonedDateTime end, boolean cardAtStart, boolean cardAtEnd) {
            // Fills the shared fields through the kind-taking constructor, then sets only the
            // header fields; the content fields keep their defaults.
            this(ActivityKind.CountryHeader, start, end, cardAtStart, cardAtEnd);
            label = DateUtils.formatDateTime(start) + " - " + DateUtils.formatDateTime(end);
            duration = DateUtils.secondsBetween(start, end);
        }

        /**
         * Package-private; content rows are made through createContentEntry, header rows through
         * the public constructor.
         */
        ActivityEntry(ActivityKind kind, ZonedDateTime start, ZonedDateTime end, boolean cardAtStart, boolean cardAtEnd) {
            this.kind = kind;
            this.start = start;
            this.end = end;
            this.cardAtStart = cardAtStart;
            this.cardAtEnd = cardAtEnd;
        }
    }

    /** Built by CountryDataLoader while null; a fresh start of the screen clears it. */
    public static ArrayList<ActivityEntry> entries;
    public static boolean containsHomeNation;
    /** The read time: the last stay lasts until then. */
    public static ZonedDateTime endTime;

    public TextView emptyView;
    public ListView listView;

    /** The content of a stay in the given nation: its activities are totalled from the calculated periods. */
    public static ActivityEntry createContentEntry(ZonedDateTime start, ZonedDateTime end, ArrayList<DddConverter> periods,
                                                   byte nation, boolean cardAtStart, boolean cardAtEnd) {
        ActivityEntry entry = new ActivityEntry(ActivityKind.CountryContent, start, end, cardAtStart, cardAtEnd);
        entry.nation = nation;
        entry.title = StringLookup.lookup(nation, StringLookup.LookupKey.name);
        // A stay edge that is a card insertion or removal becomes SlotType.Card; otherwise the
        // edge is a border crossing.
        entry.startSlot = cardAtStart ? SlotType.Card : SlotType.Border;
        entry.endType = cardAtEnd ? SlotType.Card : SlotType.Border;
        for (DddConverter period : periods) {
            // overlapSeconds gives the seconds a period shares with the stay, and periods that
            // share none are skipped; for example, a driving period from 09:00 to 11:00 and a stay
            // from 10:00 to 12:00 add 3600 seconds to drivingTime.
            int seconds = DateUtils.overlapSeconds(period.startTime, period.endTime, start, end);
            if (seconds <= 0) {
                continue;
            }
            switch (period.kind) {
                case DrivingDef: entry.drivingTime += seconds; break;
                case Rest: entry.restTime += seconds; break;
                case Availability: entry.availabilityTime += seconds; break;
                case Working: entry.workTime += seconds; break;
                // Period kinds other than the four listed add to no total.
                default: break;
            }
        }
        return entry;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_country);
        ServerApi.logEvent(this, "ActivityCountry", "onCreate");
        emptyView = findViewById(R.id.country_empty);
        listView = findViewById(R.id.country_list);
        // A missing time_read_utc gives epoch 0 as the end time.
        endTime = DateUtils.fromEpochMillis(getIntent().getLongExtra("time_read_utc", 0));
        // icicle is null only on a fresh start; after a recreation the static entries are kept,
        // and the loader does not rebuild them because it builds only while entries is null.
        if (icicle == null) {
            entries = null;
        }
        // Loading runs on its own thread behind a progress dialog; until it fills entries, the
        // export items fall through to super.
        new Thread(new CountryDataLoader(this, ProgressDialog.show(this, getString(R.string.loading_1)))).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_country, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The period dialog offers the days of the listed stays; the stays of the chosen days are exported.
        if (item.getItemId() == R.id.country_pdf && entries != null) {
            new DateRangeDialogTask(this, saveLauncher, "PDF", entries, Settings.getHomeNation()).run();
            // Returning true marks the item as handled here, so super does not see it.
            return true;
        }
        if (item.getItemId() == R.id.country_csv && entries != null) {
            new DateRangeDialogTask(this, saveLauncher, "CSV", entries, Settings.getHomeNation()).run();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
