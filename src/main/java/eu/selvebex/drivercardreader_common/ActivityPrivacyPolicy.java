/*
 * Shows the privacy policy HTML bundled in the app's assets in a WebView, with accept, decline and
 * help buttons. Accept stores a true flag in the "PRIVATEPOLICY" preferences and opens the system
 * chooser for "com.google" accounts. When the chooser returns an account, onGoogleAuth saves it,
 * logs the device's Google account names, resets settings, starts the server checks and a delayed
 * launch thread, and finishes. Decline, a chooser that is not confirmed, and a destroy while
 * Settings still shows no login or no account all broadcast AppSettings.PRIVACY_ACTION.
 */
package eu.selvebex.drivercardreader_common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.DelayedLaunchTask;
import unnamed.DriverCardUtils;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;
import unnamed.BaseActivity;
import unnamed.StringUtil;
import unnamed.ToastUtil;

public class ActivityPrivacyPolicy extends BaseActivity {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Registered in a field initializer, during construction, because androidx accepts
     * registerForActivityResult only before the activity is started. Every result is passed to
     * onCredentialActionResult.
     */
    public final ActivityResultLauncher<Intent> accountPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            onCredentialActionResult(result);
        }
    });

    /**
     * Keeps the incoming uiMode and takes every other configuration field from the base context,
     * which attachBaseContext wrapped with the preferred locale.
     */
    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfig) {
        if (overrideConfig != null) {
            int uiMode = overrideConfig.uiMode;
            overrideConfig.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfig.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfig);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(newBase));
    }

    /**
     * RESULT_OK with data goes on to onGoogleAuth. RESULT_OK without data does nothing and leaves
     * this screen open. Any other code, such as backing out of the chooser, broadcasts
     * PRIVACY_ACTION just as decline does.
     */
    private void onCredentialActionResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                onGoogleAuth(result.getData());
            }
            return;
        }
        sendBroadcast(new Intent(AppSettings.PRIVACY_ACTION));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_policy);
            final WebView webView = findViewById(R.id.vieweb);
            ServerApi.logEvent(this, "ActivityPrivacyPolicy", "onCreate");
            // (Re)clear resources
            webView.clearCache(true);

            // Webview settings
            WebSettings webSettings = webView.getSettings();
            // Capable of zooming and its controls
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // JavaScript is on here, unlike in the URL viewer; the page is read from the app's
            // assets below.
            webSettings.setJavaScriptEnabled(true);
            // Webview cache settings
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


            final ImageButton help = findViewById(R.id.btn_help);
            final Button accept = findViewById(R.id.btn_accept);
            final Button decline = findViewById(R.id.btn_decline);

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remember that the privacy policy was accepted
                    synchronized (Settings.class) {
                        // The lock only orders this write against other
                        // code that locks Settings.class.
                        SharedPreferences.Editor editor = AppSettings.appContext.getSharedPreferences("PRIVATEPOLICY", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("VALUE", true);
                        editor.apply();
                    }
                    // The flag is written before the chooser opens, so it stays true even if no
                    // account is then picked.
                    launchAccountPicker();
                }
            });

            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendBroadcast(new Intent(AppSettings.PRIVACY_ACTION));
                }
            });

            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = ActivityPrivacyPolicy.this;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The address is a fixed prefix plus the privacy_url string resource, and
                        // it opens in whatever app handles ACTION_VIEW. If no app does, the tap is
                        // ignored.
                        intent.setData(Uri.parse("https://vendor.example/" + context.getString(R.string.privacy_url)));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Do nothing!
                    }
                }
            });

            try {
                InputStream fs = getAssets().open(getString(R.string.privacy_filename));

                // available() is taken as the whole file size, and a single read must fill the
                // buffer; if fewer bytes arrive, the page stays empty. An empty asset gives size
                // 0, a read of 0 and an empty page.
                int size = fs.available();
                byte[] buffer = new byte[size];

                int got = fs.read(buffer);
                fs.close();
                if (got == size) {
                    String data = new String(buffer, StandardCharsets.UTF_8);
                    // The "file:" base URL is what relative links in the HTML resolve against; the
                    // last argument is the history URL.
                    webView.loadDataWithBaseURL(
                            "file:",
                            data,
                            "text/html",
                            StandardCharsets.UTF_8.name(),
                            ""
                    );
                }
            } catch (IOException ignore) {
                // We were unable to read the file from the assets folders for some reason.
            }
        } catch (Exception e) {
            ToastUtil.showToast(this, "WebView package not installed on device!");
        }
        // Lock the current screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }


    /**
     * Opens the system account chooser limited to the "com.google" account type, with no
     * preselected account and no extra options.
     */
    private void launchAccountPicker() {
        accountPicker.launch(
                AccountManager.newChooseAccountIntent(
                        null,
                        null,
                        new String[]{"com.google"},
                        null,
                        null,
                        null,
                        null
                )
        );
    }

    /**
     * The chosen name comes from the KEY_ACCOUNT_NAME extra and is null if that extra is missing.
     * The names of all device accounts of type "com.google" are joined with ";". The first match
     * starts the string, so there is no leading separator, and with no match an empty string is
     * logged. After that the calls run in order: save, log, reset settings, blacklist and
     * install-time requests, the launch thread, an optional backup broadcast and finish.
     */
    private void onGoogleAuth(Intent result) {
        String account = result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        AccountManager am = AccountManager.get(this);
        String authority = "com.google";
        String tuples = "";
        Account[] googleAccounts = am.getAccounts();
        for (Account googleAccount : googleAccounts) {
            if (googleAccount.type.equals(authority)) {
                if (tuples.isEmpty()) {
                    tuples = googleAccount.name;
                } else {
                    tuples = StringUtil.join(tuples, ";", googleAccount.name);
                }
            }
        }
        // Store the selected account
        Settings.saveAccountName(account);
        // Log the account info
        ServerApi.logEventWithComment(this, "ActivityMain", "SELECTACCOUNT", tuples);
        AppSettings.resetSettings(this);
        // Fetch blacklist
        ServerApi.checkBlacklist(this);
        ServerApi.fetchInstallTime(this);
        // Start the delayed launch task
        Thread delayTask = new Thread(new DelayedLaunchTask(this, 1000));
        delayTask.start();
        if (AppSettings.isBackupEnabled()) {
            // Request backup of configuration data
            sendBroadcast(new Intent("BROADCAST_GETBACKUPAPPDATALIST"));
        }
        // Finish this activity
        finish();
    }

    @Override
    public final void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including after finish() in onGoogleAuth. If Settings then
        // reports no login or an empty account name, the same PRIVACY_ACTION as decline is
        // broadcast.
        if (!Settings.isLoggedIn() || Settings.getAccount().isEmpty()) {
            sendBroadcast(new Intent(AppSettings.PRIVACY_ACTION));
        }
    }
}
