/*
 * Immutable holder of one int index, set once in the constructor.
 */
package unnamed;

/** One week of a weekly-rest check; dayIndex indexes DateUtils.WEEK_STARTS. */
public final class WeekSlot {
    public final int dayIndex;

    public WeekSlot(int dayIndex) {
        this.dayIndex = dayIndex;
    }
}
