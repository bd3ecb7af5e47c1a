/*
 * Sets up two main-thread handlers, a receiver that is not exported and the screen buttons, then,
 * on a fresh start only, either opens the privacy policy or starts the server, store and
 * card-expiry checks. handler serves the language dialog and the main dialogs, which are posted as
 * DialogRunnable actions. integrityHandler turns a server verdict into an alert that closes the
 * app. The receiver stores server answers in Settings and ServerApi, closes the app on
 * PRIVACY_ACTION, and opens the backup list or a card's to-do dialog. It is registered in onCreate
 * and unregistered in onDestroy.
 */
package eu.selvebex.drivercardreader_common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import unnamed.DialogRunnable;
import unnamed.DriverCardUtils;
import unnamed.LanguageDialog;
import unnamed.LanguageViews;
import unnamed.BaseActivity;
import unnamed.PromoDialogs;
import unnamed.ShowAlertRunnable;

/**
 * The launcher. On the first run it opens the privacy policy; afterwards it starts the server
 * checks and the Pro+ promo check. Its buttons open the app's screens, its menu the main dialogs.
 */
public class ActivityMain extends BaseActivity {

    /**
     * Gets message 0 from LanguageViews.applyLanguage once a language was chosen; the main dialogs
     * are posted to it too.
     */
    public Handler handler;

    /**
     * Gets IntegrityCheckRunnable's verdict: what 0 with the server's reply, -1 for an empty reply,
     * -2 when the server could not be reached.
     */
    public Handler integrityHandler;

    /**
     * Kept so that onDestroy unregisters the same instance.
     */
    public BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ServerApi.logEvent(this, "ActivityMain", "onCreate");

        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Recreated, the screen takes the new language in attachBaseContext.
                    LanguageViews.postIfActivity(ActivityMain.this, handler);
                }
                // Every message counts as handled, including what values other than 0.
                return true;
            }
        });

        integrityHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only the server's answer decides. "OK" passes; any other answer is the reason
                // shown in an alert whose button closes the app. Without an answer (-1, -2)
                // nothing is decided.
                if (msg.what == 0 && !"OK".equals(msg.obj)) {
                    new ShowAlertRunnable(ActivityMain.this, (String) msg.obj, AppSettings.getAppTitle(), 1).run();
                }
                return true;
            }
        });

        receiver = new MainReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppSettings.PRIVACY_ACTION);
        filter.addAction("BROADCAST_BLACKLISTED");
        filter.addAction("BROADCAST_INSTALLTIME");
        filter.addAction("BROADCAST_GETBACKUPAPPDATALIST");
        filter.addAction("BROADCAST_WHAT_TO_DO_READER");
        // Not exported, so only broadcasts from this app arrive.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        bindScreenButtons();
        findViewById(R.id.main_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageDialog.show(ActivityMain.this, handler);
            }
        });

        // A recreation (e.g. after a language change) is not a new start.
        if (savedInstanceState == null) {
            // Counted once per real start, never on a recreation.
            Settings.countLaunch();
            if (!Settings.isLoggedIn()) {
                // First run: the policy must be accepted and an account chosen. Accepting runs the
                // server checks; declining broadcasts PRIVACY_ACTION, which closes the app.
                startActivity(new Intent(this, ActivityPrivacyPolicy.class));
            } else {
                // The receiver that handles BROADCAST_BLACKLISTED and BROADCAST_INSTALLTIME is
                // already registered when these requests start.
                ServerApi.checkBlacklist(this);
                ServerApi.fetchInstallTime(this);
                PlayChecks.start(this);
                // What this account owns in the store, and the warnings of cards that expire soon.
                unnamed.PurchaseManager.restorePurchases(this, false);
                new RestNotificationTask(this, new ExpiryWarnings()).execute(true);
                // Posting DialogRunnable action 0 runs it after onCreate has returned.
                handler.post(new DialogRunnable(this, 0));
            }
        }
    }

    /** The buttons of the screens that open from here: the archive, the two card readers, the settings. */
    private void bindScreenButtons() {
        // OpenScreenClick starts the given class with a plain intent that carries no extras.
        findViewById(R.id.main_archive).setOnClickListener(new OpenScreenClick(ActivityArchive.class));
        findViewById(R.id.main_reader).setOnClickListener(new OpenScreenClick(ActivityReader.class));
        findViewById(R.id.main_reader_bluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reader screen needs the device's address: the paired readers are offered first.
                unnamed.BluetoothDialogs.chooseDevice(ActivityMain.this);
            }
        });
        findViewById(R.id.main_settings).setOnClickListener(new OpenScreenClick(ActivitySettings.class));
    }

    /** Opens one screen of the app. */
    public final class OpenScreenClick implements View.OnClickListener {
        public final Class<?> screen;

        public OpenScreenClick(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(ActivityMain.this, screen));
        }
    }

    /**
     * DelayedLaunchTask brings this screen back after the first account was chosen, and the
     * driver-decision question follows (any DialogRunnable action above 3).
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("EXTRA_DRIVER_DECISION", false)) {
            // Posted, so the question runs after onNewIntent returns.
            handler.post(new DialogRunnable(this, 4));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Visibility is set each time the menu is built, from the version flags in AppSettings.
        menu.findItem(R.id.menu_get_pro).setVisible(AppSettings.isFreeVersion());
        menu.findItem(R.id.menu_restore).setVisible(AppSettings.isProVersion() || AppSettings.isFreeVersion());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Independent ifs; every item, handled or not, is still passed to super.
        int id = item.getItemId();
        if (id == R.id.menu_main_about) {
            handler.post(new DialogRunnable(this, 1));
        }
        if (id == R.id.menu_main_info) {
            handler.post(new DialogRunnable(this, 2));
        }
        if (id == R.id.menu_main_proplus) {
            PromoDialogs.showPromoDialog(this, true);
        }
        if (id == R.id.menu_main_backup) {
            BackupActions.backup(this);
        }
        if (id == R.id.menu_main_restore) {
            BackupActions.restore(this);
        }
        if (id == R.id.menu_get_pro) {
            unnamed.PurchaseManager.getPro(this);
        }
        if (id == R.id.menu_restore) {
            unnamed.PurchaseManager.restorePurchases(this, true);
        }
        if (id == R.id.menu_manual) {
            // The manual opens in ActivityHtmlByUrl, with the language part taken from the
            // lang_for_manual string, so each translation can name its own manual.
            startActivity(new Intent(this, ActivityHtmlByUrl.class).putExtra("EXTRA_URL", "https://manual.example/" + getString(R.string.lang_for_manual)));
        }
        if (id == R.id.menu_main_webshop) {
            startActivity(new Intent(this, ActivityWebshop.class));
        }
        // The support mails, as on the Bluetooth reader screen; a feature request carries the log archive.
        if (id == R.id.menu_report) {
            // sendEmail returns false when no app can send the mail, and then an alert says so.
            if (!unnamed.AnimatorUtils.sendEmail(this, "support@reader.example", getString(R.string.report_error_message) + " (" + unnamed.VersionInfo.getVersionName(this) + ")")) {
                unnamed.AlertHelper.show(this, getString(R.string.menu_no_email_apps), getString(R.string.menu_no_email_apps_text));
            }
        }
        if (id == R.id.menu_request_feature) {
            // The same check, with the file from DriverCardUtils.createArchiveFile attached.
            if (!unnamed.AnimatorUtils.sendEmailWithAttachment(this, "support@reader.example", getString(R.string.request_feature_message) + " (" + unnamed.VersionInfo.getVersionName(this) + ")", unnamed.DriverCardUtils.createArchiveFile())) {
                unnamed.AlertHelper.show(this, getString(R.string.menu_no_email_apps), getString(R.string.menu_no_email_apps_text));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** RestNotificationTask's warnings (cards that expire in 25 to 35 days), shown once at start. */
    private class ExpiryWarnings implements RestNotificationTask.RestWarningCallback {
        @Override
        public void deliverWarnings(java.util.ArrayList<String> warnings) {
            // An empty list shows nothing and asks for no permission.
            if (!warnings.isEmpty()) {
                // From Android 13 the notifications show only once allowed: asked when there are some.
                if (android.os.Build.VERSION.SDK_INT >= 33 && checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // The request is not awaited; the alert below shows at once, whatever the
                    // answer.
                    requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
                // The warnings are shown one per line.
                unnamed.AlertHelper.show(ActivityMain.this, getString(2131821375), android.text.TextUtils.join("\n", warnings));
            }
        }
    }

    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppSettings.PRIVACY_ACTION.equals(action)) {
                // The policy was declined or no account was chosen: the app closes.
                finishAffinity();
            }
            if ("BROADCAST_BLACKLISTED".equals(action)) {
                // A missing extra reads as not blacklisted.
                Settings.setBlacklisted(intent.getBooleanExtra("EXTRA_BLACKLISTED", false));
            }
            if ("BROADCAST_INSTALLTIME".equals(action)) {
                // A missing extra sets 0.
                ServerApi.installTime = intent.getLongExtra("EXTRA_INSTALLTIME", 0);
            }
            if ("BROADCAST_GETBACKUPAPPDATALIST".equals(action)) {
                // after sign-in: a new install offers the account's backups, if it has any
                unnamed.BackupListCallback.load(ActivityMain.this, true, "");
            }
            // A missing EXTRA_ROWID reads as 0.
            if ("BROADCAST_WHAT_TO_DO_READER".equals(action)) {
                // a reader screen stored a card and closed: its to-do dialog opens here
                ToDoDialog.show(ActivityMain.this, intent.getLongExtra("EXTRA_ROWID", 0));
            }
        }
    }

    @Override
    public void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
