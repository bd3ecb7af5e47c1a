/*
 * Writes one fixed line to the app log when run; it carries no exception or task state, so the
 * line never says what failed.
 */
package unnamed;

/**
 * Posted to the main thread when a BackgroundTask's doInBackground threw: the failure goes to the
 * app's log, and onPostExecute does not run.
 */
public final class ErrorRunnable implements Runnable {

    @Override
    public final void run() {
        DriverCardUtils.writeLog("BackgroundTask: doInBackground failed");
    }
}
