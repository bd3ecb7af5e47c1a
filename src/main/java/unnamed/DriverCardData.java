/*
 * Reads a driver card image through TachoCardParser and fills the public fields and lists of this
 * object. parseCardData is the entry point. It copies identity and licence data, builds the
 * display timeline in activityRecords, and builds the time-sorted nation, speed-sample, activity
 * and event lists. At its end it calls buildActivities and then addEvents, which read the same
 * ParsedFile and depend on slotChanges and the add helpers. Every list is appended to and never
 * cleared, so a second parseCardData call on the same object adds to what the first one left.
 */
package unnamed;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.StringLookup;
import unnamed.ActivityEntry2.ActivityKind;
import unnamed.ActivityEntry2.TeamMode;
import unnamed.DriverEvent.EventType;

public final class DriverCardData {
    /**
     * Identity fields keep these defaults until parseCardData copies the identification block. If
     * that copy throws, the exception leaves parseCardData and later fields stay at their
     * defaults.
     */
    public byte issuingNation = 0;
    public byte renewalIndex = 0;
    public byte replacementIndex = 0;
    public String cardNumber = "";
    public String issuingAuthority = "";
    public ZonedDateTime issueDate = null;
    public ZonedDateTime validFrom = null;
    public ZonedDateTime expiryDate = null;
    public String holderSurname = "";
    public String holderFirstNames = "";
    public ZonedDateTime birthDate = null;
    public String preferredLanguage = "";
    public ZonedDateTime lastCardDownload = null;
    public String licenceIssuingAuthority = "";
    public byte licenceIssuingNation = 0;
    public String licenceNumber = "";
    /**
     * Assigned by parseCardData exactly as passed in, so it is null when the caller passes null.
     */
    public ArrayList<CardData.HolidayRecord> holidays;
    /**
     * The card image passed to the constructor; parseCardData hands this same array to
     * TachoCardParser.parseRecords.
     */
    public final byte[] rawData;
    /**
     * Timeline built by parseCardData from card periods, markers, places, activity changes,
     * faults, events, loads, crossings and the optional caller lists. It is sorted at the end by
     * RecordComparator.
     */
    public final ArrayList<ActivityEntry2> activityRecords = new ArrayList<>();
    /**
     * Filled from place entries and later from border crossings that fall before the cut-off, then
     * sorted by time. buildActivities reads it after it is complete.
     */
    public final ArrayList<NationChange> slotChanges = new ArrayList<>();
    /**
     * Both bounds are taken from slotChanges before border crossings are added to it, so they
     * cover place entries only; both are null when there are none.
     */
    public ZonedDateTime firstSlotTime = null;
    public ZonedDateTime lastSlotTime = null;
    /**
     * Holds at most one stay per exact time, because addNationEntry refuses a time already
     * present. Sorted by NationComparator once filling is done.
     */
    public final ArrayList<NationStay> nationEntries = new ArrayList<>();
    /**
     * Rebuilt by buildActivities through addActivity, which also keeps only one entry per exact
     * time.
     */
    public final ArrayList<ActivityInterval> activities = new ArrayList<>();
    /**
     * Filled by addEvents through addEvent, which keeps one event per time and odometer pair;
     * parseCardData sorts it afterwards.
     */
    public final ArrayList<DriverEvent> events = new ArrayList<>();
    /**
     * Mixes border crossings, place entries and card period ends, each with a time, a nation byte
     * and an odometer, sorted by VehicleTimeComparator.
     */
    public final ArrayList<ZonedTimeInfo> speedSamples = new ArrayList<>();

    /**
     * Maps a fault or event type byte to a lookup key that ends in the byte's two-digit hex value.
     * Known ranges are 0x00-0x1C, 0x20-0x25, 0x30-0x3A, 0x40, 0x50-0x56, 0x60-0x62 and 0x70. For
     * example 26 gives the key ending in 0x1A, while 29 gives an empty string. Because Java bytes
     * are signed, bytes 0x80 and above arrive as negative numbers and also give an empty string.
     */
    public static String faultEventTypeName(byte b) {
        // 112 is tested before the switch chain so it reaches the final return, which yields the
        // 0x70 key.
        if (b != 112) {
            switch (b) {
                case 0:
                    return "#SYS#FAULTEVENTTYPE_0x00";
                case 1:
                    return "#SYS#FAULTEVENTTYPE_0x01";
                case 2:
                    return "#SYS#FAULTEVENTTYPE_0x02";
                case 3:
                    return "#SYS#FAULTEVENTTYPE_0x03";
                case 4:
                    return "#SYS#FAULTEVENTTYPE_0x04";
                case 5:
                    return "#SYS#FAULTEVENTTYPE_0x05";
                case 6:
                    return "#SYS#FAULTEVENTTYPE_0x06";
                case 7:
                    return "#SYS#FAULTEVENTTYPE_0x07";
                case 8:
                    return "#SYS#FAULTEVENTTYPE_0x08";
                case 9:
                    return "#SYS#FAULTEVENTTYPE_0x09";
                case 10:
                    return "#SYS#FAULTEVENTTYPE_0x0A";
                case 11:
                    return "#SYS#FAULTEVENTTYPE_0x0B";
                case 12:
                    return "#SYS#FAULTEVENTTYPE_0x0C";
                case 13:
                    return "#SYS#FAULTEVENTTYPE_0x0D";
                case 14:
                    return "#SYS#FAULTEVENTTYPE_0x0E";
                case 15:
                    return "#SYS#FAULTEVENTTYPE_0x0F";
                case 16:
                    return "#SYS#FAULTEVENTTYPE_0x10";
                case 17:
                    return "#SYS#FAULTEVENTTYPE_0x11";
                case 18:
                    return "#SYS#FAULTEVENTTYPE_0x12";
                case 19:
                    return "#SYS#FAULTEVENTTYPE_0x13";
                case 20:
                    return "#SYS#FAULTEVENTTYPE_0x14";
                case 21:
                    return "#SYS#FAULTEVENTTYPE_0x15";
                case 22:
                    return "#SYS#FAULTEVENTTYPE_0x16";
                case 23:
                    return "#SYS#FAULTEVENTTYPE_0x17";
                case 24:
                    return "#SYS#FAULTEVENTTYPE_0x18";
                case 25:
                    return "#SYS#FAULTEVENTTYPE_0x19";
                case 26:
                    return "#SYS#FAULTEVENTTYPE_0x1A";
                case 27:
                    return "#SYS#FAULTEVENTTYPE_0x1B";
                case 28:
                    return "#SYS#FAULTEVENTTYPE_0x1C";
                default:
                    switch (b) {
                        case 32:
                            return "#SYS#FAULTEVENTTYPE_0x20";
                        case 33:
                            return "#SYS#FAULTEVENTTYPE_0x21";
                        case 34:
                            return "#SYS#FAULTEVENTTYPE_0x22";
                        case 35:
                            return "#SYS#FAULTEVENTTYPE_0x23";
                        case 36:
                            return "#SYS#FAULTEVENTTYPE_0x24";
                        case 37:
                            return "#SYS#FAULTEVENTTYPE_0x25";
                        default:
                            switch (b) {
                                case 48:
                                    return "#SYS#FAULTEVENTTYPE_0x30";
                                case 49:
                                    return "#SYS#FAULTEVENTTYPE_0x31";
                                case 50:
                                    return "#SYS#FAULTEVENTTYPE_0x32";
                                case 51:
                                    return "#SYS#FAULTEVENTTYPE_0x33";
                                case 52:
                                    return "#SYS#FAULTEVENTTYPE_0x34";
                                case 53:
                                    return "#SYS#FAULTEVENTTYPE_0x35";
                                case 54:
                                    return "#SYS#FAULTEVENTTYPE_0x36";
                                case 55:
                                    return "#SYS#FAULTEVENTTYPE_0x37";
                                case 56:
                                    return "#SYS#FAULTEVENTTYPE_0x38";
                                case 57:
                                    return "#SYS#FAULTEVENTTYPE_0x39";
                                case 58:
                                    return "#SYS#FAULTEVENTTYPE_0x3A";
                                default:
                                    switch (b) {
                                        case 64:
                                            return "#SYS#FAULTEVENTTYPE_0x40";
                                        case 80:
                                            return "#SYS#FAULTEVENTTYPE_0x50";
                                        case 81:
                                            return "#SYS#FAULTEVENTTYPE_0x51";
                                        case 82:
                                            return "#SYS#FAULTEVENTTYPE_0x52";
                                        case 83:
                                            return "#SYS#FAULTEVENTTYPE_0x53";
                                        case 84:
                                            return "#SYS#FAULTEVENTTYPE_0x54";
                                        case 85:
                                            return "#SYS#FAULTEVENTTYPE_0x55";
                                        case 86:
                                            return "#SYS#FAULTEVENTTYPE_0x56";
                                        default:
                                            switch (b) {
                                                case 96:
                                                    return "#SYS#FAULTEVENTTYPE_0x60";
                                                case 97:
                                                    return "#SYS#FAULTEVENTTYPE_0x61";
                                                case 98:
                                                    return "#SYS#FAULTEVENTTYPE_0x62";
                                                // Any value in a gap between the listed ranges ends
                                                // here and gets an empty string, which the callers
                                                // concatenate as is.
                                                default:
                                                    return "";
                                            }
                                    }
                            }
                    }
            }
        }
        return "#SYS#FAULTEVENTTYPE_0x70";
    }

    /**
     * Only stores the array reference; no parsing happens until parseCardData is called.
     */
    public DriverCardData(byte[] rawData) {
        this.rawData = rawData;
    }

    /**
     * Turns an already parsed file into driver events from four sources: detailed locations, GNSS
     * history, border crossings and load operations. Border crossings at or after cutOff
     * are left out. addEvent keeps only the first event for a given time and odometer, so this
     * source order decides which event survives. Any exception ends the method silently, and the
     * events added before it remain.
     */
    public final void addEvents(TachoCardParser.ParsedFile parsedFile, ZonedDateTime cutOff) {
        // All four sources are read inside this one try. A missing vehicles-used block or other
        // bad data stops the remaining sources, but the events already added are kept.
        try {
            TachoCardParser.CardData cardData = parsedFile.data;
            DataBlock dataBlock = cardData.detailedLocations;
            DataBlock dataBlock2 = cardData.vehiclesUsed;
            // Detailed location records of type 0 and 1 are always turned into begin and end
            // events. Types 2 and 3 need the cross-check against vehicles used that follows.
            if ((DataBlock) dataBlock.value != null) {
                for (int i = 0; i < ((LoadRecord[]) ((DataBlock) cardData.detailedLocations.value).value).length; i++) {
                    LoadRecord loadRecord = ((LoadRecord[]) ((DataBlock) cardData.detailedLocations.value).value)[i];
                    if (loadRecord.type == 0) {
                        addEvent(new DriverEvent(EventType.entryTypeDailyWorkPeriod_Begin, loadRecord.time, loadRecord.latitude, loadRecord.longitude, loadRecord.odometer));
                    }
                    if (loadRecord.type == 1) {
                        addEvent(new DriverEvent(EventType.entryTypeDailyWorkPeriod_End, loadRecord.time, loadRecord.latitude, loadRecord.longitude, loadRecord.odometer));
                    }
                    if (loadRecord.type == 2) {
                        // only kept when a card insertion matches its time and odometer
                        boolean z = false;
                        int i2 = 0;
                        // The scan stops at the first card period whose start time and start
                        // odometer both match. With no match the record adds nothing.
                        while (!z && i2 < ((CardPeriod[]) ((DataBlock) dataBlock2.value).value).length) {
                            CardPeriod cardPeriod = ((CardPeriod[]) ((DataBlock) dataBlock2.value).value)[i2];
                            if (cardPeriod.startTime.equals(loadRecord.time) && cardPeriod.startOdometer == loadRecord.odometer) {
                                z = true;
                            }
                            i2++;
                        }
                        if (z) {
                            addEvent(new DriverEvent(EventType.entryTypeDailyWorkPeriod_Begin, loadRecord.time, loadRecord.latitude, loadRecord.longitude, loadRecord.odometer));
                        }
                    }
                    if (loadRecord.type == 3) {
                        // only kept when a card withdrawal matches its time and odometer
                        boolean z2 = false;
                        int i3 = 0;
                        // Mirrors the type 2 scan, but matches the period's end time and end
                        // odometer instead of its start.
                        while (!z2 && i3 < ((CardPeriod[]) ((DataBlock) dataBlock2.value).value).length) {
                            CardPeriod cardPeriod = ((CardPeriod[]) ((DataBlock) dataBlock2.value).value)[i3];
                            if (cardPeriod.endTime.equals(loadRecord.time) && cardPeriod.endOdometer == loadRecord.odometer) {
                                z2 = true;
                            }
                            i3++;
                        }
                        if (z2) {
                            addEvent(new DriverEvent(EventType.entryTypeDailyWorkPeriod_End, loadRecord.time, loadRecord.latitude, loadRecord.longitude, loadRecord.odometer));
                        }
                    }
                }
            }
            DataBlock dataBlock3 = cardData.gnssHistory;
            DataBlock dataBlock4 = cardData.loadOperations;
            DataBlock dataBlock5 = cardData.borderCrossings;
            // Each GNSS history record becomes an AccumulatedDriving event with no filter. Any of
            // them can still be dropped by addEvent if a location event with the same time and
            // odometer was added first.
            if ((DataBlock) dataBlock3.value != null) {
                for (int i4 = 0; i4 < ((DrivingPeriod[]) ((DataBlock) cardData.gnssHistory.value).value).length; i4++) {
                    DrivingPeriod drivingPeriod = ((DrivingPeriod[]) ((DataBlock) cardData.gnssHistory.value).value)[i4];
                    addEvent(new DriverEvent(EventType.AccumulatedDriving, drivingPeriod.time, drivingPeriod.latitude, drivingPeriod.longitude, drivingPeriod.odometer));
                }
            }
            // The strict less-than test drops a crossing that falls exactly on cutOff, the same
            // rule parseCardData uses for its crossing records.
            if ((DataBlock) dataBlock5.value != null) {
                for (int i5 = 0; i5 < ((BorderCrossingRecord[]) ((DataBlock) dataBlock5.value).value).length; i5++) {
                    BorderCrossingRecord borderCrossingRecord = ((BorderCrossingRecord[]) ((DataBlock) dataBlock5.value).value)[i5];
                    if (borderCrossingRecord.time.compareTo(cutOff) < 0) {
                        addEvent(new DriverEvent(EventType.BorderCrossings, borderCrossingRecord.time, borderCrossingRecord.latitude, borderCrossingRecord.longitude, borderCrossingRecord.odometer));
                    }
                }
            }
            // Load operations are the last source, so a missing block ends the method here without
            // skipping anything else.
            if ((DataBlock) dataBlock4.value == null) {
                return;
            }
            // Types 1, 2 and 3 map to load, unload and combined events; any other type adds
            // nothing.
            for (int i6 = 0; i6 < ((LoadRecord[]) ((DataBlock) dataBlock4.value).value).length; i6++) {
                LoadRecord loadRecord2 = ((LoadRecord[]) ((DataBlock) dataBlock4.value).value)[i6];
                if (loadRecord2.type == 1) {
                    addEvent(new DriverEvent(EventType.LoadOperations, loadRecord2.time, loadRecord2.latitude, loadRecord2.longitude, loadRecord2.odometer));
                }
                if (loadRecord2.type == 2) {
                    addEvent(new DriverEvent(EventType.UnloadOperations, loadRecord2.time, loadRecord2.latitude, loadRecord2.longitude, loadRecord2.odometer));
                }
                if (loadRecord2.type == 3) {
                    addEvent(new DriverEvent(EventType.LoadAndUnloadOperations, loadRecord2.time, loadRecord2.latitude, loadRecord2.longitude, loadRecord2.odometer));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the activities list from card periods and place entries, then normalises it. The
     * places and vehicles-used blocks are read without a try block, so an exception here propagates
     * out of parseCardData.
     */
    public final void buildActivities(TachoCardParser.ParsedFile parsedFile) {
        // now starts at the current UTC time and is lowered to the earliest place entry time that
        // is earlier. Every interval built below is flagged as past when its time is before that
        // value.
        ZonedDateTime now = ZonedDateTime.now(DateUtils.utcZone);
        for (int i = 0; i < ((PeriodEntry[]) ((DataBlock) parsedFile.data.places.value).value).length; i++) {
            if (((PeriodEntry[]) ((DataBlock) parsedFile.data.places.value).value)[i].time.compareTo(now) < 0) {
                now = ((PeriodEntry[]) ((DataBlock) parsedFile.data.places.value).value)[i].time;
            }
        }
        int i2 = 0;
        // Each card period yields a card-in at its start and a card-out at its end, both with the
        // registration nation. The same keep flag is used for both.
        while (i2 < ((CardPeriod[]) ((DataBlock) parsedFile.data.vehiclesUsed.value).value).length) {
            CardPeriod cardPeriod = ((CardPeriod[]) ((DataBlock) parsedFile.data.vehiclesUsed.value).value)[i2];
            int i3 = cardPeriod.startOdometer;
            NationHolder nationHolder = cardPeriod.registration;
            int i4 = cardPeriod.endOdometer;
            // The keep flag allows a zero start odometer only when the end odometer is between 1
            // and 4999. For example, start 0 and end 1200 keeps both entries, while start 0 and
            // end 0 lets addActivity drop both.
            boolean z = i3 > 0;
            if (i3 == 0 && i4 > 0 && i4 < 5000) {
                z = true;
            }
            ZonedDateTime zonedDateTime = cardPeriod.startTime;
            boolean z2 = zonedDateTime.compareTo(now) < 0;
            ActivityInterval.ActivityLocation activityLocation = ActivityInterval.ActivityLocation.RealCardIn;
            ActivityInterval activityInterval = new ActivityInterval(activityLocation, zonedDateTime, z2, ((Nation) nationHolder.nation).code, i3);
            addActivity(activityInterval, z);
            ZonedDateTime zonedDateTime2 = cardPeriod.endTime;
            addActivity(new ActivityInterval(ActivityInterval.ActivityLocation.RealCardOut, zonedDateTime2, zonedDateTime2.compareTo(now) < 0, ((Nation) nationHolder.nation).code, i4), z);
            i2++;
        }
        // Sorting by time is needed before the adjacency checks below. ArrayList.sort is stable,
        // so entries with equal times keep their insertion order.
        ActivityComparator activityComparator = new ActivityComparator();
        ArrayList arrayList = this.activities;
        arrayList.sort(activityComparator);
        // drops a card-out directly followed by a card-in at midnight with the same nation and odometer
        int i3 = 0;
        // The index is not advanced after a removal, so the pair that slides into place is checked
        // too. The size minus one bound keeps get(i3 + 1) in range.
        while (i3 < arrayList.size() - 1) {
            ActivityInterval activityInterval2 = (ActivityInterval) arrayList.get(i3);
            ActivityInterval activityInterval3 = (ActivityInterval) arrayList.get(i3 + 1);
            if (activityInterval2.location.equals(ActivityInterval.ActivityLocation.RealCardOut) && activityInterval3.location.equals(ActivityInterval.ActivityLocation.RealCardIn)) {
                ZonedDateTime zonedDateTime3 = activityInterval2.dateTime;
                ZonedDateTime zonedDateTime4 = activityInterval3.dateTime;
                if (DateUtils.secondsBetween(zonedDateTime3, zonedDateTime4) <= 60 && activityInterval2.countryCode.equals(activityInterval3.countryCode) && activityInterval2.odometer == activityInterval3.odometer && zonedDateTime4.getHour() == 0 && zonedDateTime4.getMinute() == 0 && zonedDateTime4.getSecond() == 0) {
                    // Removing at the same index twice drops the card-out and then the card-in,
                    // which has just shifted into that slot.
                    arrayList.remove(i3);
                    arrayList.remove(i3);
                    continue;
                }
            }
            i3++;
        }
        // Place types 0 and 1 are added as PlaceIn and PlaceOut with an empty nation, and always
        // with a false flag, so a place with odometer 0 is dropped by addActivity.
        for (int i4 = 0; i4 < ((PeriodEntry[]) ((DataBlock) parsedFile.data.places.value).value).length; i4++) {
            PeriodEntry periodEntry = ((PeriodEntry[]) ((DataBlock) parsedFile.data.places.value).value)[i4];
            if (periodEntry.type == 0) {
                ZonedDateTime zonedDateTime5 = periodEntry.time;
                boolean z3 = zonedDateTime5.compareTo(now) < 0;
                int i5 = periodEntry.odometer;
                ActivityInterval.ActivityLocation activityLocation2 = ActivityInterval.ActivityLocation.PlaceIn;
                addActivity(new ActivityInterval(activityLocation2, zonedDateTime5, z3, "", i5), false);
            }
            if (periodEntry.type == 1) {
                ZonedDateTime zonedDateTime6 = periodEntry.time;
                boolean z4 = zonedDateTime6.compareTo(now) < 0;
                int i6 = periodEntry.odometer;
                ActivityInterval.ActivityLocation activityLocation3 = ActivityInterval.ActivityLocation.PlaceOut;
                addActivity(new ActivityInterval(activityLocation3, zonedDateTime6, z4, "", i6), false);
            }
        }
        // Re-sorted so the place entries sit among the card entries by time before the leading
        // entries are trimmed.
        arrayList.sort(new ActivityComparator());
        // The list must begin with a card-in, so any earlier place or card-out entries are
        // discarded. An all-place list ends up empty.
        while (arrayList.size() > 0 && !((ActivityInterval) arrayList.get(0)).location.equals(ActivityInterval.ActivityLocation.RealCardIn)) {
            arrayList.remove(0);
        }
        // entries without a nation take it from the neighbouring card insertion or withdrawal
        ActivityInterval.ChangeType changeType = ActivityInterval.ChangeType.Remove;
        ActivityInterval.ChangeType changeType2 = ActivityInterval.ChangeType.Insert;
        int i7 = 0;
        while (true) {
            int size = arrayList.size();
            if (i7 >= size) {
                break;
            }
            ActivityInterval activityInterval4 = (ActivityInterval) arrayList.get(i7);
            String str = activityInterval4.countryCode;
            ActivityInterval.ChangeType changeType3 = activityInterval4.changeType;
            String str2 = "";
            if (str.isEmpty()) {
                // A Remove entry takes the nation of the nearest RealCardIn before it. If none
                // exists, str2 stays empty and the entry is left unchanged.
                if (changeType3.equals(changeType)) {
                    int i8 = i7 - 1;
                    while (true) {
                        if (i8 < 0) {
                            break;
                        }
                        ActivityInterval activityInterval5 = (ActivityInterval) arrayList.get(i8);
                        if (activityInterval5.location.equals(ActivityInterval.ActivityLocation.RealCardIn)) {
                            str2 = activityInterval5.countryCode;
                            break;
                        }
                        i8--;
                    }
                }
                // An Insert entry looks forward to the next RealCardOut first and only falls back
                // to the nearest earlier RealCardIn when that finds nothing.
                if (changeType3.equals(changeType2)) {
                    for (int i9 = i7 + 1; i9 < arrayList.size(); i9++) {
                        ActivityInterval activityInterval6 = (ActivityInterval) arrayList.get(i9);
                        if (activityInterval6.location.equals(ActivityInterval.ActivityLocation.RealCardOut)) {
                            str2 = activityInterval6.countryCode;
                            break;
                        }
                    }
                    if (str2.isEmpty()) {
                        for (int i10 = i7 - 1; i10 >= 0; i10--) {
                            ActivityInterval activityInterval7 = (ActivityInterval) arrayList.get(i10);
                            if (activityInterval7.location.equals(ActivityInterval.ActivityLocation.RealCardIn)) {
                                str2 = activityInterval7.countryCode;
                                break;
                            }
                        }
                    }
                }
                // A new interval replaces the old one, keeping its location, time, past flag and
                // odometer and taking the found nation.
                if (!str2.isEmpty()) {
                    arrayList.set(i7, new ActivityInterval(activityInterval4.location, activityInterval4.dateTime, activityInterval4.past, str2, activityInterval4.odometer));
                }
            }
            i7++;
        }
        int i11 = 0;
        // Runs of equal change types collapse. From two Inserts in a row the later one goes; from
        // two Removes in a row the earlier one goes. The index stays put after a removal, so
        // Insert, Insert, Insert keeps only the first, and Remove, Remove, Remove keeps only the
        // last.
        while (i11 < arrayList.size() - 1) {
            ActivityInterval activityInterval8 = (ActivityInterval) arrayList.get(i11);
            int i12 = i11 + 1;
            ActivityInterval activityInterval9 = (ActivityInterval) arrayList.get(i12);
            if (activityInterval8.changeType.equals(changeType2) && activityInterval9.changeType.equals(changeType2)) {
                arrayList.remove(i12);
            } else if (activityInterval8.changeType.equals(changeType) && activityInterval9.changeType.equals(changeType)) {
                arrayList.remove(i11);
            } else {
                i11 = i12;
            }
        }
        for (int i13 = 0; i13 < arrayList.size(); i13++) {
            ActivityInterval activityInterval10 = (ActivityInterval) arrayList.get(i13);
            int i14 = Integer.MAX_VALUE;
            for (int i15 = 0; i15 < this.slotChanges.size(); i15++) {
                NationChange nationChange = this.slotChanges.get(i15);
                int q = DateUtils.distance(activityInterval10.dateTime, nationChange.time);
                if (q < i14 && q < 300) {
                    i14 = q;
                }
            }
        }
    }

    /**
     * Parses rawData and fills every public field and list, in an order that later steps depend
     * on: activityRecords, then slotChanges, speedSamples and nationEntries, then activities and
     * events. The three caller lists are optional; passing null skips them. When includeAll is
     * false, each caller item after the latest timeline time is dropped. Blocks read outside a try
     * block can throw out of this method.
     */
    public final TachoCardParser.ParsedFile parseCardData(ArrayList<CardData.NoteGroup> noteGroups, ArrayList<CardData.NoteItem> noteItems, ArrayList<CardData.HolidayRecord> holidays, ArrayList<CardData.CardEntry> cardFiles, boolean includeAll) {
        ActivityKind availability = ActivityKind.Availability;
        ActivityKind working = ActivityKind.Working;
        ActivityKind driving = ActivityKind.DrivingDef;
        ActivityKind rest = ActivityKind.Rest;
        TeamMode manualEntry = TeamMode.KeziAdatbevitel;
        StringLookup.LookupKey lookupKey = StringLookup.LookupKey.name;
        ActivityKind cardOut = ActivityKind.CardOut;
        ActivityKind cardIn = ActivityKind.CardIn;
        TeamMode nullTeamMode = TeamMode.Null;
        ActivityKind nullKind = ActivityKind.Null;
        // records is the activityRecords list itself, not a copy, so every add below lands in the
        // field.
        ArrayList<ActivityEntry2> records = this.activityRecords;
        this.holidays = holidays;
        TachoCardParser tachoCardParser = new TachoCardParser();
        byte[] bArr = this.rawData;
        TachoCardParser.ParsedFile parsedFile = new TachoCardParser.ParsedFile();
        // A parse failure is swallowed, and the method carries on with whatever parseRecords had
        // put into parsedFile. Missing blocks then fail later, either silently inside a try or by
        // throwing outside one.
        try {
            tachoCardParser.parseRecords(bArr, parsedFile);
        } catch (Exception e) {
        }
        TachoCardParser.CardData cardData = parsedFile.data;
        DataBlock dataBlock = cardData.identification;
        DataBlock dataBlock2 = cardData.loadOperations;
        DataBlock dataBlock3 = cardData.detailedLocations;
        DataBlock dataBlock4 = cardData.vehicleHistory;
        DataBlock dataBlock5 = cardData.vehicleUsage;
        DataBlock dataBlock6 = cardData.places;
        DataBlock dataBlock7 = cardData.vehiclesUsed;
        DataBlock dataBlock8 = cardData.activityDays;
        DataBlock dataBlock9 = cardData.borderCrossings;
        // Read with no try block, so a missing identification or licence block makes parseCardData
        // throw.
        CardIdentification identification = (CardIdentification) dataBlock.value;
        this.issuingNation = identification.issuingNation;
        this.renewalIndex = identification.renewalIndex;
        this.replacementIndex = identification.replacementIndex;
        this.cardNumber = identification.cardNumber;
        this.issuingAuthority = identification.issuingAuthority;
        this.issueDate = identification.issueDate;
        this.validFrom = identification.validFrom;
        this.expiryDate = identification.expiryDate;
        this.holderSurname = identification.holderSurname;
        this.holderFirstNames = identification.holderFirstNames;
        this.birthDate = identification.birthDate;
        this.preferredLanguage = identification.preferredLanguage;
        DrivingLicenceInfo licence = (DrivingLicenceInfo) cardData.drivingLicence.value;
        this.licenceIssuingAuthority = licence.issuingAuthority;
        this.licenceIssuingNation = licence.issuingNation;
        this.licenceNumber = licence.licenceNumber;
        this.lastCardDownload = (ZonedDateTime) cardData.rawData.value;
        // The scan starts at 2000-01-01, so a card with nothing newer keeps that floor. Card
        // period times count only when they are before 2100-01-01 and their odometer is not
        // 16777215; activity change times have no such limit.
        ZonedDateTime latestTime = DateUtils.dateOf(2000, 1, 1);
        ZonedDateTime limitTime = DateUtils.dateOf(2100, 1, 1);
        // latest recorded time on the card, used as the cut-off for later entries
        try {
            for (int i = 0; i < ((SlotGroup[]) ((DataBlock) dataBlock8.value).value).length; i++) {
                if (((SlotGroup[]) ((DataBlock) dataBlock8.value).value)[i].changes != null) {
                    for (int i2 = 0; i2 < ((SlotGroup[]) ((DataBlock) dataBlock8.value).value)[i].changes.length; i2++) {
                        ActivityChange slotEntry = ((SlotGroup[]) ((DataBlock) dataBlock8.value).value)[i].changes[i2];
                        if (slotEntry.time.compareTo(latestTime) > 0) {
                            latestTime = slotEntry.time;
                        }
                    }
                }
            }
            for (int i3 = 0; i3 < ((CardPeriod[]) ((DataBlock) dataBlock7.value).value).length; i3++) {
                CardPeriod cardPeriod = ((CardPeriod[]) ((DataBlock) dataBlock7.value).value)[i3];
                if (cardPeriod.startTime.compareTo(latestTime) > 0 && cardPeriod.startOdometer != 16777215 && cardPeriod.startTime.compareTo(limitTime) < 0) {
                    latestTime = cardPeriod.startTime;
                }
                if (cardPeriod.endTime.compareTo(latestTime) > 0 && cardPeriod.endOdometer != 16777215 && cardPeriod.endTime.compareTo(limitTime) < 0) {
                    latestTime = cardPeriod.endTime;
                }
            }
        } catch (Exception e) {
        }
        // The cut-off is six hours after the latest time found; for example, a latest time of
        // 18:30 gives 00:30 the next day. Border crossings at or after it are dropped here and in
        // addEvents.
        ZonedDateTime cutOff = latestTime.plusHours(6L);
        try {
            // Card-in and card-out records carry the nation code and the formatted odometer in
            // their text. The record index is the list size at the moment of creation, which
            // becomes the tie-breaker for RecordComparator.
            for (int i4 = 0; i4 < ((CardPeriod[]) ((DataBlock) dataBlock7.value).value).length; i4++) {
                CardPeriod cardPeriod2 = ((CardPeriod[]) ((DataBlock) dataBlock7.value).value)[i4];
                int size = records.size();
                ZonedDateTime zonedDateTime = cardPeriod2.startTime;
                NationHolder nationHolder = cardPeriod2.registration;
                ActivityEntry2 activityEntry2 = new ActivityEntry2(size, zonedDateTime, cardIn, nullTeamMode, "(" + ((Nation) nationHolder.nation).code + ", " + ActivityFormatter.formatOdometer(cardPeriod2.startOdometer) + ")");
                // A card-in at exactly 00:00:00 is not recorded, although the card-out of the same
                // period can still be.
                if (zonedDateTime.getHour() != 0 || zonedDateTime.getMinute() != 0 || zonedDateTime.getSecond() != 0) {
                    records.add(activityEntry2);
                }
                // A card-out is skipped when the period ends at its own start time or its end
                // odometer is 16777215.
                if (!cardPeriod2.endTime.equals(cardPeriod2.startTime) && cardPeriod2.endOdometer != 16777215) {
                    ActivityEntry2 activityEntry22 = new ActivityEntry2(records.size(), cardPeriod2.endTime, cardOut, nullTeamMode, "(" + ((Nation) nationHolder.nation).code + ", " + ActivityFormatter.formatOdometer(cardPeriod2.endOdometer) + ")");
                    // At 23:59 the card-out is kept only when the second is neither 0 nor 59. So
                    // 23:59:30 is recorded, while 23:59:00 and 23:59:59 are not.
                    if (cardPeriod2.endTime.getHour() != 23 || cardPeriod2.endTime.getMinute() != 59) {
                        records.add(activityEntry22);
                    } else if (cardPeriod2.endTime.getSecond() != 0 && cardPeriod2.endTime.getSecond() != 59) {
                        records.add(activityEntry22);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Marker codes 1 to 4 map to out-of-scope begin, out-of-scope end, ferry begin and ferry
        // end; any other code gives the Null kind. This loop adds every marker, with no duplicate
        // check and no try block.
        for (int i5 = 0; i5 < ((BoundaryMarker[]) dataBlock5.value).length; i5++) {
            int size2 = records.size();
            BoundaryMarker boundaryMarker = ((BoundaryMarker[]) dataBlock5.value)[i5];
            ZonedDateTime zonedDateTime2 = boundaryMarker.time;
            byte b = boundaryMarker.code;
            ActivityKind markerKind = b != 1 ? b != 2 ? b != 3 ? b != 4 ? nullKind : ActivityKind.Ferry_End : ActivityKind.Ferry_Begin : ActivityKind.OutOfScopeEnd : ActivityKind.OutOfScopeBegin;
            records.add(new ActivityEntry2(size2, zonedDateTime2, markerKind, nullTeamMode, ""));
        }
        for (int i6 = 0; i6 < ((BoundaryMarker[]) dataBlock4.value).length; i6++) {
            int size3 = records.size();
            BoundaryMarker boundaryMarker2 = ((BoundaryMarker[]) dataBlock4.value)[i6];
            ZonedDateTime zonedDateTime3 = boundaryMarker2.time;
            byte b2 = boundaryMarker2.code;
            ActivityKind markerKind2 = b2 != 1 ? b2 != 2 ? b2 != 3 ? b2 != 4 ? nullKind : ActivityKind.Ferry_End : ActivityKind.Ferry_Begin : ActivityKind.OutOfScopeEnd : ActivityKind.OutOfScopeBegin;
            ActivityEntry2 activityEntry23 = new ActivityEntry2(size3, zonedDateTime3, markerKind2, nullTeamMode, "");
            int size4 = records.size();
            boolean z2 = false;
            // A marker from the second block is added only if no record already has the same kind
            // and the same time, including markers from the first block.
            for (int i7 = 0; !z2 && i7 < size4; i7++) {
                ActivityEntry2 activityEntry24 = records.get(i7);
                z2 |= activityEntry23.kind.equals(activityEntry24.kind) && activityEntry23.time.equals(activityEntry24.time);
            }
            if (!z2) {
                records.add(activityEntry23);
            }
        }
        try {
            for (int i8 = 0; i8 < ((PeriodEntry[]) ((DataBlock) dataBlock6.value).value).length; i8++) {
                PeriodEntry periodEntry = ((PeriodEntry[]) ((DataBlock) dataBlock6.value).value)[i8];
                if (periodEntry.type == 0 || periodEntry.type == 1 || periodEntry.type == 2 || periodEntry.type == 3) {
                    boolean z3 = false;
                    for (int i9 = 0; !z3 && i9 < records.size(); i9++) {
                        ActivityEntry2 activityEntry25 = records.get(i9);
                        // Matches only card-in and card-out records with the exact same time; a
                        // match suppresses the odometer text below.
                        if ((activityEntry25.kind.equals(cardIn) || activityEntry25.kind.equals(cardOut)) && activityEntry25.time.equals(periodEntry.time)) {
                            z3 = true;
                        }
                    }
                    // For place types 2 and 3 the odometer is never added to the text.
                    boolean z4 = periodEntry.type == 2 || periodEntry.type == 3;
                    // Text and title both start with the looked-up place name plus a pipe. The
                    // title adds the region alpha code in parentheses, and the text adds the
                    // region name after a comma.
                    String placeText = StringLookup.lookup(periodEntry.code, lookupKey).concat("|");
                    String regionCode = StringLookup.lookupRegion(periodEntry.regionCode, StringLookup.LookupKey.alphacode);
                    String regionName = StringLookup.lookupRegion(periodEntry.regionCode, StringLookup.LookupKey.name);
                    String placeTitle = regionCode.isEmpty() ? placeText : placeText + " (" + regionCode + ")";
                    if (!regionName.isEmpty()) {
                        placeText = placeText + ", " + regionName;
                    }
                    if (!z3 && !z4 && periodEntry.odometer != 16777215) {
                        placeText = placeText + " (" + ActivityFormatter.formatOdometer(periodEntry.odometer) + ")";
                    }
                    GpsPoint gpsPoint = null;
                    // Searches detailed locations for a record with the same time and type. The
                    // last match wins, and even types give a begin event type and odd types an end
                    // event type. With no match the point stays null.
                    if ((DataBlock) dataBlock3.value != null) {
                        for (int i10 = 0; i10 < ((LoadRecord[]) ((DataBlock) dataBlock3.value).value).length; i10++) {
                            LoadRecord loadRecord = ((LoadRecord[]) ((DataBlock) dataBlock3.value).value)[i10];
                            if (loadRecord.time.equals(periodEntry.time)) {
                                byte b3 = loadRecord.type;
                                byte b4 = periodEntry.type;
                                if (b3 == b4) {
                                    gpsPoint = new GpsPoint(loadRecord.latitude, loadRecord.longitude, b4 % 2 == 0 ? EventType.entryTypeDailyWorkPeriod_Begin : EventType.entryTypeDailyWorkPeriod_End);
                                }
                            }
                        }
                    }
                    records.add(new ActivityEntry2(records.size(), periodEntry.time, ActivityKind.Place, placeText, placeTitle, gpsPoint));
                }
            }
        } catch (Exception e) {
        }
        try {
            boolean z5 = false;
            // Only the first added change is subject to the midnight filter; once z5 is set, every
            // later change in every group is added.
            for (int i12 = 0; i12 < ((SlotGroup[]) ((DataBlock) dataBlock8.value).value).length; i12++) {
                if (((SlotGroup[]) ((DataBlock) dataBlock8.value).value)[i12].changes != null) {
                    for (int i13 = 0; i13 < ((SlotGroup[]) ((DataBlock) dataBlock8.value).value)[i12].changes.length; i13++) {
                        int size5 = records.size();
                        ActivityChange slotEntry = ((SlotGroup[]) ((DataBlock) dataBlock8.value).value)[i12].changes[i13];
                        ZonedDateTime zonedDateTime4 = slotEntry.time;
                        byte state = slotEntry.activity;
                        // Activity 0 is rest, 1 availability, 2 working and 3 driving; any other
                        // value gives the Null kind.
                        ActivityKind slotKind = state != 0 ? state != 1 ? state != 2 ? state != 3 ? nullKind : driving : working : availability : rest;
                        byte driverSlot = slotEntry.cardStatus;
                        byte coDriverSlot = slotEntry.drivingStatus;
                        TeamMode unknownCrew = TeamMode.Ismeretlen;
                        // The crew mode comes from the pair cardStatus and drivingStatus: (0,0),
                        // (0,1), (1,0) and (1,1) each pick their own mode, and any other pair
                        // gives Null.
                        TeamMode crewMode = driverSlot == 0 && coDriverSlot == 0 ? TeamMode.Egyedul : driverSlot == 0 && coDriverSlot == 1 ? TeamMode.Szemelyzet : driverSlot == 1 && coDriverSlot == 0 ? unknownCrew : (driverSlot == 1 && coDriverSlot == 1) ? manualEntry : nullTeamMode;
                        ActivityEntry2 activityEntry26 = new ActivityEntry2(size5, zonedDateTime4, slotKind, crewMode, "");
                        // until the first change is added, midnight changes with unknown or manual crew state are skipped
                        if (z5 || !((crewMode.equals(manualEntry) || crewMode.equals(unknownCrew)) && zonedDateTime4.getHour() == 0 && zonedDateTime4.getMinute() == 0 && zonedDateTime4.getSecond() == 0 && zonedDateTime4.getNano() == 0)) {
                            // Changes in the unknown crew mode are always recorded as rest,
                            // whatever activity byte they carried.
                            if (crewMode.equals(unknownCrew)) {
                                activityEntry26.kind = rest;
                            }
                            records.add(activityEntry26);
                            z5 = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Fault records and the event records below have the same layout.
        for (int i14 = 0; i14 < ((CardFaultRecord[]) ((DataBlock) cardData.faults.value).value).length; i14++) {
            CardFaultRecord cardFaultRecord = ((CardFaultRecord[]) ((DataBlock) cardData.faults.value).value)[i14];
            String faultEventTypeName = faultEventTypeName(cardFaultRecord.faultType);
            // A fault whose end equals its begin gets one record holding only the type key.
            // Otherwise the begin record gets a begin suffix and a second record with an end
            // suffix follows. This loop and the events loop run without a try block.
            records.add(new ActivityEntry2(records.size(), cardFaultRecord.beginTime, ActivityKind.CardFaultBegin, nullTeamMode, faultEventTypeName.concat(cardFaultRecord.endTime.equals(cardFaultRecord.beginTime) ? "" : "|#SYS#CARDFAULT_BEGIN")));
            if (!cardFaultRecord.endTime.equals(cardFaultRecord.beginTime)) {
                records.add(new ActivityEntry2(records.size(), cardFaultRecord.endTime, ActivityKind.CardFaultEnd, nullTeamMode, faultEventTypeName.concat("|#SYS#CARDFAULT_END")));
            }
        }
        // Same begin and end rule as faults, using the card event kinds and suffixes.
        for (int i15 = 0; i15 < ((CardFaultRecord[]) ((DataBlock) cardData.events.value).value).length; i15++) {
            CardFaultRecord cardFaultRecord2 = ((CardFaultRecord[]) ((DataBlock) cardData.events.value).value)[i15];
            String faultEventTypeName2 = faultEventTypeName(cardFaultRecord2.faultType);
            records.add(new ActivityEntry2(records.size(), cardFaultRecord2.beginTime, ActivityKind.CardEventBegin, nullTeamMode, faultEventTypeName2.concat(cardFaultRecord2.endTime.equals(cardFaultRecord2.beginTime) ? "" : "|#SYS#CARDEVENT_BEGIN")));
            if (!cardFaultRecord2.endTime.equals(cardFaultRecord2.beginTime)) {
                records.add(new ActivityEntry2(records.size(), cardFaultRecord2.endTime, ActivityKind.CardEventEnd, nullTeamMode, faultEventTypeName2.concat("|#SYS#CARDEVENT_END")));
            }
        }
        // Load types 1, 2 and 3 become loading, unloading and combined records, each with the
        // matching event type in its GPS point. Other types are skipped, and the text holds only
        // the formatted odometer.
        if ((DataBlock) dataBlock2.value != null) {
            for (int i16 = 0; i16 < ((LoadRecord[]) ((DataBlock) dataBlock2.value).value).length; i16++) {
                LoadRecord loadRecord2 = ((LoadRecord[]) ((DataBlock) dataBlock2.value).value)[i16];
                String str2 = "(" + ActivityFormatter.formatOdometer(loadRecord2.odometer) + ")";
                byte b8 = loadRecord2.type;
                ActivityKind loading = ActivityKind.Loading;
                ActivityKind loadKind = b8 == 1 ? loading : nullKind;
                ActivityKind unloading = ActivityKind.Unloading;
                if (b8 == 2) {
                    loadKind = unloading;
                }
                ActivityKind loadingUnloading = ActivityKind.LoadingUnloading;
                if (b8 == 3) {
                    loadKind = loadingUnloading;
                }
                if (!loadKind.equals(nullKind)) {
                    EventType eventType = loadKind.equals(loading) ? EventType.LoadOperations : null;
                    if (loadKind.equals(unloading)) {
                        eventType = EventType.UnloadOperations;
                    }
                    if (loadKind.equals(loadingUnloading)) {
                        eventType = EventType.LoadAndUnloadOperations;
                    }
                    records.add(new ActivityEntry2(records.size(), loadRecord2.time, loadKind, str2, "", new GpsPoint(loadRecord2.latitude, loadRecord2.longitude, eventType)));
                }
            }
        }
        if ((DataBlock) dataBlock9.value != null) {
            for (int i17 = 0; i17 < ((BorderCrossingRecord[]) ((DataBlock) dataBlock9.value).value).length; i17++) {
                BorderCrossingRecord borderCrossingRecord3 = ((BorderCrossingRecord[]) ((DataBlock) dataBlock9.value).value)[i17];
                if (borderCrossingRecord3.time.compareTo(cutOff) < 0) {
                    // The text holds the odometer and the looked-up names of the nation left and
                    // the nation entered, each name between pipes.
                    String str3 = "(" + ActivityFormatter.formatOdometer(borderCrossingRecord3.odometer) + ", |" + StringLookup.lookup(borderCrossingRecord3.fromCode, lookupKey) + "| - |" + StringLookup.lookup(borderCrossingRecord3.toCode, lookupKey) + "|)";
                    records.add(new ActivityEntry2(records.size(), borderCrossingRecord3.time, ActivityKind.BorderCrossing, str3, "", new GpsPoint(borderCrossingRecord3.latitude, borderCrossingRecord3.longitude, EventType.BorderCrossings)));
                }
            }
        }
        // Notes are read only when both note lists are given; noteGroups itself is not read beyond
        // that check.
        if (noteGroups != null && noteItems != null) {
            ZonedDateTime zonedDateTime5 = DateUtils.MIN_DATE;
            // Without includeAll, the bound is the latest time among records so far. Because each
            // caller list recomputes it after the previous list was added, later lists can be
            // bounded by earlier caller items.
            if (!includeAll) {
                int size6 = records.size();
                int i18 = 0;
                while (i18 < size6) {
                    ActivityEntry2 activityEntry27 = records.get(i18);
                    if (activityEntry27.time.compareTo(zonedDateTime5) > 0) {
                        zonedDateTime5 = activityEntry27.time;
                    }
                    i18++;
                }
            }
            int size7 = noteItems.size();
            int i19 = 0;
            while (i19 < size7) {
                CardData.NoteItem noteItem = noteItems.get(i19);
                if (includeAll || noteItem.time.compareTo(zonedDateTime5) <= 0) {
                    // The text is the note's group, followed by a pipe, a colon and the note text
                    // when the note text is not empty. The note object itself is attached to the
                    // record.
                    records.add(new ActivityEntry2(records.size(), noteItem.time, ActivityKind.Note, nullTeamMode, noteItem.group.concat(noteItem.text.isEmpty() ? "" : "|".concat(": ".concat(noteItem.text))), "", noteItem, null, null, null));
                }
                i19++;
            }
        }
        if (holidays != null) {
            ZonedDateTime zonedDateTime6 = DateUtils.MIN_DATE;
            if (!includeAll) {
                int size8 = records.size();
                int i20 = 0;
                while (i20 < size8) {
                    ActivityEntry2 activityEntry28 = records.get(i20);
                    if (activityEntry28.time.compareTo(zonedDateTime6) > 0) {
                        zonedDateTime6 = activityEntry28.time;
                    }
                    i20++;
                }
            }
            int size9 = holidays.size();
            for (int i21 = 0; i21 < size9; i21++) {
                CardData.HolidayRecord cardRecord = holidays.get(i21);
                // Holidays take their time from the record date and, like notes, are kept with
                // includeAll or when they are not after the current bound.
                if (includeAll || cardRecord.date.compareTo(zonedDateTime6) <= 0) {
                    records.add(new ActivityEntry2(records.size(), cardRecord.date, ActivityKind.Holiday, nullTeamMode, "#SYS#HOLIDAY", "#SYS#HOLIDAY", null, cardRecord, null, null));
                }
            }
        }
        if (cardFiles != null) {
            ZonedDateTime zonedDateTime7 = DateUtils.MIN_DATE;
            if (!includeAll) {
                int size10 = records.size();
                int i22 = 0;
                while (i22 < size10) {
                    ActivityEntry2 activityEntry29 = records.get(i22);
                    if (activityEntry29.time.compareTo(zonedDateTime7) > 0) {
                        zonedDateTime7 = activityEntry29.time;
                    }
                    i22++;
                }
            }
            int size11 = cardFiles.size();
            for (int i23 = 0; i23 < size11; i23++) {
                CardData.CardEntry cardFile = cardFiles.get(i23);
                // A card entry with id -1 is always kept, even when it lies after the bound.
                if (includeAll || cardFile.time.compareTo(zonedDateTime7) <= 0 || cardFile.id == -1L) {
                    CardData.ActivityType cardActivityType = cardFile.activity;
                    ActivityKind manualKind = cardActivityType.equals(CardData.ActivityType.DRIVE) ? driving : nullKind;
                    if (cardActivityType.equals(CardData.ActivityType.WORK)) {
                        manualKind = working;
                    }
                    if (cardActivityType.equals(CardData.ActivityType.AVAILABILITY)) {
                        manualKind = availability;
                    }
                    if (cardActivityType.equals(CardData.ActivityType.REST)) {
                        manualKind = rest;
                    }
                    records.add(new ActivityEntry2(records.size(), cardFile.time, manualKind, manualEntry, "", "", null, null, cardFile, null));
                }
            }
        }
        // Records are ordered by DateUtils.sortKey of their time, and equal keys fall back to the
        // creation index, so same-time records keep the order they were added in.
        records.sort(new RecordComparator());
        // Place types 0 to 3 all add a nation change with the place code, by the same rule in both
        // branches.
        for (int i24 = 0; i24 < ((PeriodEntry[]) ((DataBlock) dataBlock6.value).value).length; i24++) {
            PeriodEntry periodEntry2 = ((PeriodEntry[]) ((DataBlock) dataBlock6.value).value)[i24];
            byte b9 = periodEntry2.type;
            if (b9 == 0 || b9 == 1) {
                this.slotChanges.add(new NationChange(periodEntry2.time, periodEntry2.code));
            }
            byte b10 = periodEntry2.type;
            if (b10 == 2 || b10 == 3) {
                this.slotChanges.add(new NationChange(periodEntry2.time, periodEntry2.code));
            }
        }
        // Sorted before the first and last times are read; the border crossings added next do not
        // change those two fields.
        this.slotChanges.sort(new CardStatusComparator());
        if (this.slotChanges.size() > 0) {
            this.firstSlotTime = this.slotChanges.get(0).time;
            this.lastSlotTime = ((NationChange) Assertions.fromEnd(this.slotChanges, 1)).time;
        } else {
            this.firstSlotTime = null;
            this.lastSlotTime = null;
        }
        // Only crossings with both nation codes above zero and a time before the cut-off add a
        // change, recorded with the nation entered.
        if ((DataBlock) dataBlock9.value != null) {
            for (int i25 = 0; i25 < ((BorderCrossingRecord[]) ((DataBlock) dataBlock9.value).value).length; i25++) {
                BorderCrossingRecord borderCrossingRecord4 = ((BorderCrossingRecord[]) ((DataBlock) dataBlock9.value).value)[i25];
                if (borderCrossingRecord4.fromCode > 0 && borderCrossingRecord4.toCode > 0 && borderCrossingRecord4.time.compareTo(cutOff) < 0) {
                    this.slotChanges.add(new NationChange(borderCrossingRecord4.time, borderCrossingRecord4.toCode));
                }
            }
        }
        this.slotChanges.sort(new CardStatusComparator());
        // Crossings add speed samples under the same filter as the nation changes above, keeping
        // their odometer.
        if ((DataBlock) dataBlock9.value != null) {
            int i26 = 0;
            while (i26 < ((BorderCrossingRecord[]) ((DataBlock) dataBlock9.value).value).length) {
                BorderCrossingRecord borderCrossingRecord5 = ((BorderCrossingRecord[]) ((DataBlock) dataBlock9.value).value)[i26];
                if (borderCrossingRecord5.time.compareTo(cutOff) < 0 && borderCrossingRecord5.fromCode > 0 && borderCrossingRecord5.toCode > 0) {
                    this.speedSamples.add(new ZonedTimeInfo(borderCrossingRecord5.time, borderCrossingRecord5.toCode, borderCrossingRecord5.odometer));
                }
                i26++;
            }
        }
        // Places with a code above zero add samples. Types 0, 1 and 2 keep their odometer, while
        // type 3 is stored with odometer 0.
        for (int i27 = 0; i27 < ((PeriodEntry[]) ((DataBlock) dataBlock6.value).value).length; i27++) {
            PeriodEntry periodEntry3 = ((PeriodEntry[]) ((DataBlock) dataBlock6.value).value)[i27];
            byte code = periodEntry3.code;
            if (code > 0) {
                byte b11 = periodEntry3.type;
                if (b11 == 0 || b11 == 1) {
                    this.speedSamples.add(new ZonedTimeInfo(periodEntry3.time, code, periodEntry3.odometer));
                }
                if (periodEntry3.type == 2) {
                    this.speedSamples.add(new ZonedTimeInfo(periodEntry3.time, periodEntry3.code, periodEntry3.odometer));
                }
                if (periodEntry3.type == 3) {
                    this.speedSamples.add(new ZonedTimeInfo(periodEntry3.time, periodEntry3.code, 0));
                }
            }
        }
        // Each card period adds two samples, at its start and at its end, with nation byte 0 and
        // the period's odometers.
        for (int i28 = 0; i28 < ((CardPeriod[]) ((DataBlock) dataBlock7.value).value).length; i28++) {
            CardPeriod cardPeriod3 = ((CardPeriod[]) ((DataBlock) dataBlock7.value).value)[i28];
            Object nation = cardPeriod3.registration.nation;
            this.speedSamples.add(new ZonedTimeInfo(cardPeriod3.startTime, (byte) 0, cardPeriod3.startOdometer));
            this.speedSamples.add(new ZonedTimeInfo(cardPeriod3.endTime, (byte) 0, cardPeriod3.endOdometer));
        }
        this.speedSamples.sort(new VehicleTimeComparator());
        // Card-in and card-out stays use the same keep flag as buildActivities. Because they are
        // added before the places, they win any clash with a place at the same time.
        for (int i29 = 0; i29 < ((CardPeriod[]) ((DataBlock) cardData.vehiclesUsed.value).value).length; i29++) {
            CardPeriod cardPeriod4 = ((CardPeriod[]) ((DataBlock) cardData.vehiclesUsed.value).value)[i29];
            int i30 = cardPeriod4.startOdometer;
            NationHolder nationHolder2 = cardPeriod4.registration;
            int i31 = cardPeriod4.endOdometer;
            boolean z7 = i30 > 0;
            if (i30 == 0 && i31 > 0 && i31 < 5000) {
                z7 = true;
            }
            addNationEntry(new NationStay(cardPeriod4.startTime, ((Nation) nationHolder2.nation).code, i30), z7);
            addNationEntry(new NationStay(cardPeriod4.endTime, ((Nation) nationHolder2.nation).code, i31), z7);
        }
        // The nation for a place comes from the card period whose start-to-end range contains the
        // place time, ends included. If several periods match, the last one in array order wins;
        // with none it stays empty.
        for (int i32 = 0; i32 < ((PeriodEntry[]) ((DataBlock) cardData.places.value).value).length; i32++) {
            PeriodEntry periodEntry4 = ((PeriodEntry[]) ((DataBlock) cardData.places.value).value)[i32];
            if (periodEntry4.type == 0 || periodEntry4.type == 1) {
                String str4 = "";
                for (int i33 = 0; i33 < ((CardPeriod[]) ((DataBlock) cardData.vehiclesUsed.value).value).length; i33++) {
                    CardPeriod cardPeriod5 = ((CardPeriod[]) ((DataBlock) cardData.vehiclesUsed.value).value)[i33];
                    if (cardPeriod5.startTime.compareTo(periodEntry4.time) <= 0 && periodEntry4.time.compareTo(cardPeriod5.endTime) <= 0) {
                        str4 = ((Nation) cardPeriod5.registration.nation).code;
                    }
                }
                // The false flag means a place with odometer 0 is never added.
                addNationEntry(new NationStay(periodEntry4.time, str4, periodEntry4.odometer), false);
            }
        }
        this.nationEntries.sort(new NationComparator());
        // buildActivities reads the complete slotChanges and nation data, so it runs only after
        // everything above. addEvents gets the same cut-off as the crossing records.
        buildActivities(parsedFile);
        addEvents(parsedFile, cutOff);
        this.events.sort(new EventComparator());
        return parsedFile;
    }

    /**
     * Runs the full parse with no notes, so only the holiday and card entry lists are taken from
     * the caller; the parsed file is discarded.
     */
    public final void parseVehicleData(ArrayList holidays, ArrayList cardFiles, boolean includeAll) {
        parseCardData(null, null, holidays, cardFiles, includeAll);
    }

    /**
     * Duplicate check is a linear scan over all events, so adding n events costs on the order of n
     * squared comparisons.
     */
    public final void addEvent(DriverEvent driverEvent) {
        ArrayList<DriverEvent> arrayList = this.events;
        boolean z = false;
        for (int i = 0; i < arrayList.size(); i++) {
            DriverEvent driverEvent2 = arrayList.get(i);
            // Time and odometer must both match for an event to count as a duplicate; the odometer
            // is compared with equals.
            z |= driverEvent2.time.equals(driverEvent.time) && driverEvent2.odometer.equals(driverEvent.odometer);
        }
        if (!z) {
            arrayList.add(driverEvent);
        }
    }

    /**
     * The flag is the caller's keep flag for a zero odometer. For example, odometer 0 with the
     * flag false is dropped, and 8388607 or more is always dropped.
     */
    public final void addNationEntry(NationStay nationStay, boolean z) {
        int i = nationStay.odometer;
        if (!(i > 0 || (i == 0 && z)) || i >= 8388607) {
            return;
        }
        ArrayList arrayList = this.nationEntries;
        boolean z2 = false;
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            // Only the time is compared, so a second stay at the same instant is dropped even when
            // its nation differs.
            z2 |= ((NationStay) arrayList.get(i2)).time.equals(nationStay.time);
        }
        if (z2) {
            return;
        }
        arrayList.add(nationStay);
    }

    /**
     * Same odometer and time rules as addNationEntry, applied to the activities list.
     */
    public final void addActivity(ActivityInterval activityInterval, boolean z) {
        int i = activityInterval.odometer;
        if (!(i > 0 || (i == 0 && z)) || i >= 8388607) {
            return;
        }
        ArrayList arrayList = this.activities;
        boolean z2 = false;
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            z2 |= ((ActivityInterval) arrayList.get(i2)).dateTime.equals(activityInterval.dateTime);
        }
        if (z2) {
            return;
        }
        arrayList.add(activityInterval);
    }

    /**
     * Orders by DateUtils.sortKey of the time and then by the index each record got from the list
     * size when it was created.
     */
    public static final class RecordComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            ActivityEntry2 activityEntry2 = (ActivityEntry2) obj;
            ActivityEntry2 activityEntry22 = (ActivityEntry2) obj2;
            int iCompareTo = DateUtils.sortKey(activityEntry2.time).compareTo(DateUtils.sortKey(activityEntry22.time));
            // The index difference cannot overflow, because indexes are non-negative list sizes.
            return iCompareTo == 0 ? activityEntry2.index - activityEntry22.index : iCompareTo;
        }
    }

    /**
     * Each of these comparators orders by time alone. ArrayList.sort is stable, so entries with
     * equal times keep their insertion order.
     */
    public static final class CardStatusComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            return ((NationChange) obj).time.compareTo(((NationChange) obj2).time);
        }
    }

    public static final class VehicleTimeComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            return ((ZonedTimeInfo) obj).dateTime.compareTo(((ZonedTimeInfo) obj2).dateTime);
        }
    }

    public static final class NationComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            return ((NationStay) obj).time.compareTo(((NationStay) obj2).time);
        }
    }

    public static final class EventComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            return ((DriverEvent) obj).time.compareTo(((DriverEvent) obj2).time);
        }
    }

    public static final class ActivityComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            return ((ActivityInterval) obj).dateTime.compareTo(((ActivityInterval) obj2).dateTime);
        }
    }
}
