/*
 * Packs three booleans into one bit mask, one bit each; combine(true, false, true) gives 1 | 4 =
 * 5, and all false gives 0.
 */
package unnamed;

/**
 * The editing features an activities screen offers, as one int (a tip is chosen by it).
 */
public final class EventFlags {
    public static final int NOTE = 1;
    public static final int HOLIDAY = 2;
    public static final int ACTIVITY = 4;

    /**
     * The bits never overlap, so each flag can be tested back with a bitwise AND.
     */
    public static int combine(boolean showNote, boolean showHoliday, boolean showActivity) {
        return (showNote ? NOTE : 0) | (showHoliday ? HOLIDAY : 0) | (showActivity ? ACTIVITY : 0);
    }
}
