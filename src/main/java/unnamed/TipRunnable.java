/*
 * A Runnable that holds its inputs in final fields and does all its work in run, so it can be
 * posted and run later. When run, it may show an alert with a tip on the given activity.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.R;

/**
 * Shows a tip on a screen. Kind 0 is the activities screen's: how to add what its flags
 * (EventFlags) allow there.
 */
public final class TipRunnable implements Runnable {
    public final Activity activity;
    public final int flags;
    public final int kind;

    public TipRunnable(Activity activity, int flags, int kind) {
        this.activity = activity;
        this.flags = flags;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Nothing can be added there, or the screen has closed meanwhile.
        if (kind != 0 || flags == 0 || activity.isFinishing()) {
            return;
        }
        // Activity or holiday bits choose the edit tip, and any other nonzero flags choose the
        // note tip. For example, flags with neither bit set show events_tip_note.
        int message = (flags & (EventFlags.ACTIVITY | EventFlags.HOLIDAY)) != 0 ? R.string.events_tip_edit : R.string.events_tip_note;
        // A null listener on the OK button leaves the default behaviour, so the dialog simply
        // closes.
        new AlertDialog.Builder(activity, R.style.MaterialAlertDialog)
                .setTitle(R.string.events_tip_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
