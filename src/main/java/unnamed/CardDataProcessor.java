/*
 * Merges database items into a parsed card timeline. process() appends to data.activityRecords and
 * may fill data.holidays; finish() must run after it to sort the list with RecordComparator.
 * keep() decides what is added: a time later than the newest parsed record is dropped unless the
 * database holds complete data for the card, and every time must pass DateRange.anyContains. New
 * entries take the list's current size as their index.
 */
package unnamed;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.CardData;
import unnamed.ActivityEntry2.ActivityKind;
import unnamed.ActivityEntry2.TeamMode;

/**
 * Joins what the user stored for a card (notes, holidays, manual activities) to its parsed
 * timeline: process() adds what the parse was not given, finish() puts the records back in time
 * order.
 */
public final class CardDataProcessor {

    /**
     * Adds the card's notes when the timeline holds none, and its holidays and manual activities
     * when the parse got no holiday list. Like the parse, without the driver's newest reading
     * (db.hasCompleteData) nothing later than the card's last record is added, except manual
     * entries with id -1; with ranges, only what lies in one of them.
     */
    public static void process(CardData db, DriverCardData data, CardData.CardHolder card, ArrayList<DateRange> ranges) {
        ArrayList<ActivityEntry2> records = data.activityRecords;
        boolean includeAll = db.hasCompleteData(card);
        // Starting at MIN_DATE, an empty timeline leaves latest at MIN_DATE. Without complete
        // data, every stored item is then dropped except manual entries with id -1.
        ZonedDateTime latest = DateUtils.MIN_DATE;
        boolean hasNotes = false;
        for (ActivityEntry2 record : records) {
            if (record.time.compareTo(latest) > 0) {
                latest = record.time;
            }
            hasNotes |= record.kind == ActivityKind.Note;
        }
        if (!hasNotes) {
            for (CardData.NoteItem note : db.listNoteItems(card.cardNumber)) {
                if (keep(note.time, includeAll, latest, ranges)) {
                    // The text is the group, then "|: " and the note text when it is not empty.
                    // For example, group "A" with text "B" gives "A|: B", and with empty text just
                    // "A".
                    records.add(new ActivityEntry2(records.size(), note.time, ActivityKind.Note, TeamMode.Null, note.group.concat(note.text.isEmpty() ? "" : "|: " + note.text), "", note, null, null, null));
                }
            }
        }
        // Filling data.holidays also marks the work as done. A second process() call on the same
        // data skips holidays and manual activities, so they are not added twice.
        if (data.holidays == null) {
            data.holidays = new ArrayList<>();
            for (CardData.HolidayRecord holiday : db.listHolidays(card.cardNumber)) {
                if (keep(holiday.date, includeAll, latest, ranges)) {
                    data.holidays.add(holiday);
                    records.add(new ActivityEntry2(records.size(), holiday.date, ActivityKind.Holiday, TeamMode.Null, "#SYS#HOLIDAY", "#SYS#HOLIDAY", null, holiday, null, null));
                }
            }
            for (CardData.CardEntry entry : db.loadActivities(card.cardNumber)) {
                // An id of -1 bypasses keep() entirely, including the ranges.
                if (entry.id == -1L || keep(entry.time, includeAll, latest, ranges)) {
                    // DRIVE maps to DrivingDef, WORK to Working, AVAILABILITY to Availability; any
                    // other type becomes Rest.
                    ActivityKind kind = entry.activity == CardData.ActivityType.DRIVE ? ActivityKind.DrivingDef : entry.activity == CardData.ActivityType.WORK ? ActivityKind.Working : entry.activity == CardData.ActivityType.AVAILABILITY ? ActivityKind.Availability : ActivityKind.Rest;
                    records.add(new ActivityEntry2(records.size(), entry.time, kind, TeamMode.KeziAdatbevitel, "", "", null, null, entry, null));
                }
            }
        }
    }

    static boolean keep(ZonedDateTime time, boolean includeAll, ZonedDateTime latest, ArrayList<DateRange> ranges) {
        // Only strictly later times are dropped; a time equal to the newest record is kept.
        if (!includeAll && time.compareTo(latest) > 0) {
            return false;
        }
        return DateRange.anyContains(ranges, time);
    }

    /** Sorts the records again after process() appended to them. */
    public static void finish(DriverCardData data) {
        data.activityRecords.sort(new DriverCardData.RecordComparator());
    }
}
