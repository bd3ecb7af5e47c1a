/*
 * Runs the Bluetooth reading path in Robolectric. A BleCardReader is paired with a card image, the
 * main screen's Bluetooth button and the pick from its reader list start ActivityReaderBluetooth,
 * and the test waits for the outcome. A full download must store the exact bytes, finish the
 * reader screen and show the to-do dialog. A reader that falls silent, or an image cut short, must
 * show the read error and store nothing. Before each test the database is made fresh, real service
 * binding is turned on and the connect permission is granted; after each test the binding property
 * is cleared.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.UiSteps.dialogWith;
import static unnamed.UiSteps.waitFor;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.ActivityArchive;
import eu.selvebex.drivercardreader_common.ActivityMain;
import eu.selvebex.drivercardreader_common.ActivityReaderBluetooth;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.R;

import java.time.ZonedDateTime;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.BleCardReader;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReaderTest {
    /**
     * Address the reader is paired under in every test.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    @Before
    public void freshDatabaseAndRealService() {
        // The singleton outlives a test's Application; each test gets the database of its own.
        CardData.Logger = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
        // bindService starts the manifest's BluetoothLeService, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        // BLUETOOTH_CONNECT is a runtime permission, so it is granted up front for the paired
        // device to be usable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void plainBinding() {
        // Clears the property so later test classes bind services the default way.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** One day of a card; more than one sub-message of the reader. */
    private static byte[] card() {
        // Rest 00:00, drive 06:00, work 10:00, then rest, in minutes from midnight.
        return new CardModelImage()
                .day(ZonedDateTime.parse("2024-03-04T00:00Z"), 0, CardModelImage.REST, 360, CardModelImage.DRIVE, 600, CardModelImage.WORK, 660, CardModelImage.REST)
                .build();
    }

    /** The main screen's Bluetooth button and the paired reader chosen in its list: the reader screen it starts. */
    private static ActivityReaderBluetooth chooseReader() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Drops activities already started during setup, so the next started activity is the one
        // this click starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.main_reader_bluetooth).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first entry, the only reader paired.
        choice.getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityReaderBluetooth.class.getName(), started.getComponent().getClassName());
        // Builds the reader screen from the intent the main screen sent, so it gets the chosen
        // reader.
        return Robolectric.buildActivity(ActivityReaderBluetooth.class, started).setup().get();
    }

    @Test
    public void choosingTheReaderDownloadsTheCardStoresItAndOpensItsToDoDialog() throws Exception {
        BleCardReader.pair(ADDRESS, "Tacho reader", card());
        ActivityReaderBluetooth screen = chooseReader();

        // The download runs asynchronously, so this waits until the to-do dialog shows up.
        AlertDialog toDo = waitFor(() -> dialogWith(R.id.todo_holder));
        // After a successful read, the reader screen closes itself.
        assertTrue(screen.isFinishing());
        assertEquals("DUPONT JEAN", ((TextView) toDo.findViewById(R.id.todo_holder)).getText().toString());
        CardData.CardHolder stored = CardData.Logger.loadRecords(true).get(0);
        // The stored data matches the downloaded image byte for byte.
        assertArrayEquals(card(), stored.data);
        ActivityArchive archive = Robolectric.buildActivity(ActivityArchive.class).setup().get();
        // A newly opened archive lists the one stored card.
        assertEquals(1, archive.records.size());
        assertEquals("F123456789012301", archive.records.get(0).cardNumber);
    }

    @Test
    public void aReaderThatStopsAnsweringMidDownloadShowsTheReadErrorAndStoresNothing() throws Exception {
        BleCardReader reader = BleCardReader.pair(ADDRESS, "Tacho reader", card());
        // stop, start, session, upload, "pending", the first sub-message; then nothing
        reader.silentAfter = 6;
        ActivityReaderBluetooth screen = chooseReader();

        String error = screen.getString(R.string.error_reading);
        // Polls until the status text reads the read error; null keeps the wait going.
        waitFor(() -> error.equals(screen.statusText.getText().toString()) ? true : null);
        // After the failure, the screen no longer holds the service.
        assertNull(screen.service);
        // The screen stays open so the error can be seen.
        assertFalse(screen.isFinishing());
        assertTrue(CardData.Logger.loadRecords(false).isEmpty());
        assertNull(dialogWith(R.id.todo_holder));
    }

    @Test
    public void aDownloadThatDoesNotParseShowsTheReadErrorAndStoresNothing() throws Exception {
        // The download ends inside the holder's identification.
        BleCardReader.pair(ADDRESS, "Tacho reader", Arrays.copyOf(card(), 100));
        ActivityReaderBluetooth screen = chooseReader();

        String error = screen.getString(R.string.error_reading);
        waitFor(() -> error.equals(screen.statusText.getText().toString()) ? true : null);
        assertTrue(CardData.Logger.loadRecords(false).isEmpty());
        assertNull(dialogWith(R.id.todo_holder));
    }
}
