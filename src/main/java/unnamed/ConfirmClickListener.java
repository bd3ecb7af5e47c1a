/*
 * Records a confirmation analytics event, closes the dialog, and then hands control back to the
 * owning handler by sending it a message.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import eu.selvebex.drivercardreader_common.ServerApi;

public final class ConfirmClickListener implements View.OnClickListener {
    public final Context context;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Handler handler;

    public ConfirmClickListener(Context context, Handler handler,
                                androidx.appcompat.app.AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        ServerApi.logEvent(this.context, "SelvebexDialogTimeMachineType", "WorkInfuture");
        this.dialog.dismiss();
        Handler target = this.handler;
        // Code 2 is only meaningful to whatever handles this Handler's messages; obtaining the
        // message from the same handler makes that handler its target.
        int confirmMessageId = 2;
        this.handler.sendMessage(target.obtainMessage(confirmMessageId));
    }
}
