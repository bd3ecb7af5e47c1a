/*
 * Restores app data from a server backup in two stages. On the calling worker thread, it sends the
 * request id and the two MD5 values, encrypted, to the restoreappdata method and parses any
 * non-empty reply as XML. On the UI thread, it closes the first progress dialog and takes the
 * Base64 database from the reply. It then hands that database to an ArchiveImportRunnable on a new
 * thread, along with a second progress dialog and a main-looper Handler whose
 * RestoreHandlerCallback gets the streams, the reply document and the context. An empty reply, a
 * network or parse error, or a reply without the expected elements all end in the same internet
 * error alert.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.ProgressDialog;
import unnamed.RestoreRequest;

public final class RestoreDataTask implements Runnable {
    public final RestoreRequest request;
    public final Context context;
    public final ProgressDialog progressDialog;

    public RestoreDataTask(RestoreRequest request, Context context, ProgressDialog progressDialog) {
        this.request = request;
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        RestoreRequest req = this.request;
        Document parsedDoc = null;
        try {
            StringBuilder message = new StringBuilder("<id>" + req.id + "</id>");
            message.append("<md5_database>").append(req.md5Database).append("</md5_database>");
            message.append("<md5_configuration>").append(req.md5Configuration).append("</md5_configuration>");
            String response = ServerApi.postRequest("restoreappdata", "<RestoreAppData>" + CardReader.encrypt(message.toString()) + "</RestoreAppData>");

            // An empty reply, which postRequest also returns on a non-200 status or an I/O
            // failure, leaves parsedDoc null.
            if (!response.isEmpty()) {
                parsedDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(response)));
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {}
        final Document resultDoc = parsedDoc;

        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                progressDialog.dismiss();
                Context activity = context;
                if (resultDoc != null) {
                    try {
                        // Only the first backup element and its first database child are read; if
                        // either is missing, item(0) returns null and the exception that follows
                        // reaches the catch below.
                        Element result = (Element) resultDoc.getElementsByTagName("backup").item(0);
                        String base64DatabaseStr = result.getElementsByTagName("database").item(0).getTextContent();
                        byte[] base64Database = Base64.decode(base64DatabaseStr, Base64.DEFAULT);

                        ByteArrayInputStream fis = new ByteArrayInputStream(base64Database);
                        DataInputStream dis = new DataInputStream(fis);

                        // Bound to the main looper, so its callback always runs on the UI thread,
                        // whichever thread sends to it.
                        Handler archiveHandlerAdapter = new Handler(Looper.getMainLooper(), new RestoreHandlerCallback(dis, fis, resultDoc, activity));

                        Context dialogContext = activity;
                        ProgressDialog exportProgressDialog = ProgressDialog.show(dialogContext, dialogContext.getString(R.string.info_loading));
                        new Thread(new ArchiveImportRunnable(dis, dialogContext, exportProgressDialog, archiveHandlerAdapter)).start();
                    } catch (Exception e) {
                        AlertHelper.show(activity, activity.getString(R.string.error), activity.getString(R.string.error_internet));
                    }
                } else {
                    AlertHelper.show(activity, activity.getString(R.string.error), activity.getString(R.string.error_internet));
                }
            }
        });
    }
}
