/*
 * Drains the usage-log table, row by row in the order listLog returns, either posting each line
 * or, when submit is false, discarding it.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.ServerApi;

/**
 * Sends the queued usage-log lines (CardData's log table) to the server, oldest first. A line
 * leaves the queue once the server answered it; without an answer the rest waits for the next
 * run. Lines of the developer account (submit false) are dropped unsent.
 */
public final class SendLogRunnable implements Runnable {
    public final Context context;
    public final boolean submit;

    public SendLogRunnable(Context context, boolean submit) {
        this.context = context;
        this.submit = submit;
    }

    @Override
    public final void run() {
        // One run at a time, so two runs never send the same line.
        synchronized (SendLogRunnable.class) {
            for (CardData.LogEntry entry : CardData.Logger.listLog()) {
                if (submit) {
                    String answer;
                    try {
                        // An IOException counts as no answer, like an empty reply.
                        answer = ServerApi.postRequest("log", entry.message);
                    } catch (IOException e) {
                        answer = "";
                    }
                    if (answer.isEmpty()) {
                        // Stops at the first unanswered line; it and all later lines stay for the
                        // next run.
                        return;
                    }
                }
                // Reached after a non-empty answer, or at once when submit is false, so the table
                // is emptied without sending.
                CardData.Logger.deleteLog(entry.id);
            }
        }
    }
}
