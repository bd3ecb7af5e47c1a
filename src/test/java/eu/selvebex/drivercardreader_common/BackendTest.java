/*
 * Robolectric tests of the app's backend features against a local HTTPS server: backup and
 * restore, deleting a backup, mailing a card file, event logging, and the blacklist and
 * install-time lookups. serve starts the server, points ServerApi.baseUrl at it, and installs its
 * client socket factory as the HTTPS default so the app's connections accept it. startServer also
 * empties the card table, because the database persists across tests. Helpers sign a user in and
 * start the main activity. They also poll the main looper until a matching dialog shows, because
 * server calls complete on other threads.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.ZonedDateTime;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import stubs.BackendServer;

/** Jobs 19 (the backend's e-mail), 22 (backup and restore) and 23 (log, blacklist, install time) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    BackendServer server;

    /** The stand-in server started, the app's backend calls pointed at it. */
    static BackendServer serve() throws Exception {
        BackendServer server = BackendServer.start();
        ServerApi.baseUrl = server.baseUrl;
        // The default factory is process-wide. Every HttpsURLConnection opened afterwards uses it,
        // so it must be installed before the app connects.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        return server;
    }

    @Before
    public void startServer() throws Exception {
        server = serve();
        // the app's database lives on from test to test (CardData.Logger is made once per process)
        CardData.Logger.getWritableDatabase().delete("data", null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A signed-in user: the policy accepted and an account chosen. */
    static void signIn(String account) {
        // commit writes synchronously, so the activity started next already sees the accepted
        // policy.
        AppSettings.appContext.getSharedPreferences("PRIVATEPOLICY", 0).edit().putBoolean("VALUE", true).commit();
        Settings.saveAccountName(account);
    }

    static ActivityMain startMain() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 20-second deadline. Unlike ArchiveTest's waitFor, there is no final idle once the
        // condition holds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** A dialog that shows and matches, once there is one. */
    static Dialog waitForDialog(Predicate<Dialog> match) throws InterruptedException {
        // A one-slot array lets the lambda record the match, because locals captured by a lambda
        // must be effectively final.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is scanned, and the last one that matches and is still
                // showing wins.
                if (d.isShowing() && match.test(d)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Dialog waitForAlert(String text) throws InterruptedException {
        return waitForDialog(d -> {
            // Matches the exact message text, so the expected string must be formatted with the
            // same arguments the app uses.
            TextView message = d.findViewById(android.R.id.message);
            return message != null && message.getText().toString().equals(text);
        });
    }

    /** The list of the backup dialog, once it shows with its rows. */
    static ListView waitForBackupList() throws InterruptedException {
        // A dialog counts as the backup list once a view with text_view_record exists in it,
        // meaning at least one row has been inflated.
        Dialog list = waitForDialog(d -> d.findViewById(R.id.text_view_record) != null);
        return (ListView) find(list.getWindow().getDecorView(), ListView.class);
    }

    static View find(View view, Class<?> type) {
        // Depth-first; returns the first match in child order, or null if there is none.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void addCard(String name, byte[] data) {
        // Each card's number is DRV plus its file name, so distinct file names give distinct
        // cards; the other fields are fixed.
        ZonedDateTime now = ZonedDateTime.now();
        CardData.Logger.insertFile(name, data, "DRV" + name, "Anna", "Berg", now.minusYears(40), now.plusYears(3), 1, "", now);
    }

    @Test
    public void backupUploadsAndRestoreBringsTheCardsBackIntoAnEmptyArchive() throws Exception {
        signIn("driver@mail.example");
        addCard("C_1.ddd", new byte[]{1, 2, 3});
        addCard("C_2.ddd", new byte[]{4, 5});
        // Period 28 is saved before the backup, so the restore can be seen to bring it back over
        // the later value 7.
        Settings.setPeriod("28");
        ActivityMain main = startMain();

        shadowOf(main).clickMenuItem(R.id.menu_main_backup);
        // The backup ends with the backup_done alert. The server then holds one manual backup that
        // counts two card files.
        waitForAlert(main.getString(R.string.backup_done));
        assertEquals(1, server.backups.size());
        assertEquals("manual", server.backups.get(0).type);
        assertEquals("2", server.backups.get(0).dddNum);

        // a new phone: the archive is empty, the settings are others
        CardData.Logger.getWritableDatabase().delete("data", null, null);
        Settings.setPeriod("7");
        shadowOf(main).clickMenuItem(R.id.menu_main_restore);
        ListView list = waitForBackupList();
        assertEquals(1, list.getCount());
        // Clicking the only listed backup restores it.
        list.performItemClick(list.getChildAt(0), 0, 0);

        // The restored alert is formatted with 2, the number of cards in the backup.
        waitForAlert(main.getString(R.string.backup_restored, 2));
        assertEquals(2, CardData.Logger.loadRecords(false).size());
        // Card data comes back byte for byte, checked here on the two-byte file.
        assertArrayEquals(new byte[]{4, 5}, CardData.Logger.loadRecords(true).stream()
                .filter(c -> c.fileName.equals("C_2.ddd")).findFirst().get().data);
        // Settings travel with the backup, so the period returns to 28.
        assertEquals("28", Settings.getPeriod());
    }

    @Test
    public void removingABackupTakesItOffTheList() throws Exception {
        signIn("driver@mail.example");
        addCard("C_1.ddd", new byte[]{1});
        ActivityMain main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_main_backup);
        // Dismissing each alert keeps it from satisfying the next wait, so the second wait really
        // waits for the second backup.
        waitForAlert(main.getString(R.string.backup_done)).dismiss();
        shadowOf(main).clickMenuItem(R.id.menu_main_backup);
        waitForAlert(main.getString(R.string.backup_done)).dismiss();

        shadowOf(main).clickMenuItem(R.id.menu_main_restore);
        ListView list = waitForBackupList();
        assertEquals(2, list.getCount());
        // Tapping the row's info area opens a confirmation, and its positive button deletes that
        // backup on the server.
        list.getChildAt(0).findViewById(R.id.liner_layout_card_info).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The test waits for the confirmation to close, then for the list to show again with one
        // row.
        waitFor(() -> !confirm.isShowing());
        list = waitForBackupList();
        assertEquals(1, server.backups.size());
        assertEquals(1, list.getCount());
    }

    @Test
    public void aCardFileMailedThroughTheBackendReachesTheServerWithItsAttachment() throws Exception {
        signIn("driver@mail.example");
        addCard("C_9.ddd", new byte[]{9, 8, 7});
        ActivityMain main = startMain();
        // The to-do dialog is opened directly for the only record, without going through the
        // archive list.
        AlertDialog toDo = ToDoDialog.show(main, CardData.Logger.loadRecords(false).get(0).id);

        toDo.findViewById(R.id.todo_send_server).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), EditText.class)).setText("office@firm.example");
        // The recipient goes into the first EditText of the prompt; the positive button sends the
        // mail.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The sent alert names the recipient. The server must have received the address, the file
        // name and the exact bytes.
        waitForAlert(main.getString(R.string.mail_sent, "office@firm.example"));
        BackendServer.Mail mail = server.mails.get(0);
        assertEquals("office@firm.example", mail.address);
        assertEquals("C_9.ddd", mail.fileName);
        assertArrayEquals(new byte[]{9, 8, 7}, mail.attachment);
    }

    @Test
    public void loggedEventsReachTheServerButNotThoseOfTheDeveloperAccount() throws Exception {
        signIn("driver@mail.example");
        startMain();
        // Starting the main activity logs onCreate for the signed-in account, and this wait ends
        // once the server has it.
        waitFor(() -> server.logs.stream().anyMatch(l -> "onCreate".equals(l.get("action")) && "driver@mail.example".equals(l.get("account"))));
        // The test also waits for the local log table to empty before switching accounts.
        waitFor(() -> CardData.Logger.listLog().isEmpty());

        server.logs.clear();
        signIn("developer@mail.example");
        ServerApi.logEvent(AppSettings.appContext, "ActivityMain", "onCreate");
        // Under the second account the local log still empties, yet the server receives nothing.
        waitFor(() -> CardData.Logger.listLog().isEmpty());
        assertEquals(0, server.logs.size());
    }

    @Test
    public void blacklistAndInstallTimeReachTheApp() throws Exception {
        signIn("driver@mail.example");
        // The device's uuid is blacklisted and an install time is set for the account before the
        // main activity starts, so its startup calls fetch both.
        server.blacklist.add(Settings.getUuid());
        server.installTimes.put("driver@mail.example", 1_700_000_000_000L);
        startMain();
        // Both values arrive asynchronously, so the test polls until Settings and ServerApi
        // reflect them.
        waitFor(() -> Settings.isBlacklisted() && ServerApi.installTime == 1_700_000_000_000L);
    }

    @Test
    public void withTheServerDownARestoreShowsTheInternetError() throws Exception {
        signIn("driver@mail.example");
        addCard("C_1.ddd", new byte[]{1});
        ActivityMain main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_main_backup);
        waitForAlert(main.getString(R.string.backup_done));
        shadowOf(main).clickMenuItem(R.id.menu_main_restore);
        ListView list = waitForBackupList();

        // The list was fetched while the server was running. Stopping it before the click makes
        // the restore's download fail, which must show error_internet.
        server.stop();
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForAlert(main.getString(R.string.error_internet));
    }
}
