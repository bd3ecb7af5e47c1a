/*
 * Wraps one SQLite database in a helper that has typed row classes and typed add and list methods
 * for each table. Reads go through readRows, which runs a query, turns each cursor row into an
 * item with a RowReader and closes everything. Writes go through insert or their own block, all
 * under the one static lock. Per-card tables are filtered by card number through readCardRows.
 * Enum columns hold the constant's name, so the values the add methods write come back through
 * valueOf in the list methods. Storing a card file also flags DayStats for recalculation.
 */
package eu.selvebex.drivercardreader_common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.DateUtils;

/**
 * The app's database "data": the stored card files (table data, one row per reading), the notes,
 * holidays and manual activities the user adds per card (keyed by card number), the donations and
 * the queue of usage-log lines. Times are stored as ZonedDateTime.toString() texts.
 *
 * Every access opens the database, works and closes it under lock, so threads never interleave.
 */
public final class CardData extends SQLiteOpenHelper {
    /** The one instance, built by the Application. */
    public static CardData Logger;
    /**
     * Shared by every read and write: the helper hands out one connection, so the close at the end
     * of one access would cut off another thread's query if the two ran at the same time.
     */
    public static final Object lock = new Object();
    public SQLiteDatabase.CursorFactory factory;

    public CardData(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.factory = factory;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade rerun the whole list without failing on tables that already
        // exist. No table has a key column; rows are addressed by SQLite's implicit rowid, which
        // every list and delete uses.
        db.execSQL("CREATE TABLE IF NOT EXISTS data (name TEXT, cardnumber TEXT, firstname TEXT, surname TEXT, birthdate TEXT, expiry TEXT, type INTEGER, path TEXT, created TEXT, data BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS donation (product TEXT, created TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notegroup (name TEXT, type TEXT, fixed INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS noteitem (cardnumber TEXT, time TEXT, notegroup TEXT, type TEXT, note TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS holiday (cardnumber TEXT, date TEXT, type TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS activity (cardnumber TEXT, time TEXT, type TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS log (message TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables missing from an older version are added; existing rows stay.
        onCreate(db);
    }

    /** One stored card file (a row of table data); data is null when listed without content. */
    public static final class CardHolder {
        public long id;
        public String fileName;
        public String cardNumber;
        public String firstName;
        public String surname;
        public String birthDate;
        public String expiry;
        /**
         * 0 gives the driver label in getTypeLabel; any other value gives the label for other
         * files.
         */
        public int type;
        public String path;
        public String created;
        public byte[] data;

        public final String getFullName() {
            // Example: surname Smith with an empty first name gives Smith, without a trailing
            // space.
            return (this.surname + " " + this.firstName).trim();
        }

        public final String getTitle() {
            return this.fileName;
        }

        public final String getSubtitle() {
            return this.cardNumber;
        }

        public final String getTypeLabel() {
            // Reads through AppSettings.appContext, so it needs the Application to have set that
            // field.
            return AppSettings.appContext.getString(this.type == 0 ? R.string.archive_type_driver : R.string.archive_type_other);
        }
    }

    public enum FieldType {TEXT, LONGTEXT, NUMBER, EVENT}

    public enum DayType {HOLIDAY}

    public enum ActivityType {DRIVE, WORK, AVAILABILITY, REST}

    /** A kind of note the user can add (name is a system key "#SYS#..." or the user's text). */
    public static final class NoteGroup {
        public long id;
        public String key;
        public FieldType type;
        /**
         * Stored as 1 or 0 in the fixed column.
         */
        public boolean fixed;
    }

    /** A note on a card's timeline; group is the NoteGroup key. */
    public static final class NoteItem {
        public long id;
        public String key;
        public ZonedDateTime time;
        public String group;
        public FieldType type;
        public String text;
    }

    public static final class HolidayRecord {
        public long id;
        public String key;
        public ZonedDateTime date;
        public DayType type;
    }

    /** A manual activity; id -1 marks a planned one that is not stored. */
    public static final class CardEntry {
        public final long id;
        public final String key;
        public final ZonedDateTime time;
        public final ActivityType activity;

        public CardEntry(long id, String key, ZonedDateTime time, ActivityType activity) {
            this.id = id;
            this.key = key;
            this.time = time;
            this.activity = activity;
        }
    }

    public static final class DonationRecord {
        public String product;
        public ZonedDateTime created;
    }

    public static final class LogEntry {
        public long id;
        public String message;
    }

    /** A row of the archive's driver filter; an empty cardId marks a header row. */
    public static final class DriverInfo {
        public final String cardId;
        public final String name;
        public final String expiryDate;

        public DriverInfo(String cardId, String name, String expiryDate) {
            this.cardId = cardId;
            this.name = name;
            this.expiryDate = expiryDate;
        }

        public final String getDriverName() {
            return this.name;
        }
    }

    public static ZonedDateTime parseDateTime(String text) {
        // Expects the ZonedDateTime.toString form that the add methods store; any other text
        // throws DateTimeParseException.
        return ZonedDateTime.parse(text);
    }

    /** Returns orElse when text does not parse. */
    public static ZonedDateTime parseDate(String text, ZonedDateTime orElse) {
        try {
            // A null or unparsable text, for example an empty column, ends up in the catch.
            return ZonedDateTime.parse(text);
        } catch (Exception e) {
            return orElse;
        }
    }

    public static String formatImportTime(CardHolder holder, boolean dateOnly) {
        // A missing or unparsable created text gives an empty label instead of an exception; the
        // expiry and birth date formatters below follow the same rule.
        ZonedDateTime time = parseDate(holder.created, null);
        if (time == null) {
            return "";
        }
        return dateOnly ? DateUtils.formatDate(time) : DateUtils.formatDateTime(time);
    }

    public static String formatExpiry(CardHolder holder, boolean dateOnly) {
        ZonedDateTime time = parseDate(holder.expiry, null);
        if (time == null) {
            return "";
        }
        return dateOnly ? DateUtils.formatDate(time) : DateUtils.formatDateTime(time);
    }

    public static String formatBirthDate(CardHolder holder, boolean dateOnly) {
        ZonedDateTime time = parseDate(holder.birthDate, null);
        if (time == null) {
            return "";
        }
        return dateOnly ? DateUtils.formatDate(time) : DateUtils.formatDateTime(time);
    }

    /** Two readings belong to the same driver when card number, names and birth date all match. */
    public static boolean sameCard(String cardNumber1, String surname1, String firstName1, String birthDate1,
                                   String cardNumber2, String surname2, String firstName2, String birthDate2) {
        // All four must match exactly, so a reading with the same card number but a corrected name
        // counts as a different driver.
        return cardNumber1.equals(cardNumber2) && surname1.equals(surname2)
                && firstName1.equals(firstName2) && birthDate1.equals(birthDate2);
    }

    public static long readRowId(Cursor cursor) {
        // Works only on cursors that selected the column by the name rowid.
        return cursor.getLong(cursor.getColumnIndexOrThrow("rowid"));
    }

    public static String getColumnString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** Marks the day statistics for recalculation after the stored cards change. */
    public final void onDataChanged() {
        // Only the flag is set; no statistics are computed here.
        DayStats.refreshNeeded = true;
    }

    // ---- card files

    public final long insertFile(String name, byte[] data, String cardNumber, String firstName, String surname,
                                 ZonedDateTime birthDate, ZonedDateTime expiry, int type, String path, ZonedDateTime created) {
        // The times become their toString texts, and the arguments are reordered into addFile's
        // order: surname before cardNumber, expiry before firstName.
        return addFile(name, data, surname, cardNumber, expiry.toString(), firstName, created.toString(), type,
                birthDate.toString(), path);
    }

    /** Stores one card file; the argument order is the one the archive import reads. */
    public final long addFile(String name, byte[] data, String surname, String cardNumber, String expiry, String firstName,
                              String created, int type, String birthDate, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("cardnumber", cardNumber);
        values.put("firstname", firstName);
        values.put("surname", surname);
        values.put("birthdate", birthDate);
        values.put("expiry", expiry);
        values.put("type", type);
        values.put("path", path);
        values.put("created", created);
        values.put("data", data);
        long rowId;
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            // insert returns -1 when the row could not be written, and that value is passed on to
            // the caller.
            rowId = db.insert("data", null, values);
            db.close();
            // Flagged inside the lock, right after the row is in.
            onDataChanged();
        }
        return rowId;
    }

    /** All stored files, newest reading first; withData also loads each file's content. */
    public final ArrayList<CardHolder> loadRecords(boolean withData) {
        return queryFiles(withData, null, null);
    }

    public final CardHolder findById(long id) {
        // Selecting by rowid finds at most one row; the result is null when the id is unknown.
        ArrayList<CardHolder> rows = queryFiles(true, "rowid=?", new String[]{String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    private ArrayList<CardHolder> queryFiles(boolean withData, String selection, String[] args) {
        // The reader below takes values by position, so both arrays keep the same order, with data
        // last at index 10, where only withData reads it.
        String[] columns = withData
                ? new String[]{"rowid", "name", "cardnumber", "firstname", "surname", "birthdate", "expiry", "type", "path", "created", "data"}
                : new String[]{"rowid", "name", "cardnumber", "firstname", "surname", "birthdate", "expiry", "type", "path", "created"};
        // Rows are sorted by the created column as stored text.
        return readRows("data", columns, selection, args, "created DESC", cursor -> {
            CardHolder row = new CardHolder();
            row.id = cursor.getLong(0);
            row.fileName = cursor.getString(1);
            row.cardNumber = cursor.getString(2);
            row.firstName = cursor.getString(3);
            row.surname = cursor.getString(4);
            row.birthDate = cursor.getString(5);
            row.expiry = cursor.getString(6);
            row.type = cursor.getInt(7);
            row.path = cursor.getString(8);
            row.created = cursor.getString(9);
            if (withData) {
                row.data = cursor.getBlob(10);
            }
            return row;
        });
    }

    /** Makes the item of the cursor's current row. */
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    /** Reads the rows a query finds, one item each, under lock. */
    private <T> ArrayList<T> readRows(String table, String[] columns, String selection, String[] args, String orderBy, RowReader<T> reader) {
        ArrayList<T> rows = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(table, columns, selection, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                rows.add(reader.read(cursor));
            }
            // Every row is read into the list before the cursor and database close, so callers
            // never hold an open cursor.
            cursor.close();
            db.close();
        }
        return rows;
    }

    /** The rows of one card number; an empty key reads all. */
    private <T> ArrayList<T> readCardRows(String table, String[] columns, String key, String orderBy, RowReader<T> reader) {
        // Example: an empty key gives no selection and every row; the key 123 gives cardnumber=?
        // bound to 123.
        return readRows(table, columns, key.isEmpty() ? null : "cardnumber=?", key.isEmpty() ? null : new String[]{key}, orderBy, reader);
    }

    /**
     * True when no stored reading of the same driver is newer than this one: then notes, holidays
     * and manual activities after the card's last record belong to it too.
     */
    public final boolean hasCompleteData(CardHolder holder) {
        for (CardHolder other : loadRecords(false)) {
            // The holder's own row is skipped by id, so a single stored reading always counts as
            // complete. Example: the same driver read twice; for the earlier row the later one has
            // a greater created time, compareTo is above 0, and the result is false.
            if (other.id != holder.id
                    && sameCard(other.cardNumber, other.surname, other.firstName, other.birthDate,
                    holder.cardNumber, holder.surname, holder.firstName, holder.birthDate)
                    && parseDateTime(other.created).compareTo(parseDateTime(holder.created)) > 0) {
                return false;
            }
        }
        return true;
    }

    // ---- notes

    public final ArrayList<NoteGroup> listNoteGroups() {
        // rowid order is the order in which the groups were added.
        return readRows("notegroup", new String[]{"rowid", "name", "type", "fixed"}, null, null, "rowid", cursor -> {
            NoteGroup row = new NoteGroup();
            row.id = cursor.getLong(0);
            row.key = cursor.getString(1);
            // valueOf needs the name of a FieldType constant, as addNoteGroup writes it; any other
            // text throws IllegalArgumentException.
            row.type = FieldType.valueOf(cursor.getString(2));
            row.fixed = cursor.getInt(3) != 0;
            return row;
        });
    }

    public final void addNoteGroup(String name, FieldType type, boolean fixed) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type.name());
        values.put("fixed", fixed ? 1 : 0);
        insert("notegroup", values);
    }

    /** The notes of one card number; an empty key lists all. */
    public final ArrayList<NoteItem> listNoteItems(String key) {
        // Sorted by the stored time text.
        return readCardRows("noteitem", new String[]{"rowid", "cardnumber", "time", "notegroup", "type", "note"}, key, "time", cursor -> {
            NoteItem row = new NoteItem();
            row.id = cursor.getLong(0);
            row.key = cursor.getString(1);
            row.time = parseDateTime(cursor.getString(2));
            row.group = cursor.getString(3);
            row.type = FieldType.valueOf(cursor.getString(4));
            row.text = cursor.getString(5);
            return row;
        });
    }

    public final void addNoteItem(String key, ZonedDateTime time, String group, FieldType type, String text) {
        ContentValues values = new ContentValues();
        values.put("cardnumber", key);
        values.put("time", time.toString());
        values.put("notegroup", group);
        values.put("type", type.name());
        values.put("note", text);
        insert("noteitem", values);
    }

    // ---- holidays

    /** The holidays of one card number; an empty key lists all. */
    public final ArrayList<HolidayRecord> listHolidays(String key) {
        return readCardRows("holiday", new String[]{"rowid", "cardnumber", "date", "type"}, key, "date", cursor -> {
            HolidayRecord row = new HolidayRecord();
            row.id = cursor.getLong(0);
            row.key = cursor.getString(1);
            row.date = parseDateTime(cursor.getString(2));
            row.type = DayType.valueOf(cursor.getString(3));
            return row;
        });
    }

    public final void addDayEvent(String key, ZonedDateTime date, DayType type) {
        ContentValues values = new ContentValues();
        values.put("cardnumber", key);
        values.put("date", date.toString());
        values.put("type", type.name());
        insert("holiday", values);
    }

    // ---- manual activities

    /** The manual activities of one card number; an empty key lists all. */
    public final ArrayList<CardEntry> loadActivities(String key) {
        // Stored rows get their rowid as the CardEntry id.
        return readCardRows("activity", new String[]{"rowid", "cardnumber", "time", "type"}, key, "time",
                cursor -> new CardEntry(cursor.getLong(0), cursor.getString(1), parseDateTime(cursor.getString(2)),
                        ActivityType.valueOf(cursor.getString(3))));
    }

    public final void addActivity(String key, ZonedDateTime time, ActivityType type) {
        ContentValues values = new ContentValues();
        values.put("cardnumber", key);
        values.put("time", time.toString());
        values.put("type", type.name());
        insert("activity", values);
    }

    // ---- usage log queue

    /** Queues one usage-log line until it is sent. */
    public final void log(String message) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        // Lines wait in the log table until deleteLog removes them by rowid.
        insert("log", values);
    }

    public final ArrayList<LogEntry> listLog() {
        // rowid order is the order the lines were queued, so they can be sent oldest first.
        return readRows("log", new String[]{"rowid", "message"}, null, null, "rowid", cursor -> {
            LogEntry row = new LogEntry();
            row.id = cursor.getLong(0);
            row.message = cursor.getString(1);
            return row;
        });
    }

    public final void deleteLog(long id) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            // LogEntry.id is the rowid, so exactly that one line is removed.
            db.delete("log", "rowid=?", new String[]{String.valueOf(id)});
            db.close();
        }
    }

    /**
     * The new row's id is not returned; addFile does its own insert when the caller needs it.
     */
    private void insert(String table, ContentValues values) {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            db.insert(table, null, values);
            db.close();
        }
    }
}
