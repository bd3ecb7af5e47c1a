/*
 * Drives the activities screen through Robolectric. Each test stores a two-day card image, opens
 * it from the archive's to-do dialog, and checks one part of the screen: the day list, the
 * timeline drawer, day paging, the period menu, the event editor's activity, holiday and note
 * tabs, the refresh and tip broadcasts, and the CSV and PDF exports. The database singleton, the
 * session state and the display zone are static, so they are reset before every test, and the zone
 * is put back afterwards. rows() and row() build the same "time|text|duration" shape, so expected
 * rows compare as plain strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.UiSteps.dialogWith;
import static unnamed.UiSteps.saved;
import static unnamed.UiSteps.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import eu.selvebex.drivercardreader_common.ActivityEvent;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.SessionState;
import eu.selvebex.drivercardreader_common.Settings;
import eu.selvebex.drivercardreader_common.ViewEventDrawer;

/**
 * ShadowPdfDocument takes the place of the platform PDF class for every test here; the PDF export
 * tests search the bytes it writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class ActivitiesTest {
    /**
     * Number the stored card is filed under: loadActivities and listHolidays query by it, and the
     * export file names contain it.
     */
    private static final String CARD = "F123456789012301";
    /**
     * Midnights in UTC; since the tests force DateUtils.zone to UTC, these are exact day
     * boundaries and the list's clock times equal the minute offsets in the image.
     */
    private static final ZonedDateTime MONDAY = ZonedDateTime.parse("2024-03-04T00:00Z");
    private static final ZonedDateTime TUESDAY = ZonedDateTime.parse("2024-03-05T00:00Z");
    /**
     * Tuesday 20:00 falls after the card's last change (Tuesday 17:00), so Tuesday is the day the
     * screen opens on.
     */
    private static final ZonedDateTime READ = ZonedDateTime.parse("2024-03-05T20:00Z");
    /**
     * Zone found before the test, kept so restoreZone can put it back.
     */
    private ZoneId zone;

    @Before
    public void freshDatabaseInUtc() {
        // The singleton outlives a test's Application; each test gets the database of its own.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
        // Drops session state left by an earlier test, so the screen starts from this test's card.
        SessionState.instance = null;
        zone = DateUtils.zone;
        // Formatted times such as "07:00" only match the image's offsets when the display zone is
        // UTC.
        DateUtils.zone = ZoneOffset.UTC;
    }

    @After
    public void restoreZone() {
        DateUtils.zone = zone;
    }

    /** Two days of a card, Monday and Tuesday, stored as read at read. */
    private static long store(ZonedDateTime read) {
        // Offsets are minutes from midnight. Monday: rest 00:00, drive 06:00, work 10:00, drive
        // 11:00, rest 15:00. Tuesday: rest 00:00, drive 07:00, availability 12:00, drive 13:00,
        // rest 17:00, which is the open end.
        byte[] image = new CardModelImage()
                .day(MONDAY, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 600, CardModelImage.WORK, 660, CardModelImage.DRIVE, 900, CardModelImage.REST)
                .day(TUESDAY, 0, CardModelImage.REST, 420, CardModelImage.DRIVE, 720, CardModelImage.AVAILABILITY, 780, CardModelImage.DRIVE, 1020, CardModelImage.REST)
                .build();
        // Returns the stored record's id, which archiveWithToDo takes.
        return CardModelImage.store(image, "2025-01-09T00:00Z", read);
    }

    /** The card's to-do dialog in the archive, its activities button, then the screen it starts. */
    private static ActivityEvent openActivities(ZonedDateTime read) throws Exception {
        // Opens the archive with this record's to-do dialog, clicks its activities button and
        // returns the ActivityEvent that click starts.
        ActivityEvent screen = UiSteps.open(UiSteps.archiveWithToDo(store(read)), R.id.todo_show_activities, ActivityEvent.class);
        // Runs posted work so the day list and the drawer are filled before any view is read.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Each row of the day list as "time|text|duration". */
    private static ArrayList<String> rows(ActivityEvent screen) {
        ArrayList<String> rows = new ArrayList<>();
        ListView list = screen.eventList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter inflate each row afresh. Day headers
            // have an empty time and duration, so they come out as "|day|".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.event_time)).getText() + "|" + ((TextView) row.findViewById(R.id.event_text)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.event_duration)).getText());
        }
        return rows;
    }

    private static String row(String time, int text, long seconds) {
        // A negative seconds value means "no duration", as for the open-ended last rest:
        // row("17:00", REST, -1) gives "17:00|<rest text>|". row("07:00", DRIVING, 18000) ends in
        // formatDuration(18000).
        return time + "|" + RuntimeEnvironment.getApplication().getString(text) + "|" + (seconds < 0 ? "" : ActivityFormatter.formatDuration(seconds));
    }

    /**
     * String resource ids, passed to getString in row() and in the export checks.
     */
    private static final int DRIVING = 2131820787, WORK = 2131820788, AVAILABILITY = 2131820783, REST = 2131820786;

    @Test
    public void toDoDialogOpensTheCardsLastDayWithListAndTimelineAndMovesByDay() throws Exception {
        ActivityEvent screen = openActivities(READ);

        // Tuesday, with Monday's evening rest that lasts into it.
        ArrayList<String> rows = rows(screen);
        // Tuesday's list begins under Monday's header, because the rest that starts Monday 15:00
        // is still running at Tuesday midnight.
        assertEquals("|" + DateUtils.formatDay(MONDAY) + "|", rows.get(0));
        // The rest runs from 15:00 Monday to 07:00 Tuesday: 9 h + 7 h = 16 h.
        assertEquals(row("15:00", REST, 16 * 3600), rows.get(1));
        assertEquals("|" + DateUtils.formatDay(TUESDAY) + "|", rows.get(2));
        assertEquals(row("07:00", DRIVING, 5 * 3600), rows.get(3));
        assertEquals(row("12:00", AVAILABILITY, 3600), rows.get(4));
        assertEquals(row("13:00", DRIVING, 4 * 3600), rows.get(5));
        // The 17:00 rest has no following change on the card, so its duration cell is empty.
        assertEquals(row("17:00", REST, -1), rows.get(6));
        // The empty-list text is hidden while the list has rows.
        assertEquals(View.GONE, screen.findViewById(R.id.activityeventcommon_txt_emptylist).getVisibility());

        ViewEventDrawer drawer = screen.findViewById(R.id.activityeventcommon_eventdrawer);
        // The drawer's time axis starts at Tuesday midnight, in epoch milliseconds.
        assertEquals(DateUtils.toEpochMillis(TUESDAY), drawer.start);
        boolean drivingFromSeven = false;
        for (Object item : drawer.model.periods) {
            ViewEventDrawer.Period period = (ViewEventDrawer.Period) item;
            // Using |= lets any single period pass; the check wants a driving period from exactly
            // 07:00 to 12:00.
            drivingFromSeven |= period.category == ViewEventDrawer.Category.DRIVING
                    && period.start == DateUtils.toEpochMillis(TUESDAY.plusHours(7)) && period.end == DateUtils.toEpochMillis(TUESDAY.plusHours(12));
        }
        assertTrue(drivingFromSeven);

        // The last record day has no next day.
        assertTrue(screen.hasPrevDay);
        assertFalse(screen.hasNextDay);
        ShadowActivity shadow = shadowOf(screen);
        shadow.clickMenuItem(R.id.activity_event_menu_prev_day);
        rows = rows(screen);
        // Monday is the card's first day, so nothing carries in: one header and five periods make
        // six rows, and index 3 is the 10:00 work after the 00:00 rest and the 06:00 drive.
        assertEquals(6, rows.size());
        assertEquals("|" + DateUtils.formatDay(MONDAY) + "|", rows.get(0));
        assertEquals(row("00:00", REST, 6 * 3600), rows.get(1));
        assertEquals(row("10:00", WORK, 3600), rows.get(3));
        // The drawer follows the selected day.
        assertEquals(DateUtils.toEpochMillis(MONDAY), drawer.start);
        assertTrue(screen.hasNextDay);

        shadow.clickMenuItem(R.id.activity_event_menu_next_day);
        // Going forward again brings back Tuesday's list, where index 3 is the 07:00 drive.
        assertEquals(row("07:00", DRIVING, 5 * 3600), rows(screen).get(3));
    }

    @Test
    public void periodMenuSetsHowFarBackTheDaysGoAndKeepsTheChoice() throws Exception {
        ActivityEvent screen = openActivities(READ);
        ShadowActivity shadow = shadowOf(screen);
        shadow.clickMenuItem(R.id.activity_event_menu_period_7);
        // The chosen period is kept in Settings as a string.
        assertEquals("7", Settings.getPeriod());

        // Seven days: Tuesday and the six before it; the first of them has no previous day.
        for (int day = 0; day < 6; day++) {
            assertTrue(screen.hasPrevDay);
            shadow.clickMenuItem(R.id.activity_event_menu_prev_day);
        }
        // Six steps back from Tuesday reach the window's oldest day, Tuesday minus six.
        assertEquals(TUESDAY.minusDays(6), screen.selectedDay);
        // The window's edge, not the card's first record, blocks further paging.
        assertFalse(screen.hasPrevDay);
        // Days before the card's first record are empty.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activityeventcommon_txt_emptylist).getVisibility());

        // Widening to 28 days moves the edge back, so paging back works again from the same day.
        shadow.clickMenuItem(R.id.activity_event_menu_period_28);
        assertTrue(screen.hasPrevDay);
        assertEquals("28", Settings.getPeriod());
    }

    @Test
    public void tipBroadcastShowsHowToAddWhatTheScreenAllows() throws Exception {
        ActivityEvent screen = openActivities(READ);
        // The action name is spelled as the screen registers it; the receiver should show the tip
        // dialog.
        screen.sendBroadcast(new Intent("BROADCAST_SHOW_TIPP_IN_EVENTCOMMON"));
        ShadowLooper.idleMainLooper();

        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Looks through every dialog shown so far for one still showing, whose message is the
            // edit tip.
            shown |= dialog.isShowing() && message != null && message.getText().toString().equals(screen.getString(R.string.events_tip_edit));
        }
        assertTrue(shown);
    }

    /** Long-clicks a row of the day list: the event editor for that row's time. */
    private static AlertDialog editor(ActivityEvent screen, int position) {
        ListView list = screen.eventList;
        // Calls the long-click listener directly, with a null view and the position also passed as
        // the id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowLooper.idleMainLooper();
        // The dialog that contains the editor's tab strip, or null if none is shown.
        return dialogWith(R.id.event_editor_tabs);
    }

    @Test
    public void longClickAddsAManualActivityThatTheDayShowsAfterRefresh() throws Exception {
        ActivityEvent screen = openActivities(READ);
        // The availability at 12:00 becomes work.
        AlertDialog editor = editor(screen, 4);
        // The editor starts at the time of the row that was long-clicked.
        assertEquals("12:00", ((TextView) editor.findViewById(R.id.event_editor_time)).getText().toString());
        ((RadioButton) editor.findViewById(R.id.event_editor_work)).setChecked(true);
        editor.findViewById(R.id.event_editor_activity_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(editor.isShowing());
        ArrayList<CardData.CardEntry> stored = CardData.Logger.loadActivities(CARD);
        // Only manual entries are stored here; the card's own records are not part of this list.
        assertEquals(1, stored.size());
        assertEquals(CardData.ActivityType.WORK, stored.get(0).activity);
        // Compares instants, so the check does not depend on the stored zone.
        assertEquals(TUESDAY.plusHours(12).toInstant(), stored.get(0).time.toInstant());
        // The work entry lasts until the 13:00 drive, one hour, and the list shows it without
        // being reopened.
        assertTrue(rows(screen).contains(row("12:00", WORK, 3600)));
    }

    @Test
    public void longClickOnADayMarksItAHolidayThatTheListShows() throws Exception {
        ActivityEvent screen = openActivities(READ);
        // Position 2 is Tuesday's header row, so the holiday tab starts from Tuesday's date.
        AlertDialog editor = editor(screen, 2);
        assertEquals(DateUtils.formatDate(TUESDAY), ((TextView) editor.findViewById(R.id.event_editor_holiday_from)).getText().toString());
        editor.findViewById(R.id.event_editor_holiday_ok).performClick();
        ShadowLooper.idleMainLooper();

        ArrayList<CardData.HolidayRecord> holidays = CardData.Logger.listHolidays(CARD);
        assertEquals(1, holidays.size());
        assertEquals(TUESDAY.toLocalDate(), holidays.get(0).date.toLocalDate());
        String holiday = StringUtil.localizeTokens(screen, "#SYS#HOLIDAY");
        // localizeTokens turns the token into its display text; a holiday row starts at 00:00 and
        // has no duration.
        assertTrue(rows(screen).contains("00:00|" + holiday + "|"));
    }

    @Test
    public void noteTabAddsANoteFieldWithItsTypeAndFixedFlag() throws Exception {
        ActivityEvent screen = openActivities(READ);
        AlertDialog editor = editor(screen, 3);
        ((ViewPager) editor.findViewById(R.id.event_editor_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.event_editor_note_add).performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog add = dialogWith(R.id.txtItem);
        CheckBox fixed = add.findViewById(R.id.chkFixed);
        // The fixed flag stays hidden until the number type is picked.
        assertEquals(View.INVISIBLE, fixed.getVisibility());
        ((RadioButton) add.findViewById(R.id.radioNumber)).setChecked(true);
        assertEquals(View.VISIBLE, fixed.getVisibility());
        fixed.setChecked(true);
        ((EditText) add.findViewById(R.id.txtItem)).setText("  Trailer  ");
        add.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(add.isShowing());
        ArrayList<CardData.NoteGroup> groups = CardData.Logger.listNoteGroups();
        assertEquals(1, groups.size());
        // The name was entered with spaces around it and is stored trimmed.
        assertEquals("Trailer", groups.get(0).key);
        assertEquals(CardData.FieldType.NUMBER, groups.get(0).type);
        assertTrue(groups.get(0).fixed);
        // The editor's note list shows the new field without being reopened.
        assertEquals(1, ((ListView) editor.findViewById(R.id.event_editor_notes)).getAdapter().getCount());
    }

    @Test
    public void refreshOnAnEmptyDayShowsAnActivityStoredForIt() throws Exception {
        // Read on Wednesday morning: the day after the card's last record has nothing to show and
        // no row to anchor the list on.
        ActivityEvent screen = openActivities(TUESDAY.plusDays(1).plusHours(9));
        // Not even a day header is shown, so the list is completely empty.
        assertEquals(0, rows(screen).size());

        // Stored directly in the database, which the screen only sees after the refresh broadcast.
        CardData.Logger.addActivity(CARD, TUESDAY.plusDays(1).plusHours(8), CardData.ActivityType.DRIVE);
        screen.sendBroadcast(new Intent("BROADCAST_REFRESH_EVENTS"));
        ShadowLooper.idleMainLooper();

        // The 08:00 drive is the day's last entry, so it has no duration.
        assertTrue(rows(screen).contains(row("08:00", DRIVING, -1)));
    }

    /** Picks the period in the export's period dialog, then saves a copy: the bytes written. */
    private static String export(ActivityEvent screen, int menuItem, ZonedDateTime from, ZonedDateTime to, String fileName) throws Exception {
        shadowOf(screen).clickMenuItem(menuItem);
        ShadowLooper.idleMainLooper();
        AlertDialog period = dialogWith(R.id.dialog_download_date_range_txt_ok);
        // The OK click reads these static fields, so they must be set before the click.
        DateRangeDialog.startDate = from;
        DateRangeDialog.endDate = to;
        period.findViewById(R.id.dialog_download_date_range_txt_ok).performClick();
        // Polls until the lookup returns a dialog, because the file saver is only shown after the
        // export has been produced.
        AlertDialog saver = waitFor(() -> dialogWith(R.id.file_saver_copy));
        assertFalse(period.isShowing());
        // The proposed file name includes the card number and the format's extension.
        assertEquals(fileName, ((TextView) saver.findViewById(R.id.file_saver_name)).getText().toString());
        saver.findViewById(R.id.file_saver_copy).performClick();
        // Returns the text that was written under that name.
        return saved(screen, fileName);
    }

    @Test
    public void csvExportWritesThePickedDaysRows() throws Exception {
        ActivityEvent screen = openActivities(READ);
        String csv = export(screen, R.id.activity_event_menu_export_csv, TUESDAY, TUESDAY, "ACTIVITIES_" + CARD + ".csv");

        // The file begins with a byte order mark.
        assertTrue(csv.startsWith("\uFEFF"));
        // The expected row is quoted fields separated by semicolons: date and time, "#", the
        // activity text, an empty field and the duration, ending in CRLF.
        String driving = "\"" + DateUtils.formatDate(TUESDAY) + " 07:00\";\"#\";\"" + screen.getString(DRIVING) + "\";\"\";\""
                + ActivityFormatter.formatDuration(5 * 3600) + "\";\r\n";
        assertTrue(csv, csv.contains(driving));
        // Tuesday's afternoon drive is also present.
        assertTrue(csv.contains(" 13:00\";\"#\";\"" + screen.getString(DRIVING)));
        // Monday's records are outside the period.
        assertFalse(csv.contains(DateUtils.formatDate(MONDAY)));
    }

    @Test
    public void pdfExportWritesTheDaysGraphAndEvents() throws Exception {
        ActivityEvent screen = openActivities(READ);
        String pdf = export(screen, R.id.activity_event_menu_export_pdf, TUESDAY, TUESDAY, "ACTIVITIES_" + CARD + ".pdf");

        assertTrue(pdf.startsWith("%PDF"));
        // The holder's name from the stored card.
        assertTrue(pdf.contains("DUPONT JEAN\n"));
        assertTrue(pdf.contains(DateUtils.formatDate(TUESDAY) + "\n"));
        // An event row writes its start time and then its duration, each on its own line.
        assertTrue(pdf.contains("07:00\n" + ActivityFormatter.formatDuration(5 * 3600) + "\n"));
        assertFalse(pdf.contains(DateUtils.formatDate(MONDAY) + "\n"));
    }

    @Test
    public void graphOnlyPdfHasTheDaysGraphWithoutTheEventList() throws Exception {
        ActivityEvent screen = openActivities(READ);
        // Two days, so both dates must appear.
        String pdf = export(screen, R.id.activity_event_menu_export_graph, MONDAY, TUESDAY, "ACTIVITIES_" + CARD + ".pdf");

        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains(DateUtils.formatDate(MONDAY) + "\n"));
        assertTrue(pdf.contains(DateUtils.formatDate(TUESDAY) + "\n"));
        // The hour scale, but no event rows.
        assertTrue(pdf.contains("\n12\n"));
        // The start-and-duration pair that an event row writes must not appear.
        assertFalse(pdf.contains("07:00\n" + ActivityFormatter.formatDuration(5 * 3600) + "\n"));
    }

    @Test
    public void pdfOfAPeriodWithoutRecordsSaysSoForEachDay() throws Exception {
        ActivityEvent screen = openActivities(READ);
        // Friday and Saturday before the card's first record: two days, both without data.
        String pdf = export(screen, R.id.activity_event_menu_export_pdf, MONDAY.minusDays(3), MONDAY.minusDays(2), "ACTIVITIES_" + CARD + ".pdf");

        String empty = screen.getString(R.string.prTabCountryEmpty) + "\n";
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts how often the text occurs; two days give two.
        assertEquals(2, pdf.split(empty, -1).length - 1);
        assertFalse(pdf.contains(screen.getString(DRIVING)));
    }
}
