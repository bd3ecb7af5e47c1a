/*
 * Runs start-up database work off the main thread.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.CardData;

/**
 * Work of the app's start, off the main thread (kind 0 is the only kind).
 */
public final class StartupTask implements Runnable {
    public final int kind;

    public StartupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Opening the database once here creates or upgrades it before a screen needs it.
        synchronized (CardData.lock) {
            // The lock keeps this open and close from overlapping other database work that takes
            // the same lock.
            CardData.Logger.getWritableDatabase().close();
        }
    }
}
