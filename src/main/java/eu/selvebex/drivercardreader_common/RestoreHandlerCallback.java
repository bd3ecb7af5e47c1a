/*
 * Runs on the looper of the Handler that owns it, after the import worker posts its result. The
 * streams are closed first on every path. The backup's configuration is applied only on success,
 * and only then is the archive asked to reload. Each outcome ends with exactly one alert.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import unnamed.AlertHelper;

/**
 * Finishes a restore from a server backup once ArchiveImportRunnable has read its archive part
 * (what 1 = read, arg1 = card files added): closes the streams, applies the backup's configuration
 * part to the settings, refreshes the archive and says how many card files came back.
 */
public final class RestoreHandlerCallback implements Handler.Callback {
    public final DataInputStream dataStream;
    public final ByteArrayInputStream inputStream;
    public final Document backup;
    public final Context context;

    public RestoreHandlerCallback(DataInputStream dataStream, ByteArrayInputStream inputStream, Document backup, Context context) {
        this.dataStream = dataStream;
        this.inputStream = inputStream;
        this.backup = backup;
        this.context = context;
    }

    @Override
    public final boolean handleMessage(Message message) {
        Context ctx = this.context;
        // Closing comes first and on both outcomes; a failure to close is ignored so the result is
        // still reported.
        try {
            this.dataStream.close();
            this.inputStream.close();
        } catch (IOException ignored) {
        }
        if (message.what == 1) {
            // a backup without a readable configuration part still restores its card files
            try {
                // Only the first configuration element is applied. Base64.decode throws
                // IllegalArgumentException on bad input, which the catch below swallows.
                NodeList configuration = this.backup.getElementsByTagName("configuration");
                if (configuration.getLength() > 0) {
                    BackupActions.applyConfiguration(ctx, Base64.decode(configuration.item(0).getTextContent(), Base64.DEFAULT));
                }
            } catch (IOException | IllegalArgumentException ignored) {
            }
            // Sent after the settings are applied, so the reloaded archive sees them.
            ctx.sendBroadcast(new Intent("BROADCAST_REFRESH_ARCHIVE"));
            // arg1, the number of card files added, fills the placeholder of the message.
            AlertHelper.show(ctx, AppSettings.getAppTitle(), ctx.getString(R.string.backup_restored, message.arg1));
        } else {
            AlertHelper.show(ctx, ctx.getString(R.string.error_title), ctx.getString(R.string.backup_restore_error));
        }
        // True tells the Handler that the message was handled.
        return true;
    }
}
