/*
 * Runs one of two jobs chosen by kind, casting four untyped arguments to what that job needs. Kind
 * 0 reads each file of a ClipData and saves it in the background for the archive activity,
 * counting finished files on a latch handed to a ResponseHolder on a new thread. Any other kind
 * finds the earliest start and latest end among UsageHeader rows, presets the date range dialog to
 * those days and shows it with an export listener.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.activity.result.ActivityResultLauncher;

import eu.selvebex.drivercardreader_common.ActivityArchive;
import eu.selvebex.drivercardreader_common.ActivityVehicle;
import eu.selvebex.drivercardreader_common.DateRangeDialog;
import eu.selvebex.drivercardreader_common.VehicleExportClickListener;
import eu.selvebex.drivercardreader_common.ParamValue;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

// Kind 0 imports the files of a ClipData into the archive; any other kind opens the export date range dialog
public final class TaskRunnable implements Runnable {

    /**
     * Their meaning depends on kind; a wrong type fails with ClassCastException when run casts it.
     */
    public final Object first, second, third, fourth;
    public final int kind;

    public TaskRunnable(Object arg1, Object arg2, Object arg3, Object arg4, int kind) {
        this.kind = kind;
        first = arg1;
        second = arg2;
        third = arg3;
        fourth = arg4;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ActivityArchive.ImportHandler importHandler = (ActivityArchive.ImportHandler) first;
                final ClipData clipData = (ClipData) second;
                final ParamValue suggestedName = (ParamValue) third;
                final ParamValue fileBytes = (ParamValue) fourth;
                final ActivityArchive activity = importHandler.outer;
                // Sized to one count per clip item: a save's completion callback counts down, and
                // so does an unreadable file, which has no save to wait for.
                final CountDownLatch countDownLatch = new CountDownLatch(clipData.getItemCount());
                // With no clip items the latch starts at zero and no read or save is made.
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    if (DriverCardUtils.readFileFromUri(activity, clipData.getItemAt(i).getUri(), suggestedName, fileBytes)) {
                        // The same two holders serve every item, so after each successful read the
                        // name and bytes are taken into locals before the next read fills them
                        // again.
                        final byte[] lastReadData = fileBytes.getBytesValue();
                        final String fileName = suggestedName.getStringValue();
                        // Blocks the running thread for 500 ms per file read, so n readable files
                        // add n half-second waits before run returns.
                        SystemClock.sleep(500);
                        DriverCardUtils.saveInBackground(activity, "", fileName, lastReadData, result -> {
                            countDownLatch.countDown();
                        });
                    } else {
                        countDownLatch.countDown();
                    }
                }

                // The latch is handed over rather than awaited, so run returns while saves may
                // still be pending.
                new Thread(new ResponseHolder(activity, 0, countDownLatch)).start();

                break;
            default:
                Context context = (Context) first;
                ActivityResultLauncher<Intent> saveLauncher = (ActivityResultLauncher<Intent>) second;
                String reportType = (String) third;
                // This cast checks only that the object is an ArrayList; a wrong element type
                // fails later when a row is taken from it.
                ArrayList<ActivityVehicle.UsageRow> timePeriods = (ArrayList<ActivityVehicle.UsageRow>) fourth;

                ZonedDateTime specifiedDateRangeStart = null;
                ZonedDateTime specifiedDateRangeEnd = null;

                // Both scans visit every row, so their direction only decides ties, where the
                // first row found is kept.
                for (int index = 0; index < timePeriods.size(); index++) {
                    final ActivityVehicle.UsageRow row = timePeriods.get(index);
                    final ActivityVehicle.PeriodType periodType = row.type;
                    final ZonedDateTime startDateTime = row.start;

                    // Find earliest UsageHeader record date
                    if (periodType.equals(ActivityVehicle.PeriodType.UsageHeader) && (specifiedDateRangeStart == null || startDateTime.compareTo(specifiedDateRangeStart) < 0))
                        specifiedDateRangeStart = startDateTime;
                }

                // Find latest UsageHeader record date
                for (int i = timePeriods.size() - 1; i >= 0; i--) {
                    ActivityVehicle.UsageRow row = timePeriods.get(i);
                    final ActivityVehicle.PeriodType periodType = row.type;
                    final ZonedDateTime endDateTime = row.end;

                    if (periodType.equals(ActivityVehicle.PeriodType.UsageHeader) && (specifiedDateRangeEnd == null || endDateTime.compareTo(specifiedDateRangeEnd) > 0))
                        specifiedDateRangeEnd = endDateTime;
                }

                // With no UsageHeader row both ends stay null and no dialog is shown.
                if (specifiedDateRangeStart != null && specifiedDateRangeEnd != null) {
                    // Preset date range based on range extents for UsageHeader records
                    DateRangeDialog.startDate = DateUtils.startOfDay(specifiedDateRangeStart.withZoneSameInstant(DateUtils.zone));
                    // The end goes through the same startOfDay call as the start, after conversion
                    // to DateUtils.zone, rather than to an end-of-day time.
                    DateRangeDialog.endDate = DateUtils.startOfDay(specifiedDateRangeEnd.withZoneSameInstant(DateUtils.zone));

                    DateRangeDialog.showDateRangeDialog(context, new VehicleExportClickListener(saveLauncher, context, reportType, timePeriods),
                            new PeriodCancelClickListener(context));

                    // Shown only after showDateRangeDialog returns, with both static presets
                    // already set.
                    DateRangeDialog.dialog.show();

                }

                break;
        }
    }
}
