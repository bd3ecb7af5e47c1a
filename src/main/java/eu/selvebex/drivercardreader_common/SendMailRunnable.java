/*
 * Sends a card file by e-mail through the backend on a worker thread, then reports the outcome on
 * the UI thread. The mail body is built from localized labels, the driver id in title case, the
 * account and the data language. It is wrapped with the recipient, the file name and the Base64
 * attachment into an XML message, encrypted and posted to senddddinmail. Only a reply of exactly
 * "1" counts as sent; anything else, including the empty reply from a failed request, shows the
 * e-mail error alert.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;

import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.DriverCardUtils;
import unnamed.ProgressDialog;
import unnamed.ResponseHolder;
import unnamed.StringUtil;

public final class SendMailRunnable implements Runnable {
    public final Context context;
    public final String driverId;
    public final byte[] attachment;
    public final String recipientEmail;
    public final String fileName;
    public final ProgressDialog progressDialog;

    public SendMailRunnable(Context context, String driverId, byte[] attachment, String recipientEmail, String fileName, ProgressDialog progressDialog) {
        this.context = context;
        this.driverId = driverId;
        this.attachment = attachment;
        this.recipientEmail = recipientEmail;
        this.fileName = fileName;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        boolean success = false;
        Context ctx = this.context;
        try {
            String account = Settings.getAccount();
            String lngPhone = DriverCardUtils.getSystemLanguage();
            String lngUse = Settings.getLanguage();
            // The language set in the app wins; the phone's language is used only when that
            // setting is empty.
            String lngData = !lngUse.isEmpty() ? lngUse : lngPhone;
            StringBuilder body = new StringBuilder(512).append(ctx.getString(R.string.info_driver));
            body.append(": ").append(StringUtil.toTitleCase(this.driverId)).append("\n");
            body.append(ctx.getString(R.string.info_account)).append(": ").append(account).append("\n");
            body.append(ctx.getString(R.string.info_language)).append(": ").append(lngData).append("\n\n");
            body.append(ctx.getString(R.string.info_body));
            int attachLength = this.attachment != null ? this.attachment.length : 0;
            // room for the Base64-encoded attachment plus the mail body
            int capacity = (((attachLength + 2) / 3) * 4) + (attachLength / 57) + body.length() + 512;
            StringBuilder sbPost = new StringBuilder(capacity);
            sbPost.append("<body>").append(body).append("</body>");
            sbPost.append("<address>").append(this.recipientEmail).append("</address>");
            sbPost.append("<dddname>").append(this.fileName).append("</dddname>");
            // without an attachment the element is empty, and the server answers that nothing was sent
            sbPost.append("<ddddata>").append(this.attachment != null ? Base64.encodeToString(this.attachment, Base64.DEFAULT) : "").append("</ddddata>");
            String post = "<SenDddInMail>" + CardReader.encrypt(sbPost.toString()) + "</SenDddInMail>";
            success = ServerApi.postRequest("senddddinmail", post).equals("1");
        } catch (IOException e) {}
        final boolean _success = success;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                progressDialog.dismiss();
                Context ctx = SendMailRunnable.this.context;
                if (_success) {
                    String message = SendMailRunnable.this.recipientEmail;
                    // The success message is posted only for an Activity context, through a
                    // main-looper Handler, and carries the recipient address.
                    if (ctx instanceof Activity) {
                        new Handler(Looper.getMainLooper()).post(new ResponseHolder(ctx, 7, message));
                    }
                } else {
                    AlertHelper.show(ctx, ctx.getString(R.string.error), ctx.getString(R.string.error_email));
                }
            }
        });
    }
}
