/*
 * Click handler for the time machine rest dialog. Once the chosen time is past
 * TimeMachineState.limitTime, it logs the click, closes both the dialog and the calling activity,
 * and opens ActivityPlanning for the row in rest mode.
 */
package eu.selvebex.drivercardreader_common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import unnamed.TimeMachineState;

public final class TimeMachineRestClickListener implements View.OnClickListener {
    public final long rowId;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Context context;
    public final Activity activity;

    public TimeMachineRestClickListener(final Context context, final androidx.appcompat.app.AlertDialog dialog, final Activity activity, final long rowId) {
        this.context = context;
        this.dialog = dialog;
        this.activity = activity;
        this.rowId = rowId;
    }

    @Override
    public final void onClick(View v) {
        // A time at or below the limit does nothing, and the dialog stays open for another choice.
        if (TimeMachineState.selectedTime() > TimeMachineState.limitTime) {
            Context context = this.context;
            ServerApi.logEvent(context, "SelvebexDialogTimeMachineRest", "onClick[OK]");
            this.dialog.dismiss();
            this.activity.finish();
            Intent intent = new Intent(context, ActivityPlanning.class);
            intent.putExtra("EXTRA_ROWID", this.rowId);
            // The selected time is read again here and sent along with the row id and the rest
            // type.
            intent.putExtra("EXTRA_TIMEMACHINE", TimeMachineState.selectedTime());
            intent.putExtra("EXTRA_TIMEMACHINE_TYPE", ActivityPlanning.TimeMachineType.rest);
            context.startActivity(intent);
        }
    }
}
