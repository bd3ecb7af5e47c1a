/*
 * Drives the fines screen under Robolectric with a card built in memory. store() writes a card
 * whose Monday holds five hours of driving without a break, openFines() opens the screen on that
 * row and waits for the calculation thread, and rows() reads back what the list shows. Each test
 * taps menus, dialogs or list icons as a user would, then checks the list, the screens started or
 * the bytes saved through UiSteps.saved. freshState and restoreZoneAndDatabase reset the static
 * state the screens share (database, session, converter flag, period, star filters, display zone),
 * so every test starts in UTC with the 56-day period and all severities shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.UiSteps.saved;
import static unnamed.UiSteps.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SwitchCompat;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import eu.selvebex.drivercardreader_common.ActivityArchive;
import eu.selvebex.drivercardreader_common.ActivityFine;
import eu.selvebex.drivercardreader_common.ActivityHtmlByAsset;
import eu.selvebex.drivercardreader_common.ActivitySettingsFine;
import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.Converter;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.SessionState;
import eu.selvebex.drivercardreader_common.Settings;
import stubs.BillingService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class FinesTest {
    /**
     * Card number the exports put into their file names, as INFRINGEMENT_<card>.pdf and
     * FINES_<card>.html; it has to be the number the stored card carries, or the file-name checks
     * fail.
     */
    private static final String CARD = "F123456789012301";
    /**
     * Day starts at midnight UTC; the minute offsets given to day() count from these.
     */
    private static final ZonedDateTime SAT = ZonedDateTime.parse("2024-03-02T00:00Z");
    private static final ZonedDateTime MON = ZonedDateTime.parse("2024-03-04T00:00Z");
    // Ten days after Monday: the 7-day period no longer reaches Monday, the 28-day one does.
    private static final ZonedDateTime LAST = MON.plusDays(10);
    /**
     * DateUtils.zone as found before the test, put back afterwards because every test here
     * switches it to UTC.
     */
    private ZoneId zone;

    @Before
    public void freshState() {
        // A fresh database for each test, so cards and row ids stored by earlier tests are not
        // seen.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
        SessionState.instance = null;
        // openFines waits until this flag is false, so a value left true by an earlier test would
        // make every wait run into its timeout.
        Converter.running = false;
        // These statics outlive a test and the period and filter tests change them through the
        // menu, so they go back to 56 days with every severity shown.
        ActivityFine.period = Converter.ConverterState.nDay56;
        ActivityFine.starFilter0 = ActivityFine.starFilter1 = ActivityFine.starFilter2 = ActivityFine.starFilter3 = ActivityFine.starFilter4 = true;
        zone = DateUtils.zone;
        // UTC keeps the card's day boundaries and the times formatted in the assertions the same
        // on any machine.
        DateUtils.zone = ZoneOffset.UTC;
    }

    @After
    public void restoreZoneAndDatabase() {
        DateUtils.zone = zone;
        // The next test's Application opens its own (this one holds the screens' log lines).
        CardData.Logger = null;
    }

    /** A weekend rest, Monday 06:00-11:00 driving without a break (5 h: serious), then a short drive ten days later. */
    private static long store() {
        // Offsets are minutes into the day: on Monday driving runs from 360 (06:00) to 660
        // (11:00), 300 minutes against the 270-minute limit; on the last day it runs only from 360
        // to 420, one hour.
        byte[] image = new CardModelImage()
                .day(SAT, 0, CardModelImage.REST)
                .day(MON, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 660, CardModelImage.REST)
                .day(LAST, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 420, CardModelImage.REST)
                .build();
        // Returns the database row id that the screens take as EXTRA_ROWID.
        return CardModelImage.store(image, "2029-01-09T00:00Z", LAST.plusHours(8));
    }

    /** The fines screen opened with a stored card's row id, once its calculation has ended. */
    private static ActivityFine openFines(long rowId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFine.class).putExtra("EXTRA_ROWID", rowId);
        ActivityFine screen = Robolectric.buildActivity(ActivityFine.class, intent).setup().get();
        // Converter.running stays true while the calculation runs on its thread; the lambda
        // returns null until it clears, which keeps waitFor idling the main looper.
        waitFor(() -> Converter.running ? null : true);
        return screen;
    }

    /** Picks a menu item as the user does, on the screen's own menu. */
    private static void menu(ActivityFine screen, int id) {
        // A bare MenuBuilder lets onCreateOptionsMenu inflate the screen's real menu, so items can
        // be found by id without an action bar.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(id));
        // Runs what the selection posted to the main thread, such as a list refresh or a dialog,
        // before the test reads the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The listed rows as "description|severity icons shown". */
    private static ArrayList<String> rows(ActivityFine screen) {
        ArrayList<String> rows = new ArrayList<>();
        ListView list = screen.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, so each position's icons show
            // only its own fine.
            View row = list.getAdapter().getView(i, null, list);
            int stars = 0;
            // Only levels 2 to 5 are counted; the total is compared with the suffix that
            // continuous() appends.
            for (int icon : new int[]{R.id.iconLevel2, R.id.iconLevel3, R.id.iconLevel4, R.id.iconLevel5}) {
                if (row.findViewById(icon).getVisibility() == View.VISIBLE) stars++;
            }
            rows.add(((TextView) row.findViewById(R.id.lblType)).getText() + "|" + stars);
        }
        return rows;
    }

    /** Monday's row: 5 h driven against 4 h 30, serious (two stars). */
    private static String continuous() {
        // Builds the expected label from the same resources and formatter the screen uses, so it
        // holds in any locale: 5 × 3600 s driven against 270 × 60 s (4 h 30), and "|2" for two
        // icons.
        return RuntimeEnvironment.getApplication().getString(R.string.fine_value_limit, RuntimeEnvironment.getApplication().getString(R.string.fine_ContinuousDriving),
                ActivityFormatter.formatDuration(5 * 3600), ActivityFormatter.formatDuration(270 * 60)) + "|2";
    }

    private static String latestAlertMessage() {
        // The alert's body text sits in android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void toDoDialogButtonIsBehindTheBonusGateThenOpensTheFines() throws Exception {
        long rowId = store();
        ActivityArchive archive = UiSteps.archiveWithToDo(rowId);
        ShadowDialog.getLatestDialog().findViewById(R.id.todo_fines).performClick();
        ShadowLooper.idleMainLooper();
        // Unpaid, no bonus: the gate's dialog, no screen.
        assertEquals(archive.getString(R.string.bonus_empty), latestAlertMessage());
        // getNextStartedActivity returns null here, because the gate started nothing.
        assertNull(shadowOf(archive).getNextStartedActivity());

        // The test's own purchase (from the billing stand-in) and account.
        BillingService billing = new BillingService();
        // With the purchase recorded by the test's BillingService, restorePurchases marks the app
        // as paid so the bonus gate lets the tap through.
        billing.buy(PurchaseManager.PRODUCT_PRO);
        PurchaseManager.billing = billing;
        PurchaseManager.restorePurchases(archive, false);
        // Privacy policy accepted and an account saved, since without an account a to-do button
        // opens the setup screen first (as RestsTest shows).
        archive.getSharedPreferences("PRIVATEPOLICY", 0).edit().putBoolean("VALUE", true).commit();
        Settings.saveAccountName("driver@example.com");
        // The dialog is shown again so that the next tap runs with the new purchase state.
        UiSteps.showToDo(archive, rowId);
        ShadowDialog.getLatestDialog().findViewById(R.id.todo_fines).performClick();
        Intent started = shadowOf(archive).getNextStartedActivity();
        // The static billing and purchased values are reset before the assertions, so a failing
        // assertion still leaves later tests unpaid.
        PurchaseManager.billing = null;
        AppSettings.purchased = false;
        assertEquals(ActivityFine.class.getName(), started.getComponent().getClassName());
        assertEquals(rowId, started.getLongExtra("EXTRA_ROWID", 0));
    }

    @Test
    public void finesAreListedByPeriodAndSeverity() throws Exception {
        ActivityFine screen = openFines(store());
        // 56 days reach Monday: 5 h without a break, serious (two stars).
        assertTrue(rows(screen).contains(continuous()));

        // The 7-day choice is stored as the setting "7"; LAST is ten days after Monday, so
        // Monday's fine falls outside.
        menu(screen, R.id.mn_opt_Last7);
        assertEquals("7", Settings.getPeriod());
        assertFalse(rows(screen).contains(continuous()));
        menu(screen, R.id.mn_opt_Last28);
        assertTrue(rows(screen).contains(continuous()));

        // Serious infringements switched off, then on again.
        menu(screen, R.id.mn_optShowSI);
        assertFalse(rows(screen).contains(continuous()));
        menu(screen, R.id.mn_optShowSI);
        assertTrue(rows(screen).contains(continuous()));
    }

    @Test
    public void fineSwitchedOffInSettingsDropsFromTheList() throws Exception {
        ActivityController<ActivityFine> controller = Robolectric.buildActivity(ActivityFine.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFine.class).putExtra("EXTRA_ROWID", store())).setup();
        ActivityFine screen = controller.get();
        waitFor(() -> Converter.running ? null : true);
        assertTrue(rows(screen).contains(continuous()));

        menu(screen, R.id.mn_settings);
        Intent started = shadowOf(screen).getNextStartedActivity();
        ActivitySettingsFine settings = Robolectric.buildActivity(ActivitySettingsFine.class, started).setup().get();
        SwitchCompat continuous = settings.findViewById(R.id.continuous_driving_switch);
        assertTrue(continuous.isChecked());
        assertFalse(settings.isFinishing());
        // Turns the continuous-driving switch off; nothing else is tapped, so the final checks
        // rely on the click alone changing the stored setting.
        continuous.performClick();

        // Pausing and resuming the fines screen stands for coming back from settings; the list
        // must change without reopening the screen.
        controller.pause().resume();
        assertFalse(rows(screen).contains(continuous()));
        // Checks the computed fines as well as the list, so the fine type must be dropped from the
        // calculation and not merely hidden.
        assertTrue(screen.fines.stream().noneMatch(f -> f.type == WorkEntry.FineType.ContinuousDriving));
    }

    @Test
    public void articleLinkOpensItsHelpPage() throws Exception {
        ActivityFine screen = openFines(store());
        int position = rows(screen).indexOf(continuous());
        View row = screen.listView.getAdapter().getView(position, null, screen.listView);
        // The article icon starts the help screen with the asset path of the rule that was broken.
        row.findViewById(R.id.iconArticle).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("fines/art7_break.html", started.getStringExtra("EXTRA_ASSET"));

        ActivityHtmlByAsset page = Robolectric.buildActivity(ActivityHtmlByAsset.class, started).setup().get();
        WebView web = page.findViewById(R.id.webViewHA);
        // The help screen loads its asset through loadDataWithBaseURL, which the WebView shadow
        // records.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Article 7"));
    }

    @Test
    public void pdfExportWritesTheFinesOfTheChosenDays() throws Exception {
        ActivityFine screen = openFines(store());
        menu(screen, R.id.pdfWFE);
        Dialog period = ShadowDialog.getLatestDialog();
        // Accepts the date range the dialog starts with.
        period.findViewById(R.id.dialog_download_date_range_txt_ok).performClick();
        // The file-saver dialog shows only after the PDF has been generated; the wait asks for a
        // dialog other than the period one that holds file_saver_copy, because the period dialog
        // can still be the latest one.
        Dialog saver = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != period && d.findViewById(R.id.file_saver_copy) != null ? d : null;
        });
        saver.findViewById(R.id.file_saver_copy).performClick();
        // The save request must be titled INFRINGEMENT_<card>.pdf; saved() answers it and returns
        // the bytes written.
        String pdf = saved(screen, "INFRINGEMENT_" + CARD + ".pdf");
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains(screen.getString(R.string.fine_ContinuousDriving)));
        // 630 minutes into Monday is 06:00 plus 270 minutes, the moment the 4 h 30 limit was
        // passed, and the PDF is expected to show that time.
        assertTrue(pdf.contains(DateUtils.formatDateTime(MON.plusMinutes(630))));
    }

    @Test
    public void printableReportSavesTheListedFines() throws Exception {
        ActivityFine screen = openFines(store());
        menu(screen, R.id.prnWFE);
        // The printable report goes straight to the save request, with no period dialog in
        // between.
        String report = saved(screen, "FINES_" + CARD + ".html");
        assertTrue(report.contains("DUPONT JEAN"));
        assertTrue(report.contains(screen.getString(R.string.fine_ContinuousDriving)));
    }

    @Test
    public void emptyCardShowsTheEmptyCardError() throws Exception {
        // An image with no days stored as a card.
        long rowId = CardModelImage.store(new CardModelImage().build(), "2029-01-09T00:00Z", LAST);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFine.class).putExtra("EXTRA_ROWID", rowId);
        ActivityController<ActivityFine> controller = Robolectric.buildActivity(ActivityFine.class, intent).setup();
        // As first shown, then recreated (turned, say): the error both times, not a result.
        for (int run = 0; run < 2; run++) {
            // recreate() destroys and rebuilds the activity the way a configuration change does;
            // the new instance has to show the error again.
            if (run == 1) controller.recreate();
            waitFor(() -> Converter.running ? null : true);
            ActivityFine screen = controller.get();
            assertEquals("EMPTY CARD!", screen.emptyText.getText().toString());
            assertEquals(View.VISIBLE, screen.emptyText.getVisibility());
            // Nothing to export or filter.
            MenuBuilder menu = new MenuBuilder(screen);
            screen.onCreateOptionsMenu(menu);
            // The PDF item is hidden when there is nothing to export.
            assertFalse(menu.findItem(R.id.pdfWFE).isVisible());
        }
    }
}
