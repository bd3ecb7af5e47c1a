/*
 * Runs one card read end to end with the USB reader classes of stubs.UsbCcidReader shadowing the
 * connection and its requests. Each test first gets a fresh CardData database, then openReader
 * follows the main screen's reader button into ActivityReader, grants the USB permission by
 * broadcast and checks that the screen asks for a card. A card image from card() goes into
 * UsbCcidReader.attached, and waitFor pumps the main looper until the read finishes or fails. One
 * test checks the stored record, its parsed activities, the to-do dialog and the archive row; the
 * other pulls the card mid-read and checks the error text and an empty store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import eu.selvebex.drivercardreader_common.ActivityArchive;
import eu.selvebex.drivercardreader_common.ActivityMain;
import eu.selvebex.drivercardreader_common.ActivityReader;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.R;
import stubs.UsbCcidReader;

/** Job 4: a card read with the (stand-in) USB smart-card reader, from the main screen's button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbCcidReader.Connection.class, UsbCcidReader.Request.class})
public class UsbReaderTest {
    private static final int HOLDER = 2131231781;

    // Set by openReader and used afterwards for string resources, so each test must call
    // openReader before reading it.
    ActivityMain main;

    @Before
    public void freshDatabase() {
        // Replaces the shared CardData.Logger before every test, so loadRecords in one test never
        // sees the records of another.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
    }

    /** Fifteen days of activity: the activity file takes two READ BINARY blocks. */
    static byte[] card() {
        CardModelImage image = new CardModelImage();
        for (int d = 0; d < 15; d++) {
            // The same day fifteen times from 4 Mar 2024, with each activity starting at a minute
            // of the day: rest from 0, driving from 360 (06:00), work from 600, driving from 660
            // and rest from 900 (15:00).
            image.day(ZonedDateTime.parse("2024-03-04T00:00Z").plusDays(d), 0, CardModelImage.REST, 360, CardModelImage.DRIVE,
                    600, CardModelImage.WORK, 660, CardModelImage.DRIVE, 900, CardModelImage.REST);
        }
        return image.build();
    }

    /**
     * The main screen (first run), then its USB reader button, with the stand-in reader attached:
     * the screen asks for the USB permission, and connects once the user granted it.
     */
    ActivityReader openReader() {
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        UsbDevice device = UsbCcidReader.attach().device;
        // Without the permission, the reader screen has to ask for it, which is why its message is
        // still empty at the first check.
        shadowOf(usb).revokePermission(device, RuntimeEnvironment.getApplication().getPackageName());
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Clears the activities that main's setup started, so getNextStartedActivity returns the
        // one the button launched.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.main_reader).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityReader reader = Robolectric.buildActivity(ActivityReader.class, started).setup().get();
        assertEquals("", text(reader));

        // The shadow UsbManager now holds the permission, and the broadcast tells the screen, as
        // the system does once the user answers the permission dialog.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        reader.sendBroadcast(new Intent(ActivityReader.ACTION_USB_PERMISSION).setPackage(reader.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Delivers the broadcast and runs the work it posts, so the prompt to insert a card is
        // shown before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.reader_insert_card), text(reader));
        return reader;
    }

    static String text(ActivityReader reader) {
        return ((TextView) reader.findViewById(R.id.message_text)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows 20 seconds in all, checked before each round.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what the reading thread posted to the main thread, and the sleep gives that
            // thread time to go on.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Once the deadline has passed, the test fails here instead of going on with a read that
        // never ended.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void insertedCardIsReadStoredAndItsToDoDialogOpens() throws Exception {
        ActivityReader reader = openReader();
        byte[] image = card();
        UsbCcidReader.attached.insert(image);
        waitFor(reader::isFinishing);
        // A last idle lets the main screen show its dialog after the reader screen finishes.
        ShadowLooper.idleMainLooper();

        assertEquals(main.getString(R.string.reader_card_inserted), text(reader));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.icon_reading).getVisibility());
        CardData.CardHolder stored = CardData.Logger.loadRecords(true).get(0);
        assertEquals("F123456789012301", stored.cardNumber);
        DriverCardData read = new DriverCardData(stored.data);
        read.parseCardData(null, null, null, null, false);
        DriverCardData original = new DriverCardData(image);
        original.parseCardData(null, null, null, null, false);
        // More than ten records shows that both blocks of the activity file were read, and equal
        // counts show that the stored bytes hold them all.
        assertTrue(original.activityRecords.size() > 10);
        assertEquals(original.activityRecords.size(), read.activityRecords.size());

        // the to-do dialog of the stored card, on the main screen
        TextView holder = ShadowDialog.getLatestDialog().findViewById(R.id.todo_holder);
        assertEquals("DUPONT JEAN", holder.getText().toString());
        // The archive is built after the read, so the stored card is its first row.
        ActivityArchive archive = Robolectric.buildActivity(ActivityArchive.class).setup().get();
        ListView list = archive.findViewById(R.id.archive_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("DUPONT JEAN", ((TextView) row.findViewById(HOLDER)).getText().toString());
    }

    @Test
    public void cardPulledOutMidReadGivesTheErrorAndStoresNothing() throws Exception {
        ActivityReader reader = openReader();
        // the 14th APDU reads the activity file's second block
        UsbCcidReader.attached.pullAt = 13;
        // pullAt is set before the insert, so it applies to this read.
        UsbCcidReader.attached.insert(card());
        // The error text and the hidden icon are awaited one after the other, so the test does not
        // depend on which of them changes first.
        waitFor(() -> text(reader).equals(main.getString(R.string.error_reading)));
        waitFor(() -> reader.findViewById(R.id.icon_reading).getVisibility() == View.INVISIBLE);

        // A failed read leaves the screen open, while a successful read finishes it.
        assertFalse(reader.isFinishing());
        assertTrue(CardData.Logger.loadRecords(false).isEmpty());
    }
}
