/*
 * One activity period with a kind, a team mode and a start. Its end stays settable, so the period
 * can be extended after it is created.
 */
package unnamed;

import java.time.ZonedDateTime;

/** One period of one activity (driving, work, availability or rest) in one mode, from start to end. */
public final class DddConverter {
    public final ActivityEntry2.ActivityKind kind;
    public final ActivityEntry2.TeamMode team;
    public final ZonedDateTime startTime;
    public ZonedDateTime endTime;

    public DddConverter(ActivityEntry2.ActivityKind kind, ActivityEntry2.TeamMode team, ZonedDateTime startTime, ZonedDateTime endTime) {
        this.kind = kind;
        this.team = team;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public final int seconds() {
        // The result is negative when endTime lies before startTime.
        return DateUtils.secondsBetween(startTime, endTime);
    }
}
