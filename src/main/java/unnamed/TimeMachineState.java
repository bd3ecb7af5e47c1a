package unnamed;

/**
 * The time picked in the time-machine dialog of the planning screen, in seconds from the period it
 * moves (the start of the current rest, or the end of the last activity for work), and the
 * earliest value the dialog accepts: a rest cannot end before now.
 */
public final class TimeMachineState {
    public static int selectedTime;
    public static int limitTime;
}
