/*
 * Robolectric tests that drive the archive screen the way a user would. Cards go in through the
 * database, or through imported zips built from synthetic card images. The tests then click menu
 * items, rows and dialog buttons, and check the list, the row badges, the database and the written
 * streams. freshDatabase gives each test a new CardData.Logger before the activity is built.
 * waitFor awaits background work by repeatedly idling the main looper so that posted results land.
 * pick answers the document picker or creator that a menu item starts.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CardModelImage.name;
import static unnamed.CardModelImage.num;
import static unnamed.CardModelImage.record;
import static unnamed.CardModelImage.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    /**
     * Row view ids written as raw resource values. They must equal the ids in the built R class,
     * or findViewById returns null and the assertions fail with a NullPointerException.
     */
    private static final int ROW = 2131231201, AGE = 2131231880, HOLDER = 2131231781, EXPIRY = 2131231870, EXPORT = 2131231333;
    /**
     * Drawable ids that background compares with the resource each badge background was created
     * from.
     */
    private static final int GREEN = 2131165312, YELLOW = 2131165315, RED = 2131165313;

    @Before
    public void freshDatabase() {
        // The singleton outlives a test's Application; each test gets the database of its own.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
    }

    /**
     * A driver card image as TachoCardParser reads it: records of tag (2), kind (1), length (2).
     * 0x0520 holds the identification (member state, card number, authority, issue/validity/expiry
     * dates, surname, first names, BCD birth date, language) and 0x050E the last download; the
     * application data, one day of activity, one vehicle, one place and empty event and fault
     * lists make it a whole card.
     */
    static byte[] cardImage(String cardNumber, String surname, String firstName, ZonedDateTime expiry, ZonedDateTime lastDownload) {
        // The recorded day starts at the midnight one day before the last download, in
        // lastDownload's zone. The vehicle and place entries at 6 and 10 hours into it therefore
        // fall on that same day.
        ZonedDateTime day = lastDownload.minusDays(1).truncatedTo(java.time.temporal.ChronoUnit.DAYS);
        // The day record is built on its own first, then copied into the activity buffer behind
        // two 2-byte fields.
        ByteArrayOutputStream days = new ByteArrayOutputStream();
        num(days, 0, 2);
        num(days, 16, 2);
        num(days, day.toEpochSecond(), 4);
        num(days, 1, 2);
        num(days, 0, 2);
        num(days, 3 << 11 | 360, 2);
        num(days, 360 + 240, 2);
        ByteArrayOutputStream activity = new ByteArrayOutputStream();
        num(activity, 0, 2);
        num(activity, 0, 2);
        activity.writeBytes(days.toByteArray());

        ByteArrayOutputStream app = new ByteArrayOutputStream();
        app.write(1);
        num(app, 0, 2);
        app.write(1);
        app.write(1);
        // The declared activity length is taken from the finished activity buffer, so changing the
        // day record changes this value with it.
        num(app, activity.size(), 2);
        num(app, 1, 2);
        app.write(1);

        ByteArrayOutputStream id = new ByteArrayOutputStream();
        id.write(0x11);
        text(id, cardNumber, 14);
        id.write('0');
        id.write('1');
        name(id, "AUTHORITY");
        // Both dates five years before expiry are written, followed by expiry itself, so the
        // card's validity ends at the expiry the caller passes.
        num(id, expiry.minusYears(5).toEpochSecond(), 4);
        num(id, expiry.minusYears(5).toEpochSecond(), 4);
        num(id, expiry.toEpochSecond(), 4);
        name(id, surname);
        name(id, firstName);
        id.write(0x19);
        id.write(0x80);
        id.write(0x01);
        id.write(0x15);
        text(id, "en", 2);

        ByteArrayOutputStream vehicle = new ByteArrayOutputStream();
        num(vehicle, 0, 2);
        num(vehicle, 1000, 3);
        num(vehicle, 1200, 3);
        // Vehicle use runs from 6 to 10 hours into the day. The place entry repeats the 6-hour
        // time, which keeps every dated record on that one day.
        num(vehicle, day.plusHours(6).toEpochSecond(), 4);
        num(vehicle, day.plusHours(10).toEpochSecond(), 4);
        vehicle.write(0x11);
        vehicle.write(1);
        text(vehicle, "AB123CD", 13);
        num(vehicle, 0, 2);
        ByteArrayOutputStream place = new ByteArrayOutputStream();
        place.write(0);
        num(place, day.plusHours(6).toEpochSecond(), 4);
        place.write(0);
        place.write(0x11);
        place.write(0);
        num(place, 1000, 3);
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        num(download, lastDownload.toEpochSecond(), 4);

        // Records are appended in a fixed order with the last download at the end. The
        // never-downloaded case in the zip test relies on its 4-byte time being the image's final
        // bytes.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        record(file, 0x0501, app.toByteArray());
        record(file, 0x0520, id.toByteArray());
        record(file, 0x0504, activity.toByteArray());
        record(file, 0x0505, vehicle.toByteArray());
        record(file, 0x0506, place.toByteArray());
        // Zero-filled bodies of fixed length make up the empty event and fault lists.
        record(file, 0x0502, new byte[6 * 24]);
        record(file, 0x0503, new byte[2 * 24]);
        record(file, 0x050E, download.toByteArray());
        return file.toByteArray();
    }

    /**
     * Writes each name with the file at the same index into one in-memory zip. files must have at
     * least names.length entries.
     */
    static byte[] zip(String[] names, byte[][] files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(files[i]);
        }
        // Closing finishes the last entry and the archive itself before the bytes are taken.
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Fixed once per class load, in DateUtils.zone with nanos dropped. Every daysAgo value
     * therefore shares one reference instant, and the stored and compared times carry whole
     * seconds.
     */
    private static final ZonedDateTime NOW = ZonedDateTime.now(DateUtils.zone).withNano(0);

    /**
     * A negative count gives a future time; for example, daysAgo(-30) is an expiry thirty days
     * ahead.
     */
    private static ZonedDateTime daysAgo(int days) {
        return NOW.minusDays(days);
    }

    /**
     * setup takes the activity through create, start and resume. Idling the main looper then lets
     * any work it posted run before the test looks at the list.
     */
    private static ActivityArchive startArchive() {
        ActivityArchive archive = Robolectric.buildActivity(ActivityArchive.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityArchive.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return archive;
    }

    /** Stores a card as the reader does. */
    private static long store(String cardNumber, String surname, String firstName, ZonedDateTime expiry, ZonedDateTime read) {
        // Inserts straight into the database with the full card image as data. The row's fields
        // repeat the card number, names and expiry, and read is passed both formatted and as a
        // time. Returns the new row id.
        return CardData.Logger.insertFile(cardNumber + ".ddd", cardImage(cardNumber, surname, firstName, expiry, read),
                cardNumber, firstName, surname, daysAgo(16000), expiry, 0, DateUtils.formatDateTime(read), read);
    }

    /** Idles the main looper until done holds; workers run on their own threads meanwhile. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // A 15-second deadline turns a hang into an assertion failure instead of a stuck test run.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass delivers whatever workers posted to the main looper, then sleeps briefly
            // so the workers can progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after the condition holds delivers anything that was posted after the
        // change the condition saw.
        ShadowLooper.idleMainLooper();
    }

    /** Answers the document picker or creator that the menu item launched with uri. */
    private static void pick(ActivityArchive archive, int menuItem, Uri uri) {
        ShadowActivity shadow = shadowOf(archive);
        // Clicking the item starts an activity for a result. The shadow records the request
        // instead of launching anything.
        shadow.clickMenuItem(menuItem);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Replaying the recorded request intent routes the OK result, carrying uri, into the
        // activity's result handling.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    private static View row(ActivityArchive archive, int position) {
        ListView list = archive.findViewById(R.id.archive_list);
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works whether or not the list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(ActivityArchive archive) {
        ListAdapter adapter = ((ListView) archive.findViewById(R.id.archive_list)).getAdapter();
        // Before any adapter is set the list counts as empty, which lets waitFor poll for rows
        // from the very start.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static int background(View view, int id) {
        // Robolectric reports the resource id each drawable was created from, which is then
        // compared with the GREEN, YELLOW and RED ids.
        return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so an earlier dismissed dialog never
        // matches. The cast assumes the latest dialog is an AlertDialog.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String alertMessage() {
        TextView message = latestDialog() == null ? null : latestDialog().findViewById(android.R.id.message);
        // No dialog, or no message view, gives an empty string, which the export and restore waits
        // treat as not finished.
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void importedZipListsEachCardWithHolderExpiryAndAgeBadges() throws Exception {
        // Two cards arrive in one zip: one read 10 days ago that expires in 30 days, and one read
        // 40 days ago that expires in 5.
        ActivityArchive archive = startArchive();
        Uri uri = Uri.parse("content://test/cards.zip");
        // The content resolver serves the zip bytes for uri, so the import reads them as it would
        // a real document.
        shadowOf(archive.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(zip(
                new String[]{"C_FRESH.DDD", "C_OLD.DDD"},
                new byte[][]{cardImage("HU000000000001", "KOVACS", "ANNA", daysAgo(-30), daysAgo(10)),
                        cardImage("HU000000000002", "NAGY", "BELA", daysAgo(5), daysAgo(40))})));

        pick(archive, R.id.archive_import_zip, uri);
        // The import completes asynchronously, so the test polls the row count.
        waitFor(() -> rows(archive) == 2);

        // Newest reading first: the card read 10 days ago, then the one read 40 days ago.
        View fresh = row(archive, 0);
        assertEquals("KOVACS ANNA", ((TextView) fresh.findViewById(HOLDER)).getText().toString());
        assertEquals(DateUtils.formatDate(daysAgo(-30)), ((TextView) fresh.findViewById(EXPIRY)).getText().toString());
        // By these expectations, a reading 10 days old gets the green age badge and an expiry 30
        // days away gets the yellow one. At 40 days old and 5 days to expiry, both badges turn
        // red.
        assertEquals(GREEN, background(fresh, AGE));
        assertEquals(YELLOW, background(fresh, EXPIRY));
        View old = row(archive, 1);
        assertEquals("NAGY BELA", ((TextView) old.findViewById(HOLDER)).getText().toString());
        assertEquals(RED, background(old, AGE));
        assertEquals(RED, background(old, EXPIRY));
        // Imported records keep the zip entry name as their file name, not the card number plus
        // .ddd that store uses.
        assertEquals("C_OLD.DDD", archive.records.get(1).fileName);

        // A card never downloaded (last download 0) is dated by its import, not by a time read before.
        byte[] never = cardImage("HU000000000003", "KISS", "CSABA", daysAgo(-30), daysAgo(40));
        // The download record comes last with a 4-byte time. Zeroing the image's last four bytes
        // therefore makes the last download 0.
        Arrays.fill(never, never.length - 4, never.length, (byte) 0);
        Uri single = Uri.parse("content://test/never.zip");
        shadowOf(archive.getContentResolver()).registerInputStream(single, new ByteArrayInputStream(zip(new String[]{"C_NEVER.DDD"}, new byte[][]{never})));
        pick(archive, R.id.archive_import_zip, single);
        waitFor(() -> rows(archive) == 3);
        // Dated by its import, this card is now the newest and sorts first. Its age badge is green
        // even though its activity day lies 41 days back.
        assertEquals("C_NEVER.DDD", archive.records.get(0).fileName);
        assertEquals(GREEN, background(row(archive, 0), AGE));
    }

    @Test
    public void driverFilterNarrowsTheListAndAllDriversWidensIt() {
        // Two readings of one card and one reading of another give three rows but two distinct
        // drivers.
        store("HU000000000001", "KOVACS", "ANNA", daysAgo(-300), daysAgo(3));
        store("HU000000000001", "KOVACS", "ANNA", daysAgo(-300), daysAgo(30));
        store("HU000000000002", "NAGY", "BELA", daysAgo(-300), daysAgo(2));
        ActivityArchive archive = startArchive();
        assertEquals(3, rows(archive));

        shadowOf(archive).clickMenuItem(R.id.archive_filter);
        ListView drivers = dialogList();
        // All drivers, then each driver once.
        assertEquals(3, drivers.getAdapter().getCount());
        // The test expects the driver with two readings at position 2 of the driver list.
        View anna = drivers.getAdapter().getView(2, null, drivers);
        assertEquals("KOVACS ANNA", ((TextView) anna.findViewById(R.id.driverfullname)).getText().toString());
        // The click goes to the row's inner view by id, where the selection takes effect.
        anna.findViewById(R.id.driverarchiveel).performClick();
        ShadowLooper.idleMainLooper();
        // Only that driver's two readings remain in the list.
        assertEquals(2, rows(archive));
        // The driver's card number and name reach this app's receivers only.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Checked on the most recent broadcast, which is the one the selection sent.
        assertEquals(archive.getPackageName(), sent.get(sent.size() - 1).getPackage());
        // The screen's driver label now shows the chosen driver's name.
        assertEquals("KOVACS ANNA", ((TextView) archive.findViewById(R.id.archive_driver)).getText().toString());

        shadowOf(archive).clickMenuItem(R.id.archive_filter);
        drivers = dialogList();
        // Position 0, all drivers, lifts the filter, and the third row returns.
        drivers.getAdapter().getView(0, null, drivers).findViewById(R.id.driverarchiveel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, rows(archive));
    }

    /** The list of the dialog on top (built with setView(list)). */
    private static ListView dialogList() {
        return (ListView) findList(latestDialog().getWindow().getDecorView());
    }

    /**
     * Searches the view tree depth-first and returns the first ListView in child order, or null if
     * there is none.
     */
    private static View findList(View view) {
        if (view instanceof ListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tapOpensToDoDialogAndDeleteAsksRemovesAndRefreshes() {
        store("HU000000000001", "KOVACS", "ANNA", daysAgo(-300), daysAgo(3));
        // The second card's id is kept, so the test can check which record the tapped row hands
        // on.
        long second = store("HU000000000002", "NAGY", "BELA", daysAgo(-300), daysAgo(5));
        ActivityArchive archive = startArchive();

        // Row 1 is the card read 5 days ago, because newer readings sort first.
        row(archive, 1).findViewById(ROW).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog todo = latestDialog();
        assertEquals("NAGY BELA", ((TextView) todo.findViewById(R.id.todo_holder)).getText().toString());
        // The tapped record must be left in the static MainThreadPoster.cachedSession.
        assertEquals(second, MainThreadPoster.cachedSession.id);

        // Delete first opens a confirmation; the record is removed only when its positive button
        // is pressed.
        todo.findViewById(R.id.todo_delete).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = latestDialog();
        assertEquals(archive.getString(2131821362), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // After deletion the list, the loaded records and the database all hold only the other
        // card, and a result message is showing.
        assertEquals(1, rows(archive));
        assertEquals("KOVACS ANNA", archive.records.get(0).getFullName());
        assertEquals(1, CardData.Logger.loadRecords(false).size());
        assertEquals(archive.getString(2131821048), alertMessage());
    }

    @Test
    public void zipExportWritesEveryListedFileAndImportsBack() throws Exception {
        // The first card's exact image is kept so the exported entry can be compared with it byte
        // for byte.
        byte[] first = cardImage("HU000000000001", "KOVACS", "ANNA", daysAgo(-300), daysAgo(3));
        store("HU000000000001", "KOVACS", "ANNA", daysAgo(-300), daysAgo(3));
        store("HU000000000002", "NAGY", "BELA", daysAgo(-300), daysAgo(5));
        ActivityArchive archive = startArchive();
        Uri out = Uri.parse("content://test/export.zip");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever is written to out lands in written, so the test can read back the zip the
        // export produced.
        shadowOf(archive.getContentResolver()).registerOutputStream(out, written);

        pick(archive, R.id.archive_export_zip, out);
        // The export ends by showing a message dialog, so a non-empty message marks it as done.
        waitFor(() -> !alertMessage().isEmpty());
        assertEquals(archive.getString(2131821048), alertMessage());

        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(written.toByteArray()));
        ZipEntry entry = zip.getNextEntry();
        // Entries carry the stored file names that store built from each card number, in the
        // list's order with the newest reading first.
        assertEquals("HU000000000001.ddd", entry.getName());
        assertArrayEquals(first, zip.readAllBytes());
        assertEquals("HU000000000002.ddd", zip.getNextEntry().getName());

        // Into an empty archive, the zip brings both cards back.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "other", null, 22);
        // Reloading shows the new, empty database before the import, so the later count of two
        // comes from the import alone.
        archive.loadList();
        Uri in = Uri.parse("content://test/import.zip");
        shadowOf(archive.getContentResolver()).registerInputStream(in, new ByteArrayInputStream(written.toByteArray()));
        pick(archive, R.id.archive_import_zip, in);
        waitFor(() -> rows(archive) == 2);
        assertEquals("KOVACS ANNA", archive.records.get(0).getFullName());
        // The round trip is complete: the data stored by the import equals the original image.
        assertArrayEquals(first, CardData.Logger.findById(archive.records.get(0).id).data);
    }

    @Test
    public void archiveFileKeepsFilesNotesHolidaysAndActivitiesAndAddsOnlyNewOnes() throws Exception {
        store("HU000000000001", "KOVACS", "ANNA", daysAgo(-300), daysAgo(3));
        store("HU000000000002", "NAGY", "BELA", daysAgo(-300), daysAgo(5));
        // Besides the two cards, the database gets a note group with one item, a holiday and an
        // activity, so the archive file has to carry more than card files.
        CardData.Logger.addNoteGroup("Tyres", CardData.FieldType.NUMBER, true);
        CardData.Logger.addNoteItem("HU000000000001", daysAgo(4), "Tyres", CardData.FieldType.NUMBER, "4");
        CardData.Logger.addDayEvent("HU000000000001", daysAgo(6), CardData.DayType.HOLIDAY);
        CardData.Logger.addActivity("HU000000000002", daysAgo(1), CardData.ActivityType.WORK);
        ActivityArchive archive = startArchive();
        Uri out = Uri.parse("content://test/archive.dca");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(archive.getContentResolver()).registerOutputStream(out, written);
        pick(archive, R.id.archive_export, out);
        waitFor(() -> !alertMessage().isEmpty());
        assertEquals(archive.getString(2131821048), alertMessage());

        // Restored into a database that already holds one of the cards: only the other is added.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "other", null, 22);
        // The restore target already holds the second card, so the restore must not add it a
        // second time.
        store("HU000000000002", "NAGY", "BELA", daysAgo(-300), daysAgo(5));
        Uri in = Uri.parse("content://test/restore.dca");
        shadowOf(archive.getContentResolver()).registerInputStream(in, new ByteArrayInputStream(written.toByteArray()));
        pick(archive, R.id.archive_import, in);
        waitFor(() -> !alertMessage().isEmpty());
        assertEquals(archive.getString(2131821048) + ". " + archive.getString(2131821046) + " 1", alertMessage());
        // Two rows, not three, confirm that the card already present was skipped.
        assertEquals(2, rows(archive));
        assertEquals("Tyres", CardData.Logger.listNoteGroups().get(0).key);
        assertEquals("4", CardData.Logger.listNoteItems("HU000000000001").get(0).text);
        // Compared as instants, so a holiday restored with a different zone offset still matches.
        assertEquals(daysAgo(6).toInstant(), CardData.Logger.listHolidays("HU000000000001").get(0).date.toInstant());
        assertEquals(CardData.ActivityType.WORK, CardData.Logger.loadActivities("HU000000000002").get(0).activity);
    }

    @Test
    public void exportOfOneRecordOffersTheFileAndSavesACopy() throws Exception {
        store("HU000000000001", "KOVACS", "ANNA", daysAgo(-300), daysAgo(3));
        ActivityArchive archive = startArchive();

        // The row's export button prepares the file in the background, so the test waits until the
        // save-options dialog shows its copy view.
        row(archive, 0).findViewById(EXPORT).performClick();
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.file_saver_copy) != null);
        AlertDialog options = latestDialog();
        assertEquals("HU000000000001.ddd", ((TextView) options.findViewById(R.id.file_saver_name)).getText().toString());

        // Save a copy starts ACTION_CREATE_DOCUMENT with the stored file name suggested as the
        // title.
        options.findViewById(R.id.file_saver_copy).performClick();
        ShadowActivity.IntentForResult request = shadowOf(archive).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals("HU000000000001.ddd", request.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri copy = Uri.parse("content://test/copy.ddd");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(archive.getContentResolver()).registerOutputStream(copy, written);
        // Delivering the result with copy's uri makes the activity write the record's bytes into
        // written.
        shadowOf(archive).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(copy));
        // The written bytes must equal the stored data as loadRecords(true) returns it.
        assertArrayEquals(CardData.Logger.loadRecords(true).get(0).data, written.toByteArray());
    }

    @Test
    public void zipEntryLargerThanTheImportBufferIsImportedWholeWithTheFilesAfterIt() throws Exception {
        ActivityArchive archive = startArchive();
        // A card followed by 240000 bytes of records the parser skips (tag 0x05FF)
        ByteArrayOutputStream huge = new ByteArrayOutputStream();
        huge.writeBytes(cardImage("HU000000000002", "NAGY", "BELA", daysAgo(-300), daysAgo(4)));
        // Each record also adds its 5-byte header, so the entry exceeds the card image by 4 ×
        // (60000 + 5) = 240020 bytes. 60000 still fits the 2-byte length field.
        for (int i = 0; i < 4; i++) {
            record(huge, 0x05FF, new byte[60000]);
        }
        Uri uri = Uri.parse("content://test/big.zip");
        shadowOf(archive.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(zip(
                new String[]{"C_OK.DDD", "C_HUGE.DDD", "C_AFTER.DDD"},
                new byte[][]{cardImage("HU000000000001", "KOVACS", "ANNA", daysAgo(-300), daysAgo(3)),
                        huge.toByteArray(),
                        cardImage("HU000000000003", "KISS", "CSABA", daysAgo(-300), daysAgo(5))})));

        pick(archive, R.id.archive_import_zip, uri);
        waitFor(() -> rows(archive) == 3);
        ArrayList<CardData.CardHolder> stored = CardData.Logger.loadRecords(true);
        // Here zip order and newest reading coincide, so index 1 is the huge entry. It must be
        // stored whole, and the entry after it must still import, proving the stream stayed in
        // step.
        assertEquals("C_HUGE.DDD", stored.get(1).fileName);
        assertArrayEquals(huge.toByteArray(), stored.get(1).data);
        assertEquals("C_AFTER.DDD", stored.get(2).fileName);
    }
}
