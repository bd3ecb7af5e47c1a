/*
 * Holds static state only. The enum names the period choices in rising order of length, and the
 * running flag is a plain static field that the worker and the screens read and write without a
 * lock.
 */
package eu.selvebex.drivercardreader_common;

import java.io.Serializable;

/**
 * The period an analysis covers (7, 28 or 56 days, or a year), passed between screens as
 * EXTRA_NDAYS, and the flag that a calculation is running.
 */
public final class Converter {
    /** Set while a card is being calculated; the menus hide their result items meanwhile. */
    public static boolean running;

    /**
     * Enum constants are serialized by name, so reordering these keeps intent extras readable
     * while renaming one does not.
     */
    public enum ConverterState implements Serializable {nDay7, nDay28, nDay56, nYear}
}
