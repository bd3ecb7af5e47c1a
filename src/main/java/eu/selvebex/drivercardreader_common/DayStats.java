package eu.selvebex.drivercardreader_common;

/**
 * Flags shared between screens and workers.
 */
public final class DayStats {
    /** The free version found the device clock far off the server's. */
    public static boolean clockMismatch;
    /** Lets the fine settings open without a calculated rest result. */
    public static boolean allowWithoutResult;
    /** Set when the stored cards change (a card read or deleted); the archive reloads on its own broadcast. */
    public static boolean refreshNeeded;
}
