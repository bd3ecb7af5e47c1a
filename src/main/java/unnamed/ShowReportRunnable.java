/*
 * Prepares and opens the date-range dialog for an export. run() writes the start and end dates
 * into DateRangeDialog's static fields and pushes the end date out to the latest event time. It
 * then opens the dialog with an EventExportClickListener, which carries the format, reader,
 * events, section flags and launcher, and an EventPeriodCancelClickListener. The constructor only
 * stores these values.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import eu.selvebex.drivercardreader_common.ActivityEvent;
import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.EventExportClickListener;
import eu.selvebex.drivercardreader_common.PlanningEventBuilder;

import java.time.ZonedDateTime;
import java.util.ArrayList;

public final class ShowReportRunnable implements Runnable {
    public final Context context;
    public final ActivityResultLauncher<Intent> exporter;
    // "PDF", "PDF/GRAPHONLY" or "CSV", as ExportWorker reads it.
    public final String format;
    public final PlanningEventBuilder reader;
    /**
     * May be null. In that case the end date is not extended, and null is passed on to the export
     * listener.
     */
    public final ArrayList events;
    public final ZonedDateTime startTime;
    public final ZonedDateTime endTime;
    /**
     * The nine show flags are passed unchanged, in this order, to EventExportClickListener.
     */
    public final boolean showDetails;
    public final boolean showTrips;
    public final boolean showActivities;
    public final boolean showEvents;
    public final boolean showFaults;
    public final boolean showControls;
    public final boolean showVehicles;
    public final boolean showGnss;
    public final boolean showSensors;

    @Override
    public final void run() {
        // These static fields are shared with DateRangeDialog and overwritten on every run, so
        // dates from an earlier run do not survive.
        DateRangeDialog.startDate = DateUtils.normalize(this.startTime);
        DateRangeDialog.endDate = DateUtils.normalize(this.endTime);
        ArrayList events = this.events;
        if (events != null) {
            // Extend the end date to the latest entry among the events
            for (Object element : events) {
                // Every element must be an ActivityEvent.Entry or the cast throws
                // ClassCastException; entries without a record (day headers) are skipped.
                ActivityEntry2 entry = ((ActivityEvent.Entry) element).entry;
                if (entry != null) {
                    // Each entry time is converted to DateUtils.zone, and the raw converted time
                    // is compared with the already normalized endDate. Example: an entry two days
                    // after endDate makes compareTo positive, so endDate becomes that entry's
                    // normalized time, while an earlier entry leaves endDate as it is.
                    ZonedDateTime time = entry.time.withZoneSameInstant(DateUtils.zone);
                    if (time.compareTo(DateRangeDialog.endDate) > 0) {
                        DateRangeDialog.endDate = DateUtils.normalize(time);
                    }
                }
            }
        }

        // show() is called on the static DateRangeDialog.dialog right after this call, so
        // showDateRangeDialog must have left that field set.
        DateRangeDialog.showDateRangeDialog(
                this.context, new EventExportClickListener(this.context, this.format,
                        this.reader, events, this.showDetails, this.showTrips,
                        this.showActivities, this.showEvents, this.showFaults, this.showControls,
                        this.showVehicles, this.showGnss, this.showSensors, this.exporter),
                new EventPeriodCancelClickListener(this.context));
        DateRangeDialog.dialog.show();
    }

    public ShowReportRunnable(Context context, ActivityResultLauncher<Intent> exporter, String format, PlanningEventBuilder reader,
            ArrayList events, ZonedDateTime startTime, ZonedDateTime endTime, boolean showDetails, boolean showTrips,
            boolean showActivities, boolean showEvents, boolean showFaults,
            boolean showControls, boolean showVehicles, boolean showGnss,
            boolean showSensors) {
        this.context = context;
        this.exporter = exporter;
        this.format = format;
        this.reader = reader;
        this.events = events;
        this.startTime = startTime;
        this.endTime = endTime;
        this.showDetails = showDetails;
        this.showTrips = showTrips;
        this.showActivities = showActivities;
        this.showEvents = showEvents;
        this.showFaults = showFaults;
        this.showControls = showControls;
        this.showVehicles = showVehicles;
        this.showGnss = showGnss;
        this.showSensors = showSensors;
    }
}
