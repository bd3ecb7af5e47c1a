/*
 * Background runnable that waits a fixed delay and then starts the main screen through the
 * application context. The intent carries a boolean extra that asks for the driver-decision
 * prompt.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import eu.selvebex.drivercardreader_common.ActivityMain;

/**
 * Runs on its own thread after the first account was chosen: once the privacy screen has closed,
 * it brings the main screen back to the front with EXTRA_DRIVER_DECISION, and the main screen asks
 * the driver-decision question.
 */
public final class DelayedLaunchTask implements Runnable {
    public final Activity activity;
    public final long delayMs;

    public DelayedLaunchTask(Activity activity, long delayMs) {
        this.activity = activity;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        // SystemClock.sleep blocks the running thread and, unlike Thread.sleep, ignores
        // interrupts. The wait can't be cut short, and running this on the main thread would
        // freeze the UI.
        SystemClock.sleep(delayMs);
        // The application context outlives the finished privacy screen, so the start needs its
        // own task flag; CLEAR_TOP with SINGLE_TOP reaches the running main screen's onNewIntent.
        Intent intent = new Intent(activity.getApplicationContext(), ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The key string must match the one the main screen checks, or the question is never
        // asked.
        intent.putExtra("EXTRA_DRIVER_DECISION", true);
        activity.getApplicationContext().startActivity(intent);
    }
}
