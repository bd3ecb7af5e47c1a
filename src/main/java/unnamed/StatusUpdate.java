/*
 * Sets the Bluetooth reader screen's status text.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.ActivityReaderBluetooth;

/**
 * Sets the status line of the Bluetooth reader screen; BluetoothReadTask posts it to the main
 * thread. kind 0 is the status line, the only one the screen has.
 */
public final class StatusUpdate implements Runnable {
    public final ActivityReaderBluetooth activity;
    public final int kind;
    public final String text;

    public StatusUpdate(ActivityReaderBluetooth activity, int kind, String text) {
        this.activity = activity;
        this.kind = kind;
        this.text = text;
    }

    @Override
    public void run() {
        // Touches a view, so this must run on the main thread; the text is set whatever kind
        // holds.
        activity.statusText.setText(text);
    }
}
