package eu.selvebex.drivercardreader_common;

/**
 * Flags shared between screens and workers.
 */
public final class DayStats {
    /** The free version found the device clock far off the server's. */
    public static boolean clockMismatch;
    /** Lets the fine settings open without a calculated rest result. */
    public static boolean allowWithoutResult;
    /** A card was read; the archive list reloads. */
    public static boolean refreshNeeded;
}
