/*
 * Sets the shared start and end of DateRangeDialog, builds the dialog with a PDF export listener
 * for the screen's fines and a cancel listener, then shows it.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.ActivityFine;
import eu.selvebex.drivercardreader_common.Converter.ConverterState;
import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.PdfExportClickListener;
import eu.selvebex.drivercardreader_common.SessionState;

/**
 * The fines screen's PDF menu item: asks for the period, preset to the listed one (the period's
 * first day to the end of the calculation), then PdfExportClickListener exports the listed fines
 * that fall in the chosen days.
 */
public final class FineExportRunnable implements Runnable {
    public final ActivityFine activity;
    public final long rowId;
    public final ConverterState period;

    public FineExportRunnable(ActivityFine activity, long rowId, ConverterState period) {
        this.activity = activity;
        this.rowId = rowId;
        this.period = period;
    }

    @Override
    public void run() {
        // The statics are assigned before showDateRangeDialog builds the dialog.
        DateRangeDialog.startDate = activity.fromDate;
        // endTime is moved to DateUtils.zone at the same instant; e.g. 22:00 UTC becomes 00:00 the
        // next day in a UTC+2 zone.
        DateRangeDialog.endDate = SessionState.getRestResult().endTime.withZoneSameInstant(DateUtils.zone);
        DateRangeDialog.showDateRangeDialog(activity, new PdfExportClickListener(activity.saveLauncher, activity, "PDF", activity.fines), new EventPeriodCancelClickListener(activity));
        // The dialog is read from the static field after showDateRangeDialog, the same field the
        // cancel listener dismisses.
        DateRangeDialog.dialog.show();
    }
}
