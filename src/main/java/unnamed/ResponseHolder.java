package unnamed;

import android.content.Context;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.R;

/**
 * A small piece of work posted with its context and one argument; kind picks which.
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
            case 7:
                AlertHelper.show(this.context, AppSettings.getAppTitle(), this.context.getString(R.string.mail_sent, (String) this.arg));
                break;
        }
    }
}
