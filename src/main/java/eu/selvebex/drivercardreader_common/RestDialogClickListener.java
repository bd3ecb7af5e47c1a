/*
 * Handles the OK click of the rest-period date dialog by logging the event, normalizing the start
 * and end dates kept in DateRangeDialog's static fields, showing a progress dialog and starting a
 * background thread that runs RestPdfTask. That task later hands its bytes to RestPdfCallback on
 * the UI thread. Nothing is generated when SessionState returns no card holder.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import androidx.activity.result.ActivityResultLauncher;

import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.DateUtils;
import unnamed.ProgressDialog;

public final class RestDialogClickListener implements View.OnClickListener {

    /**
     * Kept for RestPdfTask and RestPdfCallback, which read the context, rows, type and launcher
     * through their outer reference.
     */
    public final Context               context;
    public final String                type;
    public final ArrayList             rows;
    public final ActivityResultLauncher<Intent> exporter;

    public RestDialogClickListener(ActivityResultLauncher<Intent> pExporter, Context pContext, String pType, ArrayList rows) {
        this.context   = pContext;
        this.rows      = rows;
        this.exporter  = pExporter;
        this.type      = pType;
    }

    @Override
    public final void onClick(View pV) {

        Context t = context;
        ServerApi.logEvent(t, "SelvebexDialogPeriodForRest", "onClick[OK]");
        try {
            CardData.CardHolder driver = SessionState.getDddFile();
            if (driver != null) {
                // Normalization writes back into the shared static fields, which RestPdfTask reads
                // from its own thread, so it must happen before the thread starts.
                DateRangeDialog.startDate = DateUtils.normalize(DateRangeDialog.startDate);
                DateRangeDialog.endDate = DateUtils.normalize(DateRangeDialog.endDate);

                final ProgressDialog dialog = ProgressDialog.show(t, t.getString(R.string.generate_pdf));
                Thread thread = new Thread(new RestPdfTask( RestDialogClickListener.this, driver, dialog));
                thread.start();
            }
        } catch (Exception ex) {
            // A failure before the thread starts is shown as an alert with the exception's
            // message.
            AlertHelper.show(t,t.getString(R.string.save_error), ex.getMessage());
        }
        // The date dialog is dismissed after the attempt, including when an exception was caught
        // above.
        DateRangeDialog.dialog.dismiss();
    }
}
