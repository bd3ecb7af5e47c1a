/*
 * Handles the OK button of the period dialog for exporting activities. It holds the chosen format,
 * report settings, event list and category flags, and ExportWorker and the save tasks read these
 * back from it. onClick logs the click, normalizes the shared date range, shows a progress dialog
 * and starts the worker on a new thread.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;

import unnamed.AlertHelper;
import unnamed.DateUtils;
import unnamed.ProgressDialog;

public final class EventExportClickListener implements View.OnClickListener {
    public final Context context;
    public final String format;
    public final PlanningEventBuilder settings;
    /**
     * A raw list; ExportWorker casts each element to ActivityEvent.Entry.
     */
    public final ArrayList events;
    public final boolean showAll;
    public final boolean showBreaks;
    public final boolean showRest;
    public final boolean showWork;
    public final boolean showCardIn;
    public final boolean showFerry;
    public final boolean showOther;
    public final boolean showOutOfScope;
    public final boolean showCustom;
    public final ActivityResultLauncher<Intent> exporter;

    public EventExportClickListener(Context context, String format, PlanningEventBuilder settings, ArrayList events, boolean showAll, boolean showBreaks, boolean showRest, boolean showWork, boolean showCardIn, boolean showFerry, boolean showOther, boolean showOutOfScope, boolean showCustom, ActivityResultLauncher<Intent> exporter) {
        this.context = context;
        this.format = format;
        this.settings = settings;
        this.events = events;
        this.showAll = showAll;
        this.showBreaks = showBreaks;
        this.showRest = showRest;
        this.showWork = showWork;
        this.showCardIn = showCardIn;
        this.showFerry = showFerry;
        this.showOther = showOther;
        this.showOutOfScope = showOutOfScope;
        this.showCustom = showCustom;
        this.exporter = exporter;
    }

    @Override
    public final void onClick(View view) {
        Context ctx = this.context;
        ServerApi.logEvent(ctx, "SelvebexDialogPeriodForEvent", "onClick[OK]");

        try {
            CardData.CardHolder data = SessionState.getDddFile();
            // Without loaded card data nothing is exported and no message is shown, but the dialog
            // is still dismissed.
            if (data != null) {
                // The static range is normalized in place before the thread starts, because the
                // worker reads DateRangeDialog.startDate and endDate directly.
                DateRangeDialog.startDate = DateUtils.normalize(DateRangeDialog.startDate);
                DateRangeDialog.endDate = DateUtils.normalize(DateRangeDialog.endDate);
                ProgressDialog progress = ProgressDialog.show(ctx, ctx.getString(R.string.daily_activities_export_progress_title));
                ExportWorker worker = new ExportWorker(this, data, progress);
                (new Thread(worker)).start();
            }
        } catch (Exception e) {
            // A failure during setup is shown with the exception's message, and no worker runs in
            // that case.
            AlertHelper.show(ctx, ctx.getString(R.string.error_title), e.getMessage());
        }
        // Runs on every path, including after an error alert.
        DateRangeDialog.dialog.dismiss();
    }
}
