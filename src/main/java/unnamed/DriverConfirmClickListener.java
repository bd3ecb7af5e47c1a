/*
 * Click handler that only logs a yes event through ServerApi and closes the dialog.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.ActivityMain;
import eu.selvebex.drivercardreader_common.ServerApi;

/**
 * "Yes" of the driver-decision dialog: the user drives with the card, so the free edition fits and
 * nothing more is asked.
 */
public final class DriverConfirmClickListener implements View.OnClickListener {
    public final ActivityMain activity;
    public final AlertDialog dialog;

    public DriverConfirmClickListener(ActivityMain activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The event is logged with the activity as context before the dialog is dismissed; nothing
        // else is stored.
        ServerApi.logEvent(activity, "ActivityMain", "DRIVERDECISION_YES");
        dialog.dismiss();
    }
}
