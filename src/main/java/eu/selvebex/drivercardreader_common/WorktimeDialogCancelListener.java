/*
 * Handles the Cancel button of the worktime period dialog by logging the click through ServerApi
 * and dismissing the shared DateRangeDialog without starting any export.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.View;

public final class WorktimeDialogCancelListener implements View.OnClickListener {
    public final Context context;

    public WorktimeDialogCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ServerApi.logEvent(this.context, "SelvebexDialogPeriodForWorktime", "onClick[CANCEL]");
        DateRangeDialog.dialog.dismiss();
    }
}
