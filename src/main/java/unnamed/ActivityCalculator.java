/*
 * Runs in a fixed order within calculate: buildPeriods turns activity records into merged periods
 * and rest blocks, buildWeeksAndDays writes the week and day tables into static DateUtils fields,
 * findRests walks the blocks and checks each duty between rests, and checkWeeks and checkFerries
 * then check the results. weekIndex and the per-week extensions counter depend on those static
 * tables, so the rest search and the duty checks must follow buildWeeksAndDays. Every check
 * reports through fine, which appends to workEntries, and the lists are only ever appended to, so
 * one instance holds the result of the calls made on it.
 */
package unnamed;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.SettingsHelper;
import unnamed.ActivityEntry.EntryKind;
import unnamed.ActivityEntry2.ActivityKind;
import unnamed.ActivityEntry2.TeamMode;
import unnamed.WorkEntry.FineType;
import unnamed.WorkEntry.Severity;
import unnamed.WorkEntry.Source;

/**
 * The driving and rest-time analysis of one card's timeline. calculate() turns the activity
 * records into periods (converters), finds the daily and weekly rests (activityEntries) and the
 * work periods between them (workPeriods), totals each day (days) and checks the rules of
 * Regulation (EC) 561/2006, Regulation (EU) 165/2014 and Directive 2002/15/EC (workEntries).
 * Days and weeks are taken in DateUtils.zone; weeks run from Monday 00:00.
 */
public final class ActivityCalculator {
    /** TRUE: start with the first record; FALSE: start with the first regular weekly rest (45 h). */
    public enum TriStateValue {TRUE, FALSE}

    /** TRUE: the last activity lasts until the time given (now or a planned time); FALSE: the data ends with its last record. */
    public enum BoolFlag {TRUE, FALSE}

    /**
     * Called with 20, 40, 70 and 100 as the stages finish; a null Progress is accepted.
     */
    public interface Progress {
        void onProgress(int percent);
    }

    /** One local day of the data, and whether it is a holiday. */
    public static final class Day {
        /**
         * Midnight of a local day in DateUtils.zone.
         */
        public final ZonedDateTime date;
        public boolean holiday;

        Day(ZonedDateTime date) {
            this.date = date;
        }
    }

    // A run of rest periods without anything between them.
    static final class Block {
        /**
         * start is the start of the first rest period in the run and end the end of the last;
         * periods join only when one ends exactly where the next starts.
         */
        ZonedDateTime start;
        ZonedDateTime end;
        boolean manual;
        /**
         * Sum of the rest seconds whose team is Egyedul or Szemelyzet; addRest compares it with
         * the block length.
         */
        int insertedSeconds;

        int seconds() {
            return DateUtils.secondsBetween(start, end);
        }
    }

    /**
     * Seconds per hour and per minute; 270 * M is 16,200 s, 4 h 30.
     */
    static final int H = 3600;
    static final int M = 60;

    public final ArrayList<ActivityEntry2> records;
    public final ArrayList<NationChange> slotChanges;
    public final ArrayList<DateRange> ranges;
    public final ArrayList<CardData.HolidayRecord> holidays;
    public final ZonedDateTime readTime;
    public ZonedDateTime startTime;
    public ZonedDateTime endTime;
    /** The activity periods of the whole card, in time order. */
    public final ArrayList<DddConverter> converters = new ArrayList<>();
    /** The daily and weekly rests from startTime on, in time order. */
    public final ArrayList<ActivityEntry> activityEntries = new ArrayList<>();
    /** The work periods between the rests. */
    public final ArrayList<ActivityEntry> workPeriods = new ArrayList<>();
    public final ArrayList<Day> days = new ArrayList<>();
    /** The infringements, in time order. */
    public final ArrayList<WorkEntry> workEntries = new ArrayList<>();

    /**
     * Filled by buildPeriods and read by calculate (to find the first 45 h block) and findRests.
     */
    final ArrayList<Block> blocks = new ArrayList<>();
    /**
     * One counter per week, at the same index as DateUtils.WEEK_STARTS; checkDuty adds one for
     * each duty with more than 9 h of driving.
     */
    final ArrayList<Integer> extensions = new ArrayList<>();
    boolean busMode;

    public ActivityCalculator(ArrayList<ActivityEntry2> records, ArrayList<NationChange> slotChanges, ArrayList<DateRange> ranges, ArrayList<CardData.HolidayRecord> holidays, ZonedDateTime time) {
        this.records = records;
        this.slotChanges = slotChanges;
        this.ranges = ranges;
        this.holidays = holidays;
        this.readTime = time;
    }

    /**
     * Returns 0, -1000 when the card holds no activity, or -2000 when start is FALSE and no
     * regular weekly rest (45 h) is found to start from. The last argument is unused (every
     * caller passes false).
     */
    public final int calculate(Progress progress, TriStateValue start, BoolFlag untilTime, boolean unused) {
        // Read once per run, so every check of this run uses the same mode.
        busMode = SettingsHelper.isBusMode();
        // Place, Note, ferry and border records are dropped here; the checks read them from
        // records directly.
        ArrayList<ActivityEntry2> acts = new ArrayList<>();
        for (ActivityEntry2 record : records) {
            if (isActivity(record.kind)) {
                acts.add(record);
            }
        }
        if (acts.isEmpty()) {
            return -1000;
        }
        // Takes the last activity in list order as the latest, so records must come in time order.
        ZonedDateTime last = acts.get(acts.size() - 1).time;
        // With untilTime TRUE and readTime after the last record, the last activity lasts until
        // readTime; otherwise endTime is the last record's time, and that last activity then has
        // zero length and buildPeriods skips it.
        endTime = untilTime == BoolFlag.TRUE && readTime != null && readTime.compareTo(last) > 0 ? readTime : last;
        buildPeriods(acts);
        report(progress, 20);

        // First block of at least 162,000 s; it is searched in every mode but used only when start
        // is FALSE.
        Block first45 = null;
        for (Block block : blocks) {
            if (block.seconds() >= 45 * H) {
                first45 = block;
                break;
            }
        }
        if (start == TriStateValue.FALSE) {
            if (first45 == null) {
                return -2000;
            }
            startTime = first45.start;
        } else {
            startTime = converters.get(0).startTime;
        }
        // Needs startTime and endTime set, and must come before findRests because weekIndex and
        // extensions depend on the tables it writes.
        buildWeeksAndDays();
        report(progress, 40);

        // Passing first45 records it as the first weekly rest and starts the search after it; null
        // starts the search at startTime.
        findRests(start == TriStateValue.FALSE ? first45 : null);
        report(progress, 70);

        // checkWeeks reads the weekly rests that findRests added to activityEntries.
        checkWeeks();
        checkFerries();
        // Fines are added stage by stage; this orders them by start, and List.sort is stable, so
        // equal starts keep the order of the stages.
        workEntries.sort((a, b) -> a.startTime.compareTo(b.startTime));
        report(progress, 100);
        return 0;
    }

    static boolean isActivity(ActivityKind kind) {
        // Null counts as an activity here and becomes rest in buildPeriods.
        return kind == ActivityKind.DrivingDef || kind == ActivityKind.DrivingOut || kind == ActivityKind.Working || kind == ActivityKind.Availability || kind == ActivityKind.Rest || kind == ActivityKind.Null;
    }

    static void report(Progress progress, int percent) {
        if (progress != null) {
            progress.onProgress(percent);
        }
    }

    // Each activity lasts until the next one; equal neighbours are joined. Driving out of scope
    // counts as driving, an unknown activity as rest.
    void buildPeriods(ArrayList<ActivityEntry2> acts) {
        for (int i = 0; i < acts.size(); i++) {
            ActivityEntry2 act = acts.get(i);
            // Each activity ends at the next activity's time; the last one ends at endTime.
            ZonedDateTime end = i + 1 < acts.size() ? acts.get(i + 1).time : endTime;
            // Skips zero-length and backwards entries, such as two records at the same time.
            if (end.compareTo(act.time) <= 0) {
                continue;
            }
            ActivityKind kind = act.kind == ActivityKind.DrivingOut ? ActivityKind.DrivingDef : act.kind == ActivityKind.Null ? ActivityKind.Rest : act.kind;
            DddConverter previous = converters.isEmpty() ? null : converters.get(converters.size() - 1);
            // Driving 08:00–09:00 and driving 09:00–10:00 in the same team become one period
            // 08:00–10:00; a change of team starts a new period even for the same kind.
            if (previous != null && previous.kind == kind && previous.team == act.team && previous.endTime.equals(act.time)) {
                previous.endTime = end;
            } else {
                converters.add(new DddConverter(kind, act.team, act.time, end));
            }
        }
        // Joins touching rest periods into blocks, including those split only by a team change:
        // rest 20:00–02:00 as Egyedul and rest 02:00–07:00 as KeziAdatbevitel give one block
        // 20:00–07:00, with manual set and 6 h in insertedSeconds. Any other activity starts a new
        // block.
        Block block = null;
        for (DddConverter period : converters) {
            if (period.kind != ActivityKind.Rest) {
                block = null;
                continue;
            }
            if (block == null || !block.end.equals(period.startTime)) {
                block = new Block();
                block.start = period.startTime;
                blocks.add(block);
            }
            block.end = period.endTime;
            block.manual |= period.team == TeamMode.KeziAdatbevitel;
            if (period.team == TeamMode.Egyedul || period.team == TeamMode.Szemelyzet) {
                block.insertedSeconds += period.seconds();
            }
        }
    }

    static ZonedDateTime weekStart(ZonedDateTime time) {
        // A Sunday 23:00 gives the Monday six days earlier at 00:00 local time.
        return DateUtils.startOfDay(time.withZoneSameInstant(DateUtils.zone)).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    int weekIndex(ZonedDateTime time) {
        // Whole weeks since the first table entry, clamped, so times before the first week count
        // as week 0 and times after the last as the last week.
        int index = DateUtils.daysBetween(DateUtils.WEEK_STARTS[0], weekStart(time)) / 7;
        return Math.max(0, Math.min(index, DateUtils.WEEK_STARTS.length - 1));
    }

    void buildWeeksAndDays() {
        ArrayList<ZonedDateTime> weeks = new ArrayList<>();
        // One entry per Monday up to endTime, each with its own zero extension counter.
        for (ZonedDateTime week = weekStart(startTime); week.compareTo(endTime) <= 0; week = week.plusWeeks(1)) {
            weeks.add(week);
            extensions.add(0);
        }
        // Static state shared through DateUtils; each run overwrites it, and every weekIndex call
        // reads the latest table.
        DateUtils.WEEK_STARTS = weeks.toArray(new ZonedDateTime[0]);

        ArrayList<ZonedDateTime> dates = new ArrayList<>();
        // One Day per local date from startTime's date through endTime's.
        for (ZonedDateTime date = DateUtils.startOfDay(startTime.withZoneSameInstant(DateUtils.zone)); date.compareTo(endTime) <= 0; date = date.plusDays(1)) {
            Day day = new Day(date);
            day.holiday = isHoliday(date.toLocalDate());
            days.add(day);
            dates.add(date);
        }
        DateUtils.days = dates.toArray(new ZonedDateTime[0]);
    }

    boolean isHoliday(LocalDate date) {
        if (holidays != null) {
            for (CardData.HolidayRecord holiday : holidays) {
                // Compares the local date of each holiday in DateUtils.zone; a null list means no
                // holidays.
                if (holiday.date.withZoneSameInstant(DateUtils.zone).toLocalDate().equals(date)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the rests from the start: within 24 hours (30 for a crew) after the end of each rest a
     * new daily rest must begin; the part of it inside those hours decides whether it is regular
     * (11 h, or 3 h + 9 h split), reduced (9 h, at most three between weekly rests) or too short.
     * Rests of 24 h and more are weekly rests. Rests of 7 h and more count as the daily rest, so a
     * short one is judged as such and not taken for a break.
     */
    void findRests(Block first45) {
        // The end of the last rest found; each duty and each 24 h (or 30 h) window is measured
        // from it.
        ZonedDateTime anchor = startTime;
        // Reduced daily rests since the last weekly rest.
        int reduced = 0;
        ActivityEntry previous = null;
        if (first45 != null) {
            previous = addRest(first45, EntryKind.WeeklyNormal, null, 0, null);
            anchor = first45.end;
        }
        // Kept across rounds, so each block is examined once.
        int next = 0;
        while (true) {
            Block rest = null;
            Block splitFirst = null;
            for (; next < blocks.size(); next++) {
                Block block = blocks.get(next);
                // Skips blocks before the anchor, such as first45 itself or rests before
                // startTime.
                if (block.start.compareTo(anchor) < 0) {
                    continue;
                }
                // The first block of 7 h or more becomes the rest even if it starts after the
                // window; the extra increment is needed because break skips the loop's own.
                if (block.seconds() >= 7 * H) {
                    rest = block;
                    next++;
                    break;
                }
                // Remembers the first block of 3 h to 7 h starting within 24 h of the anchor as a
                // possible first part of a split rest; this limit stays 24 h for a crew as well.
                if (block.seconds() >= 3 * H && splitFirst == null && block.start.compareTo(anchor.plusHours(24)) < 0) {
                    splitFirst = block;
                }
            }
            if (rest == null) {
                // With no rest left, the time from the anchor to the end of the data is checked as
                // a last duty.
                checkDuty(anchor, endTime);
                break;
            }
            ZonedDateTime dutyEnd = rest.start;
            boolean crew = hasCrew(anchor, dutyEnd);
            ZonedDateTime windowEnd = anchor.plusHours(crew ? 30 : 24);
            // Only the part inside the window counts. Anchor 06:00, no crew, so the window ends at
            // 06:00 next day; rest 20:00–08:00 gives 10 h. A rest starting at or after the window
            // end gives 0.
            int portion = rest.start.compareTo(windowEnd) >= 0 ? 0 : DateUtils.secondsBetween(rest.start, rest.end.compareTo(windowEnd) < 0 ? rest.end : windowEnd);
            boolean split = false;
            EntryKind kind;
            // A 30 h rest is WeeklyReduced and a 50 h rest WeeklyNormal. A 12 h rest with only 10
            // h inside the window and no split part is DailyReduced.
            if (rest.seconds() >= 24 * H) {
                kind = rest.seconds() >= 45 * H ? EntryKind.WeeklyNormal : EntryKind.WeeklyReduced;
            } else if (portion >= 11 * H) {
                kind = EntryKind.DailyNormal;
            } else if (splitFirst != null && portion >= 9 * H) {
                kind = EntryKind.DailyNormal;
                split = true;
            } else {
                kind = EntryKind.DailyReduced;
            }
            // A rest still running at the end of the data is judged only once its hours are over.
            boolean open = rest.end.equals(endTime);
            // An open rest is judged only if its window has already ended inside it; otherwise its
            // length could still grow.
            if (!open || windowEnd.compareTo(rest.end) <= 0) {
                if (crew) {
                    // For a crew only a portion under 9 h is fined, and the reduced counter does
                    // not change.
                    if (portion < 9 * H) {
                        fine(FineType.Rest_DailyStaff_Fine, rest.start, rest.end, portion, 9 * H, shortSeverity(portion, 8 * H, 7 * H), Source.EU, "");
                    }
                } else if (kind == EntryKind.DailyReduced && portion >= 9 * H) {
                    reduced++;
                    if (reduced > 3) {
                        fine(FineType.Rest_DailyNormal_Fine, rest.start, rest.end, portion, 11 * H, shortSeverity(portion, 10 * H, 8 * H + 30 * M), Source.EU, "");
                    }
                } else if (portion < 9 * H) {
                    // A 4 h first part and an 8 h portion make 12 h, so the shortfall is fined as
                    // a split rest; otherwise as a reduced one.
                    if (splitFirst != null && splitFirst.seconds() + portion >= 12 * H) {
                        fine(FineType.Rest_DailySplit_Fine, rest.start, rest.end, portion, 9 * H, shortSeverity(portion, 8 * H, 7 * H), Source.EU, "");
                    } else {
                        fine(FineType.Rest_DailyReduced_Fine, rest.start, rest.end, portion, 9 * H, shortSeverity(portion, 8 * H, 7 * H), Source.EU, "");
                    }
                }
            }
            // The duty before this rest is checked here, after the rest's own fines, and its
            // totals are copied into the rest entry.
            ActivityEntry duty = checkDuty(anchor, dutyEnd);
            ActivityEntry entry = addRest(rest, kind, previous, kind == EntryKind.DailyReduced ? reduced : 0, duty);
            entry.split = split;
            // A weekly rest starts a new count of reduced rests.
            if (kind == EntryKind.WeeklyNormal || kind == EntryKind.WeeklyReduced) {
                reduced = 0;
            }
            previous = entry;
            anchor = rest.end;
            // No data follows an open rest, so the walk ends with it.
            if (open) {
                break;
            }
        }
    }

    ActivityEntry addRest(Block block, EntryKind kind, ActivityEntry previous, int reducedCount, ActivityEntry duty) {
        ActivityEntry entry = new ActivityEntry(kind, block.start, block.end);
        // The first rest of a run has no predecessor and gets its own kind.
        entry.previousKind = previous != null ? previous.kind : kind;
        entry.extraCount = reducedCount;
        entry.showBadge = block.manual;
        entry.code = nationAt(block.start);
        if (duty != null) {
            entry.durationSeconds = duty.durationSeconds;
            entry.hasNightMarker = duty.hasNightMarker;
        }
        // A 48 h block with 30 h in insertedSeconds gives 60 h > 48 h, so the rest is marked and
        // fined.
        if (kind == EntryKind.WeeklyNormal && block.insertedSeconds * 2 > block.seconds()) {
            // The card stayed in the tachograph: the driver spent the rest in the vehicle.
            entry.marked = true;
            fine(FineType.Rest45InVehicle, block.start, block.end, block.seconds(), 0, Severity.SI, Source.EU, "");
        }
        activityEntries.add(entry);
        return entry;
    }

    /**
     * Returns the code of the last change at or before the time in list order, or 0 when there is
     * none.
     */
    byte nationAt(ZonedDateTime time) {
        byte code = 0;
        if (slotChanges != null) {
            for (NationChange change : slotChanges) {
                if (change.time.compareTo(time) <= 0) {
                    code = change.nationCode;
                }
            }
        }
        return code;
    }

    boolean hasCrew(ZonedDateTime from, ZonedDateTime to) {
        for (DddConverter period : converters) {
            // Any non-rest Szemelyzet period overlapping the duty makes it a crew duty, however
            // short the overlap.
            if (period.team == TeamMode.Szemelyzet && period.kind != ActivityKind.Rest && DateUtils.overlapSeconds(period.startTime, period.endTime, from, to) > 0) {
                return true;
            }
        }
        return false;
    }

    // Whether [from, to) touches the hours fromHour..toHour (toHour below fromHour: past midnight) of some local day.
    static boolean inHours(ZonedDateTime from, ZonedDateTime to, int fromHour, int toHour) {
        // Starts with the day before, so a 22–6 window opened the evening before still counts.
        // From 23:00 to 01:00 with hours 0..4, the next day's 00:00–04:00 overlaps and the result
        // is true.
        ZonedDateTime day = DateUtils.startOfDay(from.withZoneSameInstant(DateUtils.zone)).minusDays(1);
        for (; day.compareTo(to) < 0; day = day.plusDays(1)) {
            ZonedDateTime windowStart = day.plusHours(fromHour);
            ZonedDateTime windowEnd = toHour > fromHour ? day.plusHours(toHour) : day.plusDays(1).plusHours(toHour);
            if (from.compareTo(windowEnd) < 0 && windowStart.compareTo(to) < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks one work period [from, to): daily and continuous driving (Art. 6, 7), working time and
     * breaks (Directive 2002/15 Art. 4, 5, 7), the vehicle check, country entries (Reg. 165/2014
     * Art. 34) and manual entries; adds it to workPeriods. Returns null when it holds no work.
     */
    ActivityEntry checkDuty(ZonedDateTime from, ZonedDateTime to) {
        int driving = 0;
        int working = 0;
        int breaks = 0;
        int count = 0;
        int drivingBlock = 0;
        int workingBlock = 0;
        boolean quarterTaken = false;
        boolean nightBlock = false;
        boolean nightWork = false;
        ZonedDateTime blockCrossed = null;
        ZonedDateTime workStart = null;
        ZonedDateTime firstWork = null;
        ZonedDateTime lastWork = null;
        ZonedDateTime firstDriving = null;
        int workBeforeDriving = 0;
        for (DddConverter period : converters) {
            // Periods touching the duty only at an edge are skipped; the others are clipped to
            // [from, to).
            if (period.endTime.compareTo(from) <= 0 || period.startTime.compareTo(to) >= 0) {
                continue;
            }
            ZonedDateTime start = period.startTime.compareTo(from) < 0 ? from : period.startTime;
            ZonedDateTime end = period.endTime.compareTo(to) > 0 ? to : period.endTime;
            int seconds = DateUtils.secondsBetween(start, end);
            count++;
            // Working time counts driving and other work; availability is not counted.
            if (period.kind == ActivityKind.DrivingDef || period.kind == ActivityKind.Working) {
                working += seconds;
                // workStart is the start of the current stretch of work since the last break of 15
                // min or more.
                if (workingBlock == 0) {
                    workStart = start;
                }
                workingBlock += seconds;
                if (firstWork == null) {
                    firstWork = start;
                }
                lastWork = end;
                if (inHours(start, end, 0, 4)) {
                    nightWork = true;
                }
            }
            // Counts only Working before the first driving of the duty, for the vehicle check.
            if (period.kind == ActivityKind.Working && firstDriving == null) {
                workBeforeDriving += seconds;
            }
            if (period.kind == ActivityKind.DrivingDef) {
                if (firstDriving == null) {
                    firstDriving = start;
                }
                // Marks when the driving block passes 4 h 30. With 4 h already driven and a 1 h
                // drive from 10:00, blockCrossed is 10:30.
                if (drivingBlock <= 270 * M && drivingBlock + seconds > 270 * M) {
                    blockCrossed = start.plusSeconds(270 * M - drivingBlock);
                }
                drivingBlock += seconds;
                driving += seconds;
                if (inHours(start, end, 22, 6)) {
                    nightBlock = true;
                }
            }
            if (period.kind == ActivityKind.Rest) {
                // An Ismeretlen rest of 15 min or more, not on a holiday, is fined as a missing
                // manual entry.
                if (period.team == TeamMode.Ismeretlen && seconds >= 15 * M && !isHoliday(start.withZoneSameInstant(DateUtils.zone).toLocalDate())) {
                    fine(FineType.Missing_ManualEntry, start, end, seconds, 0, Severity.SI, Source.EU, "");
                }
                // Only rests of 15 min or more count as breaks and end the working stretch.
                if (seconds >= 15 * M) {
                    breaks += seconds;
                    if (workingBlock > 6 * H) {
                        fine(FineType.ContinuousWorking_6, workStart, start, workingBlock, 6 * H, Severity.MI, Source.OTHER, "");
                    }
                    workingBlock = 0;
                }
                // A break of 45 min, or 15 min followed later by 30 min, ends the driving block.
                boolean ends = seconds >= 45 * M || seconds >= 30 * M && quarterTaken;
                if (ends) {
                    endDrivingBlock(drivingBlock, blockCrossed, start, nightBlock);
                    drivingBlock = 0;
                    blockCrossed = null;
                    quarterTaken = false;
                    nightBlock = false;
                } else if (seconds >= 15 * M) {
                    quarterTaken = true;
                }
            }
        }
        if (firstWork == null) {
            // Without work no entry is added and the driving and week checks are skipped;
            // Missing_ManualEntry fines already added in the loop remain.
            return null;
        }
        // The last driving block of the duty ends at the duty end.
        endDrivingBlock(drivingBlock, blockCrossed, to, nightBlock);
        if (workingBlock > 6 * H) {
            fine(FineType.ContinuousWorking_6, workStart, to, workingBlock, 6 * H, Severity.MI, Source.OTHER, "");
        }

        int week = weekIndex(from);
        if (driving > 9 * H) {
            // Counted before the check, so the first two duties of a week over 9 h pass and the
            // third, with the counter at 3, is fined.
            extensions.set(week, extensions.get(week) + 1);
        }
        if (driving > 10 * H) {
            fine(FineType.DayDriving_10, from, to, driving, 10 * H, severity(driving, 11 * H, 12 * H, 15 * H), Source.EU, "overdrive");
        } else if (driving > 9 * H && extensions.get(week) > 2) {
            fine(FineType.DayDriving_9, from, to, driving, 9 * H, severity(driving, 10 * H, 11 * H, 13 * H + 30 * M), Source.EU, "overdrive");
        }
        // 9.5 h of work with 40 min of breaks gives ContinuousWorking_9; the 6 h rule is then not
        // checked.
        if (working > 9 * H && breaks < 45 * M) {
            fine(FineType.ContinuousWorking_9, from, to, working, 9 * H, Severity.MI, Source.OTHER, "");
        } else if (working > 6 * H && breaks < 30 * M) {
            fine(FineType.ContinuousWorking_6S, from, to, working, 6 * H, Severity.MI, Source.OTHER, "");
        }
        if (nightWork && working > 10 * H) {
            fine(FineType.Working_IsNight_10, from, to, working, 10 * H, Severity.MI, Source.OTHER, "");
        }
        int checkMinutes = SettingsHelper.getVehicleCheckMode();
        // A setting of 0 disables the check. With 15, 10 min of Working before the first driving
        // is fined.
        if (checkMinutes != 0 && firstDriving != null && workBeforeDriving < checkMinutes * M) {
            fine(FineType.VehicleCheck, firstDriving, firstDriving, workBeforeDriving, checkMinutes * M, Severity.None, Source.OTHER, "");
        }

        boolean note = false, refuel = false, place = false, ferry = false;
        boolean placeAtBegin = false, placeAtEnd = false;
        for (ActivityEntry2 record : records) {
            // Records from an hour before to an hour after the duty are read; inside means within
            // [from, to].
            if (record.time.compareTo(from.minusHours(1)) < 0 || record.time.compareTo(to.plusHours(1)) > 0) {
                continue;
            }
            boolean inside = record.time.compareTo(from) >= 0 && record.time.compareTo(to) <= 0;
            if (record.kind == ActivityKind.Place) {
                place |= inside;
                // Sets placeAtBegin or placeAtEnd when a Place record's DateUtils.distance to the
                // first or last work is at most one hour.
                placeAtBegin |= DateUtils.distance(record.time, firstWork) <= H;
                placeAtEnd |= DateUtils.distance(record.time, lastWork) <= H;
            }
            if (inside && record.kind == ActivityKind.Note) {
                note = true;
                // Refuelling is recognised only by this text prefix of a Note.
                refuel |= record.text.startsWith("#SYS#NOTEGROUP_REFUELLING");
            }
            if (inside && (record.kind == ActivityKind.Ferry_Begin || record.kind == ActivityKind.Ferry_End)) {
                ferry = true;
            }
            // A border crossing needs a Place record from its own time until an hour after the
            // duty ends.
            if (inside && record.kind == ActivityKind.BorderCrossing && !placeAfter(record.time, to.plusHours(1))) {
                fine(FineType.Missing_CountryCode_Border, record.time, record.time, 0, 0, Severity.MI, Source.EU, "");
            }
        }
        // Checked only when the first work lies in one of the ranges.
        if ((!placeAtBegin || !placeAtEnd) && DateRange.anyContains(ranges, firstWork)) {
            fine(FineType.Missing_CountryCode, firstWork, lastWork, 0, 0, Severity.MI, Source.EU, "");
        }

        ActivityEntry entry = new ActivityEntry(EntryKind.WorkPeriod, from, to);
        entry.durationSeconds = working;
        entry.drivingSeconds = driving;
        entry.restingSeconds = breaks;
        entry.hasNightMarker = nightWork;
        // The prefix shows the whole from-to length, not the working time.
        entry.prefix = ActivityFormatter.formatDuration(entry.seconds());
        entry.count = count;
        entry.showNote = note;
        entry.showRefuel = refuel;
        entry.showCountry = place;
        entry.showFerry = ferry;
        entry.code = nationAt(from);
        workPeriods.add(entry);
        return entry;
    }

    boolean placeAfter(ZonedDateTime from, ZonedDateTime to) {
        for (ActivityEntry2 record : records) {
            if (record.kind == ActivityKind.Place && record.time.compareTo(from) >= 0 && record.time.compareTo(to) <= 0) {
                return true;
            }
        }
        return false;
    }

    void endDrivingBlock(int seconds, ZonedDateTime crossed, ZonedDateTime end, boolean night) {
        if (seconds > 270 * M) {
            // A 5 h 20 block gives SI: at least 5 h but under 6 h.
            fine(FineType.ContinuousDriving, crossed, end, seconds, 270 * M, severity(seconds, 5 * H, 6 * H, Integer.MAX_VALUE), Source.EU, "overrun");
        }
        // 12-day derogation for coaches: at night at most 3 h of driving without a break (Art. 8(6a)).
        if (busMode && night && seconds > 3 * H) {
            // The night block is taken to start seconds before end, so the reported range covers
            // only the driving time.
            fine(FineType.NightDrivingBus, end.minusSeconds(seconds), end, seconds, 3 * H, severity(seconds, 4 * H, 270 * M, Integer.MAX_VALUE), Source.EU, "");
        }
    }

    /** Week rules: weekly and fortnightly driving, working time, weekly rests and their compensation. */
    void checkWeeks() {
        int weeks = DateUtils.WEEK_STARTS.length;
        int[] driving = new int[weeks];
        int[] working = new int[weeks];
        for (int w = 0; w < weeks; w++) {
            // The first week is clipped to startTime, so data before the start does not count.
            ZonedDateTime from = DateUtils.WEEK_STARTS[w].compareTo(startTime) < 0 ? startTime : DateUtils.WEEK_STARTS[w];
            ZonedDateTime to = DateUtils.WEEK_STARTS[w].plusWeeks(1);
            for (DddConverter period : converters) {
                int seconds = DateUtils.overlapSeconds(period.startTime, period.endTime, from, to);
                if (period.kind == ActivityKind.DrivingDef) {
                    driving[w] += seconds;
                    working[w] += seconds;
                }
                if (period.kind == ActivityKind.Working) {
                    working[w] += seconds;
                }
            }
            ZonedDateTime weekEnd = DateUtils.WEEK_STARTS[w].plusWeeks(1);
            if (driving[w] > 56 * H) {
                fine(FineType.WeekDriving_one, DateUtils.WEEK_STARTS[w], weekEnd, driving[w], 56 * H, severity(driving[w], 60 * H, 65 * H, 70 * H), Source.EU, "overdrive");
            }
            // Two weeks of 50 h and 45 h give 95 h > 90 h and an MI fine, since 95 h is under 100
            // h.
            if (w > 0 && driving[w - 1] + driving[w] > 90 * H) {
                int both = driving[w - 1] + driving[w];
                fine(FineType.WeekDriving_two, DateUtils.WEEK_STARTS[w - 1], weekEnd, both, 90 * H, severity(both, 100 * H, 105 * H, 112 * H + 30 * M), Source.EU, "overdrive");
            }
            if (working[w] > 60 * H) {
                fine(FineType.WeekWorking_60, DateUtils.WEEK_STARTS[w], weekEnd, working[w], 60 * H, Severity.MI, Source.OTHER, "");
            }
            // The average over (up to) the last 17 weeks, four months (Directive 2002/15 Art. 4).
            int sum = 0;
            int first = Math.max(0, w - 16);
            for (int i = first; i <= w; i++) {
                sum += working[i];
            }
            // In the first weeks the average uses fewer weeks: at w = 2 the sum of weeks 0–2 is
            // divided by 3.
            int average = sum / (w - first + 1);
            if (average > 48 * H) {
                fine(FineType.WeekWorking_48, DateUtils.WEEK_STARTS[w], weekEnd, average, 48 * H, Severity.MI, Source.OTHER, "");
            }
        }

        ArrayList<ActivityEntry> weekly = new ArrayList<>();
        for (ActivityEntry entry : activityEntries) {
            if (entry.kind == EntryKind.WeeklyNormal || entry.kind == EntryKind.WeeklyReduced) {
                weekly.add(entry);
                int w = weekIndex(entry.startTime);
                // before holds the previous and the current week, after the current and the next,
                // clamped at the ends of the table; weekPos is 1 only when a next week exists.
                ArrayList<WeekSlot> before = new ArrayList<>();
                before.add(new WeekSlot(Math.max(0, w - 1)));
                before.add(new WeekSlot(w));
                ArrayList<WeekSlot> after = new ArrayList<>();
                after.add(new WeekSlot(w));
                after.add(new WeekSlot(Math.min(weeks - 1, w + 1)));
                entry.weekLists.add(before);
                entry.weekLists.add(after);
                entry.weekPos = w + 1 < weeks ? 1 : 0;
            }
        }

        // A weekly rest must start at the latest six 24-hour periods after the end of the last
        // one (Art. 8(6)); coaches may use twelve (Art. 8(6a)), followed by 69 h (45 + 24) of rest.
        int allowed = busMode ? 288 * H : 144 * H;
        for (int i = 0; i < weekly.size(); i++) {
            ActivityEntry previous = weekly.get(i);
            ZonedDateTime deadline = previous.endTime.plusSeconds(allowed);
            ZonedDateTime nextStart = i + 1 < weekly.size() ? weekly.get(i + 1).startTime : null;
            // The last weekly rest is checked only if some work ends after its deadline.
            if (nextStart == null && !workAfter(deadline)) {
                continue;
            }
            // Previous rest ends Monday 06:00 and the next starts Sunday 12:00: a 150 h gap
            // exceeds 144 h by 6 h, which gives SI.
            int gap = DateUtils.secondsBetween(previous.endTime, nextStart != null ? nextStart : endTime);
            if (gap > allowed) {
                int late = gap - allowed;
                fine(busMode ? FineType.Weekly_TooLate_Bus : FineType.Weekly_TooLate, deadline, nextStart != null ? nextStart : endTime, gap, allowed, severity(late, 3 * H, 12 * H, Integer.MAX_VALUE), Source.EU, "");
            } else if (busMode && nextStart != null && gap > 144 * H && weekly.get(i + 1).seconds() < 69 * H) {
                ActivityEntry rest = weekly.get(i + 1);
                fine(FineType.Weekly_TooShort_Bus, rest.startTime, rest.endTime, rest.seconds(), 69 * H, shortSeverity(rest.seconds(), 66 * H, 60 * H), Source.EU, "");
            }
        }

        // In any two consecutive weeks: two regular weekly rests, or one regular and one reduced
        // (Art. 8(6)). Only pairs the data covers in full are checked.
        for (int w = 0; w + 1 < weeks; w++) {
            ZonedDateTime pairStart = DateUtils.WEEK_STARTS[w];
            ZonedDateTime pairEnd = pairStart.plusWeeks(2);
            // Pairs reaching past endTime are not checked, and the loop stops at the first one.
            if (pairEnd.compareTo(endTime) > 0) {
                break;
            }
            int total = 0;
            int regular = 0;
            int longest = 0;
            for (ActivityEntry entry : weekly) {
                if (entry.startTime.compareTo(pairStart) >= 0 && entry.startTime.compareTo(pairEnd) < 0) {
                    total++;
                    if (entry.kind == EntryKind.WeeklyNormal) regular++;
                    longest = Math.max(longest, entry.seconds());
                }
            }
            // No weekly rest in the pair gives VSI, a single one SI; two reduced rests give the 45
            // h fine.
            if (total < 2) {
                fine(FineType.Weekly_TooShort_24, pairStart, pairEnd, longest, 24 * H, total == 1 ? Severity.SI : Severity.VSI, Source.EU, "1+1");
            } else if (regular == 0) {
                fine(FineType.Weekly_TooShort_45, pairStart, pairEnd, longest, 45 * H, shortSeverity(longest, 42 * H, 36 * H), Source.EU, "2+2");
            }
        }

        // A reduced weekly rest is made up en bloc with another rest of at least 9 h before the
        // end of the third week after it (Art. 8(6)).
        for (ActivityEntry reduced : weekly) {
            if (reduced.kind != EntryKind.WeeklyReduced) {
                continue;
            }
            // A 30 h rest leaves a deficit of 15 h.
            reduced.deficit = 45 * H - reduced.seconds();
            // Monday of the fourth week after the rest's own week, which is the end of the third
            // week after it.
            ZonedDateTime deadline = weekStart(reduced.startTime).plusWeeks(4);
            for (ActivityEntry later : activityEntries) {
                // Only rests starting after this one ends and before the deadline, not already
                // used by another reduced rest, can make up the deficit.
                if (later.startTime.compareTo(reduced.endTime) <= 0 || later.startTime.compareTo(deadline) >= 0 || later.hasCompensation) {
                    continue;
                }
                int minimum = later.kind == EntryKind.WeeklyNormal ? 45 * H : later.kind == EntryKind.WeeklyReduced ? 24 * H : 9 * H;
                // The later rest must exceed its own minimum by the deficit: a 24 h daily rest
                // leaves 24 − 9 = 15 h and makes up a 15 h deficit.
                if (later.seconds() - minimum >= reduced.deficit) {
                    reduced.nextEntry = later;
                    reduced.deficitAge = DateUtils.secondsBetween(reduced.endTime, later.startTime);
                    later.hasCompensation = true;
                    later.complete = true;
                    later.duration = reduced.deficit;
                    break;
                }
            }
            if (reduced.nextEntry == null) {
                // finished means the deadline lies within the data and is fined; expired compares
                // the deadline with readTime.
                reduced.finished = deadline.compareTo(endTime) <= 0;
                reduced.expired = readTime != null && deadline.compareTo(readTime) <= 0;
                if (reduced.finished) {
                    fine(FineType.Weekly_TooShort_45, reduced.startTime, reduced.endTime, reduced.seconds(), 45 * H, shortSeverity(reduced.seconds(), 42 * H, 36 * H), Source.EU, "noc,1+1");
                }
            }
        }

        // Travel to or from a vehicle away from home, entered by hand next to a weekly rest
        // (Art. 9(2), rules version 40).
        if (SettingsHelper.getVersion() == 40) {
            for (ActivityEntry entry : weekly) {
                for (DddConverter period : converters) {
                    // Touches means the period ends where the weekly rest starts or starts where
                    // it ends.
                    boolean touches = period.endTime.equals(entry.startTime) || period.startTime.equals(entry.endTime);
                    if (touches && period.team == TeamMode.KeziAdatbevitel && (period.kind == ActivityKind.Availability || period.kind == ActivityKind.Working)) {
                        fine(FineType.VirtualTravel, period.startTime, period.endTime, period.seconds(), 0, Severity.None, Source.OTHER, "");
                    }
                }
            }
        }
    }

    boolean workAfter(ZonedDateTime time) {
        for (DddConverter period : converters) {
            // Any non-rest period ending after the time counts, including one that began before
            // it.
            if (period.kind != ActivityKind.Rest && period.endTime.compareTo(time) > 0) {
                return true;
            }
        }
        return false;
    }

    /** A rest on a ferry or train may be interrupted by other activities of at most 1 h (Art. 9(1)). */
    void checkFerries() {
        for (int i = 0; i < records.size(); i++) {
            ActivityEntry2 begin = records.get(i);
            // Ferry starts before startTime are skipped.
            if (begin.kind != ActivityKind.Ferry_Begin || begin.time.compareTo(startTime) < 0) {
                continue;
            }
            ZonedDateTime end = null;
            // Pairs each start with the next Ferry_End in records order; without one the crossing
            // lasts until endTime.
            for (int j = i + 1; j < records.size() && end == null; j++) {
                if (records.get(j).kind == ActivityKind.Ferry_End) {
                    end = records.get(j).time;
                }
            }
            if (end == null) {
                end = endTime;
            }
            int other = 0;
            for (DddConverter period : converters) {
                if (period.kind != ActivityKind.Rest) {
                    // Adds the driving, working and availability seconds that overlap the
                    // crossing.
                    other += DateUtils.overlapSeconds(period.startTime, period.endTime, begin.time, end);
                }
            }
            if (other > H) {
                fine(FineType.Mode_Incorrect_Use, begin.time, end, other, H, Severity.SI, Source.EU, "");
            }
        }
    }

    void fine(FineType type, ZonedDateTime from, ZonedDateTime to, int seconds, int limit, Severity severity, Source source, String code) {
        // Every check reports through here, so workEntries gets one entry per call, in call order
        // until calculate sorts it.
        workEntries.add(new WorkEntry(type, from, to, seconds, limit, severity, source, code));
    }

    /** MI below the first bound, SI below the second, VSI below the third, else MSI. */
    static Severity severity(int seconds, int si, int vsi, int msi) {
        // Driving of 11.5 h with bounds 11 h, 12 h and 15 h gives SI.
        return seconds < si ? Severity.MI : seconds < vsi ? Severity.SI : seconds < msi ? Severity.VSI : Severity.MSI;
    }

    /** For rests too short: MI from the first bound up, SI from the second, else VSI. */
    static Severity shortSeverity(int seconds, int mi, int si) {
        // With bounds 8 h and 7 h: 8.5 h gives MI, 7.5 h SI, 6 h VSI.
        return seconds >= mi ? Severity.MI : seconds >= si ? Severity.SI : Severity.VSI;
    }
}
