/*
 * Keeps the dialog's lower bound in a shared static field. It derives the chosen time by adding
 * TimeOffsetState's offset, cast from long to int.
 */
package unnamed;

/**
 * The earliest time that the time-machine dialog of the planning screen accepts (now: a rest
 * cannot end before it), in seconds from the period it moves (the start of the current rest, or
 * the end of the last activity for work).
 */
public final class TimeMachineState {
    public static int limitTime;

    /** The time chosen in the dialog's spinners, now + their offset, counted as limitTime is. */
    public static int selectedTime() {
        return limitTime + (int) TimeOffsetState.offsetSeconds;
    }
}
