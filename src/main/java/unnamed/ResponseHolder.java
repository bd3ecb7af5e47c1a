/*
 * Runnable that runs a small task chosen by kind, using a context and one untyped argument that
 * each kind casts to what it needs.
 */
package unnamed;

import android.content.Context;

import eu.selvebex.drivercardreader_common.ActivityRest;
import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.R;

/**
 * A small piece of work posted with its context and one argument; kind picks which.
 * Kind 6: the rest optimisation of the card in arg (past the gates of the to-do dialog's rests).
 * Kind 7: the backend has mailed the card file to the address in arg.
 */
public final class ResponseHolder implements Runnable {
    public final Context context;
    public final int kind;
    public final Object arg;

    public ResponseHolder(Context context, int kind, Object arg) {
        this.context = context;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0: files picked for the archive (TaskRunnable): once every one is saved or
                // skipped (the latch in arg), the archive lists them.
                try {
                    ((java.util.concurrent.CountDownLatch) this.arg).await();
                } catch (InterruptedException ignored) {
                }
                this.context.sendBroadcast(new android.content.Intent("BROADCAST_REFRESH_ARCHIVE"));
                break;
            case 1:
                // Kind 1: ActivityHtmlByUrl's page, loaded into the WebView in arg.
                ((android.webkit.WebView) this.arg).loadUrl(((eu.selvebex.drivercardreader_common.ActivityHtmlByUrl) this.context).url);
                break;
            case 6:
                ActivityRest.showOptimization(this.context, (CardData.CardHolder) this.arg);
                break;
            case 7:
                // mail_sent takes the address as its format argument.
                AlertHelper.show(this.context, AppSettings.getAppTitle(), this.context.getString(R.string.mail_sent, (String) this.arg));
                // Kinds not listed do nothing.
                break;
        }
    }
}
