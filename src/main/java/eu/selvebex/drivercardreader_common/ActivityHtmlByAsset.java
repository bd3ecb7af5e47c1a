/*
 * Displays one HTML file from the app's assets in a WebView, with pinch zoom and no zoom buttons,
 * JavaScript on and caching off. The asset name comes from the EXTRA_ASSET intent extra on first
 * creation and from saved state after recreation, and it is saved again in onSaveInstanceState.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import unnamed.DriverCardUtils;
import unnamed.BaseActivity;
import unnamed.ToastUtil;

public class ActivityHtmlByAsset extends BaseActivity {
    public String assetName = "";

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(newBase));
    }

    @Override
    public void applyOverrideConfiguration(android.content.res.Configuration overrideConfiguration) {
        // Takes the locale-adjusted base configuration but keeps the requested uiMode.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup, including inflating a layout with a WebView when no WebView is
        // available, ends in a toast rather than a crash.
        try {
            setContentView(R.layout.activity_html_by_asset);
            ServerApi.logEvent(this, "ActivityHtmlByAsset", "onCreate");
            WebView browser = findViewById(R.id.webViewHA);
            browser.clearCache(true);
            WebSettings webSettings = browser.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The intent extra may be null and the saved-state fallback is an empty string; in
            // both cases nothing is loaded.
            if (savedInstanceState == null)
                assetName = this.getIntent().getStringExtra("EXTRA_ASSET");
            else
                assetName = savedInstanceState.getString("EXTRA_ASSET", "");
            if (assetName != null && !assetName.isEmpty())
                try {
                    InputStream is = getAssets().open(assetName);
                    // Reads the asset in one read of available() bytes and loads it only if that
                    // read returned exactly that many; otherwise the view stays blank.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    int count = is.read(buffer);
                    is.close();
                    if (count == size) {
                        String content = new String(buffer, StandardCharsets.UTF_8);
                        // The file: base URL lets relative links and images in the page resolve as
                        // file URLs.
                        browser.loadDataWithBaseURL("file:", content, "text/html", Xml.Encoding.UTF_8.name(), "");
                    }
                } catch (IOException ignored) {
                }
        } catch (Exception e) {
            ToastUtil.showToast(this, "WebView package not installed on device!");
        }
    }

    @Override
    public void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_ASSET", assetName);
    }
}
