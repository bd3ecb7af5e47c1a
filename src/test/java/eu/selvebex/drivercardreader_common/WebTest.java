/*
 * Exercises web screens, billing gates, shared and saved files, card-expiry warnings and radio
 * dialogs under Robolectric, with ShadowPdfDocument standing in for PDF rendering. Shared helpers
 * set up what the code under test looks for: startMain marks the policy accepted and starts the
 * launcher activity; store puts a card file into CardData.Logger's database and returns its row id
 * for broadcasts; install registers a fake app whose intent filter lets the app find a handler;
 * read turns a FileProvider URI back into the bytes on disk. State that outlives a test
 * (FileProvider's static roots, PurchaseManager.billing, AppSettings flags, the logger) is cleared
 * before or after each one.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.BillingService;
import unnamed.DateUtils;
import unnamed.ChoiceDialogRunnable;
import unnamed.FileSaver;
import unnamed.PurchaseManager;
import unnamed.ShadowPdfDocument;

/** Web screens, purchases and gates, shared and opened files, expiry notices, the small dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class WebTest {
    /**
     * Shared and saved card files are compared with these bytes one for one.
     */
    private static final byte[] CARD = "card file".getBytes(StandardCharsets.UTF_8);
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static map, which outlives a test's own directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Reaches a private field by name; if the library renames it, getDeclaredField throws and
        // every test fails in setup.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void reset() {
        // A stub left in place would make the next test's user look paid.
        PurchaseManager.billing = null;
        AppSettings.purchased = false;
        AppSettings.versionSupported = true;
        // The next test's Application opens its own database (this one holds the screens' log lines).
        CardData.Logger = null;
    }

    /** The main screen as Android starts it, after the policy was accepted on an earlier run. */
    private ActivityMain startMain() {
        app.getSharedPreferences("PRIVATEPOLICY", 0).edit().putBoolean("VALUE", true).apply();
        Settings.saveAccountName("driver@example.com");
        // An install time of now makes the app treat this as a fresh install.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static long store(String cardNumber, String surname, ZonedDateTime expiry) {
        // Dates are taken in DateUtils.zone, the zone the app itself uses; the holder is born 40
        // years back and the file is named C_<number>.DDD, which the share test checks.
        ZonedDateTime now = ZonedDateTime.now(DateUtils.zone);
        return CardData.Logger.insertFile("C_" + cardNumber + ".DDD", CARD, cardNumber, "Jan", surname,
                now.minusYears(40), expiry, 0, "", now);
    }

    /** An app on the device that takes the action (and the data type or scheme). */
    private void install(String name, String action, String type, String scheme) throws Exception {
        // The component lives in its own package, example.<name>, so several fake apps can
        // coexist.
        ComponentName component = new ComponentName("example." + name, "example." + name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents only match filters with the DEFAULT category, so without it the fake
        // app would never be offered.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static AlertDialog latestDialog() {
        // Unlike the main screen's helper, this one idles the looper first, so dialogs posted by
        // the previous click are already showing; dialogs that are not AlertDialogs, or are
        // dismissed, give null.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        // Only dialogs built with a plain message have android.R.id.message; a custom-view dialog
        // makes this throw.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The bytes behind a content URI of the app's FileProvider: the provider names the file (its
     * streams need file descriptors, which Robolectric's JVM does not open), read from its root.
     */
    private byte[] read(Uri uri) throws Exception {
        // The authority and the "/external_cache/" path prefix are checked so the test notices if
        // the provider's root or authority changes.
        assertEquals("eu.selvebex.drivercardreader_common.fileprovider", uri.getAuthority());
        String name;
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The provider's query answers with the display name, which is the file's name inside
            // the external cache directory.
            name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        }
        assertEquals("/external_cache/" + name, uri.getPath());
        return Files.readAllBytes(new File(app.getExternalCacheDir(), name).toPath());
    }

    /** The activity started last. */
    private static Intent lastStarted(Activity activity) {
        // Each call consumes the intent it returns, so two calls in a row do not give the same
        // intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ActivityResultLauncher<Intent> exporter(Activity host) {
        // FileSaver needs a launcher to start the copy; the callback is empty because the tests
        // inspect the started intent instead of a result.
        return ((androidx.activity.ComponentActivity) host).getActivityResultRegistry()
                .register("copy", new ActivityResultContracts.StartActivityForResult(), result -> { });
    }

    /** A request of the page itself (mainFrame) or of a part of it. */
    private static WebResourceRequest request(boolean mainFrame) {
        // The proxy only answers isForMainFrame; any other method returns null, which throws for
        // methods with primitive results, so the WebViewClient must call nothing else.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    @Test
    public void webPageAndWebshopOpenFromTheMenuAndALoadErrorShowsTheToast() {
        ActivityMain main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_manual);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHtmlByUrl.class.getName(), page.getComponent().getClassName());
        ActivityHtmlByUrl screen = Robolectric.buildActivity(ActivityHtmlByUrl.class, page).setup().get();
        // Idling one second of main-looper time lets the screen's delayed load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView web = screen.findViewById(R.id.vieweb);
        // The English manual page is loaded because the default locale is English.
        assertEquals("https://manual.example/en", shadowOf(web).getLastLoadedUrl());
        assertNotNull(screen.progressDialog);

        // An image of the page that fails leaves the page loading; the page itself failing ends it.
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // The toast count is taken first to show that the image error adds no toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(false), notFound);
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.progressDialog);
        assertEquals(toasts, ShadowToast.shownToastCount());
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(true), notFound);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onReceivedHttpError: "));
        // The page error also drops progressDialog to null.
        assertEquals(null, screen.progressDialog);

        shadowOf(main).clickMenuItem(R.id.menu_main_webshop);
        Intent shop = shadowOf(main).getNextStartedActivity();
        ActivityWebshop webshop = Robolectric.buildActivity(ActivityWebshop.class, shop).setup().get();
        // The reader button opens the product page in an outside browser through ACTION_VIEW.
        webshop.findViewById(R.id.webshop_uf_button).performClick();
        Intent product = shadowOf(webshop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        assertEquals("https://www.acs.com.hk/en/products/422/acr39u-uf-smart-card-reader/", product.getDataString());
    }

    @Test
    public void purchasesAnswerUnpaidAndEveryGateShowsItsDialog() {
        // The stub knows no purchases; it is set before startMain so the activity's
        // PurchaseManager uses it.
        BillingService billing = new BillingService();
        PurchaseManager.billing = billing;
        ActivityMain main = startMain();
        assertFalse(AppSettings.isSubscribed());
        shadowOf(main).clickMenuItem(R.id.menu_get_pro);
        // Get Pro opens the store page of the no-ads package through a market URI.
        assertEquals("market://details?id=com.example.reader_noad", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.menu_restore);
        assertEquals(main.getString(R.string.purchase_none), message(latestDialog()));

        // The bonus/subscription gate of an analysis in the to-do dialog.
        long row = store("D1", "Novak", ZonedDateTime.now().plusYears(2));
        // The row id from store opens the to-do dialog for that card.
        main.sendBroadcast(new Intent("BROADCAST_WHAT_TO_DO_READER").putExtra("EXTRA_ROWID", row));
        latestDialog().findViewById(R.id.todo_fines).performClick();
        AlertDialog gate = latestDialog();
        // With no bonus and no subscription, the analysis gate says the bonus is empty.
        assertEquals(main.getString(R.string.bonus_empty), message(gate));
        // The gate's neutral button runs a restore, which the empty stub answers with "none".
        gate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(main.getString(R.string.purchase_none), message(latestDialog()));
        assertFalse(AppSettings.isSubscribed());

        // An unpaid user with a bonus left meets the version gate, then the blacklist gate.
        app.getSharedPreferences("BONUS", 0).edit().putLong("BALANCE", 1).commit();
        AppSettings.versionSupported = false;
        main.sendBroadcast(new Intent("BROADCAST_WHAT_TO_DO_READER").putExtra("EXTRA_ROWID", row));
        latestDialog().findViewById(R.id.todo_fines).performClick();
        assertEquals(main.getString(2131821047), message(latestDialog()));
        // versionSupported is put back before blacklisting, so the second run passes the version
        // gate and stops at the blacklist gate.
        AppSettings.versionSupported = true;
        Settings.setBlacklisted(true);
        main.sendBroadcast(new Intent("BROADCAST_WHAT_TO_DO_READER").putExtra("EXTRA_ROWID", row));
        latestDialog().findViewById(R.id.todo_fines).performClick();
        assertEquals(main.getString(2131821040), message(latestDialog()));

        // Only the test's own purchase makes the user paid.
        billing.buy(PurchaseManager.PRODUCT_PRO);
        shadowOf(main).clickMenuItem(R.id.menu_restore);
        assertEquals(main.getString(R.string.purchase_restored), message(latestDialog()));
        assertTrue(AppSettings.isSubscribed());
    }

    @Test
    public void sendViaMailClientOpensTheShareSheetWithTheCardFile() throws Exception {
        // A handler for ACTION_SEND of any type gives the share sheet a target.
        install("mail", Intent.ACTION_SEND, "*/*", null);
        ActivityMain main = startMain();
        long row = store("D2", "Kral", ZonedDateTime.now().plusYears(2));
        main.sendBroadcast(new Intent("BROADCAST_WHAT_TO_DO_READER").putExtra("EXTRA_ROWID", row));
        latestDialog().findViewById(R.id.todo_send_mail).performClick();

        // The send intent is wrapped in a chooser, so it is unpacked from EXTRA_INTENT.
        Intent chooser = lastStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached stream resolves to the stored card bytes, under the stored file name.
        assertTrue(Arrays.equals(CARD, read(stream)));
        assertTrue(stream.getPath().endsWith("C_D2.DDD"));
    }

    @Test
    public void anExportedPdfOpensWithAViewerOrIsSavedAsACopy() throws Exception {
        ActivityArchive archive = Robolectric.buildActivity(ActivityArchive.class).setup().get();
        byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
        // No PDF viewer: a copy is saved where the user chooses.
        FileSaver.save(archive, exporter(archive), "REPORT.pdf", pdf, "PDF");
        latestDialog().findViewById(R.id.file_saver_open).performClick();
        Intent copy = lastStarted(archive);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, copy.getAction());
        assertEquals("REPORT.pdf", copy.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(Arrays.equals(pdf, FileSaver.data));

        // Once a viewer is installed, the same button opens it with a content URI of the cached
        // copy.
        install("viewer", Intent.ACTION_VIEW, "application/pdf", null);
        FileSaver.save(archive, exporter(archive), "REPORT.pdf", pdf, "PDF");
        latestDialog().findViewById(R.id.file_saver_open).performClick();
        Intent view = lastStarted(archive);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(Arrays.equals(pdf, read(view.getData())));
    }

    @Test
    public void aCardExpiringIn30DaysGetsANotificationAndOneIn60DaysNot() throws Exception {
        // The extra hour keeps the whole-day count at 30 and 60 even if the check runs minutes
        // later; without it, 29 days and 23-odd hours could count as 29.
        store("D30", "Soon", ZonedDateTime.now().plusDays(30).plusHours(1));
        store("D60", "Later", ZonedDateTime.now().plusDays(60).plusHours(1));
        ActivityMain main = startMain();
        AlertDialog warnings = null;
        // The warnings come from work off the main thread, so the loop polls every 20 ms for up to
        // 10 seconds; latestDialog idles the looper each round.
        for (long end = System.currentTimeMillis() + 10000; warnings == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            warnings = latestDialog();
        }
        // The message is the surname, first name, " - ", a resource string and the days left; only
        // the 30-day card appears.
        assertEquals("Soon Jan - " + main.getString(2131821374) + " 30", message(warnings));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The 60-day card gets no notification, so exactly one is posted.
        assertEquals(1, posted.size());
        assertEquals(main.getString(2131821374) + " 30", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification reopens ActivityMain.
        assertEquals(ActivityMain.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theSupportMailCarriesTheLogArchive() throws Exception {
        ActivityMain main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_report);
        // With no app taking mailto, the report item shows the no-email-apps dialog instead.
        assertEquals(main.getString(R.string.menu_no_email_apps_text), message(latestDialog()));

        install("mail", Intent.ACTION_SENDTO, null, "mailto");
        // A log file in filesDir must end up in the attached archive.
        try (FileOutputStream log = new FileOutputStream(new File(app.getFilesDir(), "DCR_test.log"))) {
            log.write("a log line\n".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(main).clickMenuItem(R.id.menu_request_feature);
        Intent mail = lastStarted(main);
        // The mail is ACTION_SEND with a mailto selector: the selector limits handlers to mail
        // apps while SEND still carries the attachment.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        assertEquals("support@reader.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri archive = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(archive.getPath().endsWith(".lbz"));
        ArrayList<String> logs = new ArrayList<>();
        // The .lbz attachment is read as a zip, and its entry names are collected.
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(read(archive)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) logs.add(entry.getName());
        }
        assertTrue(logs.contains("DCR_test.log"));
    }

    @Test
    public void aGroupedRowOfTheRadioDialogOpensItsOwnChoices() {
        Activity host = Robolectric.buildActivity(ActivityArchive.class).setup().get();
        ArrayList<Object> picked = new ArrayList<>();
        // The handler receives the chosen value as msg.obj, which is collected in picked.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> picked.add(msg.obj));
        LinkedHashMap<Object, Object> rows = new LinkedHashMap<>();
        rows.put("Semicolon", "S");
        // A group: one row for Monday / Sunday, showing the chosen one.
        rows.put(new ArrayList<>(Arrays.asList("Monday", "Sunday")), new ArrayList<>(Arrays.asList("MO", "SU")));

        // The current value "SU" lies inside the group, so the group row shows "Sunday" and starts
        // checked.
        new ChoiceDialogRunnable(host, "Separator", rows, "SU", handler).run();
        RadioButton group = (RadioButton) ((LinearLayout) latestDialog().findViewById(R.id.linear_layout)).getChildAt(1);
        assertEquals("Sunday", group.getText().toString());
        assertTrue(group.isChecked());
        // Clicking the group opens a second dialog with one row per day.
        group.performClick();
        LinearLayout days = latestDialog().findViewById(R.id.linear_layout);
        assertEquals(2, days.getChildCount());
        days.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Only the value of the picked day is sent; the other rows send nothing.
        assertEquals(Arrays.asList((Object) "MO"), picked);
    }

    @Test
    public void theVehicleUnitFileOptionsSavePdfAndCsvAndShare() throws Exception {
        install("mail", Intent.ACTION_SEND, "*/*", null);
        Activity host = Robolectric.buildActivity(ActivityArchive.class).setup().get();
        // Twenty bytes of 0x76 make one full 16-byte line at offset 00000000 and a 4-byte line at
        // offset 00000010.
        byte[] vu = new byte[20];
        Arrays.fill(vu, (byte) 0x76);

        new ChoiceDialogRunnable(host, exporter(host), "V_TEST.DDD", vu, "T-123").run();
        // This constructor opens the options for a vehicle unit file: PDF, CSV or share.
        assertEquals(host.getString(R.string.download_tacho_pdf), ((TextView) latestDialog().findViewById(R.id.download_pdf_file)).getText().toString());
        latestDialog().findViewById(R.id.pdf).performClick();
        // The saved name replaces the .DDD extension with .pdf.
        assertEquals("V_TEST.pdf", ((TextView) latestDialog().findViewById(R.id.file_saver_name)).getText().toString());
        latestDialog().findViewById(R.id.file_saver_copy).performClick();
        // The saved bytes are read as text, which relies on ShadowPdfDocument, set in the
        // configuration above, to write the page text.
        String pdf = new String(FileSaver.data, StandardCharsets.UTF_8);
        assertTrue(pdf.contains("T-123  V_TEST.DDD  (20 bytes)"));
        assertTrue(pdf.contains("00000010  76 76 76 76"));

        new ChoiceDialogRunnable(host, exporter(host), "V_TEST.DDD", vu, "T-123").run();
        latestDialog().findViewById(R.id.csv).performClick();
        assertEquals("V_TEST.csv", ((TextView) latestDialog().findViewById(R.id.file_saver_name)).getText().toString());
        latestDialog().findViewById(R.id.file_saver_copy).performClick();
        assertEquals("\"00000000\";\"76 76 76 76 76 76 76 76 76 76 76 76 76 76 76 76\"\r\n\"00000010\";\"76 76 76 76\"\r\n",
                new String(FileSaver.data, StandardCharsets.UTF_8));

        new ChoiceDialogRunnable(host, exporter(host), "V_TEST.DDD", vu, "T-123").run();
        latestDialog().findViewById(R.id.share).performClick();
        // Share starts a chooser; its inner intent's stream resolves back to the original 20
        // bytes.
        Intent send = lastStarted(host).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Arrays.equals(vu, read(send.getParcelableExtra(Intent.EXTRA_STREAM))));
    }
}
