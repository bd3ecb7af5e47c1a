/*
 * Builds a driver-card byte image for tests. The chained day, vehicle, place and event calls only
 * collect data in lists; build() then turns it into tagged records and appends them to the shared
 * out stream in a fixed order. Multi-byte values go through num() as big-endian, and times go
 * through time() as epoch seconds. Text goes through text() or name() as fixed-width, space-padded
 * fields. store() hands a finished image to CardData.Logger, which must already be set, and tests
 * may append further records to out after build() before reading it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.CardData;

/**
 * Builds a small driver-card image in the layout TachoCardParser reads: records of tag (2),
 * kind (1), length (2) and data. Times are UTC.
 */
public final class CardModelImage {
    /**
     * Activity codes that build() packs into bits 11-12 of each 2-byte change; all four fit in two
     * bits.
     */
    static final int REST = 0, AVAILABILITY = 1, WORK = 2, DRIVE = 3;

    /**
     * Receives every record build() writes; nothing resets it, so a second build() call would
     * append a second copy.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // One cyclic-buffer day: its midnight and its activity changes (minute, activity).
    final ArrayList<ZonedDateTime> dayDates = new ArrayList<>();
    /**
     * Each entry is the varargs array as given (minute, activity, minute, activity), so its length
     * is twice the number of changes; minutes must stay below 2048 to fit the 11 bits build()
     * gives them.
     */
    final ArrayList<int[]> dayChanges = new ArrayList<>();
    /**
     * Finished 31-byte vehicle records, kept in call order.
     */
    final ArrayList<byte[]> vehicles = new ArrayList<>();
    /**
     * Finished 10-byte place records, kept in call order.
     */
    final ArrayList<byte[]> places = new ArrayList<>();
    /**
     * Finished 24-byte event records; build() writes only the first six.
     */
    final ArrayList<byte[]> events = new ArrayList<>();

    CardModelImage day(ZonedDateTime midnight, int... minuteActivityPairs) {
        dayDates.add(midnight);
        dayChanges.add(minuteActivityPairs);
        return this;
    }

    /**
     * Odometers take 3 bytes each, so 100000 is written as 01 86 A0; the bytes after the two times
     * are fixed except the 13-character registration.
     */
    CardModelImage vehicle(int odometerBegin, int odometerEnd, ZonedDateTime first, ZonedDateTime last, String registration) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        num(b, odometerBegin, 3);
        num(b, odometerEnd, 3);
        time(b, first);
        time(b, last);
        b.write(0x11);
        b.write(1);
        text(b, registration, 13);
        num(b, 0, 2);
        vehicles.add(b.toByteArray());
        return this;
    }

    /** type 0 begin / 1 end of a daily work period in the nation code's country. */
    CardModelImage place(ZonedDateTime time, int type, int nation, int odometer) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        time(b, time);
        b.write(type);
        b.write(nation);
        b.write(0);
        num(b, odometer, 3);
        places.add(b.toByteArray());
        return this;
    }

    /**
     * 1 + 4 + 4 + 1 + 1 + 13 = 24 bytes, the same size as the zero slots build() pads the event
     * block with; every event carries the same registration.
     */
    CardModelImage event(int type, ZonedDateTime begin, ZonedDateTime end) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(type);
        time(b, begin);
        time(b, end);
        b.write(0x11);
        b.write(1);
        text(b, "AB123CD", 13);
        events.add(b.toByteArray());
        return this;
    }

    byte[] build() {
        ByteArrayOutputStream days = new ByteArrayOutputStream();
        int newest = 0;
        int previousLength = 0;
        // Each day record holds the previous record's length, its own length, the midnight, a
        // running day number from 1, a zero, then 2 bytes per change; length = 12 + changes.length
        // because each two-int pair becomes 2 bytes, so day(SAT, 0, REST) gives 14.
        for (int d = 0; d < dayDates.size(); d++) {
            int[] changes = dayChanges.get(d);
            int length = 12 + changes.length;
            // Holds the offset of the day being written, so after the loop it points at the last
            // day's record; with no days it stays 0.
            newest = days.size();
            num(days, previousLength, 2);
            num(days, length, 2);
            time(days, dayDates.get(d));
            num(days, d + 1, 2);
            num(days, 0, 2);
            // For DRIVE at minute 375 this writes 3 << 11 | 375 = 6519.
            for (int i = 0; i < changes.length; i += 2) {
                // activity in bits 11-12, minutes in bits 0-10; card inserted, single driver
                num(days, changes[i + 1] << 11 | changes[i], 2);
            }
            previousLength = length;
        }
        ByteArrayOutputStream activity = new ByteArrayOutputStream();
        // The activity block begins with two 2-byte offsets into the day records, 0 for the oldest
        // and newest for the last, followed by the records themselves.
        num(activity, 0, 2);
        num(activity, newest, 2);
        activity.writeBytes(days.toByteArray());

        ByteArrayOutputStream app = new ByteArrayOutputStream();
        app.write(1);
        num(app, 0, 2);
        app.write(1);
        app.write(1);
        // This is the byte count of the whole activity block, including its 4-byte header; the
        // place count goes into a single byte, so more than 255 places would wrap.
        num(app, activity.size(), 2);
        num(app, vehicles.size(), 2);
        app.write(places.size());
        record(out, 0x0501, app.toByteArray());

        // The 14 characters plus '0' and '1' make the 16-character card number that store() and
        // the tests expect.
        ByteArrayOutputStream id = new ByteArrayOutputStream();
        id.write(0x11);
        text(id, "F1234567890123", 14);
        id.write('0');
        id.write('1');
        name(id, "PREFECTURE DU NORD");
        time(id, ZonedDateTime.parse("2020-01-10T00:00Z"));
        time(id, ZonedDateTime.parse("2020-01-10T00:00Z"));
        time(id, ZonedDateTime.parse("2025-01-09T00:00Z"));
        name(id, "DUPONT");
        name(id, "JEAN");
        id.write(0x19);
        id.write(0x80);
        id.write(0x01);
        id.write(0x15);
        text(id, "fr", 2);
        record(out, 0x0520, id.toByteArray());

        record(out, 0x0504, activity.toByteArray());
        ByteArrayOutputStream vehicleBlock = new ByteArrayOutputStream();
        // Leads with the index of the last vehicle; with no vehicles, num() writes -1 masked to FF
        // FF.
        num(vehicleBlock, vehicles.size() - 1, 2);
        vehicles.forEach(vehicleBlock::writeBytes);
        record(out, 0x0505, vehicleBlock.toByteArray());
        ByteArrayOutputStream placeBlock = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low 8 bits, so an image without places gets
        // FF here.
        placeBlock.write(places.size() - 1);
        places.forEach(placeBlock::writeBytes);
        record(out, 0x0506, placeBlock.toByteArray());
        // six event types with one record each; unused ones stay zero
        ByteArrayOutputStream eventBlock = new ByteArrayOutputStream();
        for (int i = 0; i < 6; i++) {
            eventBlock.writeBytes(i < events.size() ? events.get(i) : new byte[24]);
        }
        record(out, 0x0502, eventBlock.toByteArray());
        // 48 zero bytes, the size of two 24-byte event slots.
        record(out, 0x0503, new byte[2 * 24]);
        return out.toByteArray();
    }

    /** Stores image as the reader does: card F123456789012301 of JEAN DUPONT (the holder build() writes), read at read. */
    static long store(byte[] image, String expiry, ZonedDateTime read) {
        // Returns the row id the logger gives the stored file; expiry is parsed here, so it must
        // be a zoned ISO time string.
        return CardData.Logger.insertFile("F123456789012301.ddd", image, "F123456789012301", "JEAN", "DUPONT",
                ZonedDateTime.parse("1980-01-15T00:00Z"), ZonedDateTime.parse(expiry), 0, "", read);
    }

    /**
     * A 5-byte header (tag, a zero kind byte, data length in 2 bytes); num() drops higher bytes,
     * so data over 65535 bytes would get a truncated length.
     */
    public static void record(ByteArrayOutputStream b, int tag, byte[] data) {
        num(b, tag, 2);
        b.write(0);
        num(b, data.length, 2);
        b.writeBytes(data);
    }

    /**
     * Writes the low size bytes of value, most significant first, and drops the rest; num(b,
     * 0x12345, 2) writes 23 45.
     */
    public static void num(ByteArrayOutputStream b, long value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            b.write((int) (value >> (8 * i)) & 0xFF);
        }
    }

    /**
     * Epoch seconds do not depend on the zone's offset, so any ZonedDateTime is stored as its UTC
     * instant.
     */
    static void time(ByteArrayOutputStream b, ZonedDateTime time) {
        num(b, time.toEpochSecond(), 4);
    }

    /**
     * Truncates the text to size bytes and pads the rest with spaces; characters outside
     * ISO-8859-1 are encoded as '?'.
     */
    public static void text(ByteArrayOutputStream b, String text, int size) {
        byte[] bytes = new byte[size];
        byte[] src = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(src, 0, bytes, 0, Math.min(size, src.length));
        for (int i = src.length; i < size; i++) {
            bytes[i] = ' ';
        }
        b.writeBytes(bytes);
    }

    // A 36-byte name: code page 1, then the text
    public static void name(ByteArrayOutputStream b, String text) {
        b.write(1);
        text(b, text, 35);
    }
}
