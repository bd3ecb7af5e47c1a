/*
 * Logs the refusal under the ActivityMain tag, closes the dialog, then runs DialogRunnable 2.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.ActivityMain;
import eu.selvebex.drivercardreader_common.ServerApi;

/**
 * "No" of the driver-decision dialog: someone who does not drive with the card is shown the main
 * info dialog (DialogRunnable 2), which tells who the free edition is for.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final ActivityMain activity;
    public final AlertDialog dialog;

    public CancelClickListener(ActivityMain activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ServerApi.logEvent(activity, "ActivityMain", "DRIVERDECISION_NO");
        dialog.dismiss();
        // A click arrives on the UI thread, so runOnUiThread runs the runnable at once, after the
        // dismiss.
        activity.runOnUiThread(new DialogRunnable(activity, 2));
    }
}
