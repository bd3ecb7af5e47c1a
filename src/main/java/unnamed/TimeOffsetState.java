/*
 * Plain shared static fields. TimeMachineState.selectedTime reads offsetSeconds, and nothing here
 * derives it from hours and minutes.
 */
package unnamed;

/**
 * The hour and minute offset chosen in the two spinners of the adjusted-time label. Each spinner
 * stores its own part and reads the other's, so the label shows both together.
 */
public final class TimeOffsetState {
    public static int hours;
    public static int minutes;
    public static long offsetSeconds;
}
