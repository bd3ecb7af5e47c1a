/*
 * Starts the rest-optimization calculation when its button is clicked. It logs the action, closes
 * the choice dialog, shows a progress dialog and runs a DddConverterRunnable on a new named
 * thread. That runnable and OpenRestActivityRunnable read back these fields, and
 * OpenRestActivityRunnable passes restOptions to the rest screen.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.View;

import java.time.ZonedDateTime;

import unnamed.ProgressDialog;

public final class RestOptimizationClickListener implements View.OnClickListener {
    public final Context context;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final CardData.CardHolder dddFile;
    public final ZonedDateTime calculationDate;
    public final Converter.ConverterState restOptions;

    public RestOptimizationClickListener(Context context, androidx.appcompat.app.AlertDialog dialog, CardData.CardHolder dddFile,
            ZonedDateTime calculationDate, Converter.ConverterState restOptions) {
        this.context = context;
        this.dialog = dialog;
        this.dddFile = dddFile;
        this.calculationDate = calculationDate;
        this.restOptions = restOptions;
    }

    @Override
    public final void onClick(View v) {
        Context context = this.context;
        ServerApi.logEvent(context, "SelvebexDialogRestOptimization", "WorkNow");
        this.dialog.dismiss();
        ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.info_loading));
        DddConverterRunnable converterRunnable = new DddConverterRunnable(this, progressDialog);
        // Set before the thread starts; DddConverterRunnable clears it when done, whether or not
        // the calculation threw.
        Converter.running = true;
        ThreadGroup threadGroup = new ThreadGroup("tgDddConverter");
        new Thread(threadGroup, converterRunnable, "tDddConverter").start();
    }
}
