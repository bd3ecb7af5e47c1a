/*
 * Runnable that acts on a finished stored-record export according to mode.
 */
package unnamed;

import android.content.Context;

import eu.selvebex.drivercardreader_common.ActivityArchive;
import eu.selvebex.drivercardreader_common.CardData;

/**
 * Shows the result of a stored record's export on the UI thread. Mode 2 (the archive row's export
 * button) offers the record's card file to open, share or save a copy of; card holds the file
 * parsed by ExportRecordTask.
 */
public final class ReportResultRunnable implements Runnable {
    public final Context context;
    public final CardData.CardHolder stored;
    public final DriverCardData card;
    public final int mode;

    public ReportResultRunnable(Context context, CardData.CardHolder stored, DriverCardData card, int mode) {
        this.context = context;
        this.stored = stored;
        this.card = card;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Only mode 2 acts; any other mode makes run do nothing.
        switch (this.mode) {
            case 2:
                // The context must be an ActivityArchive, or the cast throws; the stored file's
                // name and bytes are offered as a "DDD" save.
                FileSaver.save(this.context, ((ActivityArchive) this.context).saveLauncher, this.stored.fileName,
                        this.stored.data, "DDD");
                break;
        }
    }
}
