/*
 * Holds the steps the screen tests share: polling the main looper, finding a dialog that is
 * showing, opening a stored card's to-do dialog in the archive, opening the screen a button
 * starts, and answering a save-file request. Each step idles the main looper, so work posted there
 * has run before the caller looks at the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import eu.selvebex.drivercardreader_common.ActivityArchive;

/**
 * What the screen tests do as the user: wait for the app's threads, find a dialog, open a stored
 * card's to-do dialog in the archive and the screen one of its buttons starts, save an export.
 */
final class UiSteps {
    /** Idles the main looper until done gives a value; workers (a Bluetooth read too) run on their own threads meanwhile. */
    static <T> T waitFor(Callable<T> done) throws Exception {
        // Thirty-second limit; past it the assertion fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 30000;
        T value;
        // done returns null for "not yet"; any other value ends the loop and is returned.
        while ((value = done.call()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The short sleep gives worker threads time to progress between idles.
            Thread.sleep(20);
        }
        // One more idle runs whatever the worker posted together with the value.
        ShadowLooper.idleMainLooper();
        return value;
    }

    /** The showing dialog holding the view id (a tip may show on top of the screen). */
    static AlertDialog dialogWith(int id) {
        // Several dialogs may have been shown; the first one still showing that holds id is
        // returned, or null when no dialog does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The stored card's to-do dialog, as the app's broadcast opens it in the archive. */
    static void showToDo(ActivityArchive archive, long rowId) {
        // The archive's receiver opens the dialog, and idling lets it run.
        archive.sendBroadcast(new Intent("BROADCAST_WHAT_TO_DO_ARCHIVE").putExtra("EXTRA_ROWID", rowId));
        ShadowLooper.idleMainLooper();
    }

    /** The archive as the app starts it, showing the to-do dialog of the stored card rowId. */
    static ActivityArchive archiveWithToDo(long rowId) {
        ActivityArchive archive = Robolectric.buildActivity(ActivityArchive.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityArchive.class)).setup().get();
        showToDo(archive, rowId);
        return archive;
    }

    /** Taps the button in the dialog holding it, then starts the screen the tap asked host for. */
    static <T extends Activity> T open(Activity host, int button, Class<T> screen) throws Exception {
        dialogWith(button).findViewById(button).performClick();
        // Waits because the tap may start the screen only after background work has finished.
        Intent started = waitFor(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Saves the file the save launcher asks for and returns what was written. */
    static String saved(Activity screen, String fileName) {
        // The screen must have asked to create a document whose title is the expected file name.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals(fileName, request.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri uri = Uri.parse("content://test/" + fileName);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Registers a stream for the uri, so whatever the screen writes there is captured.
        shadowOf(screen.getContentResolver()).registerOutputStream(uri, written);
        // Answers the request with the uri, as a file picker would, which makes the screen write
        // the file.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        // Decoded as UTF-8, which is enough to check the %PDF header and search for text.
        return written.toString(StandardCharsets.UTF_8);
    }
}
