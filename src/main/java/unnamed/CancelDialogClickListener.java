/*
 * Cancel-button handler for a dialog: on click it logs a cancel event through ServerApi under the
 * SelvebexDialogTimeMachineWork tag, then dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import eu.selvebex.drivercardreader_common.ServerApi;

public final class CancelDialogClickListener implements View.OnClickListener {

    public final Context context;

    public final androidx.appcompat.app.AlertDialog dialog;

    public CancelDialogClickListener(Context context, androidx.appcompat.app.AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        // The event is logged with the stored context, not the clicked view's, before the dialog
        // closes.
        ServerApi.logEvent(this.context, "SelvebexDialogTimeMachineWork", "onClick[CANCEL]");

        dialog.dismiss();
    }
}
