/*
 * Backs up the app's database and configuration bytes to the server, then reports the outcome on
 * the UI thread. run builds an XML fragment with account, device and version details and both
 * payloads Base64-encoded. It passes the fragment through CardReader.encrypt, wraps the result in
 * a BackupAppData element and posts it. The server reply, or the local code "99" for oversize or
 * "" for an I/O failure, goes to an inner Runnable that dismisses the progress dialog and shows
 * success or an alert.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;

import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.ContextTask;
import unnamed.ProgressDialog;
import unnamed.VersionInfo;

public final class AppDataBackupTask implements Runnable {
    public final Context context;
    public final byte[] database;
    public final byte[] configuration;
    public final String initiator;
    public final int dddNum;
    public final boolean showDialog;
    public final ProgressDialog progress;

    public AppDataBackupTask(byte[] database, byte[] configuration, Context context, String initiator, int dddNum, boolean showDialog, ProgressDialog progress) {
        this.database = database;
        this.configuration = configuration;
        this.context = context;
        this.initiator = initiator;
        this.dddNum = dddNum;
        this.showDialog = showDialog;
        this.progress = progress;
    }

    @Override
    public final void run() {
        final Context ctx = this.context;
        String result;
        try {
            // A null array counts as zero bytes, and its element is left out of the XML below.
            int dbLen = this.database != null ? this.database.length : 0;
            int cfgLen = this.configuration != null ? this.configuration.length : 0;
            // The raw inputs may total at most 30 MiB (31,457,280 bytes); above that the result is
            // "99" and nothing is sent.
            if (dbLen + cfgLen > 30 * 1024 * 1024) {
                result = "99";
            } else {
                String account = Settings.getAccount();
                String uuid = Settings.getUuid();
                String appVer = VersionInfo.getVersionName(ctx);
                String osVer = "";
                try {
                    osVer = String.valueOf(Build.VERSION.SDK_INT);
                } catch (Exception ignored) {
                }
                String device = Build.MANUFACTURER + " [" + Build.MODEL + ", " + Build.PRODUCT + "]";
                // room for both Base64 payloads plus the surrounding tags
                int estimatedSize = ((dbLen + 2) / 3 * 4 + dbLen / 57)
                        + cfgLen / 57
                        + 1024
                        + ((cfgLen + 2) / 3 * 4);
                // The builder is sized for Base64.DEFAULT output, which takes 4 characters per 3
                // bytes plus a line break per 57 input bytes. Example: 300 database bytes give 100
                // * 4 = 400 characters plus 300 / 57 = 5 breaks, so 405.
                StringBuilder xml = new StringBuilder(estimatedSize);
                xml.append("<account>").append(account).append("</account>")
                        .append("<uuid>").append(uuid).append("</uuid>")
                        .append("<ver_num>").append(appVer).append("</ver_num>")
                        .append("<ver_api>").append(osVer).append("</ver_api>")
                        .append("<device>").append(device).append("</device>")
                        .append("<initiator>").append(this.initiator).append("</initiator>");
                if (this.database != null)
                    xml.append("<database>").append(Base64.encodeToString(this.database, Base64.DEFAULT)).append("</database>");
                if (this.configuration != null)
                    xml.append("<configuration>").append(Base64.encodeToString(this.configuration, Base64.DEFAULT)).append("</configuration>");
                xml.append("<dddnum>").append(this.dddNum).append("</dddnum>");
                // The whole fragment goes through CardReader.encrypt at once; only the outer tag
                // is added around its result.
                String payload = "<BackupAppData>" + CardReader.encrypt(xml.toString()) + "</BackupAppData>";
                // A second limit of 60 MiB applies to the final string, counted in characters,
                // because encoding makes the data larger.
                result = (payload.length() <= 60 * 1024 * 1024)
                        ? ServerApi.postRequest("backupappdata", payload)
                        : "99";
            }
        } catch (IOException e) {
            // An I/O failure gives an empty result, which the UI step reports as a plain backup
            // failure.
            result = "";
        }
        final String finalResult = result;
        // The outcome is shown only when showDialog is false; when it is true, run ends here
        // without touching the dialog or the UI.
        if (!this.showDialog)
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    AppDataBackupTask appDataBackupTask = AppDataBackupTask.this;
                    Context ctx = appDataBackupTask.context;
                    appDataBackupTask.progress.dismiss();
                    String result = finalResult;
                    // Success is the reply "1": a ContextTask with argument 1 is posted to the
                    // main looper, and only when the context is an Activity.
                    if (result.equals("1")) {
                        if (ctx instanceof Activity) {
                            Handler mainThread = new Handler(Looper.getMainLooper());
                            mainThread.post(new ContextTask(ctx, 1));
                        }
                    } else if (result.equals("99")) {
                        // Oversize, from either limit, adds a marker to the usual failure text.
                        AlertHelper.show(ctx, ctx.getString(R.string.error_title), ctx.getString(R.string.backup_failed) + " [TOO BIG!]");
                    } else {
                        AlertHelper.show(ctx, ctx.getString(R.string.error_title), ctx.getString(R.string.backup_failed));
                    }
                }
            });
    }
}
