/*
 * Decodes a binary tachograph driver-card download into a list of record headers and a filled
 * CardData. parseRecords makes two passes. The first splits the byte array into records, each with
 * a five-byte header. The second switches on each record's tag and kind and decodes the body into
 * the matching DataBlock. Small static readers move a shared one-element int[] cursor forward as
 * they read. readTimestamp and readCoordinate return their results through the instance fields
 * fileDate and gnssCoordinate, so each caller reads that field straight after the call. The count
 * records (0x0501, 0x0525) must come before the records whose slot counts they supply.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.StringLookup;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds mutable state in fileDate and gnssCoordinate, which every parse overwrites and which carry
 * over between records and calls. Two threads must therefore not share one instance.
 */
public final class TachoCardParser {

    /**
     * The result of one parseRecords call. records lists every header in file order, including
     * tags the switch ignores, and data receives the decoded blocks.
     */
    public static final class ParsedFile {
        public final ArrayList<RecordHeader> records = new ArrayList<>();
        public final CardData data = new CardData();
    }

    /**
     * Describes one record as found by the first pass of parseRecords. tag and kind select the
     * decoder, and length is the body size in bytes, excluding the five header bytes.
     */
    public static final class RecordHeader {
        public int tag;
        public int length;
        /**
         * Absolute index in the input array of the first body byte, just past the 2-byte tag,
         * 1-byte kind and 2-byte length.
         */
        public int offset;
        public int kind;
    }

    /**
     * Receives the decoded blocks. Most list blocks get a value that is itself a DataBlock
     * wrapping a typed array. vehicleUsage and vehicleHistory get the BoundaryMarker array
     * directly. Blocks whose record is absent, or has another kind, keep whatever they held at
     * construction.
     */
    public static final class CardData {
        public final DataBlock applicationIdentification = new DataBlock(13);
        public final DataBlock applicationIdentificationGen2 = new DataBlock(14);
        public final DataBlock applicationIdentificationV2 = new DataBlock(15);
        public final DataBlock activityDays = new DataBlock();
        public final DataBlock vehiclesUsed = new DataBlock();
        public final DataBlock places = new DataBlock();
        public final DataBlock detailedLocations = new DataBlock();
        public final DataBlock gnssHistory = new DataBlock();
        public final DataBlock vehicleUsage = new DataBlock(28);
        public final DataBlock vehicleHistory = new DataBlock(28);
        public final DataBlock identification = new DataBlock(23);
        public final DataBlock events = new DataBlock();
        public final DataBlock faults = new DataBlock();
        public final DataBlock borderCrossings = new DataBlock();
        public final DataBlock loadOperations = new DataBlock();
        public final DataBlock rawRecords = new DataBlock();
        public final DataBlock drivingLicence = new DataBlock(19);
        public final DataBlock rawData;

        /**
         * rawData starts with a null value. Only a 0x050E record with a valid timestamp replaces
         * it with a ZonedDateTime, so readers must handle null.
         */
        public CardData() {
            DataBlock block = new DataBlock();
            block.value = null;
            rawData = block;
        }
    }

    /**
     * The last valid time decoded by readTimestamp, or by the activity-day loop. Callers copy it
     * right after each read. When a stored time is 0, negative or 0xFFFFFF, it keeps the earlier
     * value, so that earlier time is what gets copied.
     */
    public ZonedDateTime fileDate;
    /**
     * Output of readCoordinate in decimal degrees. It is overwritten on every call, so each
     * latitude or longitude must be copied before the next coordinate read.
     */
    public Double gnssCoordinate;

    /**
     * Reads every header first, then decodes each body. It appends to parsedFile.records and
     * writes into parsedFile.data. Any read past the end of rawBytes throws
     * ArrayIndexOutOfBoundsException. readBytes is the exception: it pads short ranges with zeros.
     */
    public final void parseRecords(byte[] rawBytes, ParsedFile parsedFile) {
        int[] pos;
        RecordHeader header;

        ArrayList<RecordHeader> records = parsedFile.records;

        int totalLen = rawBytes.length;
        int offset = 0;

        // The loop stops once the cursor reaches or passes the array end. Example: bytes 05 01 00
        // 00 0A give tag 0x0501, kind 0, length 10 and body offset 5, and the next header is read
        // at 15. A trailing fragment shorter than five bytes makes readUnsigned throw.
        while (totalLen > offset) {
            pos = new int[]{offset};

            header = new RecordHeader();

            header.tag = readUnsigned(rawBytes, pos, 2);
            header.kind = readUnsigned(rawBytes, pos, 1);
            header.length = readUnsigned(rawBytes, pos, 2);
            header.offset = pos[0];

            // The body is skipped without being read. A length of zero is allowed and places the
            // next header straight after this one.
            offset = pos[0] + header.length;

            records.add(header);
        }

        CardData data = parsedFile.data;

        // Records are handled in file order, and several cases read counts left by earlier ones.
        // 0x0502 to 0x0506 take them from the 0x0501 data, and 0x0528 to 0x0530 from the 0x0525
        // data. If that record comes later or is missing, the counts are whatever the
        // identification objects held before.
        for (RecordHeader rec : records) {
            switch (rec.tag) {
                // One tag may occur once per kind. Kind 0 and kind 2 bodies fill different
                // identification objects. The cast throws ClassCastException if the block's value
                // is not of the expected type.
                case 0x0501:
                    int dataPtr = rec.offset;
                    if (rec.kind == 0) {
                        pos = new int[]{dataPtr};
                        ApplicationIdentification identification = (ApplicationIdentification) data.applicationIdentification.value;

                        // One byte and two BCD bytes are read only to move the cursor. Their
                        // values are discarded.
                        readUnsigned(rawBytes, pos, 1);
                        readBcd(rawBytes, pos, 2);

                        // These counts size the later tables. eventsPerType feeds 0x0502,
                        // faultsPerType 0x0503, slotBytes 0x0504, vehicleRecordCount 0x0505 and
                        // placeRecordCount 0x0506. The casts keep only the low bits, so a 1-byte
                        // count of 128 or more becomes negative and disables its table.
                        identification.eventsPerType = (byte) readUnsigned(rawBytes, pos, 1);
                        identification.faultsPerType = (byte) readUnsigned(rawBytes, pos, 1);
                        identification.slotBytes = (short) readUnsigned(rawBytes, pos, 2);
                        identification.vehicleRecordCount = (short) readUnsigned(rawBytes, pos, 2);
                        identification.placeRecordCount = (byte) readUnsigned(rawBytes, pos, 1);
                    }

                    dataPtr = rec.offset;
                    if (rec.kind == 2) {
                        pos = new int[]{dataPtr};
                        ApplicationIdentificationGen2 identification = (ApplicationIdentificationGen2) data.applicationIdentificationGen2.value;

                        // The first nine body bytes are passed over so that the 2-byte place and
                        // GNSS counts are read at body offsets 9 and 11.
                        readUnsigned(rawBytes, pos, 1);
                        readBcd(rawBytes, pos, 2);
                        readUnsigned(rawBytes, pos, 1);
                        readUnsigned(rawBytes, pos, 1);
                        readUnsigned(rawBytes, pos, 2);
                        readUnsigned(rawBytes, pos, 2);

                        // placeRecordCount sizes the kind-2 detailed place table under 0x0506, and
                        // gnssRecordCount sizes 0x0524.
                        identification.placeRecordCount = (short) readUnsigned(rawBytes, pos, 2);
                        identification.gnssRecordCount = (short) readUnsigned(rawBytes, pos, 2);

                        readUnsigned(rawBytes, pos, 2);
                        readUnsigned(rawBytes, pos, 2);
                    }
                    break;
                case 0x0502:
                    dataPtr = rec.offset;
                    {
                        // Events are decoded only for kind 0 and a positive per-type count.
                        // Otherwise data.events keeps its earlier value, and no empty wrapper is
                        // made.
                        DataBlock block = data.events;
                        int kind = rec.kind;
                        byte count = ((ApplicationIdentification) data.applicationIdentification.value).eventsPerType;
                        if (kind == 0 && count > 0) {
                            DataBlock inner = new DataBlock();
                            inner.value = new CardFaultRecord[0];
                            block.value = inner;

                            ArrayList<CardFaultRecord> list = new ArrayList<>();

                            // Six groups of count fixed 24-byte slots are laid end to end. Each
                            // slot is one type byte, two 4-byte times and a 15-byte readName
                            // field.
                            for (int day = 0; day != 6; day++) {
                                for (int i = 0; i != count; i++) {
                                    CardFaultRecord record = new CardFaultRecord(0);
                                    // Each slot's start is computed from the body start, not from
                                    // the previous read. Example: count 12, day 2, i 3 gives
                                    // (2*12+3)*24 = 648 bytes into the body.
                                    pos = new int[]{(day * count + i) * 24 + dataPtr};

                                    record.faultType = (byte) readUnsigned(rawBytes, pos, 1);
                                    // Both times are copied from fileDate. For a slot with an
                                    // invalid time this is an earlier time, but such a slot fails
                                    // the check below and is dropped.
                                    int beginSeconds = readTimestamp(rawBytes, pos);
                                    record.beginTime = fileDate;
                                    int endSeconds = readTimestamp(rawBytes, pos);
                                    record.endTime = fileDate;

                                    readName(rawBytes, pos, record.nation);

                                    // Empty slots, whose begin or end reads as 0, negative or the
                                    // rejected 0xFFFFFF, are left out. The output array can
                                    // therefore be shorter than 6 × count.
                                    if (beginSeconds > 0 && endSeconds > 0)
                                        list.add(record);
                                }
                            }

                            ((DataBlock) block.value).value = new CardFaultRecord[list.size()];
                            // The array passed to toArray has exactly list.size() elements, so the
                            // list fills it in place and the reference stored in the inner block
                            // holds the records.
                            list.toArray((CardFaultRecord[]) ((DataBlock) block.value).value);
                        }
                    }
                    break;
                case 0x0503:
                    dataPtr = rec.offset;
                    {
                        // Same layout and filtering as the events table, but with two groups of
                        // faultsPerType slots, and the records are built with CardFaultRecord(1)
                        // instead of 0.
                        DataBlock block = data.faults;
                        int kind = rec.kind;
                        byte count = ((ApplicationIdentification) data.applicationIdentification.value).faultsPerType;
                        if (kind == 0 && count > 0) {
                            DataBlock inner = new DataBlock();
                            inner.value = new CardFaultRecord[0];
                            block.value = inner;

                            ArrayList<CardFaultRecord> list = new ArrayList<>();

                            for (int day = 0; day != 2; day++) {
                                for (int i = 0; i != count; i++) {
                                    CardFaultRecord record = new CardFaultRecord(1);
                                    pos = new int[]{(day * count + i) * 24 + dataPtr};

                                    record.faultType = (byte) readUnsigned(rawBytes, pos, 1);
                                    int beginSeconds = readTimestamp(rawBytes, pos);
                                    record.beginTime = fileDate;
                                    int endSeconds = readTimestamp(rawBytes, pos);
                                    record.endTime = fileDate;

                                    readName(rawBytes, pos, record.nation);

                                    if (beginSeconds > 0 && endSeconds > 0)
                                        list.add(record);
                                }
                            }

                            ((DataBlock) block.value).value = new CardFaultRecord[list.size()];
                            list.toArray((CardFaultRecord[]) ((DataBlock) block.value).value);
                        }
                    }
                    break;
                case 0x0504:
                    dataPtr = rec.offset;
                    {
                        // Decodes daily activity records stored as a cyclic buffer of
                        // variable-length days. The buffer starts with two 2-byte offsets, oldest
                        // and newest, measured from the byte after them.
                        DataBlock block = data.activityDays;
                        int recLen = rec.length;
                        int kind = rec.kind;
                        short slotBytes = ((ApplicationIdentification) data.applicationIdentification.value).slotBytes;
                        if (kind == 0) {
                            // end is the inclusive index of the record's last byte. Example:
                            // offset 100 and length 20 give end 119. Wrapped reads jump from here
                            // back to dataPtr + 4.
                            int end = dataPtr + recLen - 1;
                            // Upper bound on the number of days to decode, assuming at least 12
                            // bytes per day after the 4 offset bytes. Example: slotBytes 100 gives
                            // (100-4)/12 = 8. A slotBytes below 16 gives 0, and the loop never
                            // runs.
                            int maxDays = (slotBytes - 4) / 12;
                            DataBlock inner = new DataBlock();
                            inner.value = new SlotGroup[0];
                            block.value = inner;

                            pos = new int[]{dataPtr};
                            short oldestOffset = (short) readUnsigned(rawBytes, pos, 2);
                            // Offsets beyond the record length leave the wrapper's value as an
                            // empty SlotGroup array. The 2-byte value is cast to short, so an
                            // offset of 0x8000 or more turns negative and passes this check.
                            if (oldestOffset <= recLen) {
                                short newestOffset = (short) readUnsigned(rawBytes, pos, 2);
                                if (newestOffset <= recLen) {
                                    int base = pos[0];
                                    // The day records form a ring buffer behind the two 2-byte offsets
                                    dataPtr += 4;
                                    // Turns the relative offsets into absolute array indices. base
                                    // equals dataPtr + 4, the wrap start set just above.
                                    int current = oldestOffset + base;
                                    int newest = newestOffset + base;
                                    if (maxDays > 0) {
                                        ArrayList<SlotGroup> list = new ArrayList<>();
                                        ArrayList<ActivityChange> changes = new ArrayList<>();
                                        short lastLength = -1;
                                        boolean more = true;
                                        // Walks forward from the oldest day. It stops after
                                        // decoding the day at newest, after maxDays days, or when
                                        // a day header looks corrupt.
                                        while (more && list.size() < maxDays) {
                                            SlotGroup day = new SlotGroup();
                                            day.changes = new ActivityChange[0];
                                            // more is cleared before the day at newest is decoded,
                                            // so that day is still added, and then the loop ends.
                                            if (current == newest) {
                                                more = false;
                                            }
                                            int[] dayPos = {current};
                                            // Each day begins with the length of the day before
                                            // it. A mismatch with the length just decoded means
                                            // the chain is broken, so decoding stops and keeps the
                                            // days read so far. The first day's previous length is
                                            // not checked.
                                            short previousLength = (short) readUnsignedWrapped(rawBytes, dayPos, 2, dataPtr, end);
                                            if (lastLength >= 0 && lastLength != previousLength) {
                                                break;
                                            }
                                            lastLength = (short) readUnsignedWrapped(rawBytes, dayPos, 2, dataPtr, end);
                                            // 12 bytes is the fixed day header: 2 previous length,
                                            // 2 own length, 4 time, 2 BCD, 2 skipped. A shorter
                                            // length, or one of 0x8000 or more that turns negative
                                            // after the short cast, ends the walk.
                                            if (lastLength < 12) {
                                                break;
                                            }
                                            day.recordLength = lastLength;
                                            int seconds = readUnsignedWrapped(rawBytes, dayPos, 4, dataPtr, end);
                                            // Mirrors readTimestamp's validity test, but the four
                                            // bytes come from wrapped reads because a day may
                                            // straddle the buffer end. An invalid time leaves
                                            // fileDate from the previous valid read.
                                            if (seconds > 0 && seconds != 0xFFFFFF) {
                                                fileDate = DateUtils.fromEpochMillis(seconds * 1000L);
                                            }
                                            // All change times of this day are offsets from this
                                            // start of day.
                                            day.date = DateUtils.startOfDay(fileDate);

                                            // Two BCD bytes; parsed but not kept
                                            StringBuilder builder = new StringBuilder();
                                            for (int k = 0; k != 2; k++) {
                                                byte value = (byte) readUnsignedWrapped(rawBytes, dayPos, 1, dataPtr, end);
                                                builder.append((char) ((byte) (value >> 4 & 0x0F) + 0x30));
                                                builder.append((char) ((byte) (value & 0x0F) + 0x30));
                                            }
                                            try {
                                                Integer.parseInt(builder.toString());
                                            } catch (Exception ignored) {
                                            }

                                            // Two more header bytes are read only to move the
                                            // cursor to the first change word.
                                            readUnsignedWrapped(rawBytes, dayPos, 2, dataPtr, end);

                                            // Each change is a 2-byte word after the 12-byte
                                            // header. Example: recordLength 20 gives (20-12)/2 = 4
                                            // changes. An odd remainder byte is never read, so the
                                            // next day starts one byte early.
                                            int changeBytes = day.recordLength;
                                            int changeCount;
                                            if (changeBytes == 0) {
                                                changeCount = 0;
                                            } else {
                                                changeBytes -= 12;
                                                changeCount = changeBytes / 2;
                                            }
                                            for (int k = 0; k != changeCount; k++) {
                                                ActivityChange change = new ActivityChange();
                                                // Bits 0 to 10 hold minutes since the start of the
                                                // day, bits 11 and 12 the activity, bit 13 the card
                                                // status and bit 14 the driving status. Bit 15 is
                                                // not read. Example: 0x0A3C gives activity 1, card
                                                // status 0, driving status 0 and time 572 minutes,
                                                // which is 09:32.
                                                int value = readUnsignedWrapped(rawBytes, dayPos, 2, dataPtr, end);
                                                change.activity = (byte) (value >> 11 & 3);
                                                change.cardStatus = (byte) (value >> 13 & 1);
                                                change.drivingStatus = (byte) (value >> 14 & 1);
                                                change.time = day.date.plusSeconds((short) (value & 0x7FF) * 60);
                                                changes.add(change);
                                            }
                                            if (!changes.isEmpty()) {
                                                day.changes = new ActivityChange[changes.size()];
                                                for (int k = 0; k < changes.size(); k++) {
                                                    ActivityChange change = changes.get(k);
                                                    day.changes[k] = change;
                                                }
                                            }
                                            list.add(day);
                                            // The changes list is reused across days. Clearing it
                                            // here keeps one day's changes out of the next day's
                                            // array.
                                            changes.clear();
                                            // The next day starts right after this day's last
                                            // change word, wrapped if needed, rather than at an
                                            // offset stored in the data.
                                            current = dayPos[0];
                                        }
                                        ((DataBlock) block.value).value = new SlotGroup[list.size()];
                                        list.toArray((SlotGroup[]) ((DataBlock) block.value).value);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 0x0505:
                    dataPtr = rec.offset;
                    {
                        // Vehicle slots form a cyclic table of vehicleRecordCount 31-byte entries
                        // after a 2-byte index. With a non-positive count, the wrapper keeps an
                        // empty array.
                        DataBlock block = data.vehiclesUsed;
                        int kind = rec.kind;
                        short count = ((ApplicationIdentification) data.applicationIdentification.value).vehicleRecordCount;
                        if (kind == 0) {
                            DataBlock inner = new DataBlock();
                            inner.value = new CardPeriod[0];
                            block.value = inner;
                            if (count > 0) {
                                ArrayList<CardPeriod> list = new ArrayList<>();
                                pos = new int[]{dataPtr};
                                short startIndex = (short) readUnsigned(rawBytes, pos, 2);
                                int base = pos[0];
                                // The walk starts one slot after the stored index and wraps at
                                // count, so it ends on the stored slot itself. Example: count 5
                                // and index 2 visit 3, 4, 0, 1, 2. An index equal to count starts
                                // at 0.
                                int i = startIndex == count ? 0 : startIndex + 1;

                                for (int it = 0; it != count; it++) {
                                    CardPeriod record = new CardPeriod();
                                    if (i == count)
                                        i = 0;

                                    // Slot layout: 3-byte start odometer, 3-byte end odometer, two
                                    // 4-byte times, a 15-byte readName field and 2 skipped bytes,
                                    // which makes 31 bytes.
                                    pos = new int[]{i * 31 + base};
                                    record.startOdometer = readUnsigned(rawBytes, pos, 3);
                                    record.endOdometer = readUnsigned(rawBytes, pos, 3);
                                    {
                                        readTimestamp(rawBytes, pos);
                                        record.startTime = fileDate;
                                    }
                                    {
                                        readTimestamp(rawBytes, pos);
                                        record.endTime = fileDate;
                                    }
                                    readName(rawBytes, pos, record.registration);
                                    readUnsigned(rawBytes, pos, 2);
                                    // Slots with a zero end odometer count as unused and are
                                    // dropped. Their reads still ran and may have moved fileDate.
                                    if (record.endOdometer > 0)
                                        list.add(record);

                                    i++;
                                }
                                ((DataBlock) block.value).value = new CardPeriod[list.size()];
                                list.toArray((CardPeriod[]) ((DataBlock) block.value).value);
                            }
                        }
                    }
                    break;
                case 0x0506:
                    dataPtr = rec.offset;
                    {
                        // Kind 0 uses a 1-byte index and 10-byte slots: a 4-byte time, three
                        // single-byte codes and a 3-byte odometer. Slots with a zero odometer are
                        // dropped.
                        DataBlock block = data.places;
                        int kind = rec.kind;
                        byte count = ((ApplicationIdentification) data.applicationIdentification.value).placeRecordCount;
                        if (kind == 0) {
                            DataBlock inner = new DataBlock();
                            inner.value = new PeriodEntry[0];
                            block.value = inner;
                            if (count > 0) {
                                ArrayList<PeriodEntry> places = new ArrayList<>();
                                pos = new int[]{dataPtr};
                                byte faultIndex = (byte) readUnsigned(rawBytes, pos, 1);
                                int base = pos[0];
                                // The same cyclic start rule as the vehicle table, applied to the
                                // 1-byte index and placeRecordCount.
                                int i = faultIndex == count ? 0 : faultIndex + 1;

                                for (int it = 0; it != count; it++) {
                                    PeriodEntry place = new PeriodEntry();

                                    if (i == count)
                                        i = 0;

                                    pos = new int[]{i * 10 + base};
                                    {
                                        readTimestamp(rawBytes, pos);
                                        place.time = fileDate;
                                    }
                                    place.type = (byte) readUnsigned(rawBytes, pos, 1);
                                    place.code = (byte) readUnsigned(rawBytes, pos, 1);
                                    place.regionCode = (byte) readUnsigned(rawBytes, pos, 1);

                                    if ((place.odometer = readUnsigned(rawBytes, pos, 3)) > 0)
                                        places.add(place);

                                    i++;
                                }

                                ((DataBlock) block.value).value = new PeriodEntry[places.size()];
                                places.toArray((PeriodEntry[]) ((DataBlock) block.value).value);
                            }
                        }

                        // The same tag with kind 2 holds the detailed place table. It has a 2-byte
                        // index and 21-byte slots, and its size comes from the Gen2
                        // placeRecordCount.
                        int detailedPtr = rec.offset;
                        block = data.detailedLocations;
                        kind = rec.kind;
                        short placeCount = ((ApplicationIdentificationGen2) data.applicationIdentificationGen2.value).placeRecordCount;
                        if (kind == 2) {
                            DataBlock inner = new DataBlock();
                            inner.value = new LoadRecord[0];
                            block.value = inner;
                            if (placeCount > 0) {
                                ArrayList<LoadRecord> list = new ArrayList<>();
                                pos = new int[]{detailedPtr};
                                short faultIndex = (short) readUnsigned(rawBytes, pos, 2);
                                int base = pos[0];
                                int i = faultIndex == placeCount ? 0 : faultIndex + 1;

                                for (int it = 0; it != placeCount; it++) {
                                    LoadRecord record = new LoadRecord();

                                    if (i == placeCount)
                                        i = 0;

                                    // Slot layout: time 4, type 1, two skipped bytes, odometer 3,
                                    // a second time 4, one skipped byte, latitude 3, longitude 3.
                                    // That totals 21 bytes. The second time still updates
                                    // fileDate.
                                    pos = new int[]{i * 21 + base};
                                    {
                                        readTimestamp(rawBytes, pos);
                                        record.time = fileDate;
                                    }
                                    record.type = (byte) readUnsigned(rawBytes, pos, 1);
                                    readUnsigned(rawBytes, pos, 1);
                                    readUnsigned(rawBytes, pos, 1);

                                    record.odometer = readUnsigned(rawBytes, pos, 3);

                                    readTimestamp(rawBytes, pos);
                                    readUnsigned(rawBytes, pos, 1);

                                    {
                                        readCoordinate(rawBytes, pos);
                                        record.latitude = gnssCoordinate;
                                    }
                                    {
                                        readCoordinate(rawBytes, pos);
                                        record.longitude = gnssCoordinate;
                                    }

                                    // A slot is kept only with a positive odometer, a latitude
                                    // within ±90, a longitude within ±180, and both coordinates
                                    // non-zero. This also drops entries whose raw coordinates
                                    // decode to values out of range.
                                    if (record.odometer > 0)
                                        if (record.latitude >= -90.0 && record.latitude <= 90.0)
                                            if (record.longitude >= -180.0 && record.longitude <= 180.0)
                                                if (record.latitude != 0.0 && record.longitude != 0.0)
                                                    list.add(record);

                                    i++;
                                }
                                ((DataBlock) block.value).value = new LoadRecord[list.size()];
                                list.toArray((LoadRecord[]) ((DataBlock) block.value).value);
                            }
                        }
                    }
                    break;
                case 0x050E:
                    dataPtr = rec.offset;
                    if (rec.kind == 0) {
                        // A card never downloaded (time 0) keeps no date, not the one read before
                        if (readTimestamp(rawBytes, new int[]{dataPtr}) > 0)
                            data.rawData.value = fileDate;
                    }
                    break;
                // Kind 0 holds the card and holder identity as fixed-width fields read in order.
                // The cursor never rewinds, so a change to one field width shifts every later
                // field.
                case 0x0520:
                    dataPtr = rec.offset;
                    if (rec.kind == 0) {
                        pos = new int[]{dataPtr};

                        CardIdentification holder = (CardIdentification) data.identification.value;

                        byte[] bytes;
                        // Layout: nation 1, number 14, replacement 1, renewal 1, authority 36,
                        // three 4-byte dates, surname 36, first names 36, birth date 4 BCD,
                        // language 2.
                        holder.issuingNation = (byte) readUnsigned(rawBytes, pos, 1);
                        {
                            byte[] tempBytes = readBytes(rawBytes, pos, 14);
                            // new String(byte[]) decodes with the platform default charset, so
                            // non-ASCII bytes can decode differently on different machines.
                            String name = new String(tempBytes).trim();
                            holder.driverIdentification = name.trim();
                        }
                        holder.replacementIndex = (byte) readUnsigned(rawBytes, pos, 1);
                        holder.renewalIndex = (byte) readUnsigned(rawBytes, pos, 1);

                        // The two index bytes are appended as raw character codes, not as decimal
                        // text. Example: byte value 0x31 appends '1', and byte value 1 appends
                        // control character U+0001.
                        holder.cardNumber = holder.driverIdentification + (char) holder.replacementIndex + (char) holder.renewalIndex;

                        holder.issuingAuthority = StringLookup.lookup(readBytes(rawBytes, pos, 36), 0).trim();

                        {
                            // Each date copies fileDate. An invalid stored time repeats the
                            // previous valid time, which may come from an earlier record.
                            readTimestamp(rawBytes, pos);
                            holder.issueDate = fileDate;
                        }
                        {
                            readTimestamp(rawBytes, pos);
                            holder.validFrom = fileDate;
                        }
                        {
                            readTimestamp(rawBytes, pos);
                            holder.expiryDate = fileDate;
                        }
                        holder.holderSurname = StringLookup.lookup(readBytes(rawBytes, pos, 36), 0).trim();
                        holder.holderFirstNames = StringLookup.lookup(readBytes(rawBytes, pos, 36), 0).trim();

                        {
                            // Four BCD bytes give eight digits, parsed with DateUtils.dateFormat.
                            // If they do not parse, birthDate keeps ZonedDateTime.now in
                            // DateUtils.zone.
                            String dateString = readBcd(rawBytes, pos, 4);
                            ZonedDateTime zDate = ZonedDateTime.now(DateUtils.zone);
                            try {
                                zDate = ZonedDateTime.of(
                                        LocalDate.parse(dateString, DateUtils.dateFormat),
                                        LocalTime.of(0, 0, 0, 0), DateUtils.zone);
                            } catch (DateTimeParseException ignored) {
                            }
                            holder.birthDate = zDate;
                        }
                        bytes = readBytes(rawBytes, pos, 2);
                        String note = "";
                        try {
                            // The charset-name overload of the String constructor declares
                            // UnsupportedEncodingException, hence the try. On any failure the
                            // language falls back to an empty string.
                            note = new String(bytes, 0, 2, StandardCharsets.US_ASCII.toString());
                        } catch (Exception ignored) {
                        }
                        holder.preferredLanguage = note.trim();
                    }
                    break;
                case 0x0521:
                    dataPtr = rec.offset;
                    if (rec.kind == 0) {
                        pos = new int[]{dataPtr};

                        // Kind 0 layout: 36-byte authority decoded with the default charset, a
                        // 1-byte nation, and a 16-byte number decoded as US-ASCII, each trimmed.
                        DrivingLicenceInfo licence = (DrivingLicenceInfo) data.drivingLicence.value;

                        byte[] bytes = readBytes(rawBytes, pos, 36);
                        String name = new String(bytes).trim();
                        licence.issuingAuthority = name.trim();
                        licence.issuingNation = (byte) readUnsigned(rawBytes, pos, 1);
                        bytes = readBytes(rawBytes, pos, 16);
                        try {
                            name = new String(bytes, 0, 16, StandardCharsets.US_ASCII.toString());
                        } catch (Exception ignored) {
                            name = "";
                        }
                        licence.licenceNumber = name.trim();
                    }
                    break;
                case 0x0522:
                    dataPtr = rec.offset;
                    {
                        // Kind 0 is a flat run of 5-byte entries, a 4-byte time and a 1-byte code,
                        // with no cyclic index.
                        int recLen = rec.length;
                        int kind = rec.kind;
                        DataBlock block = data.vehicleUsage;
                        if (kind == 0) {
                            // Trailing bytes short of a full entry are ignored. Example: length 12
                            // gives 2 entries, and the last 2 bytes go unread.
                            int count = recLen / 5;
                            ArrayList<BoundaryMarker> list = new ArrayList<>();

                            for (int i = 0; i != count; i++) {
                                BoundaryMarker record = new BoundaryMarker();
                                pos = new int[]{dataPtr};

                                int seconds = readTimestamp(rawBytes, pos);
                                record.time = fileDate;
                                record.code = (byte) readUnsigned(rawBytes, pos, 1);

                                if (seconds > 0)
                                    list.add(record);

                                dataPtr = pos[0];
                            }

                            BoundaryMarker[] markers = new BoundaryMarker[list.size()];
                            // Unlike the cyclic tables, the array is stored directly as
                            // block.value with no inner DataBlock. Entries whose time reads as 0
                            // or invalid are left out.
                            block.value = markers;
                            list.toArray(markers);
                        }
                    }

                    dataPtr = rec.offset;
                    {
                        int recLen = rec.length;
                        int kind = rec.kind;
                        DataBlock block = data.vehicleHistory;
                        // Kind 2 starts with a 2-byte value that is skipped, so only recLen - 2
                        // bytes form entries. Example: length 17 gives (17-2)/5 = 3 entries.
                        if (kind == 2) {
                            pos = new int[]{dataPtr};
                            readUnsigned(rawBytes, pos, 2);
                            dataPtr = pos[0];
                            int count = (recLen - 2) / 5;

                            ArrayList<BoundaryMarker> list = new ArrayList<>();

                            for (int i = 0; i != count; i++) {
                                BoundaryMarker record = new BoundaryMarker();
                                pos = new int[]{dataPtr};

                                int seconds = readTimestamp(rawBytes, pos);
                                record.time = fileDate;
                                record.code = (byte) readUnsigned(rawBytes, pos, 1);

                                if (seconds > 0)
                                    list.add(record);

                                dataPtr = pos[0];
                            }

                            BoundaryMarker[] markers = new BoundaryMarker[list.size()];
                            block.value = markers;
                            list.toArray(markers);
                        }
                    }
                    break;
                case 0x0524:
                    dataPtr = rec.offset;
                    {
                        int kind = rec.kind;
                        DataBlock block = data.gnssHistory;
                        // GNSS slots form a cyclic table sized by the Gen2 gnssRecordCount, after
                        // a 2-byte index and using the same start rule as the other tables.
                        short count = ((ApplicationIdentificationGen2) data.applicationIdentificationGen2.value).gnssRecordCount;
                        if (kind == 2) {
                            DataBlock inner = new DataBlock();
                            inner.value = new DrivingPeriod[0];
                            block.value = inner;
                            if (count > 0) {
                                ArrayList<DrivingPeriod> list = new ArrayList<>();
                                pos = new int[]{dataPtr};
                                short faultIndex = (short) readUnsigned(rawBytes, pos, 2);
                                int base = pos[0];
                                int i = faultIndex == count ? 0 : faultIndex + 1;

                                for (int it = 0; it != count; it++) {
                                    DrivingPeriod record = new DrivingPeriod();
                                    if (i == count)
                                        i = 0;

                                    // Slot layout: time 4, a second time 4, one skipped byte,
                                    // latitude 3, longitude 3, odometer 3, which is 18 bytes. Only
                                    // the first time is kept, but the second read may overwrite
                                    // fileDate afterwards.
                                    pos = new int[]{i * 18 + base};
                                    {
                                        readTimestamp(rawBytes, pos);
                                        record.time = fileDate;
                                    }
                                    readTimestamp(rawBytes, pos);
                                    readUnsigned(rawBytes, pos, 1);
                                    {
                                        readCoordinate(rawBytes, pos);
                                        record.latitude = gnssCoordinate;
                                    }
                                    {
                                        readCoordinate(rawBytes, pos);
                                        record.longitude = gnssCoordinate;
                                    }
                                    record.odometer = readUnsigned(rawBytes, pos, 3);

                                    if (record.odometer > 0)
                                        if (record.latitude >= -90.0 && record.latitude <= 90.0)
                                            if (record.longitude >= -180.0 && record.longitude <= 180.0)
                                                if (record.latitude != 0.0 && record.longitude != 0.0)
                                                    list.add(record);

                                    i++;
                                }
                                ((DataBlock) block.value).value = new DrivingPeriod[list.size()];
                                list.toArray((DrivingPeriod[]) ((DataBlock) block.value).value);
                            }
                        }
                    }
                    break;
                case 0x0525:
                    dataPtr = rec.offset;
                    if (rec.kind == 2) {
                        pos = new int[]{dataPtr};
                        // Kind 2 supplies three counts. borderCrossingCount sizes 0x0528,
                        // loadCount sizes 0x0529 and loadTypeEntryCount sizes 0x0530. It skips one
                        // 2-byte value before them and one after.
                        ApplicationIdentificationV2 identification = (ApplicationIdentificationV2) data.applicationIdentificationV2.value;

                        readUnsigned(rawBytes, pos, 2);
                        identification.borderCrossingCount = (short) readUnsigned(rawBytes, pos, 2);
                        identification.loadCount = (short) readUnsigned(rawBytes, pos, 2);
                        identification.loadTypeEntryCount = (short) readUnsigned(rawBytes, pos, 2);
                        readUnsigned(rawBytes, pos, 2);
                    }
                    break;
                case 0x0528:
                    dataPtr = rec.offset;
                    {
                        DataBlock block = data.borderCrossings;
                        int kind = rec.kind;
                        // Border slots are 17 bytes: two 1-byte codes, time 4, one skipped byte,
                        // latitude 3, longitude 3, one skipped byte, odometer 3. They use the same
                        // cyclic walk and the same odometer and coordinate filter.
                        short count = ((ApplicationIdentificationV2) data.applicationIdentificationV2.value).borderCrossingCount;
                        if (kind == 2) {
                            DataBlock inner = new DataBlock();
                            inner.value = new BorderCrossingRecord[0];
                            block.value = inner;
                            if (count > 0) {
                                ArrayList<BorderCrossingRecord> list = new ArrayList<>();
                                pos = new int[]{dataPtr};
                                short startIndex = (short) readUnsigned(rawBytes, pos, 2);
                                int base = pos[0];
                                int i = startIndex == count ? 0 : startIndex + 1;

                                for (int it = 0; it != count; it++) {
                                    BorderCrossingRecord record = new BorderCrossingRecord();
                                    if (i == count)
                                        i = 0;

                                    pos = new int[]{i * 17 + base};
                                    record.fromCode = (byte) readUnsigned(rawBytes, pos, 1);
                                    record.toCode = (byte) readUnsigned(rawBytes, pos, 1);
                                    {
                                        readTimestamp(rawBytes, pos);
                                        record.time = fileDate;
                                    }
                                    readUnsigned(rawBytes, pos, 1);
                                    {
                                        readCoordinate(rawBytes, pos);
                                        record.latitude = gnssCoordinate;
                                    }
                                    {
                                        readCoordinate(rawBytes, pos);
                                        record.longitude = gnssCoordinate;
                                    }
                                    readUnsigned(rawBytes, pos, 1);
                                    if ((record.odometer = readUnsigned(rawBytes, pos, 3)) > 0)
                                        if (record.latitude >= -90.0 && record.latitude <= 90.0)
                                            if (record.longitude >= -180.0 && record.longitude <= 180.0)
                                                if (record.latitude != 0.0 && record.longitude != 0.0)
                                                    list.add(record);

                                    i++;
                                }
                                ((DataBlock) block.value).value = new BorderCrossingRecord[list.size()];
                                list.toArray((BorderCrossingRecord[]) ((DataBlock) block.value).value);
                            }
                        }
                    }
                    break;
                case 0x0529:
                    dataPtr = rec.offset;
                    {
                        DataBlock block = data.loadOperations;
                        int kind = rec.kind;
                        short count = ((ApplicationIdentificationV2) data.applicationIdentificationV2.value).loadCount;
                        if (kind == 2) {
                            DataBlock inner = new DataBlock();
                            inner.value = new LoadRecord[0];
                            block.value = inner;
                            if (count > 0) {
                                ArrayList<LoadRecord> list = new ArrayList<>();
                                pos = new int[]{dataPtr};
                                short startIndex = (short) readUnsigned(rawBytes, pos, 2);
                                int base = pos[0];
                                int i = startIndex == count ? 0 : startIndex + 1;

                                for (int it = 0; it != count; it++) {
                                    LoadRecord record = new LoadRecord();
                                    if (i == count)
                                        i = 0;

                                    // Load slots are 20 bytes: time 4, type 1, a second time 4,
                                    // one skipped byte, latitude 3, longitude 3, one skipped byte,
                                    // odometer 3. They are filtered like the border records.
                                    pos = new int[]{i * 20 + base};
                                    {
                                        readTimestamp(rawBytes, pos);
                                        record.time = fileDate;
                                    }
                                    record.type = (byte) readUnsigned(rawBytes, pos, 1);
                                    readTimestamp(rawBytes, pos);
                                    readUnsigned(rawBytes, pos, 1);
                                    {
                                        readCoordinate(rawBytes, pos);
                                        record.latitude = gnssCoordinate;
                                    }
                                    {
                                        readCoordinate(rawBytes, pos);
                                        record.longitude = gnssCoordinate;
                                    }
                                    readUnsigned(rawBytes, pos, 1);
                                    if ((record.odometer = readUnsigned(rawBytes, pos, 3)) > 0)
                                        if (record.latitude >= -90.0 && record.latitude <= 90.0)
                                            if (record.longitude >= -180.0 && record.longitude <= 180.0)
                                                if (record.latitude != 0.0 && record.longitude != 0.0)
                                                    list.add(record);

                                    i++;
                                }
                                ((DataBlock) block.value).value = new LoadRecord[list.size()];
                                list.toArray((LoadRecord[]) ((DataBlock) block.value).value);
                            }
                        }
                    }
                    break;
                case 0x0530:
                    dataPtr = rec.offset;
                    {
                        DataBlock block = data.rawRecords;
                        int kind = rec.kind;
                        // Slots are 5 bytes each, a time and one byte. The walk follows the same
                        // cyclic order, but nothing read is kept in the record.
                        short count = ((ApplicationIdentificationV2) data.applicationIdentificationV2.value).loadTypeEntryCount;
                        if (kind == 2) {
                            DataBlock inner = new DataBlock();
                            inner.value = new DriverCardUtils[0];
                            block.value = inner;
                            if (count > 0) {
                                ArrayList<DriverCardUtils> list = new ArrayList<>();
                                pos = new int[]{dataPtr};
                                short startIndex = (short) readUnsigned(rawBytes, pos, 2);
                                int base = pos[0];
                                int i = startIndex == count ? 0 : startIndex + 1;

                                for (int it = 0; it != count; it++) {
                                    DriverCardUtils record = new DriverCardUtils(13);
                                    if (i == count)
                                        i = 0;

                                    pos = new int[]{i * 5 + base};
                                    readTimestamp(rawBytes, pos);
                                    readUnsigned(rawBytes, pos, 1);

                                    // Every slot adds an entry with no filtering, so the array
                                    // length always equals loadTypeEntryCount. The timestamp read
                                    // still updates fileDate.
                                    list.add(record);
                                    i++;
                                }

                                ((DataBlock) block.value).value = new DriverCardUtils[list.size()];
                                list.toArray((DriverCardUtils[]) ((DataBlock) block.value).value);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies length bytes from the cursor and moves it past them. Arrays.copyOfRange pads with
     * zero bytes when the range runs past the end, and throws when the start is beyond the array.
     */
    public static byte[] readBytes(byte[] input, int[] pos, int length) {
        int start = pos[0];

        byte[] bytes = Arrays.copyOfRange(input, start, start + length);
        pos[0] += length;

        return bytes;
    }

    /**
     * Reads a 4-byte big-endian seconds count. A valid value updates fileDate through
     * DateUtils.fromEpochMillis and is returned. Any other value returns 0 and leaves fileDate
     * untouched.
     */
    public final int readTimestamp(byte[] bytes, int[] pos) {
        int sec = readUnsigned(bytes, pos, 4);
        // Values of 0x80000000 or more overflow the int to negative and are rejected along with 0.
        // Example: bytes 80 00 00 00 return 0.
        if (sec > 0 && sec != 0xFFFFFF) {
            fileDate = DateUtils.fromEpochMillis(sec * 1000L);
            return sec;
        } else {
            return 0;
        }
    }

    /**
     * Turns each byte into two digit characters, high nibble first. Example: 0x19 0x85 gives
     * "1985". A nibble above 9 yields one of the characters from ':' to '?', which later date
     * parsing rejects.
     */
    public static String readBcd(byte[] input, int[] pos, int length) {
        StringBuilder value = new StringBuilder();
        // foreach byte...
        for (int i = 0; i != length; i++) {
            int b = readUnsigned(input, pos, 1);
            value.append((char) (((b >> 4) & 0x0F) + 0x30));
            value.append((char) ((b & 0x0F) + 0x30));
        }

        return value.toString();
    }

    /**
     * Consumes 15 bytes: a skipped byte, another skipped byte, then 13 bytes stored trimmed into
     * the holder's Nation code. holder.nation must hold a Nation, or the cast throws.
     */
    public static void readName(byte[] input, int[] pos, NationHolder holder) {
        readUnsigned(input, pos, 1);
        Nation nation = (Nation) holder.nation;
        readUnsigned(input, pos, 1);

        nation.code = new String(readBytes(input, pos, 13)).trim();
    }

    /**
     * Big-endian unsigned read of sz bytes that leaves the cursor after them. Example: 01 02 gives
     * 258. With sz 4 and a top byte of 0x80 or more the int overflows to a negative value. sz 0
     * returns 0 without moving.
     */
    public static int readUnsigned(byte[] b, int[] pos, int sz) {
        int base = pos[0];
        int res = 0;

        while (sz > 0) {
            res = (res * 256) + ((int) b[base] & 0xFF);
            base++;
            sz--;
        }

        pos[0] = base;

        return res;
    }

    // Big-endian read inside a ring buffer: past wrapEnd the position jumps back to wrapStart
    public static int readUnsignedWrapped(byte[] b, int[] pos, int sz, int wrapStart, int wrapEnd) {
        int res = 0;
        for (; sz > 0; sz--) {
            int current = pos[0];
            int next = pos[0] = current + 1;
            res = res * 256 + (b[current] & 0xFF);
            // The check runs after each byte. Example: wrapStart 104, wrapEnd 119 and a 2-byte
            // read at 119 take b[119], jump to 104, take b[104] and leave the cursor at 105.
            if (next > wrapEnd) {
                pos[0] = wrapStart;
            }
        }
        return res;
    }

    /**
     * Reads a 3-byte two's-complement value. Its absolute value divided by 1000 holds whole
     * degrees before the point and minutes/100 after it. Dividing that fraction by 0.6 turns it
     * into decimal degrees.
     */
    public final void readCoordinate(byte[] b, int[] pos) {
        int raw = readUnsigned(b, pos, 3);
        // 8388607 is the largest positive 24-bit value. Anything above it is shifted down by 2^24
        // to become negative. Example: 0xFFFFFF becomes -1.
        int value = raw > 8388607 ? raw - 16777216 : raw;
        double sign = Math.signum(value);
        double absFixed = Math.abs(value) / 1000.0;
        double degrees = Math.floor(absFixed);
        // Example: 52300 gives 52.3, so 52 degrees plus 0.3/0.6 = 0.5, which is 52.5, give or take
        // floating-point error. -1 gives -(0.001/0.6), about -0.001667. A value of 0 gives 0.
        gnssCoordinate = sign * (degrees + (((absFixed - Math.floor(absFixed)) / 0.6)));
    }
}
