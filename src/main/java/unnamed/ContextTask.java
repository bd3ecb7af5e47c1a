/*
 * Runnable that carries a context and a kind code, and acts only for kind 1. That kind shows an
 * alert titled with the app title and carrying the backup-done message.
 */
package unnamed;

import android.content.Context;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.R;

/**
 * A small piece of work posted with its context; kind picks which.
 * Kind 1: the backup of the app data reached the server.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 1 finishes without effect.
        switch (this.kind) {
            case 1:
                AlertHelper.show(this.context, AppSettings.getAppTitle(), this.context.getString(R.string.backup_done));
                break;
        }
    }
}
