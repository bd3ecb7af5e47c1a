package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import eu.selvebex.drivercardreader_common.ToDoDialog;

/**
 * Opens the to-do dialog of one stored card on the main thread (MainThreadPoster.postOnMain). The
 * screen's exporter and the two flags travel with it for the dialog's file buttons.
 */
public final class SessionTask implements Runnable {
    public final Context context;
    public final ActivityResultLauncher<Intent> exporter;
    public final long rowId;
    public final boolean first;
    public final boolean second;

    public SessionTask(Context context, ActivityResultLauncher<Intent> exporter, long rowId, boolean first, boolean second) {
        this.context = context;
        this.exporter = exporter;
        this.rowId = rowId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Must run on the main thread since it shows a dialog; the rowId selects the stored card.
        ToDoDialog.show(context, rowId);
    }
}
