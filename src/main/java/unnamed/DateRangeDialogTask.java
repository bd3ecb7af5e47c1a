/*
 * Finds the span of days covered by the CountryHeader entries and opens a date-range dialog for
 * it. The earliest header start and latest header end are moved into DateUtils.zone and set to the
 * start of their day. They are then written to DateRangeDialog's static fields before the dialog
 * is built with an export listener and a cancel listener, and then shown. When no header entry
 * exists, nothing is shown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import eu.selvebex.drivercardreader_common.ActivityCountry;
import eu.selvebex.drivercardreader_common.CountryExportClickListener;
import eu.selvebex.drivercardreader_common.DateRangeDialog;

import java.time.ZonedDateTime;
import java.util.ArrayList;

public final class DateRangeDialogTask implements Runnable {

    public final Context context;

    public final String label;

    public final byte homeNation;

    public final ActivityResultLauncher<Intent> exporter;

    /**
     * Raw list; each element is cast to ActivityCountry.ActivityEntry, so an element of any other
     * type throws ClassCastException.
     */
    public final ArrayList entries;

    /**
     * The exporter is stored in a field and later passed to the export listener.
     */
    public DateRangeDialogTask(Context context, ActivityResultLauncher<Intent> exporter, String label, ArrayList entries, byte homeNation) {
        this.context = context;
        this.exporter = exporter;

        this.label = label;
        this.entries = entries;

        this.homeNation = homeNation;
    }

    @Override
    public final void run() {
        ZonedDateTime minDate = null;
        ZonedDateTime maxDate = null;

        // Keeps the earliest start among CountryHeader entries and skips other kinds; headers
        // starting on day 3 and then day 1 leave day 1.
        for (int i = 0; i < entries.size(); i++) {

            ActivityCountry.ActivityEntry activityEntry = (ActivityCountry.ActivityEntry) entries.get(i);

            ActivityCountry.ActivityKind kind = activityEntry.kind;
            ZonedDateTime start = activityEntry.start;

            if (kind.equals(ActivityCountry.ActivityKind.CountryHeader) && (minDate == null || start.compareTo(minDate) < 0))
                minDate = start;
        }

        // Walks the whole list from the end, so the direction does not change the result; headers
        // ending on day 10 and day 12 leave day 12.
        for (int i = entries.size() - 1; i >= 0; --i) {

            ActivityCountry.ActivityEntry activityEntry = (ActivityCountry.ActivityEntry) entries.get(i);

            ActivityCountry.ActivityKind kind = activityEntry.kind;
            ZonedDateTime end = activityEntry.end;

            if ((kind.equals(ActivityCountry.ActivityKind.CountryHeader)) && (maxDate == null || end.compareTo(maxDate) > 0))
                maxDate = end;
        }

        // The first header sets both bounds at once, so they are either both set or both null.
        if ((minDate != null) && (maxDate != null)) {
            // Each bound keeps its instant but takes DateUtils.zone first, so the truncated day is
            // the calendar day in that zone.
            DateRangeDialog.startDate = DateUtils.startOfDay(minDate.withZoneSameInstant(DateUtils.zone));
            DateRangeDialog.endDate = DateUtils.startOfDay(maxDate.withZoneSameInstant(DateUtils.zone));

            DateRangeDialog.showDateRangeDialog(context, new CountryExportClickListener(context, label, entries, homeNation, exporter), new PeriodCancelClickListener(context));
            DateRangeDialog.dialog.show();
        }
    }
}
