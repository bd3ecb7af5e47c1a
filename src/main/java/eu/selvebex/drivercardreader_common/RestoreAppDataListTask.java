/*
 * Asks the server for the list of stored app-data backups and delivers the parsed reply to a
 * Handler. run sends account, uuid and the filter inside a RestoreAppDataList element, with the
 * inner XML passed through CardReader.encrypt. A non-empty reply is parsed into a DOM Document.
 * The task then switches to the UI thread, where silent mode suppresses both the progress
 * dismissal and the error alert.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.ProgressDialog;

public final class RestoreAppDataListTask implements Runnable {
    public final String filter;
    public final Context context;
    public final boolean silent;
    public final ProgressDialog progress;
    public final Handler handler;

    public RestoreAppDataListTask(String filter, Context context, boolean silentMode, ProgressDialog dialog, Handler handler) {
        this.filter = filter;
        this.context = context;
        this.silent = silentMode;
        this.progress = dialog;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Document result = null;

        try {
            String account = Settings.getAccount();
            String uuid = Settings.getUuid();
            StringBuilder payload = new StringBuilder();
            payload.append("<account>").append(account).append("</account>");
            payload.append("<uuid>").append(uuid).append("</uuid>");
            payload.append("<miki>").append(this.filter).append("</miki>");
            String request = "<RestoreAppDataList>" + CardReader.encrypt(payload.toString()) + "</RestoreAppDataList>";
            String response = ServerApi.postRequest("restoreappdatalist", request);
            // An empty reply leaves result null, which the UI step treats as an error.
            if (!response.isEmpty()) {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                result = builder.parse(new InputSource(new StringReader(response)));
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            // ignore
        }

        // result is null after an empty reply or any caught network, parser-setup or XML failure;
        // this final copy lets the inner Runnable read it.
        final Document finalResult = result;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                RestoreAppDataListTask task = RestoreAppDataListTask.this;
                Context ctx = task.context;
                // Silent mode neither dismisses the dialog nor shows an alert, so a null result
                // then goes unreported.
                if (!task.silent) task.progress.dismiss();
                if (finalResult != null) {
                    // The Document travels as the obj of a message with what 0.
                    task.handler.sendMessage(task.handler.obtainMessage(0, finalResult));
                } else {
                    if (!task.silent) {
                        AlertHelper.show(ctx, ctx.getString(R.string.error_title), ctx.getString(R.string.backup_restore_error));
                    }
                }
            }
        });
    }
}
