/*
 * Turns a reader timeout raised on a worker thread into a Bluetooth error alert on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import eu.selvebex.drivercardreader_common.R;

/**
 * The reader was connected but stopped answering a command: BluetoothReadTask calls this from its
 * thread, so the alert is posted to the screen.
 */
public final class ReadTimeout {

    public static void handle(final Activity activity, final Handler handler) {
        // runOnUiThread runs the alert at once if already on the UI thread and posts it otherwise;
        // the parameters are final so the anonymous class can capture them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothDialogs.show(activity, handler, R.string.bt_error_timeout);
            }
        });
    }
}
