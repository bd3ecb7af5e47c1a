/*
 * Holds the card, the start date and the period chosen in the dialog, so that ConverterTask can
 * read them when it runs. onClick keeps a strict order: it logs the click, closes the dialog,
 * opens the progress dialog, raises Converter.running and starts the worker thread.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.View;

import java.time.ZonedDateTime;

import unnamed.ProgressDialog;

/**
 * Click handler for the rest-optimization dialog. It closes the dialog and runs the rest
 * calculation on a background thread while a progress dialog is shown.
 */
public final class RestWorkFutureClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final CardData.CardHolder cardData;
    public final Context context;
    public final Converter.ConverterState calcParams;
    public final ZonedDateTime startDate;

    public RestWorkFutureClickListener(Context context, androidx.appcompat.app.AlertDialog dialog, CardData.CardHolder cardRecord, ZonedDateTime zonedDateTime, Converter.ConverterState dayCounts) {
        this.context = context;
        this.dialog = dialog;
        this.cardData = cardRecord;
        this.startDate = zonedDateTime;
        this.calcParams = dayCounts;
    }

    @Override
    public final void onClick(View v) {
        Context context = this.context;
        ServerApi.logEvent(context, "SelvebexDialogRestOptimization", "WorkInfuture");
        // Dismissed before the progress dialog opens, so the two dialogs never show at once.
        this.dialog.dismiss();
        ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(2131821354));
        // The task receives this listener, so it reads the card, start date and period from these
        // final fields.
        ConverterTask converterTask = new ConverterTask(this, progressDialog);
        // Set before the worker starts. ConverterTask clears it once the calculation step ends,
        // including when the calculator throws.
        Converter.running = true;
        // The worker gets its own thread group and a fixed name, so it stands apart in thread
        // dumps.
        new Thread(new ThreadGroup("tgDddConverter"), converterTask, "tDddConverter").start();
    }
}
