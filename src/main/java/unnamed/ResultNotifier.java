/*
 * Builds the fines report's file name from the session's card and passes it to the screen's
 * handler.
 */
package unnamed;

import android.os.Handler;

import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.SessionState;

/**
 * Posted by MainThreadUtils for the fines screen's print item: names the report file after the
 * loaded card and hands the name to the screen's handler (message.obj), which builds and saves
 * the report. The two flags are passed through unread (the screen passes false, false).
 */
public final class ResultNotifier implements Runnable {
    public final BaseActivity activity;
    public final Handler handler;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public ResultNotifier(BaseActivity activity, Handler handler, boolean firstFlag, boolean secondFlag) {
        this.activity = activity;
        this.handler = handler;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public void run() {
        CardData.CardHolder card = SessionState.getDddFile();
        // With no card loaded the name is "FINES_.html"; otherwise the card number goes between
        // the prefix and the extension.
        String fileName = "FINES_" + (card != null ? card.cardNumber : "") + ".html";
        // Sent as message what 0 with the name as obj.
        handler.sendMessage(handler.obtainMessage(0, fileName));
    }
}
