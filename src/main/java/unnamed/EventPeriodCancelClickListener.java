/*
 * Click listener that keeps only a context, which it uses to tag the logged event.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.ServerApi;

/**
 * Cancel button of the daily-activities period dialog: logs the click, then closes the shared
 * DateRangeDialog.dialog.
 */
public final class EventPeriodCancelClickListener implements View.OnClickListener {
    public final Context context;

    public EventPeriodCancelClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ServerApi.logEvent(this.context, "SelvebexDialogPeriodForEvent", "onClick[CANCEL]");
        // DateRangeDialog.dialog is a static shared by the period dialogs, so it must have been
        // created by showDateRangeDialog before this click; the event is logged first, so it is
        // recorded even if dismissing fails.
        DateRangeDialog.dialog.dismiss();
    }
}
