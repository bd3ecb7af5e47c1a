/*
 * Holds one timeline record. All fields but kind are final, so kind is the one value that can
 * change after the record is built. The three public constructors all end in the private one. The
 * short form serves activities and markers, with an empty title and no attachments. The GPS form
 * serves located records and always sets TeamMode.Null. The full form serves records that carry a
 * note, holiday, manual entry or linked object.
 */
package unnamed;

import java.time.ZonedDateTime;

import eu.selvebex.drivercardreader_common.CardData;

/**
 * One record of a card's timeline: an activity change, a card insertion or withdrawal, a place, a
 * specific condition, a card event or fault, a load operation, a border crossing, or the user's
 * note, holiday or manual activity. The time is the record's start; an activity lasts until the
 * next activity record.
 */
public final class ActivityEntry2 {
    // The order is relied on by ordinal (ExportWorker): driving kinds 1-2, activities 3-5,
    // card and place markers 6-12, faults and events 13-16, loads 19-21.
    public enum ActivityKind {Null, DrivingDef, DrivingOut, Working, Availability, Rest, OutOfScopeBegin, OutOfScopeEnd, Ferry_Begin, Ferry_End, CardIn, CardOut, Place, CardFaultBegin, CardFaultEnd, CardEventBegin, CardEventEnd, Holiday, Note, Loading, Unloading, LoadingUnloading, BorderCrossing}

    /** Single driver, crew, card not inserted (unknown), manual entry. */
    public enum TeamMode {Null, Egyedul, Szemelyzet, Ismeretlen, KeziAdatbevitel}

    /** Position in the order the records were added; breaks ties of equal times. */
    public final int index;
    public final ZonedDateTime time;
    /**
     * Not final, unlike every other field, so it can be reassigned after construction.
     */
    public ActivityKind kind;
    public final TeamMode team;
    /** Text with #SYS# tokens split by '|' (see StringUtil.localizeTokens). */
    public final String text;
    public final String title;
    public final GpsPoint gps;
    public final CardData.NoteItem note;
    public final CardData.HolidayRecord holiday;
    public final CardData.CardEntry manualEntry;
    public final Object linkedEntry;

    /**
     * The title becomes the empty string, not null, and gps and every attachment are null.
     */
    public ActivityEntry2(int index, ZonedDateTime time, ActivityKind kind, TeamMode team, String text) {
        this(index, time, kind, team, text, "", null, null, null, null);
    }

    /**
     * The team is always Null here, and the note, holiday, manual entry and linked object are all
     * null.
     */
    public ActivityEntry2(int index, ZonedDateTime time, ActivityKind kind, String text, String title, GpsPoint gps) {
        this(index, time, kind, TeamMode.Null, text, title, null, null, null, null, gps);
    }

    /**
     * gps is null in this form, so through the public constructors a record carries either a
     * position or these attachments, never both.
     */
    public ActivityEntry2(int index, ZonedDateTime time, ActivityKind kind, TeamMode team, String text, String title, CardData.NoteItem note, CardData.HolidayRecord holiday, CardData.CardEntry manualEntry, Object linkedEntry) {
        this(index, time, kind, team, text, title, note, holiday, manualEntry, linkedEntry, null);
    }

    private ActivityEntry2(int index, ZonedDateTime time, ActivityKind kind, TeamMode team, String text, String title, CardData.NoteItem note, CardData.HolidayRecord holiday, CardData.CardEntry manualEntry, Object linkedEntry, GpsPoint gps) {
        this.index = index;
        this.time = time;
        this.kind = kind;
        this.team = team;
        this.text = text;
        this.title = title;
        this.note = note;
        this.holiday = holiday;
        this.manualEntry = manualEntry;
        this.linkedEntry = linkedEntry;
        this.gps = gps;
    }
}
