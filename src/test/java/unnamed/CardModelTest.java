/*
 * Checks parsing and rule calculation against images built with CardModelImage. The cases are a
 * week card with weekly and daily rests and driving limits, a card with a short rest and a day
 * without places, stored manual data merged with a card, and the return codes for an empty card
 * and a card without a weekly rest. Each test parses a fresh DriverCardData. The rule tests run
 * ActivityCalculator through calculate(), which fixes the calculation time and asserts a 0 result.
 * The @Before step pins the default zone to UTC so the image's UTC times line up with the expected
 * ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.selvebex.drivercardreader_common.CardData;

import unnamed.ActivityEntry2.ActivityKind;
import unnamed.WorkEntry.FineType;

import static unnamed.CardModelImage.DRIVE;
import static unnamed.CardModelImage.REST;
import static unnamed.CardModelImage.WORK;

@RunWith(RobolectricTestRunner.class)
public class CardModelTest {
    /**
     * A Saturday midnight in UTC; MON, TUE and WED are derived by adding days, so every expected
     * time is built the same way.
     */
    static final ZonedDateTime SAT = ZonedDateTime.parse("2024-03-02T00:00Z");
    static final ZonedDateTime MON = SAT.plusDays(2), TUE = SAT.plusDays(3), WED = SAT.plusDays(4);

    @Before
    public void utc() {
        // Set before DateUtils.init() runs, matching the UTC epoch seconds CardModelImage writes.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateUtils.init();
    }

    /**
     * A weekend rest, then Monday: 5 h of driving before the first 45 min break; Tuesday: 11 h of
     * driving in the day; Wednesday: a short morning. The car was used from Friday evening.
     */
    static byte[] weekCard() {
        // Monday drives from minute 375 to 675 (5 h) and from 720 to 960 (4 h). Tuesday drives
        // 375-615, 660-900 and 945-1125, 660 min or 11 h in all, and Wednesday drives 375-495. The
        // vehicle runs from Friday 18:00 to Wednesday 08:15, and each working day has a begin
        // place and an end place.
        return new CardModelImage()
                .day(SAT, 0, REST)
                .day(SAT.plusDays(1), 0, REST)
                .day(MON, 0, REST, 360, WORK, 375, DRIVE, 675, REST, 720, DRIVE, 960, REST)
                .day(TUE, 0, REST, 360, WORK, 375, DRIVE, 615, REST, 660, DRIVE, 900, REST, 945, DRIVE, 1125, REST)
                .day(WED, 0, REST, 360, WORK, 375, DRIVE, 495, REST)
                .vehicle(100000, 101500, SAT.minusHours(6), WED.plusMinutes(495), "AB123CD")
                .place(MON.plusHours(6), 0, 0x11, 100000).place(MON.plusHours(16), 1, 0x11, 100400)
                .place(TUE.plusHours(6), 0, 0x11, 100400).place(TUE.plusMinutes(1125), 1, 0x0D, 101300)
                .place(WED.plusHours(6), 0, 0x0D, 101300).place(WED.plusMinutes(495), 1, 0x0D, 101500)
                .event(0x05, TUE.plusHours(10), TUE.plusHours(10).plusMinutes(5))
                .build();
    }

    static ActivityCalculator calculate(DriverCardData data) {
        // Two ranges: from the card's first to its last slot time, then from the last slot time to
        // 2100, so the period after the card stays open.
        ArrayList<DateRange> ranges = new ArrayList<>();
        ranges.add(new DateRange(data.firstSlotTime, data.lastSlotTime));
        ranges.add(new DateRange(data.lastSlotTime, DateUtils.dateOf(2100, 1, 1)));
        // The calculation time is Wednesday 09:00, after Wednesday's last change at 08:15.
        ActivityCalculator calculator = new ActivityCalculator(data.activityRecords, data.slotChanges, ranges, data.holidays, WED.plusHours(9));
        // 0 is the success code; the empty-card test below gets -1000 and -2000 for its failing
        // cases.
        assertEquals(0, calculator.calculate(null, ActivityCalculator.TriStateValue.FALSE, ActivityCalculator.BoolFlag.FALSE, false));
        return calculator;
    }

    static boolean has(ActivityCalculator calculator, FineType type) {
        // A linear scan that returns true at the first entry of that type.
        for (WorkEntry entry : calculator.workEntries) {
            if (entry.type == type) return true;
        }
        return false;
    }

    @Test
    public void imageParsesIntoIdentityActivitiesCountriesVehiclesAndEvents() {
        DriverCardData data = new DriverCardData(weekCard());
        TachoCardParser.ParsedFile parsed = data.parseCardData(null, null, null, null, false);

        CardIdentification identity = (CardIdentification) parsed.data.identification.value;
        assertEquals("F123456789012301", data.cardNumber);
        assertEquals("PREFECTURE DU NORD", data.issuingAuthority);
        assertEquals("DUPONT", identity.holderSurname);
        // 0x0D is the nation byte of the Tuesday-end and Wednesday places in weekCard, and it
        // looks up to "D".
        assertEquals("D", eu.selvebex.drivercardreader_common.StringLookup.lookup((byte) 0x0D, eu.selvebex.drivercardreader_common.StringLookup.LookupKey.alphacode));

        int driving = 0;
        boolean cardIn = false, event = false, place = false;
        for (ActivityEntry2 record : data.activityRecords) {
            if (record.kind == ActivityKind.DrivingDef) driving++;
            cardIn |= record.kind == ActivityKind.CardIn && record.text.startsWith("(AB123CD");
            event |= record.kind == ActivityKind.CardEventBegin && record.text.equals("#SYS#FAULTEVENTTYPE_0x05|#SYS#CARDEVENT_BEGIN");
            place |= record.kind == ActivityKind.Place && record.text.startsWith("#SYS#COUNTRY_Germany|");
        }
        // Two driving spells on Monday, three on Tuesday and one on Wednesday make 6.
        assertEquals(6, driving);
        assertTrue(cardIn && event && place);
        // Six is the same count as the places written, and the sixth carries 0x0D like the last
        // two places.
        assertEquals(6, data.slotChanges.size());
        assertEquals(0x0D, data.slotChanges.get(5).nationCode);
        assertEquals(ActivityInterval.ActivityLocation.RealCardIn, data.activities.get(0).location);
        assertEquals("AB123CD", data.activities.get(0).countryCode);
    }

    @Test
    public void calculationFindsRestsAndDrivingInfringements() {
        DriverCardData data = new DriverCardData(weekCard());
        data.parseCardData(null, null, null, null, false);
        ActivityCalculator calculator = calculate(data);

        // Saturday 00:00 - Monday 06:00 weekly; Monday 16:00 - Tuesday 06:00 and Tuesday 18:45 -
        // Wednesday 06:00 daily rests.
        assertEquals(3, calculator.activityEntries.size());
        assertEquals(ActivityEntry.EntryKind.WeeklyNormal, calculator.activityEntries.get(0).kind);
        assertEquals(ActivityEntry.EntryKind.DailyNormal, calculator.activityEntries.get(2).kind);
        // Index 2 is the rest starting Tuesday 18:45, minute 1125, after the last driving spell.
        assertEquals(TUE.plusMinutes(1125), calculator.activityEntries.get(2).startTime);

        WorkEntry continuous = null, daily = null;
        for (WorkEntry entry : calculator.workEntries) {
            if (entry.type == FineType.ContinuousDriving) continuous = entry;
            if (entry.type == FineType.DayDriving_10) daily = entry;
        }
        // Monday: 4 h 30 reached at 10:45, 5 h driven before the break
        assertEquals(MON.plusMinutes(645), continuous.startTime);
        assertEquals(5 * 3600, continuous.seconds);
        // Tuesday: 11 h driven between the daily rests; the breaks kept it within 4 h 30 blocks
        assertEquals(11 * 3600, daily.seconds);
        assertEquals(TUE.plusHours(6), daily.startTime);
        // Tuesday's spells of 240, 240 and 180 min each stay under 4 h 30, with 45 min between
        // them, so only Monday's spell is reported.
        assertEquals(1, calculator.workEntries.stream().filter(e -> e.type == FineType.ContinuousDriving).count());
        // places were entered at each start and end of the day
        assertFalse(has(calculator, FineType.Missing_CountryCode));
    }

    @Test
    public void shortDailyRestAndLateCountryEntryAreInfringements() {
        // Monday's work ends 22:00 and Tuesday's starts 05:00: 7 h of rest; no place on Tuesday
        byte[] card = new CardModelImage()
                .day(SAT, 0, REST)
                .day(SAT.plusDays(1), 0, REST)
                .day(MON, 0, REST, 360, DRIVE, 600, REST, 660, WORK, 1320, REST)
                .day(TUE, 0, REST, 300, DRIVE, 420, REST)
                .vehicle(100000, 100500, SAT.minusHours(6), TUE.plusHours(7), "AB123CD")
                .place(MON.plusHours(6), 0, 0x11, 100000).place(MON.plusHours(22), 1, 0x11, 100300)
                .build();
        // Monday drives 06:00-10:00 and works 11:00-22:00, and Tuesday drives 05:00-07:00; no
        // spell exceeds 4 h, which is why no continuous-driving entry is expected below.
        DriverCardData data = new DriverCardData(card);
        data.parseCardData(null, null, null, null, false);
        ActivityCalculator calculator = calculate(data);

        assertTrue(has(calculator, FineType.Rest_DailyReduced_Fine));
        // Index 0 is the weekend rest and index 1 the rest from Monday 22:00 to Tuesday 05:00.
        assertEquals(ActivityEntry.EntryKind.DailyReduced, calculator.activityEntries.get(1).kind);
        assertTrue(has(calculator, FineType.Missing_CountryCode));
        assertFalse(has(calculator, FineType.ContinuousDriving));
    }

    @Test
    public void storedManualActivityAndHolidayJoinTheTimeline() {
        // A database of its own, passed straight to CardDataProcessor.process rather than read
        // through CardData.Logger.
        CardData db = new CardData(RuntimeEnvironment.getApplication(), "data", null, 22);
        // Wednesday 10:00 is later than every change on the card, whose last is Wednesday 08:15,
        // so the stored work is expected as the last record.
        db.addActivity("F123456789012301", WED.plusHours(10), CardData.ActivityType.WORK);
        db.addDayEvent("F123456789012301", TUE, CardData.DayType.HOLIDAY);
        CardData.CardHolder card = new CardData.CardHolder();
        card.cardNumber = "F123456789012301";

        DriverCardData data = new DriverCardData(weekCard());
        // Uses parseVehicleData instead of parseCardData; process() and then finish() run before
        // the lists are read.
        data.parseVehicleData(null, null, false);
        CardDataProcessor.process(db, data, card, null);
        CardDataProcessor.finish(data);

        assertEquals(1, data.holidays.size());
        ActivityEntry2 last = data.activityRecords.get(data.activityRecords.size() - 1);
        assertEquals(ActivityKind.Working, last.kind);
        assertEquals(ActivityEntry2.TeamMode.KeziAdatbevitel, last.team);
        // The holiday stored for Tuesday appears as a Holiday record at Tuesday midnight.
        assertTrue(data.activityRecords.stream().anyMatch(r -> r.kind == ActivityKind.Holiday && r.time.isEqual(TUE)));
    }

    @Test
    public void emptyCardAndCardWithoutWeeklyRest() {
        // build() with nothing added still writes the identification record, so the card number
        // parses.
        DriverCardData empty = new DriverCardData(new CardModelImage().build());
        empty.parseCardData(null, null, null, null, false);
        assertEquals("F123456789012301", empty.cardNumber);
        // Unlike calculate(), no ranges are passed here.
        ActivityCalculator none = new ActivityCalculator(empty.activityRecords, empty.slotChanges, null, empty.holidays, WED);
        // -1000 is the code for a card with no activity.
        assertEquals(-1000, none.calculate(null, ActivityCalculator.TriStateValue.FALSE, ActivityCalculator.BoolFlag.FALSE, false));

        // A single day driving 00:00-04:00 and 10:00-14:00 with no day before it, so no weekly
        // rest can be found and calculate returns -2000.
        DriverCardData busy = new DriverCardData(new CardModelImage().day(MON, 0, DRIVE, 240, REST, 600, DRIVE, 840, REST).build());
        busy.parseCardData(null, null, null, null, false);
        ActivityCalculator noWeekly = new ActivityCalculator(busy.activityRecords, busy.slotChanges, null, busy.holidays, WED);
        assertEquals(-2000, noWeekly.calculate(null, ActivityCalculator.TriStateValue.FALSE, ActivityCalculator.BoolFlag.FALSE, false));
    }
}
