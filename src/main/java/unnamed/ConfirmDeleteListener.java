/*
 * Runs when the delete prompt's yes button is pressed: posts message 0 carrying the listener's
 * record to the adapter's handler, then dismisses the adapter's own dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public final RecordClickListener listener;

    public ConfirmDeleteListener(RecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int c) {

        Handler handler = listener.adapter.handler;
        handler.sendMessage(handler.obtainMessage(0, listener.record));
        listener.adapter.dialog.dismiss();

    }

}
