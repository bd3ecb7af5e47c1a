/*
 * Keeps two preferences in Settings.prefs for the application context: a file-name pattern, only
 * read here, and a read counter.
 */
package eu.selvebex.drivercardreader_common;

/**
 * The card-read preferences: the stored file's name pattern (see AnimatorUtils.buildFileName) and
 * the count of cards read. Its users lock the class around a read-and-write of the counter.
 */
public final class Synchronized {

    public static String getFileNamePattern() {
        return Settings.prefs(AppSettings.appContext).getString("FILENAMEPATTERN", "C_#DATE#_#CARD#.DDD");
    }

    public static int getReadCount() {
        return Settings.prefs(AppSettings.appContext).getInt("READCOUNT", 0);
    }

    public static void setReadCount(int count) {
        // apply() updates the in-memory values at once and writes to disk later, so getReadCount
        // sees the new count immediately.
        Settings.prefs(AppSettings.appContext).edit().putInt("READCOUNT", count).apply();
    }
}
