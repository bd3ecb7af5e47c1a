/*
 * Builds a self-contained HTML page as a string and hands its UTF-8 bytes to FileSaver.saveCopy.
 * The header comes from the session's card holder and the fromDate to cardDate period; each fine
 * becomes one table row, and an empty list gets one row with the empty-table text.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.ActivityFine;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.SessionState;

/**
 * The fines screen's printable report: the listed fines as an HTML page (card holder, card,
 * period, then one row per fine with its time, rule, duration and severity marks as in the PDF),
 * saved where the user picks through the screen's save launcher. mode is 0 from the screen and
 * not read.
 */
public final class FineReportRunnable implements Runnable {
    public final ActivityFine activity;
    public final ActivityResultLauncher<Intent> saveLauncher;
    public final String fileName;
    public final ArrayList<WorkEntry> fines;
    public final ZonedDateTime fromDate;
    public final ZonedDateTime cardDate;
    public final int mode;

    public FineReportRunnable(ActivityFine activity, ActivityResultLauncher<Intent> saveLauncher, String fileName, ArrayList<WorkEntry> fines, ZonedDateTime fromDate, ZonedDateTime cardDate, int mode) {
        this.activity = activity;
        this.saveLauncher = saveLauncher;
        this.fileName = fileName;
        this.fines = fines;
        this.fromDate = fromDate;
        this.cardDate = cardDate;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The card holder is read from the session when run executes and must be loaded, since
        // getFullName and cardNumber are used without a null check.
        CardData.CardHolder card = SessionState.getDddFile();
        // All text from strings, the card or the fines goes through htmlEncode, so a < or & in a
        // name shows as text instead of breaking the markup.
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>");
        html.append(TextUtils.htmlEncode(fileName)).append("</title></head><body>\n<h2>");
        html.append(TextUtils.htmlEncode(activity.getString(R.string.common_fullname) + " " + card.getFullName())).append("</h2>\n<p>");
        html.append(TextUtils.htmlEncode(activity.getString(R.string.common_card_number) + " " + card.cardNumber)).append("<br>");
        html.append(TextUtils.htmlEncode(activity.getString(R.string.menu_export_period) + ": " + DateUtils.formatDate(fromDate) + " - " + DateUtils.formatDate(cardDate))).append("</p>\n<table border=\"1\" cellpadding=\"4\">\n");
        for (WorkEntry fine : fines) {
            // OTHER fines get "!"; others get one star per severity ordinal, e.g. ordinal 2 gives
            // "**" and ordinal 0 an empty cell. The mark is appended unencoded because it holds
            // only "!" or stars.
            String mark = fine.source.equals(WorkEntry.Source.OTHER) ? "!" : "****".substring(0, fine.severity.ordinal());
            html.append("<tr><td>").append(TextUtils.htmlEncode(fine.getTimeText()))
                    .append("</td><td>").append(TextUtils.htmlEncode(StringUtil.localizeTokens(activity, fine.getDescription(activity))))
                    .append("</td><td>").append(TextUtils.htmlEncode(fine.getDurationText()))
                    .append("</td><td>").append(mark).append("</td></tr>\n");
        }
        // With no fines, one single-cell row with the empty-table text is added.
        if (fines.isEmpty()) {
            html.append("<tr><td>").append(TextUtils.htmlEncode(activity.getString(R.string.readerdetail_datatable_empty))).append("</td></tr>\n");
        }
        html.append("</table>\n</body></html>\n");
        // Bytes are UTF-8 to match the meta charset; saveCopy takes the MIME type from fileName,
        // so a name ending in .html is offered as application/octet-stream.
        FileSaver.saveCopy(saveLauncher, html.toString().getBytes(StandardCharsets.UTF_8), fileName);
    }
}
