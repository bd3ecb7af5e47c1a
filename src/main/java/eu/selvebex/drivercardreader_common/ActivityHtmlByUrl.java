/*
 * Shows a web page in a WebView with zoom and no cache, taking the address from the launching
 * intent or, after recreation, from the saved state. While a page loads, a progress dialog and a
 * ten-second stop timer are held in fields that all the WebViewClient callbacks share. Page
 * finished, SSL error, main-frame HTTP error and load error each dismiss the dialog, cancel the
 * timer and null both fields. The three error cases are also shown as a toast and sent to
 * ServerApi.logEvent. Each page start replaces any pending timer, so only the latest one can fire.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.DriverCardUtils;
import unnamed.BaseActivity;
import unnamed.ProgressDialog;
import unnamed.ResponseHolder;
import unnamed.ToastUtil;

public class ActivityHtmlByUrl extends BaseActivity {

    /**
     * Null when the intent or the saved state has no "EXTRA_URL"; onCreate then loads nothing and
     * shows no dialog.
     */
    public String url = "";
    /**
     * These two fields are shared by the WebViewClient callbacks, which run on the main thread
     * just as handler does. A terminal callback resets both to null, so a later callback finds
     * nothing to dismiss or cancel.
     */
    public ProgressDialog progressDialog = null;
    public Runnable timeoutTask = null;

    /**
     * Bound to the main looper, so the timeout posted in onPageStarted runs on the WebView's
     * thread and the other callbacks can remove it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copies every field of the base context's configuration into the incoming override and then
     * puts back only its uiMode. The base context is the one attachBaseContext wrapped with
     * applyPreferredLocale, so that locale carries through. A null override goes to super
     * unchanged.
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

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_html_url);
            final WebView webView = findViewById(R.id.vieweb);
            ServerApi.logEvent(this, "ActivityHtmlByUrl", "onCreate");
            // (Re)clear resources
            webView.clearCache(true);
            // Webview settings
            WebSettings webSettings = webView.getSettings();
            // Capable of zooming and its controls
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // Webview cache settings
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Webview client
            final WebViewClient webViewClient = new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Stop loading when the page does not finish in time
                    Runnable timeout = new Runnable() {
                        @Override
                        public void run() {
                            webView.stopLoading();
                        }
                    };
                    if (timeoutTask != null) handler.removeCallbacks(timeoutTask); // a redirect's earlier timeout
                    timeoutTask = timeout;
                    // 10000 ms: if the page has not finished, failed or been replaced ten seconds
                    // after it starts, the runnable calls stopLoading.
                    handler.postDelayed(timeout, 10000); // 10 seconds
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (progressDialog != null) progressDialog.dismiss();
                    if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
                    progressDialog = null;
                    timeoutTask = null;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
                    // The superclass call runs WebViewClient's default handling of the certificate
                    // error, which cancels the load. The rest only clears state and reports the
                    // error.
                    super.onReceivedSslError(view, sslHandler, error);
                    if (progressDialog != null) progressDialog.dismiss();
                    if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
                    progressDialog = null;
                    timeoutTask = null;
                    ToastUtil.showToast(ActivityHtmlByUrl.this, "onReceivedSslError: " + error.toString());
                    ServerApi.logEvent(ActivityHtmlByUrl.this, "ActivityHtmlByUrl:onReceivedSslError", error.toString());
                    ServerApi.logEvent(ActivityHtmlByUrl.this, "ActivityHtmlByUrl:onReceivedSslError", Integer.toString(error.getPrimaryError()));
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                                WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // A part of the page (an image, say) that fails leaves the page loading
                    if (!request.isForMainFrame()) return;
                    if (progressDialog != null) progressDialog.dismiss();
                    if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
                    progressDialog = null;
                    timeoutTask = null;
                    ToastUtil.showToast(ActivityHtmlByUrl.this, "onReceivedHttpError: " + errorResponse.toString());
                    ServerApi.logEvent(ActivityHtmlByUrl.this, "ActivityHtmlByUrl:onReceivedHttpError", errorResponse.toString());
                    ServerApi.logEvent(ActivityHtmlByUrl.this, "ActivityHtmlByUrl:onReceivedHttpError", Integer.toString(errorResponse.getStatusCode()));
                    ServerApi.logEvent(ActivityHtmlByUrl.this, "ActivityHtmlByUrl:onReceivedHttpError", errorResponse.getReasonPhrase());
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (progressDialog != null) progressDialog.dismiss();
                    if (timeoutTask != null) handler.removeCallbacks(timeoutTask);
                    progressDialog = null;
                    timeoutTask = null;
                    ToastUtil.showToast(ActivityHtmlByUrl.this, "onReceivedError: " + error.toString());
                    ServerApi.logEvent(ActivityHtmlByUrl.this, "ActivityHtmlByUrl:onReceivedError", error.toString());
                    ServerApi.logEvent(ActivityHtmlByUrl.this, "ActivityHtmlByUrl:onReceivedError", Integer.toString(error.getErrorCode()));
                    ServerApi.logEvent(ActivityHtmlByUrl.this, "ActivityHtmlByUrl:onReceivedError", error.getDescription().toString());
                }
            };
            // Set webview client
            webView.setWebViewClient(webViewClient);
            // Get url link
            if (savedInstanceState == null) {
                url = getIntent().getStringExtra("EXTRA_URL");
            } else {
                // After recreation, the value stored in onSaveInstanceState is used instead of the
                // intent; null when there was none.
                url = savedInstanceState.getString("EXTRA_URL");
            }
            // Load link inside webview
            if (url != null) {
                // Kept in the field so that the first terminal WebViewClient callback can dismiss
                // it.
                progressDialog = ProgressDialog.show(this, getString(R.string.loading));
                // Posted one second later on a new main-looper Handler, built from this activity,
                // 1 and the WebView; url is not handed over here.
                new Handler(Looper.getMainLooper()).postDelayed(new ResponseHolder(this, 1, webView), 1000);
            }
        } catch (Exception e) {
            // Every exception from the setup above ends here with this same message, whatever its
            // cause. The activity stays open with whatever was already set up.
            ToastUtil.showToast(this, "WebView package not installed on device!");
        }
    }

    @Override
    public final void onResume() {
        AppSettings.onActivityResume(this);
        super.onResume();
    }

    /**
     * Saved instance state
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // url may be null or the empty initial value; onCreate reads the same key back after
        // recreation.
        savedInstanceState.putString("EXTRA_URL", url);
    }

}
