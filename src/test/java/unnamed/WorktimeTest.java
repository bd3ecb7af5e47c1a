/*
 * Checks the work-time screen against one stored card whose days are known in advance. Before each
 * test it builds a fresh database, clears SessionState, pins DateUtils.zone to UTC (restored after
 * the test), stores the card image and opens the archive. worktime() grants one analysis and opens
 * the screen from the to-do dialog. shown() turns each list row into a string: the kind and label,
 * or, for totals rows, the cells as displayed. One test reads the list by weeks, months and days,
 * and the other exports PDF and CSV for a picked period through the date-range dialog and the file
 * saver, comparing the saved text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.UiSteps.dialogWith;
import static unnamed.UiSteps.saved;
import static unnamed.UiSteps.waitFor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import eu.selvebex.drivercardreader_common.ActivityArchive;
import eu.selvebex.drivercardreader_common.ActivityWorktime;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.SessionState;
import eu.selvebex.drivercardreader_common.SettingsHelper;
import eu.selvebex.drivercardreader_common.WorktimeModel;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class WorktimeTest {
    /**
     * The card number that the image carries, and so the one that the exported file names carry.
     */
    private static final String CARD = "F123456789012301";
    /**
     * 28 Feb 2024 falls in a leap year, so the next day is Thursday 29 Feb, and
     * WEDNESDAY.plusDays(4) is Sunday 3 Mar, the day before MONDAY.
     */
    private static final ZonedDateTime WEDNESDAY = ZonedDateTime.parse("2024-02-28T00:00:00Z");
    private static final ZonedDateTime MONDAY = ZonedDateTime.parse("2024-03-04T00:00:00Z");
    private ZoneId zone;
    private ActivityArchive archive;
    private long rowId;

    @Before
    public void storedCardInUtc() {
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
        // Clears the session singleton, so no state from an earlier test reaches the screens built
        // here.
        SessionState.instance = null;
        zone = DateUtils.zone;
        // With UTC, the times on screen equal the minutes given to CardModelImage.day, for example
        // 360 shows as 06:00.
        DateUtils.zone = ZoneOffset.UTC;
        // A rest to Thursday 29 Feb, a shift of 9 h driving and 1 h work, a weekly rest to Monday
        // 4 Mar; a shift of 8 h driving and 1 h availability, a daily rest, a shift of 5 h
        // driving and 1 h work.
        byte[] image = new CardModelImage()
                .day(WEDNESDAY, 0, CardModelImage.REST)
                .day(WEDNESDAY.plusDays(1), 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 600, CardModelImage.WORK, 660, CardModelImage.DRIVE, 960, CardModelImage.REST)
                .day(WEDNESDAY.plusDays(2), 0, CardModelImage.REST)
                .day(WEDNESDAY.plusDays(3), 0, CardModelImage.REST)
                .day(WEDNESDAY.plusDays(4), 0, CardModelImage.REST)
                .day(MONDAY, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 600, CardModelImage.AVAILABILITY, 660, CardModelImage.DRIVE, 900, CardModelImage.REST)
                .day(MONDAY.plusDays(1), 0, CardModelImage.REST, 420, CardModelImage.DRIVE, 720, CardModelImage.WORK, 780, CardModelImage.REST)
                .build();
        // rowId is the stored row that worktime() later opens in the to-do dialog.
        rowId = CardModelImage.store(image, "2025-01-09T00:00Z", MONDAY.plusDays(2));
        // The archive is built after the store, so its data includes this card.
        archive = Robolectric.buildActivity(ActivityArchive.class).setup().get();
    }

    @After
    public void restoreZone() {
        DateUtils.zone = zone;
    }

    /** The work-time screen as the to-do dialog's work-time button opens it, past the gates (one analysis left). */
    private ActivityWorktime worktime() throws Exception {
        // commit() writes at once, before the to-do dialog reads the balance.
        archive.getSharedPreferences("BONUS", 0).edit().putLong("BALANCE", 1).commit();
        UiSteps.showToDo(archive, rowId);
        return UiSteps.open(archive, R.id.todo_worktime, ActivityWorktime.class);
    }

    /** The label of each listed row, and for totals rows driving, work, availability, rest and the total as shown. */
    private static ArrayList<String> shown(ActivityWorktime screen) {
        ListView list = screen.findViewById(R.id.worktime_list);
        ArrayList<String> rows = new ArrayList<>();
        // This relies on the adapter's positions matching the indices of screen.rows one for one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            WorktimeModel.ReportRow row = screen.rows.get(i);
            View view = list.getAdapter().getView(i, null, list);
            // Totals rows show driving, work, availability and rest in cells 0 to 3 and the total
            // in cell 8; any other row is identified by its kind and label.
            if (row.kind == WorktimeModel.RowKind.WeekSummary || row.kind == WorktimeModel.RowKind.MonthSummary) {
                rows.add(row.kind + " " + text(view, R.id.text_value_0) + " " + text(view, R.id.text_value_1) + " " + text(view, R.id.text_value_2)
                        + " " + text(view, R.id.text_value_3) + " = " + text(view, R.id.text_value_8));
            } else {
                rows.add(row.kind + " " + row.label);
            }
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Exports the rows from..to (the picked dates) through the screen's menu and saves the copy. */
    private static String export(ActivityWorktime screen, int menu, ZonedDateTime from, ZonedDateTime to) throws Exception {
        // Idling shows the period dialog that the menu item opens.
        shadowOf(screen).clickMenuItem(menu);
        ShadowLooper.idleMainLooper();
        AlertDialog period = dialogWith(R.id.dialog_download_date_range_txt_ok);
        // The static fields are set just before OK, in place of picking dates in the dialog's own
        // controls.
        DateRangeDialog.startDate = from;
        DateRangeDialog.endDate = to;
        period.findViewById(R.id.dialog_download_date_range_txt_ok).performClick();
        assertTrue(!period.isShowing());
        // The file saver may come up only after work off the main thread, so it is polled for.
        AlertDialog saver = waitFor(() -> dialogWith(R.id.file_saver_copy));
        String name = text(saver.getWindow().getDecorView(), R.id.file_saver_name);
        saver.findViewById(R.id.file_saver_copy).performClick();
        // The file name comes first, so the tests can check it together with the saved content.
        return name + "\n" + saved(screen, name);
    }

    @Test
    public void screenShowsTheShiftsAndTheTotalsOfEachWeekAndMonth() throws Exception {
        ActivityWorktime screen = worktime();

        ArrayList<String> rows = shown(screen);
        // Row 0 heads week 9, Monday 26 Feb to Sunday 3 Mar, in which Thursday's shift falls.
        assertEquals("WeekHeader Week 9  " + DateUtils.formatDate(MONDAY.minusWeeks(1)) + " - " + DateUtils.formatDate(MONDAY.minusDays(1)), rows.get(0));
        // Thursday's shift runs from minute 360 to 960, that is 06:00 to 16:00.
        assertEquals("ShiftDay 06:00-16:00", rows.get(3));
        // Driving 9:00 + work 1:00 (availability is added, rest is not); the weekly rest follows the shift.
        assertEquals("WeekSummary 9:00 1:00 0:00 0:00/86:00 = 10:00", rows.get(5));
        assertEquals("ShiftDay 06:00-15:00", rows.get(8));
        // The last week holds Monday (driving 240 + 240 min, availability 600 to 660) and Tuesday
        // (driving 420 to 720, work 720 to 780), so driving is 8:00 + 5:00 = 13:00, and the total
        // is 13 + 1 + 1 = 15:00.
        assertEquals("WeekSummary 13:00 1:00 1:00 0:00/16:00 = 15:00", rows.get(rows.size() - 1));

        shadowOf(screen).clickMenuItem(R.id.menu_worktime_months);
        rows = shown(screen);
        // By months, the totals sit at the same positions as by weeks, because February holds only
        // Thursday's shift and March holds the rest.
        assertEquals("MonthSummary 9:00 1:00 0:00 0:00/86:00 = 10:00", rows.get(5));
        assertEquals("MonthSummary 13:00 1:00 1:00 0:00/16:00 = 15:00", rows.get(rows.size() - 1));

        // By day the month of March holds the days from Friday 1 to Tuesday 5 and their rest.
        shadowOf(screen).clickMenuItem(R.id.menu_worktime_days);
        rows = shown(screen);
        assertEquals("Day " + DateUtils.formatDate(MONDAY), rows.get(rows.size() - 3));
        // Rest is 3 × 1440 for 1 to 3 Mar, plus Monday's 360 + 540, plus Tuesday's 420 before its
        // shift, which is 5640 minutes; this asserts that the rest after Tuesday's shift is left
        // out of the sum.
        assertEquals("MonthSummary 13:00 1:00 1:00 " + ActivityFormatter.formatMinutes(3 * 1440 + 900 + 420) + " = 15:00", rows.get(rows.size() - 1));
    }

    @Test
    public void pdfAndCsvHoldThePickedWeekAndItsTotalsTwiceTheSame() throws Exception {
        ActivityWorktime screen = worktime();
        // Counted before any export, so the assertion after both exports shows that exporting
        // added no rows to the screen's list.
        int listed = screen.rows.size();

        String pdf = export(screen, R.id.menu_worktime_pdf, MONDAY, MONDAY.plusDays(1));
        assertTrue(pdf.startsWith("WORKTIME_" + CARD + ".pdf\n%PDF"));
        // The picked week's shifts and its total, then the total of the period; not the week before.
        assertTrue(pdf.contains("\n06:00-15:00\n8:00\n0:00\n1:00\n"));
        assertTrue(pdf.contains("\n07:00-13:00\n5:00\n1:00\n0:00\n"));
        assertTrue(pdf.contains(RuntimeEnvironment.getApplication().getString(R.string.recordGroup)));
        // Thursday's shift lies before the picked period, so it must not appear.
        assertTrue(!pdf.contains("06:00-16:00"));
        // The week's total, then the total of the picked period (no label).
        String weekTotal = "/\n" + ActivityFormatter.totalLabel + "\n13:00\n1:00\n1:00\n";
        String periodTotal = "/\n\n13:00\n1:00\n1:00\n";
        // Both totals follow the same four times and the 16:00 after the second slash, so the week
        // and the period sum the same two shifts.
        assertTrue(pdf.contains(weekTotal + "0:00\n/\n16:00\n"));
        assertTrue(pdf.contains(periodTotal + "0:00\n/\n16:00\n"));
        // A second export sums the same rows, not the first one's totals again.
        String again = export(screen, R.id.menu_worktime_pdf, MONDAY, MONDAY.plusDays(1));
        assertTrue(again.contains(periodTotal + "0:00\n/\n16:00\n"));
        assertEquals(listed, screen.rows.size());

        // The expected lines below are split on quoted, comma-separated fields, and that is the
        // form this mode is expected to give.
        SettingsHelper.setCsvSeparatorMode(1);
        String csv = export(screen, R.id.menu_worktime_csv, MONDAY, MONDAY.plusDays(1));
        // The file starts with a byte order mark and then the quoted header.
        assertTrue(csv.startsWith("WORKTIME_" + CARD + ".csv\n\uFEFF\"START\",\"STOP\",\"\u0394T\","));
        // Start, stop, span, driving, work, availability, breaks, rest and the total of Monday's shift.
        String[] lines = csv.split("\r\n", -1);
        // Monday's shift runs from 06:00 to 15:00, a span of 9:00, with 8:00 driving, 0:00 work
        // and 1:00 availability.
        assertEquals("\"" + DateUtils.formatDateTime(MONDAY.plusHours(6)) + "\",\"" + DateUtils.formatDateTime(MONDAY.plusHours(15))
                + "\",\"9:00\",\"\",\"8:00\",\"0:00\",\"1:00\",\"0:00\",\"16:00\",\"9:00\",\"\",\"\",", lines[1]);
        assertEquals(4, lines.length);
    }
}
