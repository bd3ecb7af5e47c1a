/*
 * Drives the app's main screen, privacy policy, dialogs and settings screen under Robolectric,
 * from the manifest's launcher intent down to the stored preferences. Each test starts
 * ActivityMain through startMain, which also drains the main looper so that posted dialogs and
 * broadcasts have run; acceptedBefore must come first wherever a test wants to skip the first-run
 * policy flow. Static state shared across tests (default locale, LanguageViews.isPremium,
 * AppSettings.driverType) is put back after every test. latestDialog hands back whatever the last
 * step opened, so a test can tap straight into it.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_free.SelvebexApplicationFree;

import java.time.ZonedDateTime;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DialogRunnable;
import unnamed.LanguageViews;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Robolectric gives each test a fresh Application, but these statics live on the classes in
     * the JVM and keep whatever a test set; without this reset, the German locale or Noad driver
     * type set by one test would leak into the next.
     */
    @After
    public void resetStatics() {
        Locale.setDefault(Locale.ENGLISH);
        LanguageViews.isPremium = false;
        AppSettings.driverType = AppSettings.DriverType.Free;
    }

    /** The main screen as Android starts it: from the launcher intent of the manifest. */
    private static ActivityController<ActivityMain> startMain() {
        // The intent comes from the package manager rather than naming ActivityMain directly, so
        // the start fails if the manifest stops declaring it as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, resume and visible; idling the main looper afterwards runs
        // anything posted during those callbacks, such as starting the privacy policy or showing a
        // dialog.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** As after the first run: the policy accepted and an account chosen. */
    private static void acceptedBefore() {
        // Writes the same preference that the policy screen's accept button sets
        // (firstRunAcceptChoosesAnAccount checks it), so ActivityMain finds the policy accepted
        // and starts no ActivityPrivacyPolicy.
        AppSettings.appContext.getSharedPreferences("PRIVATEPOLICY", 0).edit().putBoolean("VALUE", true).apply();
        Settings.saveAccountName("driver@example.com");
        // A fresh install, so that the promo waits for its launches.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).firstInstallTime = System.currentTimeMillis();
    }

    /**
     * Returns null both when no dialog was ever shown and when the latest one was dismissed, so
     * asserting null means nothing is on screen; the cast expects every shown dialog to be an
     * AlertDialog.
     */
    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void startsAsTheManifestDeclaresAndShowsTheMainScreen() {
        // The Application is whatever the manifest names; its startup must already have set
        // AppSettings.appContext and opened CardData.Logger before any activity exists.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SelvebexApplicationFree);
        assertNotNull(AppSettings.appContext);
        assertNotNull(CardData.Logger);
        acceptedBefore();
        ActivityMain main = startMain().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_settings).getVisibility());
        // One start of the main screen counts exactly one launch; the promo test builds on this
        // counter.
        assertEquals(1, Settings.getLaunchCount());
        // Already accepted: no privacy policy, no promo yet.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(null, latestDialog());

        // Robolectric records the started intent instead of opening the screen, so the check reads
        // the component class from that intent.
        main.findViewById(R.id.main_settings).performClick();
        assertEquals(ActivitySettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunDeclineClosesTheApp() {
        // Without acceptedBefore, the first start redirects to the policy screen.
        ActivityMain main = startMain().get();
        Intent policyIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPrivacyPolicy.class.getName(), policyIntent.getComponent().getClassName());

        // The recorded intent is not run by Robolectric, so the policy screen is built from it by
        // hand.
        ActivityPrivacyPolicy policy = Robolectric.buildActivity(ActivityPrivacyPolicy.class, policyIntent).setup().get();
        policy.findViewById(R.id.btn_decline).performClick();
        // Declining finishes the main screen through posted work, which only runs once the looper
        // is idled.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunAcceptChoosesAnAccount() throws InterruptedException {
        ActivityController<ActivityMain> controller = startMain();
        ActivityMain main = controller.get();
        Intent policyIntent = shadowOf(main).getNextStartedActivity();
        ActivityPrivacyPolicy policy = Robolectric.buildActivity(ActivityPrivacyPolicy.class, policyIntent).setup().get();
        policy.findViewById(R.id.btn_accept).performClick();
        // Accepting stores the flag at once, before any account is chosen.
        assertTrue(AppSettings.appContext.getSharedPreferences("PRIVATEPOLICY", 0).getBoolean("VALUE", false));

        // The account chooser answers with the chosen account.
        Intent chooser = shadowOf(policy).getNextStartedActivityForResult().intent;
        Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com");
        shadowOf(policy).receiveResult(chooser, Activity.RESULT_OK, chosen);
        ShadowLooper.idleMainLooper();
        assertEquals("driver@example.com", Settings.getAccount());
        assertTrue(Settings.isLoggedIn());
        assertTrue(policy.isFinishing());
        assertFalse(main.isFinishing());

        // Then DelayedLaunchTask brings the main screen back, which asks the driver decision.
        Intent back = null;
        // DelayedLaunchTask brings the main screen back from another thread after a delay, so the
        // loop polls the application's started intents every 50 ms, at most 100 times (about 5
        // seconds), and ignores intents without the driver-decision extra; if none arrives, back
        // stays null and newIntent fails.
        for (int i = 0; i < 100 && back == null; i++) {
            Thread.sleep(50);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getBooleanExtra("EXTRA_DRIVER_DECISION", false)) {
                back = started;
            }
        }
        // Delivering the intent to the existing controller runs onNewIntent on the same
        // ActivityMain, which then shows the decision dialog with its yes button.
        controller.newIntent(back);
        ShadowLooper.idleMainLooper();
        assertNotNull(latestDialog().findViewById(R.id.confirm_yes));
    }

    @Test
    public void mainDialogsOpenThroughDialogRunnable() {
        acceptedBefore();
        // With the Noad driver type the About dialog names the no-ads edition.
        AppSettings.driverType = AppSettings.DriverType.Noad;
        // A medium donation a month ago runs for twelve months.
        ContentValues row = new ContentValues();
        row.put("product", "drivercardreader_noad_donation_medium");
        row.put("created", ZonedDateTime.now().minusMonths(1).toString());
        // The donation row goes straight into the logger database, which the About dialog reads to
        // show the supporter label.
        CardData.Logger.getWritableDatabase().insert("donation", null, row);
        ActivityMain main = startMain().get();

        // In these tests the second argument picks the dialog: 1 opens About, 2 the info dialog
        // with R.id.what, 4 the driver decision and 0 the promo.
        new DialogRunnable(main, 1).run();
        AlertDialog about = latestDialog();
        assertTrue(((TextView) about.findViewById(R.id.short_description)).getText().toString().startsWith("Version "));
        assertEquals("No-ads edition", ((TextView) about.findViewById(R.id.version_info)).getText().toString());
        assertEquals("Supporter (medium donation)", ((TextView) about.findViewById(R.id.donation)).getText().toString());
        about.findViewById(R.id.close_button).performClick();
        assertFalse(about.isShowing());

        new DialogRunnable(main, 2).run();
        assertEquals(main.getString(R.string.personal_free), ((TextView) latestDialog().findViewById(R.id.what)).getText().toString());
        latestDialog().findViewById(R.id.info_close).performClick();

        // The driver decision (any other action): "no" leads to the info dialog.
        new DialogRunnable(main, 4).run();
        // The "no" handler posts its follow-up, so the looper must run before the info dialog can
        // be found.
        latestDialog().findViewById(R.id.confirm_no).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(latestDialog().findViewById(R.id.what));
    }

    @Test
    public void promoWaitsForLaunchesAndStopsAfterDontShowAgain() {
        acceptedBefore();
        ActivityMain main = startMain().get();
        // startMain has counted only one launch, so the promo stays hidden.
        new DialogRunnable(main, 0).run();
        ShadowLooper.idleMainLooper();
        assertEquals(null, latestDialog());

        // Ten more launches bring the count to eleven, enough for the promo to appear.
        for (int i = 0; i < 10; i++) {
            Settings.countLaunch();
        }
        new DialogRunnable(main, 0).run();
        ShadowLooper.idleMainLooper();
        AlertDialog promo = latestDialog();
        // "Don't show again" closes the promo and is remembered, so the third run shows nothing
        // despite the launch count.
        promo.findViewById(R.id.proplus_promo_dont_show_link).performClick();
        assertFalse(promo.isShowing());

        new DialogRunnable(main, 0).run();
        ShadowLooper.idleMainLooper();
        assertEquals(null, latestDialog());
    }

    @Test
    public void languageChoiceRelabelsTheMainScreen() {
        acceptedBefore();
        ActivityController<ActivityMain> controller = startMain();
        // The language button opens a dialog with a collapsed list.
        controller.get().findViewById(R.id.main_language).performClick();
        AlertDialog dialog = latestDialog();
        // Collapsed, only the six main languages and the phone's show; the arrow expands the list.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_lang_pl).getVisibility());
        // The arrow image expands the list, turning the Polish row from GONE to VISIBLE.
        dialog.findViewById(R.id.img_vip_not_purchased).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_lang_pl).getVisibility());

        // Choosing German closes the dialog, stores "de" and reconfigures the running screen.
        dialog.findViewById(R.id.tv_lang_de).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("de", Settings.getLanguage());
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A new ActivitySettings built afterwards also starts in German, so the choice reaches
        // later activities and not only the current one.
        ActivitySettings next = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Taps the setting's row and picks the choice labelled label in the radio dialog it opens. */
    private static void pick(ActivitySettings settings, int row, int label) {
        // Every child of R.id.linear_layout is cast to RadioButton and compared with the label's
        // string; all matches are clicked, and if none matches nothing happens and the caller's
        // next assertion fails.
        settings.findViewById(row).performClick();
        LinearLayout choices = latestDialog().findViewById(R.id.linear_layout);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (((RadioButton) choices.getChildAt(i)).getText().toString().equals(settings.getString(label))) {
                choices.getChildAt(i).performClick();
            }
        }
        // The radio click stores the choice through posted work, run here before the caller reads
        // it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsScreenStoresWhatTheExportsRead() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        TextView driving = settings.findViewById(R.id.settings_preview_driving);
        // The colour is read before the pick to show that a palette change repaints the preview at
        // once, not only in storage.
        int before = ((ColorDrawable) driving.getBackground()).getColor();
        pick(settings, R.id.settings_palette, R.string.settings_palette_2);
        // Index 2 of Settings.Palette is the entry behind the label settings_palette_2.
        assertEquals(Settings.Palette.values()[2], Settings.getPalette());
        assertNotEquals(before, ((ColorDrawable) driving.getBackground()).getColor());

        // The default separator mode is 0; choosing comma stores 1.
        assertEquals(0, SettingsHelper.getCsvSeparatorMode());
        pick(settings, R.id.settings_csv, R.string.settings_csv_comma);
        assertEquals(1, SettingsHelper.getCsvSeparatorMode());
        pick(settings, R.id.settings_period, R.string.last7);
        assertEquals("7", Settings.getPeriod());
        assertEquals(settings.getString(R.string.last7), ((TextView) settings.findViewById(R.id.settings_period_value)).getText().toString());

        // The screen reopens with the picks, and the dialog shows the stored one checked.
        ActivitySettings again = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // A freshly built settings screen shows the stored choice as its value text.
        assertEquals(again.getString(R.string.settings_csv_comma), ((TextView) again.findViewById(R.id.settings_csv_value)).getText().toString());
        again.findViewById(R.id.settings_csv).performClick();
        // Child 1 is checked for stored mode 1, so the dialog lists its choices in mode order.
        assertTrue(((RadioButton) ((LinearLayout) latestDialog().findViewById(R.id.linear_layout)).getChildAt(1)).isChecked());
    }

    @Test
    public void integrityVerdictAndServerChecksReachTheMainScreen() {
        acceptedBefore();
        ActivityMain main = startMain().get();
        // Broadcasts sent from the activity reach its registered receivers once the looper runs;
        // the blacklist flag then sits in Settings and the install time in ServerApi.installTime.
        main.sendBroadcast(new Intent("BROADCAST_BLACKLISTED").putExtra("EXTRA_BLACKLISTED", true));
        main.sendBroadcast(new Intent("BROADCAST_INSTALLTIME").putExtra("EXTRA_INSTALLTIME", 1234L));
        ShadowLooper.idleMainLooper();
        assertTrue(Settings.isBlacklisted());
        assertEquals(1234L, ServerApi.installTime);

        // A message with what 0 and a text makes integrityHandler show a dialog; its positive
        // button finishes the main screen.
        main.integrityHandler.sendMessage(main.integrityHandler.obtainMessage(0, "Not a genuine install"));
        ShadowLooper.idleMainLooper();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
