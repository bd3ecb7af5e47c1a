/*
 * Runs the rest-optimisation and planning screens under Robolectric against one card stored before
 * each test, with an archive screen built on top of it. optimise() goes through the archive to
 * ActivityRest for one of its two buttons, and rows() reduces that screen's rows to kind and UTC
 * start and end. planning() opens ActivityPlanning directly and waits until its content or its
 * error shows, and steps() reads the planned steps back as text. The tests cover the computed rows
 * and the day a row opens, the PDF of a chosen range, the account gate, broken or empty cards
 * across recreation, and the time-machine dialog. DateUtils.zone is UTC during each test, and the
 * default time zone is reset afterwards because one test changes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.UiSteps.dialogWith;
import static unnamed.UiSteps.saved;
import static unnamed.UiSteps.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import eu.selvebex.drivercardreader_common.ActivityArchive;
import eu.selvebex.drivercardreader_common.ActivityEvent;
import eu.selvebex.drivercardreader_common.ActivityPlanning;
import eu.selvebex.drivercardreader_common.ActivityPrivacyPolicy;
import eu.selvebex.drivercardreader_common.ActivityRest;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.SessionState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class RestsTest {
    /**
     * Card number used in the saved file name REST_<card>.pdf and for the broken file stored by
     * the parse-error test.
     */
    private static final String CARD = "F123456789012301";
    /**
     * Midnight UTC day starts; the minute offsets given to day() count from these.
     */
    private static final ZonedDateTime THURSDAY = ZonedDateTime.parse("2024-02-29T00:00:00Z");
    private static final ZonedDateTime MONDAY = ZonedDateTime.parse("2024-03-04T00:00:00Z");
    /**
     * Passed when each card is stored; it falls eight hours after the card's last rest begins on
     * Wednesday at 12:00.
     */
    private static final ZonedDateTime READ = ZonedDateTime.parse("2024-03-06T20:00:00Z");
    private ZoneId zone;
    /**
     * Archive screen in which the to-do dialogs and their gates run; built again for each test.
     */
    private ActivityArchive archive;
    /**
     * Row of the card stored in setup; the parse-error test replaces it with the row of its own
     * file.
     */
    private long rowId;

    @Before
    public void storedCardInUtc() {
        // A fresh database for each test, so rows stored by earlier tests are not seen.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
        SessionState.instance = null;
        zone = DateUtils.zone;
        DateUtils.zone = ZoneOffset.UTC;
        // A weekly rest from Thursday 16:00 to Monday 06:00, then three days of work with daily
        // rests; the card ends resting from Wednesday 12:00.
        byte[] image = new CardModelImage()
                .day(THURSDAY, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 600, CardModelImage.WORK, 660, CardModelImage.DRIVE, 960, CardModelImage.REST)
                .day(THURSDAY.plusDays(1), 0, CardModelImage.REST)
                .day(THURSDAY.plusDays(2), 0, CardModelImage.REST)
                .day(THURSDAY.plusDays(3), 0, CardModelImage.REST)
                .day(MONDAY, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 600, CardModelImage.WORK, 660, CardModelImage.DRIVE, 900, CardModelImage.REST)
                .day(MONDAY.plusDays(1), 0, CardModelImage.REST, 420, CardModelImage.DRIVE, 720, CardModelImage.AVAILABILITY, 780, CardModelImage.DRIVE, 1020, CardModelImage.REST)
                .day(MONDAY.plusDays(2), 0, CardModelImage.REST, 480, CardModelImage.DRIVE, 720, CardModelImage.REST)
                .build();
        // The day() offsets above are minutes: Thursday drives 06:00–10:00, works to 11:00 and
        // drives to 16:00; Monday does the same but stops at 15:00; Tuesday drives 07:00–12:00, is
        // available to 13:00 and drives to 17:00; Wednesday drives 08:00–12:00.
        rowId = CardModelImage.store(image, "2025-01-09T00:00Z", READ);
        archive = Robolectric.buildActivity(ActivityArchive.class).setup().get();
    }

    @After
    public void restoreZone() {
        DateUtils.zone = zone;
        // Clears the default set by the time-machine test, so later tests use the JVM's own
        // default zone again.
        TimeZone.setDefault(null);
    }

    /** The rest optimisation as the to-do dialog's rests opens it past the gates, then the chosen button's screen. */
    private ActivityRest optimise(int button) throws Exception {
        // Runs ResponseHolder on the record found for rowId; the dialog holding the rest buttons
        // must be showing afterwards, because open() looks the button up in it.
        new ResponseHolder(archive, 6, CardData.Logger.findById(rowId)).run();
        return UiSteps.open(archive, button, ActivityRest.class);
    }

    /** Each row as its kind and its period. */
    private static ArrayList<String> rows(ActivityRest screen) {
        ArrayList<String> rows = new ArrayList<>();
        for (ActivityRest.ActivityRow row : screen.rows) {
            // toInstant prints in UTC with a trailing Z, so the expected strings do not depend on
            // DateUtils.zone.
            rows.add(row.kind + " " + row.entry.startTime.toInstant() + " " + row.entry.endTime.toInstant());
        }
        return rows;
    }

    @Test
    public void workNowListsTheDailyAndWeeklyRestsAndARowOpensItsDay() throws Exception {
        ActivityRest screen = optimise(R.id.rest_work_now);

        ArrayList<String> rows = rows(screen);
        // Thursday 16:00 to Monday 06:00 is 62 hours, which is listed as a weekly rest.
        assertEquals("WeeklyRest 2024-02-29T16:00:00Z 2024-03-04T06:00:00Z", rows.get(0));
        assertEquals("Worktime 2024-03-04T06:00:00Z 2024-03-04T15:00:00Z", rows.get(1));
        // Monday 15:00 to Tuesday 07:00 is 16 hours; row 3, Tuesday's work, lies between this row
        // and row 4, which runs from Tuesday 17:00 to Wednesday 08:00, 15 hours.
        assertEquals("DailyRest 2024-03-04T15:00:00Z 2024-03-05T07:00:00Z", rows.get(2));
        assertEquals("DailyRest 2024-03-05T17:00:00Z 2024-03-06T08:00:00Z", rows.get(4));
        // Work starting now ends the card's last rest now: a weekly rest.
        assertEquals(7, rows.size());
        // The end of this rest is the current time, so only its start is compared.
        assertTrue(rows.get(6).startsWith("WeeklyRest 2024-03-06T12:00:00Z"));

        ListView list = screen.findViewById(R.id.rest_list);
        for (int i = 0; i < rows.size(); i++) {
            // Builds every row's view once, so any position the adapter cannot bind fails here.
            list.getAdapter().getView(i, null, list);
        }
        TextView day = list.getAdapter().getView(2, null, list).findViewById(R.id.textViewDayRowLabel);
        // Row 2's label is its span, from Monday + 15 h (Monday 15:00) to Monday + 31 h (Tuesday
        // 07:00), both with their date.
        assertEquals(DateUtils.formatDateTime(MONDAY.plusHours(15)) + " - " + DateUtils.formatDateTime(MONDAY.plusHours(31)), day.getText().toString());
        day.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityEvent.class.getName(), opened.getComponent().getClassName());
        // The event screen is asked to jump to the start of the rest, given in epoch milliseconds.
        assertEquals(DateUtils.toEpochMillis(MONDAY.plusHours(15)), opened.getLongExtra("time_jump_local", 0));
    }

    @Test
    public void workLaterEndsTheRestsWithTheCardsLastActivity() throws Exception {
        ArrayList<String> rows = rows(optimise(R.id.rest_work_future));

        // Without the open-ended rest, the list holds six rows and ends with Wednesday's work,
        // which stops at 12:00 when the card's last activity ends.
        assertEquals(6, rows.size());
        assertEquals("Worktime 2024-03-06T08:00:00Z 2024-03-06T12:00:00Z", rows.get(5));
    }

    @Test
    public void aCardFileThatDoesNotParseGivesTheErrorInsteadOfTheRests() throws Exception {
        // A card file of three bytes cannot be parsed; this row replaces the good card for this
        // test.
        rowId = CardData.Logger.insertFile("F123456789012301.ddd", new byte[]{1, 2, 3}, CARD, "JEAN", "DUPONT",
                ZonedDateTime.parse("1980-01-15T00:00Z"), ZonedDateTime.parse("2025-01-09T00:00Z"), 0, "", READ);
        // Both buttons must show the same error and list no rows.
        for (int button : new int[]{R.id.rest_work_now, R.id.rest_work_future}) {
            ActivityRest screen = optimise(button);
            assertEquals("INTERNAL EXCEPTION. PLEASE SEND US THE DDD FILE!", ((TextView) screen.findViewById(R.id.rest_error)).getText().toString());
            assertTrue(screen.rows.isEmpty());
        }
    }

    @Test
    public void restPdfHoldsTheRowsOfThePickedPeriod() throws Exception {
        ActivityRest screen = optimise(R.id.rest_work_now);
        shadowOf(screen).clickMenuItem(R.id.menu_rest_pdf);
        ShadowLooper.idleMainLooper();
        AlertDialog period = dialogWith(R.id.dialog_download_date_range_txt_ok);
        // OK takes its range from these static fields, so setting both to Tuesday limits the
        // export to that one day.
        DateRangeDialog.startDate = MONDAY.plusDays(1);
        DateRangeDialog.endDate = MONDAY.plusDays(1);
        period.findViewById(R.id.dialog_download_date_range_txt_ok).performClick();
        AlertDialog saver = waitFor(() -> dialogWith(R.id.file_saver_copy));
        // The saver dialog shows the proposed file name before the file is written.
        assertEquals("REST_" + CARD + ".pdf", ((TextView) saver.findViewById(R.id.file_saver_name)).getText().toString());
        saver.findViewById(R.id.file_saver_copy).performClick();
        String pdf = saved(screen, "REST_" + CARD + ".pdf");

        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("DUPONT JEAN"));
        // Tuesday's rows: the rest ending that morning, its work and the rest beginning that evening.
        assertTrue(pdf.contains(DateUtils.formatDateTime(MONDAY.plusHours(15)) + " - " + DateUtils.formatDateTime(MONDAY.plusHours(31))));
        // Monday + 41 h is Tuesday 17:00, the same day as the start, so the end is written with
        // the time only.
        assertTrue(pdf.contains(DateUtils.formatDateTime(MONDAY.plusHours(31)) + " - " + DateUtils.formatTime(MONDAY.plusHours(41))));
        // Monday + 56 h is Wednesday 08:00: the rest that begins on Tuesday evening is listed even
        // though it ends after the range.
        assertTrue(pdf.contains(DateUtils.formatDateTime(MONDAY.plusHours(41)) + " - " + DateUtils.formatDateTime(MONDAY.plusHours(56))));
        // The weekly rest that begins on Thursday at 16:00 lies outside the range.
        assertFalse(pdf.contains(DateUtils.formatDateTime(THURSDAY.plusHours(16))));
    }

    @Test
    public void restsButtonOfAUserWithoutAccountOpensTheSetupFirst() {
        // A bonus balance of 1 lets the tap past the bonus gate, so the missing account is the
        // only thing that stops it.
        archive.getSharedPreferences("BONUS", 0).edit().putLong("BALANCE", 1).commit();
        UiSteps.showToDo(archive, rowId);
        dialogWith(R.id.todo_rests).findViewById(R.id.todo_rests).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(ActivityPrivacyPolicy.class.getName(), shadowOf(archive).getNextStartedActivity().getComponent().getClassName());
        // The dialog with the rest buttons never opened.
        assertNull(dialogWith(R.id.rest_work_now));
    }

    /** The planning screen of the card as the to-do dialog's planning opens it past the gates, once calculated. */
    private ActivityPlanning planning(Intent intent) throws Exception {
        ActivityPlanning screen = Robolectric.buildActivity(ActivityPlanning.class, intent).setup().get();
        // The screen calculates off the main thread; the wait ends as soon as either the content
        // or the error is shown.
        waitFor(() -> screen.contentLayout.isShown() || screen.errorText.isShown() ? screen : null);
        return screen;
    }

    /** The planned steps as listed. */
    private static ArrayList<String> steps(ActivityPlanning screen) {
        ArrayList<String> steps = new ArrayList<>();
        LinearLayout list = screen.findViewById(R.id.planning_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child of planning_list is one TextView holding one step.
            steps.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return steps;
    }

    private static String step(ZonedDateTime from, ZonedDateTime to, int label) {
        // Same layout as a listed step: the start with its date, the end as time only, two spaces,
        // then the label.
        return DateUtils.formatDateTime(from) + " - " + DateUtils.formatTime(to) + "  " + RuntimeEnvironment.getApplication().getString(label);
    }

    @Test
    public void planningShowsThePlannedTimelineFromNow() throws Exception {
        ActivityPlanning screen = planning(new Intent(archive, ActivityPlanning.class).putExtra("EXTRA_ROWID", rowId)
                .putExtra("EXTRA_TIMEMACHINE_TYPE", ActivityPlanning.TimeMachineType.non).putExtra("EXTRA_TIMEMACHINE", 0));

        // The card's last rest goes on to now: 4.5 h driving, a break, 4.5 h, work to 13 h after now, 11 h rest.
        ZonedDateTime now = ActivityPlanning.defaultDate;
        ArrayList<String> expected = new ArrayList<>();
        // Worked out in minutes from now: driving 0–270, a break 270–315, driving 315–585, work
        // 585–780 (13 h), then rest 780–1440 (11 h).
        expected.add(step(now, now.plusMinutes(270), R.string.planning_drive));
        expected.add(step(now.plusMinutes(270), now.plusMinutes(315), R.string.planning_break));
        expected.add(step(now.plusMinutes(315), now.plusMinutes(585), R.string.planning_drive));
        expected.add(step(now.plusMinutes(585), now.plusHours(13), R.string.planning_work));
        expected.add(step(now.plusHours(13), now.plusHours(24), R.string.planning_rest));
        assertEquals(expected, steps(screen));
        assertFalse(screen.warningView.isShown());
        assertEquals(6, ((eu.selvebex.drivercardreader_common.ViewEventDrawer) screen.findViewById(R.id.planning_timeline)).model.periods.size());

        // Without driving the plan is work, then the rest.
        screen.checkDrive.setChecked(false);
        // Unchecking driving replans at once, and the first step becomes work for the full 13
        // hours.
        assertEquals(step(now, now.plusHours(13), R.string.planning_work), steps(screen).get(0));
    }

    @Test
    public void planningOfAnEmptyCardShowsItsErrorAgainOnceTheScreenIsRecreated() throws Exception {
        long empty = CardModelImage.store(new CardModelImage().build(), "2025-01-09T00:00Z", READ);
        ActivityController<ActivityPlanning> controller = Robolectric.buildActivity(ActivityPlanning.class, new Intent(archive, ActivityPlanning.class).putExtra("EXTRA_ROWID", empty)
                .putExtra("EXTRA_TIMEMACHINE_TYPE", ActivityPlanning.TimeMachineType.non).putExtra("EXTRA_TIMEMACHINE", 0)).setup();
        for (int run = 0; run < 2; run++) {
            // the second time recreated (turned, say)
            if (run == 1) controller.recreate();
            ActivityPlanning screen = controller.get();
            waitFor(() -> screen.contentLayout.isShown() || screen.errorText.isShown() ? screen : null);
            assertTrue(screen.errorText.isShown());
            assertEquals("EMPTY CARD!", screen.errorText.getText().toString());
        }
    }

    @Test
    public void timeMachineRestPlansFromNowPlusTheChosenHoursAndMinutesAndRefusesNoOffset() throws Exception {
        // The zone row is checked against a named zone, so a default zone is set here and cleared
        // again in restoreZone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        ActivityPlanning screen = planning(new Intent(archive, ActivityPlanning.class).putExtra("EXTRA_ROWID", rowId)
                .putExtra("EXTRA_TIMEMACHINE_TYPE", ActivityPlanning.TimeMachineType.non).putExtra("EXTRA_TIMEMACHINE", 0));
        shadowOf(screen).clickMenuItem(R.id.menu_time_machine);
        dialogWith(R.id.time_machine_rest).findViewById(R.id.time_machine_rest).performClick();
        AlertDialog machine = dialogWith(R.id.time_machine_ok);
        ShadowLooper.idleMainLooper();

        // OK with hours and minutes still at zero keeps the dialog open and starts nothing.
        machine.findViewById(R.id.time_machine_ok).performClick();
        assertTrue(machine.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The time-zone row names the zone that the times are shown in.
        machine.findViewById(R.id.time_machine_zone).performClick();
        ShadowLooper.idleMainLooper();
        // The zone choices appear in a popup window, and findList digs its ListView out of the
        // popup's content view.
        ListView zone = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(screen.getString(2131821516, "Berlin"), zone.getAdapter().getItem(0).toString());

        // Spinner positions 20 and 30 are read as 20 hours and 30 minutes after defaultDate.
        ZonedDateTime end = ActivityPlanning.defaultDate.plusHours(20).plusMinutes(30);
        ((Spinner) machine.findViewById(R.id.time_machine_hours)).setSelection(20);
        ((Spinner) machine.findViewById(R.id.time_machine_minutes)).setSelection(30);
        ShadowLooper.idleMainLooper();
        // The dialog shows the adjusted end time before OK is tapped.
        assertEquals(screen.getString(R.string.summary_details_adjusted, DateUtils.formatDateTime(end)),
                ((TextView) machine.findViewById(R.id.time_machine_adjusted)).getText().toString());
        machine.findViewById(R.id.time_machine_ok).performClick();
        // OK finishes this screen and starts a new planning screen for the shifted time.
        assertTrue(screen.isFinishing());
        ActivityPlanning rest = planning(shadowOf(screen).getNextStartedActivity());

        // Work (5 min) ends the rest at the chosen time; the plan starts after it.
        assertEquals(rest.getString(R.string.date) + " " + DateUtils.formatDate(end), rest.dateLabel.getText().toString());
        // Work of 5 minutes ends the rest, so driving runs from end + 5 to end + 275 (5 + 270)
        // minutes; the plan again closes with 11 h of rest from 13 h to 24 h after the end.
        assertEquals(step(end.plusMinutes(5), end.plusMinutes(275), R.string.planning_drive), steps(rest).get(0));
        assertEquals(step(end.plusHours(13), end.plusHours(24), R.string.planning_rest), steps(rest).get(steps(rest).size() - 1));
    }

    private static ListView findList(View view) {
        // Searches depth-first and returns the first ListView found under view, or null when there
        // is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
