/*
 * Drives the country and vehicle screens under Robolectric over a card image with two vehicles,
 * four places and one GNSS position. The position is appended as a generation-2 record after
 * CardModelImage.build(). Each test stores the image through CardModelImage.store into a fresh
 * CardData.Logger and opens a screen from the archive's to-do dialog. It then checks list rows,
 * the map, or files exported through the period dialog and the file saver. Global state set in
 * @Before (logger, session, purchase, DateUtils.zone as UTC) is put back in @After. The last test
 * covers importing several picked files on the archive screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.UiSteps.saved;
import static unnamed.UiSteps.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import eu.selvebex.drivercardreader_common.ActivityArchive;
import eu.selvebex.drivercardreader_common.ActivityCountry;
import eu.selvebex.drivercardreader_common.ActivityMap;
import eu.selvebex.drivercardreader_common.ActivityVehicle;
import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.SessionState;
import stubs.BillingService;

/**
 * PDF output runs through ShadowPdfDocument.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class CountriesVehiclesTest {
    /**
     * The 16-character number CardModelImage writes; the exported file names are built from it.
     */
    private static final String CARD = "F123456789012301";
    /**
     * MON and FRI are midnights in UTC of the same week, four days apart.
     */
    private static final ZonedDateTime MON = ZonedDateTime.parse("2024-03-04T00:00Z");
    private static final ZonedDateTime FRI = ZonedDateTime.parse("2024-03-08T00:00Z");
    /**
     * The DateUtils.zone in force before the test, put back in restore().
     */
    private ZoneId zone;

    @Before
    public void freshState() {
        // A new database for each test, so rows stored by one test never show in another; store()
        // writes through this field.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
        // Cleared so that a session left by an earlier test is not reused.
        SessionState.instance = null;
        // The test's own purchase, answered by the billing stand-in, lifts the analyses' gate.
        BillingService billing = new BillingService();
        billing.buy(PurchaseManager.PRODUCT_PRO);
        PurchaseManager.billing = billing;
        PurchaseManager.restorePurchases(null, false);
        zone = DateUtils.zone;
        // UTC here matches the image's UTC times, so the expected strings built with
        // DateUtils.formatDateTime agree with what the screens show.
        DateUtils.zone = ZoneOffset.UTC;
    }

    @After
    public void restore() {
        PurchaseManager.billing = null;
        AppSettings.purchased = false;
        DateUtils.zone = zone;
    }

    /**
     * AB123CD Mon 05:00 - Tue 20:00 (10000 - 10800 km): work begins Mon in Germany, the day ends in
     * France, Tuesday ends in Belgium; a GNSS position Mon 09:00. XY987ZZ Fri 06:00 - 10:00.
     */
    private static byte[] image() {
        return image(false);
    }

    /** With idleUse, ZZ000AA also moves 50 km on Sunday while the card records no driving. */
    private static byte[] image(boolean idleUse) {
        // Monday drives 06:00-12:00 and 13:00-18:00, Tuesday 06:00-18:00 and Friday 06:00-10:00.
        // The places are nation 13 beginning Monday 06:00 at 10010, 17 ending Monday 18:00 at
        // 10400, 17 beginning Tuesday 06:00 at 10400, and 6 ending Tuesday 18:00 at 10790. The
        // country list shows 13 as Germany and 17 as France.
        CardModelImage image = new CardModelImage()
                .day(MON, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 720, CardModelImage.REST, 780, CardModelImage.DRIVE, 1080, CardModelImage.REST)
                .day(MON.plusDays(1), 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 1080, CardModelImage.REST)
                .day(FRI, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 600, CardModelImage.REST)
                .vehicle(10000, 10800, MON.plusHours(5), MON.plusHours(44), "AB123CD")
                .vehicle(50000, 50200, FRI.plusHours(6), FRI.plusHours(10), "XY987ZZ")
                .place(MON.plusHours(6), 0, 13, 10010)
                .place(MON.plusHours(18), 1, 17, 10400)
                .place(MON.plusHours(30), 0, 17, 10400)
                .place(MON.plusHours(42), 1, 6, 10790);
        if (idleUse) {
            // MON minus 14 h and 13 h is Sunday 10:00-11:00, and the card has no Sunday day
            // record, so no driving covers this use; it becomes the third vehicle record.
            image.vehicle(9000, 9050, MON.minusHours(14), MON.minusHours(13), "ZZ000AA");
        }
        // The returned array is dropped: the records stay in image.out, and the generation-2
        // records below are appended after them.
        image.build();
        // Generation 2: one GNSS position (50°30' N, 4°15' E) after driving.
        ByteArrayOutputStream counts = new ByteArrayOutputStream();
        // 17 bytes, whose only non-zero value is the 2-byte 1 at offset 11.
        counts.writeBytes(new byte[9]);
        CardModelImage.num(counts, 0, 2);
        CardModelImage.num(counts, 1, 2);
        counts.writeBytes(new byte[4]);
        gen2(image, 0x0501, counts.toByteArray());
        // 18 bytes: a 2-byte 0, Monday 09:00 twice, a zero byte, then 3-byte latitude, longitude
        // and odometer 10100. 50300 and 4150 hold degrees followed by tenths of minutes, i.e.
        // 50°30.0' and 4°15.0', which the map test expects as 50.5 and 4.25.
        ByteArrayOutputStream gnss = new ByteArrayOutputStream();
        CardModelImage.num(gnss, 0, 2);
        CardModelImage.time(gnss, MON.plusHours(9));
        CardModelImage.time(gnss, MON.plusHours(9));
        gnss.write(0);
        CardModelImage.num(gnss, 50300, 3);
        CardModelImage.num(gnss, 4150, 3);
        CardModelImage.num(gnss, 10100, 3);
        gen2(image, 0x0524, gnss.toByteArray());
        return image.out.toByteArray();
    }

    private static void gen2(CardModelImage image, int tag, byte[] data) {
        // The same 5-byte header as CardModelImage.record, but with kind 2 instead of 0.
        CardModelImage.num(image.out, tag, 2);
        image.out.write(2);
        CardModelImage.num(image.out, data.length, 2);
        image.out.writeBytes(data);
    }

    private static long store() {
        // Read on Saturday at 08:00 (FRI + 32 h), where the last country stay ends in the lists
        // and exports.
        return CardModelImage.store(image(), "2029-01-09T00:00Z", FRI.plusHours(32));
    }

    /** Taps a to-do dialog button of the stored card in the archive and opens the screen it starts. */
    private static <T extends Activity> T openFromToDo(int button, Class<T> screen) throws Exception {
        // Each call stores a new copy of the image, so each opened screen gets its own row.
        return UiSteps.open(UiSteps.archiveWithToDo(store()), button, screen);
    }

    private static ActivityCountry openCountries(long rowId) throws Exception {
        ActivityCountry screen = UiSteps.open(UiSteps.archiveWithToDo(rowId), R.id.todo_countries, ActivityCountry.class);
        // Waits until the list has an adapter; every supplier given to waitFor in this class
        // returns null until its condition holds.
        waitFor(() -> screen.listView.getAdapter());
        return screen;
    }

    private static void menu(Activity screen, int id) {
        // Fills a MenuBuilder through the screen's own onCreateOptionsMenu and selects the item by
        // id; idling the main looper afterwards lets work the item posts run before this returns.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(id));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Exports through the period dialog (from, to: the days picked, null keeps the offered ones) and returns the saved file, or null after an alert. */
    private static String export(Activity screen, int item, ZonedDateTime from, ZonedDateTime to, String fileName) throws Exception {
        menu(screen, item);
        Dialog period = ShadowDialog.getLatestDialog();
        if (from != null) {
            // The static fields are set before OK is clicked so the dialog reads the picked days;
            // when from is null they keep whatever the dialog offered.
            DateRangeDialog.startDate = from;
            DateRangeDialog.endDate = to;
        }
        period.findViewById(R.id.dialog_download_date_range_txt_ok).performClick();
        // Waits for a dialog newer than the period dialog that either has the file saver's copy
        // button or shows a non-empty message; the message case is the alert path.
        Dialog next = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d.findViewById(android.R.id.message);
            return d != period && (d.findViewById(R.id.file_saver_copy) != null || message != null && message.length() > 0) ? d : null;
        });
        // Without a copy button the dialog is an alert, so null is returned and the caller reads
        // that dialog's message.
        if (next.findViewById(R.id.file_saver_copy) == null) {
            return null;
        }
        // Copying saves the file, and saved() returns its text under fileName.
        next.findViewById(R.id.file_saver_copy).performClick();
        return saved(screen, fileName);
    }

    @Test
    public void countryListShowsEveryStayOfACardNewestFirst() throws Exception {
        ActivityCountry screen = openCountries(store());
        ListAdapter adapter = screen.listView.getAdapter();
        // Belgium from Friday in XY987ZZ, Belgium Tuesday evening until the card came out, France,
        // Germany from the first place the card recorded.
        assertEquals(8, adapter.getCount());
        // Eight rows: each of the four stays is a header row followed by its country row, newest
        // first, so Germany's pair sits at 6 and 7, running from the first place at Monday 06:00
        // to France's begin at 18:00.
        assertEquals(DateUtils.formatDateTime(MON.plusHours(6)) + " - " + DateUtils.formatDateTime(MON.plusHours(18)),
                text(adapter.getView(6, null, screen.listView), R.id.tvHeader));
        View germany = adapter.getView(7, null, screen.listView);
        assertEquals(StringUtil.localizeTokens(screen, "#SYS#COUNTRY_Germany"), text(germany, R.id.tvTokens));
        // Germany is entered in AB123CD at 10010 km, the odometer of the first begin place.
        assertEquals(screen.getString(R.string.format_in_out, screen.getString(R.string.activity_in_border), "AB123CD", "10010 km"), text(germany, R.id.tvIn));
        View header = adapter.getView(4, null, screen.listView);
        assertEquals(DateUtils.formatDateTime(MON.plusHours(18)) + " - " + DateUtils.formatDateTime(MON.plusHours(42)), text(header, R.id.tvHeader));
        View france = adapter.getView(5, null, screen.listView);
        assertEquals(StringUtil.localizeTokens(screen, "#SYS#COUNTRY_France"), text(france, R.id.tvTokens));
        assertEquals(screen.getString(R.string.format_in_out, screen.getString(R.string.activity_in_border), "AB123CD", "10400 km"), text(france, R.id.tvIn));
        // 390 km is 10790 - 10400, the odometers of France's begin place and of the Tuesday end
        // place.
        assertEquals(screen.getString(R.string.format_travelling, "390 km"), text(france, R.id.tvDetails));
        assertEquals(View.VISIBLE, france.findViewById(R.id.tvDetails).getVisibility());
        // Belgium ends when the card was taken out of AB123CD.
        View belgium = adapter.getView(3, null, screen.listView);
        // 10800 is AB123CD's end odometer, written when the card came out.
        assertEquals(screen.getString(R.string.format_in_out, screen.getString(R.string.activity_out_card), "AB123CD", "10800 km"), text(belgium, R.id.tvOut));
        // The stay in XY987ZZ has no vehicle at its end.
        View last = adapter.getView(1, null, screen.listView);
        assertEquals(screen.getString(R.string.format_problem_with_slot, screen.getString(R.string.activity_out_border)), text(last, R.id.tvOut));
        assertEquals("", text(last, R.id.tvFirstTime));

        // A card that never changes country lists its one stay.
        byte[] image = new CardModelImage()
                .day(MON, 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 1080, CardModelImage.REST)
                .vehicle(10000, 10500, MON.plusHours(5), MON.plusHours(19), "AB123CD")
                .place(MON.plusHours(6), 0, 13, 10010)
                .place(MON.plusHours(18), 1, 13, 10490)
                .build();
        // Read Monday 20:00, one hour after the card left the vehicle at 19:00; the single stay's
        // header runs to this read time.
        screen = openCountries(CardModelImage.store(image, "2029-01-09T00:00Z", MON.plusHours(20)));
        adapter = screen.listView.getAdapter();
        // One stay in two rows, because both places carry nation 13 and no change of country
        // splits the time.
        assertEquals(2, adapter.getCount());
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        assertEquals(DateUtils.formatDateTime(MON.plusHours(6)) + " - " + DateUtils.formatDateTime(MON.plusHours(20)),
                text(adapter.getView(0, null, screen.listView), R.id.tvHeader));
        assertEquals(StringUtil.localizeTokens(screen, "#SYS#COUNTRY_Germany"), text(adapter.getView(1, null, screen.listView), R.id.tvTokens));
    }

    @Test
    public void countryPdfAndCsvHoldTheStaysOfThePickedPeriod() throws Exception {
        ActivityCountry screen = openCountries(store());
        // Null from and to keep the offered period, so every stay is exported.
        String pdf = export(screen, R.id.country_pdf, null, null, "COUNTRY_" + CARD + ".pdf");
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains(StringUtil.localizeTokens(screen, "#SYS#COUNTRY_France")));
        assertTrue(pdf.contains(StringUtil.localizeTokens(screen, "#SYS#COUNTRY_Germany")));
        assertTrue(pdf.contains(screen.getString(0x7f1103dd, screen.getString(0x7f1103df), "AB123CD", "10400 km")));

        // Friday to Saturday keeps only the stay that began on Friday.
        String csv = export(screen, R.id.country_csv, FRI, FRI.plusDays(1), "COUNTRY_" + CARD + ".csv");
        String[] lines = csv.split("\r\n");
        // A header line and one stay.
        assertEquals(2, lines.length);
        // The stay ends at the read time, Saturday 08:00, and lasts 26 h from Friday 06:00.
        assertTrue(lines[1].contains("\"" + DateUtils.formatDateTime(FRI.plusHours(32)) + "\";\"" + ActivityFormatter.formatDuration(26 * 3600) + "\""));
        // Entry odometer 50000, then three empty fields because no vehicle is recorded at the
        // stay's end.
        assertTrue(lines[1].contains("\"XY987ZZ\";\"50000\";\"\";\"\";\"\""));
    }

    private static ActivityVehicle openVehicles() throws Exception {
        // Uses store(), so the image has no idle use.
        return openFromToDo(R.id.todo_vehicles, ActivityVehicle.class);
    }

    @Test
    public void vehiclesListShowsTheCardsVehiclesAndTheMapTheirPositions() throws Exception {
        ActivityVehicle screen = openVehicles();
        ListView list = screen.findViewById(R.id.vehicle_list);
        ListAdapter adapter = list.getAdapter();
        // Five rows, newest first: XY987ZZ (used Friday) at 1, AB123CD at 3, each after another
        // row, and the totals at 4.
        assertEquals(5, adapter.getCount());
        View use = adapter.getView(3, null, list);
        assertEquals("AB123CD", text(use, R.id.titleTextView));
        assertEquals("10000", text(use, R.id.startTextView));
        assertEquals("10800", text(use, R.id.endTextView));
        // 800 km is 10800 - 10000.
        assertEquals("800 km", text(use, R.id.durationTextView));
        assertEquals(View.VISIBLE, use.findViewById(R.id.activity_start).getVisibility());
        View total = adapter.getView(4, null, list);
        assertEquals("2", text(total, R.id.distanceTextView));
        // Two vehicles; 1000 km is 800 + 200.
        assertEquals("1000 km", text(total, R.id.totalTextView));
        // XY987ZZ has no position: no map button.
        assertEquals(View.INVISIBLE, adapter.getView(1, null, list).findViewById(R.id.button_map_see).getVisibility());

        // AB123CD's use, Monday 05:00 to Tuesday 20:00, contains the GNSS time Monday 09:00, so
        // its map holds that one position.
        use.findViewById(R.id.button_map_see).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMap.class.getName(), started.getComponent().getClassName());
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, started).setup().get();
        assertEquals(1, map.positions.size());
        assertEquals(50.5, map.positions.get(0).latitude, 1e-9);
        assertEquals(4.25, map.positions.get(0).longitude, 1e-9);
        ListView shown = (ListView) ((android.view.ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        // The row shows the time, the 10100 km odometer and the coordinates to six decimals.
        assertEquals(DateUtils.formatDateTime(MON.plusHours(9)) + "\n10100 km\n50.500000,4.250000", shown.getAdapter().getItem(0));
        shadowOf(shown).performItemClick(0);
        // Tapping the row starts a geo intent with the point, labelled with its URI-encoded time.
        assertEquals("geo:0,0?q=50.500000,4.250000(" + Uri.encode(DateUtils.formatDateTime(MON.plusHours(9))) + ")",
                shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void vehicleUsagePdfCsvAndGpsCsvHoldThePickedPeriod() throws Exception {
        // image(true) adds ZZ000AA; the card is stored with the same expiry and read time that
        // store() uses.
        ActivityVehicle screen = UiSteps.open(UiSteps.archiveWithToDo(CardModelImage.store(image(true), "2029-01-09T00:00Z", FRI.plusHours(32))),
                R.id.todo_vehicles, ActivityVehicle.class);
        String pdf = export(screen, R.id.vehicle_pdf, null, null, "VEHICLEUSAGE_" + CARD + ".pdf");
        // The PDF text holds each use's registration, start and end odometers and distance on
        // consecutive lines.
        assertTrue(pdf.contains("AB123CD\n10000\n10800\n800 km"));
        // A use that moved without driving is marked: its distance, then a star.
        assertTrue(pdf.contains("ZZ000AA\n9000\n9050\n50 km\n*"));

        // Friday only: AB123CD's use is out of the period and must not show anywhere.
        String csv = export(screen, R.id.vehicle_csv, FRI, FRI, "VEHICLEUSAGE_" + CARD + ".csv");
        assertFalse(csv.contains("AB123CD"));
        String[] lines = csv.split("\r\n");
        assertEquals(2, lines.length);
        // X and an empty field, then odometers 50000 and 50200 and the 200 km between them.
        assertTrue(lines[1].contains("\"XY987ZZ\";\"X\";\"\";\"50000\";\"50200\";\"200\""));

        // Null keeps the offered period; the single GNSS position gives one line after the header.
        String gps = export(screen, R.id.vehicle_gps, null, null, "VEHICLEGPS_" + CARD + ".csv");
        lines = gps.split("\r\n");
        assertEquals(2, lines.length);
        // The position's vehicle and its 10100 km odometer.
        assertTrue(lines[1].contains("\"AB123CD\";\"10100\""));
        assertTrue(lines[1].endsWith("\"https://www.google.com/maps?q=50.500000,4.250000\";"));
    }

    @Test
    public void periodWithoutDataGivesTheNoDataMessage() throws Exception {
        ActivityVehicle screen = openVehicles();
        // Wednesday to Thursday lies between AB123CD's use, which ends Tuesday 20:00, and
        // XY987ZZ's use on Friday.
        ZonedDateTime wednesday = MON.plusDays(2);
        // Null comes back because the dialog after the period shows a message instead of the copy
        // button.
        assertEquals(null, export(screen, R.id.vehicle_pdf, wednesday, wednesday.plusDays(1), null));
        assertEquals(screen.getString(R.string.shell_export_nodata),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pickedFilesAreImportedIntoTheArchive() throws Exception {
        ActivityArchive archive = Robolectric.buildActivity(ActivityArchive.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityArchive.class)).setup().get();
        menu(archive, R.id.archive_import_files);
        // The import item asks for documents with ACTION_OPEN_DOCUMENT and waits for a result.
        ShadowActivity.IntentForResult request = shadowOf(archive).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Uri good = Uri.parse("content://test/card.ddd");
        // Nothing is registered for this URI, so it cannot be read.
        Uri gone = Uri.parse("content://test/gone.ddd");
        // A stream whose available() counts only its first part, as a provider's may
        byte[] image = image();
        // Split at byte 100: SequenceInputStream.available() reports only its current part, so the
        // importer must read to the end to get the whole image.
        shadowOf(archive.getContentResolver()).registerInputStream(good, new SequenceInputStream(
                new ByteArrayInputStream(image, 0, 100), new ByteArrayInputStream(image, 100, image.length - 100)));
        ClipData picked = ClipData.newRawUri("", good);
        picked.addItem(new ClipData.Item(gone));
        Intent result = new Intent();
        result.setClipData(picked);
        // Both URIs come back in the result's ClipData.
        shadowOf(archive).receiveResult(request.intent, Activity.RESULT_OK, result);
        ArrayList<CardData.CardHolder> stored = waitFor(() -> {
            // Returns null while the archive is still empty, so the wait continues.
            ArrayList<CardData.CardHolder> records = CardData.Logger.loadRecords(false);
            return records.isEmpty() ? null : records;
        });
        assertEquals(CARD, stored.get(0).cardNumber);
        // The stored data equals the whole image, not only its first 100 bytes.
        assertArrayEquals(image, CardData.Logger.findById(stored.get(0).id).data);
        // One row only: the unreadable file adds none.
        waitFor(() -> archive.listView.getAdapter().getCount() == 1 ? true : null);
        // The import ends (the unreadable file skipped) with the archive's refresh after the card's own.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "BROADCAST_REFRESH_ARCHIVE".equals(sent.getAction())).count() == 2 ? true : null);
    }
}
