/*
 * Handles the OK button of the fine-period dialog and logs the click. If a card file is loaded in
 * SessionState, it cuts the dialog's start and end dates back to the start of their day, shows a
 * progress dialog and starts a PdfBuildRunnable thread. The build and save steps later read the
 * entries, the exporter launcher and the type given here.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;

import unnamed.AlertHelper;
import unnamed.CardReader;
import unnamed.DateUtils;
import unnamed.ProgressDialog;

public final class PdfExportClickListener implements View.OnClickListener {
    public final Context context;
    public final ArrayList entries;
    public final ActivityResultLauncher<Intent> exporter;
    public final String type;

    public PdfExportClickListener(ActivityResultLauncher<Intent> exporter, Context context, String type, ArrayList entries) {
        this.context = context;
        this.entries = entries;
        this.exporter = exporter;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        Context context = this.context;
        ServerApi.logEvent(context, "SelvebexDialogPeriodForFine", "onClick[OK]");
        try {
            CardData.CardHolder driverData = SessionState.getDddFile();
            if (driverData != null) {
                DateRangeDialog.startDate = DateUtils.startOfDay(DateRangeDialog.startDate);
                DateRangeDialog.endDate = DateUtils.startOfDay(DateRangeDialog.endDate);
                ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.info_loading));
                new Thread(new PdfBuildRunnable(this, driverData, progressDialog)).start();
            }
        } catch (Exception e) {
            AlertHelper.show(context, context.getString(R.string.error), e.getMessage());
        }
        // Runs on every path, so the period dialog closes even when no card is loaded or after an
        // error alert.
        DateRangeDialog.dialog.dismiss();
    }
}
