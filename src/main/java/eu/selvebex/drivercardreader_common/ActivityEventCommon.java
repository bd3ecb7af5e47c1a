/*
 * Shows the activity events of one calendar day, built from the card data and the calculation
 * result held in SessionState. onCreate reads the read time, limit time and selected day from the
 * intent extras. reloadEvents then turns the activity records into a list of day headers and
 * merged entries with durations, cuts that list to the selected local day, and hands it to the
 * list adapter and the event drawer. updateNavigationFlags and onPrepareOptionsMenu enable the
 * previous-day and next-day menu items, and onOptionsItemSelected moves the four day bounds
 * together before reloading. A receiver registered in onCreate either posts a tip or re-parses the
 * stored card file and reloads, keeping the top visible entry in view.
 */
package eu.selvebex.drivercardreader_common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Random;

import androidx.core.content.ContextCompat;

import unnamed.ActivityCalculator;
import unnamed.ActivityEntry2;
import unnamed.DateUtils;
import unnamed.DialogRunnable;
import unnamed.DriverCardData;
import unnamed.DriverCardUtils;
import unnamed.EventFlags;
import unnamed.MenuDividerHelper;
import unnamed.BaseActivity;
import unnamed.ProgressDialog;
import unnamed.TipRunnable;

public class ActivityEventCommon extends BaseActivity
{
    /**
     * Filter flags passed to the list adapter, the tip and the editor. They come from the intent
     * extras on first creation and from saved state after recreation, and onSaveInstanceState
     * writes them back.
     */
    public boolean showNote = true;
    public boolean showHoliday = true;
    public boolean showActivity = true;

    /**
     * The list actually shown: headers and entries of the selected day after reloadEvents has
     * filtered them. Each reload replaces it with a new list, and the long-click listener reads
     * this field, so it always sees the current list.
     */
    public ArrayList<ActivityEvent.Entry> entries = new ArrayList<>();
    // The entries of every day, before entries is cut to the selected day (for the export).
    public ArrayList<ActivityEvent.Entry> allEntries = new ArrayList<>();
    /**
     * Records that survive the merge step in reloadEvents; they are handed to the planning event
     * builder for the drawer.
     */
    public ArrayList<ActivityEntry2> records = new ArrayList<>();
    /**
     * selectedDay is the start of the shown day, taken from the "calendarday" extra, and
     * selectedDayEnd is one day later. dayStartLocal and dayEndLocal are the local-zone day starts
     * of those two instants. All four are shifted together in onOptionsItemSelected.
     */
    public ZonedDateTime selectedDay;
    public ZonedDateTime selectedDayEnd;
    public ZonedDateTime dayStartLocal;
    public ZonedDateTime dayEndLocal;
    /**
     * readTime is the calculation time used on refresh and is also passed to the adapter.
     * limitTime bounds previous-day navigation. Both default to the current UTC time when the
     * intent carries no extras.
     */
    public ZonedDateTime readTime;
    public ZonedDateTime limitTime;

    /**
     * Enable state of the navigation menu items. updateNavigationFlags sets them and
     * onPrepareOptionsMenu reads them.
     */
    public boolean hasPrevDay = false;
    public boolean hasNextDay = false;

    public BroadcastReceiver receiver;
    public ViewEventDrawer eventDrawer;

    /**
     * Times of the first and last activity records, set by reloadEvents. They stay null until a
     * reload finds records.
     */
    public ZonedDateTime firstRecordTime = null;
    public ZonedDateTime lastRecordTime = null;

    public TextView emptyText;
    public ListView eventList;

    /**
     * When scrollPending is true, the next reloadEvents selects the first entry at or after
     * scrollAnchorTime and then clears the flag.
     */
    public ZonedDateTime scrollAnchorTime;
    public Boolean scrollPending;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_common);

        ServerApi.logEvent(this, "ActivityEventCommon", "onCreate");

        // Without stored card data there is nothing to show, so the activity closes before any
        // view is looked up or the receiver is registered.
        DriverCardData data = SessionState.getRestData();
        if (data == null)
        {
            finish();
            return;
        }

        readTime = ZonedDateTime.now(DateUtils.utcZone);
        limitTime = ZonedDateTime.now(DateUtils.utcZone);

        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                readTime = DateUtils.fromEpochMillis(extras.getLong("time_read_utc"));
                limitTime = DateUtils.fromEpochMillis(extras.getLong("time_limit_utc"));
                selectedDay = DateUtils.fromEpochMillis(extras.getLong("calendarday"));
                selectedDayEnd = selectedDay;
                selectedDayEnd = selectedDay.plusDays(1);
                // The selected instants are converted to the local zone first and then cut to
                // their day start, so the filter window follows local midnights.
                dayStartLocal = DateUtils.startOfDay(selectedDay.withZoneSameInstant(DateUtils.zone));
                dayEndLocal = DateUtils.startOfDay(selectedDayEnd.withZoneSameInstant(DateUtils.zone));

                // Saved state takes priority over the extras so that the filter choices survive
                // recreation; every flag defaults to true.
                if (savedInstanceState == null)
                {
                    this.showNote = extras.getBoolean("showNote", true);
                    this.showHoliday = extras.getBoolean("showHoliday", true);
                    this.showActivity = extras.getBoolean("showActivity", true);
                }
                else
                {
                    this.showNote = savedInstanceState.getBoolean("showNote", true);
                    this.showHoliday = savedInstanceState.getBoolean("showHoliday", true);
                    this.showActivity = savedInstanceState.getBoolean("showActivity", true);
                }
            }
        }

        // These views must be found before reloadEvents, which sets the empty-text visibility, the
        // adapter and the drawer data.
        emptyText = findViewById(R.id.activityeventcommon_txt_emptylist);
        eventList = findViewById(R.id.activityeventcommon_listview);
        eventDrawer = findViewById(R.id.activityeventcommon_eventdrawer);

        scrollAnchorTime = null;
        scrollPending = false;
        reloadEvents();
        // Runs after reloadEvents because it reads the record times that reloadEvents sets.
        updateNavigationFlags();

        this.receiver = new BroadcastReceiver()
        {
            @Override
            public final void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (action != null)
                {
                    if (action.equals("BROADCAST_SHOW_TIPP_IN_EVENTCOMMON"))
                    {
                        // The three filter flags are packed into one int for the tip, and the tip
                        // is posted to the main looper so it runs after onReceive returns.
                        int flags = EventFlags.combine(showNote, showHoliday, showActivity);
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new TipRunnable(ActivityEventCommon.this, flags, 0));
                    }

                    // A refresh is done only while a card file is stored; otherwise this broadcast
                    // is ignored.
                    if (action.equals("BROADCAST_REFRESH_EVENTS") && SessionState.getDddFile() != null)
                    {
                        // The parsing and recalculation below run synchronously inside onReceive,
                        // between showing and dismissing this dialog.
                        ProgressDialog progress = ProgressDialog.show(ActivityEventCommon.this, getString(2131821354));

                        // re-parse the stored card file and recalculate the activities
                        CardData.CardHolder cardFile = SessionState.getDddFile();
                        String cardNumber = cardFile.cardNumber;
                        // Re-parses the stored card content with the card's notes, holidays and
                        // manual entries and recalculates at readTime. Both results are stored, so
                        // reloadEvents reads them from SessionState.
                        DriverCardData freshData = new DriverCardData(cardFile.data);
                        freshData.parseCardData(
                            CardData.Logger.listNoteGroups(),
                            CardData.Logger.listNoteItems(cardNumber),
                            CardData.Logger.listHolidays(cardNumber),
                            CardData.Logger.loadActivities(cardNumber),
                            CardData.Logger.hasCompleteData(cardFile)
                        );
                        ActivityCalculator freshResult = new ActivityCalculator(
                            freshData.activityRecords,
                            freshData.slotChanges,
                            null,
                            freshData.holidays,
                            readTime
                        );
                        freshResult.calculate(null, ActivityCalculator.TriStateValue.TRUE, ActivityCalculator.BoolFlag.FALSE, false);
                        SessionState.setRestData(freshData);
                        SessionState.setRestResult(freshResult);

                        // keep the list scrolled to the entry that was on top before the refresh
                        int firstVisiblePosition = eventList.getFirstVisiblePosition();
                        // The list's first visible position may not index the current entries (an
                        // empty day): then there is no anchor, but the day is reloaded all the same.
                        if (firstVisiblePosition >= 0 && firstVisiblePosition < entries.size())
                        {
                            ActivityEvent.Entry topEntry = entries.get(firstVisiblePosition);
                            if (topEntry != null)
                            {
                                scrollPending = true;
                                // A header has no record, so its own time (its day start) becomes
                                // the anchor; any other entry uses its record time.
                                scrollAnchorTime = topEntry.entry != null ? topEntry.entry.time : topEntry.time;
                            }
                        }
                        // reloadEvents consumes the anchor; the navigation flags and the menu are
                        // refreshed afterwards because the record times may have changed.
                        reloadEvents();
                        updateNavigationFlags();
                        invalidateOptionsMenu();

                        progress.dismiss();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_SHOW_TIPP_IN_EVENTCOMMON");
        intentFilter.addAction("BROADCAST_REFRESH_EVENTS");

        // Registered as not exported, so only broadcasts from this app reach the receiver. It is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        launchHelpMessageThread();
    }

    /**
     * Random.nextInt(3) returns 0, 1 or 2, so about one creation in three sends the tip broadcast,
     * which the receiver turns into a TipRunnable. The thread only sends the broadcast.
     */
    private void launchHelpMessageThread() {
        new Thread(() -> {
            if (new Random().nextInt(3) == 0) {
                Intent helpIntent = new Intent("BROADCAST_SHOW_TIPP_IN_EVENTCOMMON");
                sendBroadcast(helpIntent);
            }
        }).start();
    }

    /**
     * Rebuilds the lists in order: merge records and insert day headers, compute durations, hide
     * the last duration, copy the result to allEntries, drop events outside the selected local
     * day, and drop headers left without events. It then binds the adapter, restores the scroll
     * position, sets the long-click handler and feeds the drawer.
     */
    public final void reloadEvents()
    {
        invalidateOptionsMenu();

        entries = new ArrayList<>();
        allEntries = new ArrayList<>();
        records = new ArrayList<>();

        DriverCardData data = SessionState.getRestData();
        ActivityCalculator calculator = SessionState.getRestResult();

        // With no records the list stays empty, and firstRecordTime and lastRecordTime keep
        // their earlier values.
        if (data != null && !data.activityRecords.isEmpty())
        {
            ArrayList<ActivityEntry2> segList = data.activityRecords;
            firstRecordTime = segList.get(0).time;
            lastRecordTime = segList.get(segList.size() - 1).time;

            ZonedDateTime dayEnd = lastRecordTime.compareTo(readTime) <= 0 ? readTime : lastRecordTime;
            ZonedDateTime dayEndExt = dayEnd.plusMinutes(1);

            ZonedDateTime lastEventDate = null;
            // The remembered kind and team start as Null, so the first entry with a non-Null kind
            // is never treated as a duplicate.
            ActivityEntry2.TeamMode lastDriverMode = ActivityEntry2.TeamMode.Null;
            ActivityEntry2.ActivityKind lastEventMode = ActivityEntry2.ActivityKind.Null;

            for (int i = 0; i < segList.size(); i++)
            {
                ActivityEntry2 currEntry = segList.get(i);
                ZonedDateTime currEntryTime = currEntry.time;
                ActivityEntry2.TeamMode currEntryMode = currEntry.team;
                ZonedDateTime currEntryTimeLoc = currEntryTime.withZoneSameInstant(DateUtils.zone);

                // a manually entered rest starting at midnight is skipped while the list is still empty
                if (entries.size() == 0)
                    if (currEntry.kind.equals(ActivityEntry2.ActivityKind.Rest) && currEntryMode.equals(ActivityEntry2.TeamMode.KeziAdatbevitel))
                        if (currEntryTime.getHour() == 0 && currEntryTime.getMinute() == 0 && currEntryTime.getSecond() == 0)
                            continue;

                // consecutive entries of the same kind and mode without extra data are merged
                if (!currEntry.kind.equals(ActivityEntry2.ActivityKind.Null))
                {
                    // An entry is folded into the previous one only when kind and team match the
                    // last remembered pair and it carries no note, holiday or manual entry. The
                    // remembered pair advances only on a non-duplicate with a non-Null team, and
                    // Null-kind entries skip this check.
                    boolean isDuplicate = currEntry.kind.equals(lastEventMode) && currEntryMode.equals(lastDriverMode) && currEntry.note == null && currEntry.holiday == null && currEntry.manualEntry == null;
                    if (!isDuplicate && !currEntryMode.equals(ActivityEntry2.TeamMode.Null))
                    {
                        lastDriverMode = currEntryMode;
                        lastEventMode = currEntry.kind;
                    }
                    if (isDuplicate)
                        continue;
                }

                // The first kept record opens with a header for its local day. For later records,
                // one header is added for each day stepped through until the days match. Example:
                // last event Monday 23:00, current event Wednesday 01:00; the loop adds a Tuesday
                // header and then a Wednesday header.
                if (lastEventDate == null)
                {
                    entries.add(new ActivityEvent.Entry(DateUtils.formatDay(currEntryTimeLoc), DateUtils.startOfDay(currEntryTimeLoc).withZoneSameInstant(DateUtils.utcZone)));
                }
                else
                {
                    while (DateUtils.compareDays(currEntryTimeLoc, lastEventDate) != 0)
                    {
                        lastEventDate = lastEventDate.plusDays(1);
                        entries.add(new ActivityEvent.Entry(DateUtils.formatDay(lastEventDate), DateUtils.startOfDay(lastEventDate).withZoneSameInstant(DateUtils.utcZone)));
                    }
                }

                entries.add(new ActivityEvent.Entry(currEntry));
                records.add(currEntry);
                // The loop steps from the local time of the last kept record.
                lastEventDate = currEntryTimeLoc;
            }

            // Each entry that has a record with a non-Null team gets as its duration the seconds
            // to the next such entry. Headers and Null-team entries are skipped on both sides and
            // keep their duration. Example: 08:00 followed by 09:30 gives 5400. The outer loop
            // stops one entry early because the last entry has no successor.
            for (int i = 0; i < entries.size() - 1; i++)
            {
                ActivityEvent.Entry event = entries.get(i);
                if (
                    event.isHeader ||
                    event.entry == null ||
                    event.entry.team.equals(ActivityEntry2.TeamMode.Null)
                )
                {
                    continue;
                }

                ActivityEntry2 currEvent = event.entry;

                for (int j = i + 1; j < entries.size(); j++)
                {
                    ActivityEvent.Entry nextEvent = entries.get(j);

                    if (
                        nextEvent.isHeader ||
                        nextEvent.entry == null ||
                        nextEvent.entry.team.equals(ActivityEntry2.TeamMode.Null)
                    )
                    {
                        continue;
                    }

                    event.duration = DateUtils.secondsBetween(currEvent.time, nextEvent.entry.time);
                    break;
                }
            }

            // The last entry with a non-Null team has no following entry to measure against, so
            // its duration is hidden.
            for (int i = entries.size() - 1; i >= 0; i--)
            {
                ActivityEvent.Entry event = entries.get(i);
                if (
                    event.isHeader ||
                    event.entry == null ||
                    event.entry.team.equals(ActivityEntry2.TeamMode.Null)
                )
                {
                    continue;
                }

                event.showDuration = false;
                break;
            }

            // allEntries is taken after durations are set but before the day filter, so it still
            // holds every day.
            allEntries = new ArrayList<>(entries);

            // Walks backward so that removals don't shift indexes still to be visited. An activity
            // is kept when its span from start to start plus duration overlaps the local day
            // window. A holiday is kept only when the year, month and day of its start time match
            // dayStartLocal.
            for (int i = entries.size() - 1; i >= 0; i--)
            {
                ActivityEvent.Entry event = entries.get(i);

                boolean removeEventFlag = false;

                if (!event.isHeader)
                {
                    if (!event.entry.kind.equals(ActivityEntry2.ActivityKind.Holiday))
                    {
                        ZonedDateTime evtStart = event.entry.time;
                        ZonedDateTime evtEnd = evtStart.plusSeconds(event.duration);

                        ZonedDateTime evtStartLoc = evtStart.withZoneSameInstant(DateUtils.zone);
                        ZonedDateTime evtEndLoc = evtEnd.withZoneSameInstant(DateUtils.zone);

                        removeEventFlag = !DateUtils.overlaps(dayStartLocal, dayEndLocal, evtStartLoc, evtEndLoc);
                    }
                    else
                    {
                        ZonedDateTime evtStart = event.entry.time;
                        removeEventFlag = dayStartLocal.getYear() != evtStart.getYear()
                            | dayStartLocal.getMonthValue() != evtStart.getMonthValue()
                            | dayStartLocal.getDayOfMonth() != evtStart.getDayOfMonth();
                    }

                    if (removeEventFlag)
                    {
                        entries.remove(i);
                    }
                }
            }

            // Walks backward, with lastWasEvent telling whether the entry just after a header is
            // an event. A header followed directly by another header or by the list end is
            // removed, unless its time equals selectedDay. Example: [Mon header, Tue header,
            // event] removes the Mon header.
            boolean lastWasEvent = false;
            for (int i = entries.size() - 1; i >= 0; i--) {
                ActivityEvent.Entry event = entries.get(i);
                if (event.isHeader)
                {
                    if (!lastWasEvent)
                    {
                        if (!event.time.equals(selectedDay))
                        {
                            entries.remove(i);
                        }
                    }
                    lastWasEvent = false;
                }
                else
                {
                    lastWasEvent = true;
                }
            }
        }

        // The empty text also shows when there was no data at all, since the lists were just
        // reset.
        emptyText.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);

        EventListAdapter adapter = new EventListAdapter(
            this,
            null,
            entries,
            readTime,
            limitTime,
            showNote,
            showHoliday,
            showActivity
        );

        eventList.setAdapter(adapter);

        // Headers are skipped because their entry is null. If no entry reaches the anchor,
        // scrollIndex equals the size and nothing is selected; the flag is cleared either way.
        if (scrollPending)
        {
            int scrollIndex = 0;
            for (; scrollIndex < entries.size(); scrollIndex++) {
                ActivityEvent.Entry event = entries.get(scrollIndex);
                if (event.entry != null && event.entry.time.compareTo(scrollAnchorTime) >= 0) {
                    break;
                }
            }

            scrollPending = false;

            if (!entries.isEmpty() && scrollIndex < entries.size())
            {
                eventList.setSelection(scrollIndex);
                eventList.setItemChecked(scrollIndex, true);
            }
        }

        eventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id)
            {
                // Note entries aren't edited here; every other entry, headers included, opens
                // EventDateTimeEditor posted to the main looper. Returning true consumes the long
                // click.
                ActivityEvent.Entry event = entries.get(index);

                if ( //CONDITION - if it's not a note
                    event.entry == null ||
                    !event.entry.kind.equals(ActivityEntry2.ActivityKind.Note)
                ) //END - if it's not a note
                {
                    EventDateTimeEditor dialog = new EventDateTimeEditor(
                        ActivityEventCommon.this,
                        event,
                        showNote,
                        showHoliday,
                        showActivity
                    );

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new EventEditorRunnable(dialog));
                }

                return true;
            }
        });

        if (DateUtils.zone == null)
        {
            DateUtils.init();
        }

        // The drawer window starts at selectedDay in epoch milliseconds and spans 86400000 ms,
        // which is 24 hours, whatever the length of the local day.
        eventDrawer.setData(
            new PlanningEventBuilder(
                ActivityEventCommon.this,
                DateUtils.zone,
                records,
                calculator.activityEntries,
                selectedDayEnd
            ),
            DateUtils.toEpochMillis(selectedDay),
            DateUtils.toEpochMillis(selectedDay) + 86400000L,
            true
        );
    }

    /**
     * Enables previous while the selected local day is after limitTime's local day. Enables next
     * while it is before lastRecordTime's local day. A flag is left unchanged when its record
     * time is null.
     */
    public final void updateNavigationFlags()
    {
        // Both sides are compared as local day starts, so the time of day doesn't matter. For
        // example, when limitTime falls on the same local day as selectedDay, hasPrevDay becomes
        // false.
        ZonedDateTime selDayLoc = DateUtils.startOfDay(selectedDay.withZoneSameInstant(DateUtils.zone));

        if (firstRecordTime != null)
            hasPrevDay = selDayLoc.compareTo(DateUtils.startOfDay(limitTime.withZoneSameInstant(DateUtils.zone))) > 0;
        if (lastRecordTime != null)
            hasNextDay = selDayLoc.compareTo(DateUtils.startOfDay(lastRecordTime.withZoneSameInstant(DateUtils.zone))) < 0;
    }

    /**
     * The override is replaced with the base context's current configuration, keeping only the
     * incoming uiMode, so uiMode is the only value the override changes.
     */
    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        if (overrideConfiguration != null)
        {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The settings hook runs before super.onResume. The activity closes if the session data was
     * cleared while it was in the background.
     */
    @Override
    public final void onResume()
    {
        AppSettings.onActivityResume(this);
        super.onResume();
        DriverCardData data = SessionState.getRestData();
        if (data == null)
            finish();
    }

    /**
     * The base context is wrapped with the preferred locale, so resources resolve in that
     * language.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(newBase));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_event_menu, menu);
        MenuDividerHelper.enableGroupDividers(menu);
        return true;
    }

    /**
     * Any failure to unregister is swallowed so that super.onDestroy still runs. receiver is set
     * to null only after a successful unregister.
     */
    @Override
    public final void onDestroy()
    {
        try
        {
            if (receiver != null)
            {
                unregisterReceiver(receiver);
            }
            receiver = null;
        }
        catch (Exception e)
        {
            // failed to unregister
        }
        super.onDestroy();
    }

    /**
     * Both branches clear the scroll anchor so that the new day opens at the top, and shift all
     * four day bounds by one day. plusDays on ZonedDateTime keeps the local time of day, so
     * dayStartLocal stays at local midnight across a daylight saving change.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.activity_event_menu_prev_day)
        {
            scrollAnchorTime = null;
            scrollPending = false;
            selectedDay = selectedDay.plusDays(-1);
            selectedDayEnd = selectedDayEnd.plusDays(-1);
            dayStartLocal = dayStartLocal.plusDays(-1);
            dayEndLocal = dayEndLocal.plusDays(-1);
            reloadEvents();
            updateNavigationFlags();
            invalidateOptionsMenu();
        }

        if (id == R.id.activity_event_menu_next_day)
        {
            scrollAnchorTime = null;
            scrollPending = false;
            selectedDay = selectedDay.plusDays(1);
            selectedDayEnd = selectedDayEnd.plusDays(1);

            dayStartLocal = dayStartLocal.plusDays(1);
            dayEndLocal = dayEndLocal.plusDays(1);
            reloadEvents();
            updateNavigationFlags();
            invalidateOptionsMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An enabled item gets the 36dp arrow icon and a disabled one gets the plain arrow.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem prevDay = menu.findItem(R.id.activity_event_menu_prev_day);
        prevDay.setIcon(ContextCompat.getDrawable(this, hasPrevDay ? R.drawable.ic_arrow_back_36dp : R.drawable.ic_arrow_back));

        MenuItem nextDay = menu.findItem(R.id.activity_event_menu_next_day);
        nextDay.setIcon(ContextCompat.getDrawable(this, hasNextDay ? R.drawable.ic_arrow_forward_36dp : R.drawable.ic_arrow_forward));

        prevDay.setEnabled(hasPrevDay);
        nextDay.setEnabled(hasNextDay);
        return true;
    }

    /**
     * Saves the filter flags that onCreate restores ahead of the intent extras.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("showNote", this.showNote);
        outState.putBoolean("showHoliday", this.showHoliday);
        outState.putBoolean("showActivity", this.showActivity);
        super.onSaveInstanceState(outState);
    }
}
