/*
 * Builds the static list of country segments that ActivityCountry shows, then posts to the UI
 * thread to put it in the list. It reads the parsed card data and the calculator from
 * SessionState, where ShowWorkTimeClickListener's loader stores them. It cuts the speed samples
 * into segments wherever their nonzero day type changes and adds a header entry and a content
 * entry for each segment. Later passes fill each content entry's start and end country from
 * card-in/card-out pairs and pick sample indexes near its ends. They then split segments around
 * card removals whose odometer values differ, and finally reverse the order of the header groups.
 * ActivityCountry.entries and containsHomeNation are shared state that the UI step and the adapter
 * read afterwards.
 */
package eu.selvebex.drivercardreader_common;

import android.view.View;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.ActivityInterval;
import unnamed.DateUtils;
import unnamed.DriverCardData;
import unnamed.ProgressDialog;
import unnamed.ZonedTimeInfo;

/**
 * Holds the ActivityCountry screen, whose list and empty view are filled, and the progress dialog,
 * which is closed when run finishes.
 */
public final class CountryDataLoader implements Runnable {
    public final ActivityCountry activity;
    public final ProgressDialog progress;

    public CountryDataLoader(ActivityCountry activity, ProgressDialog progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // The static list acts as a cache: it is built only while null, so it must be set to null
        // to force a rebuild. containsHomeNation is reset only inside this branch.
        if (ActivityCountry.entries == null) {
            ActivityCountry.entries = new ArrayList<>();
            ActivityCountry.containsHomeNation = false;
            // Used only to set containsHomeNation, which later picks between the two empty-list
            // messages.
            byte homeNation = Settings.getHomeNation();
            // Both values come from SessionState and must have been stored before this runs;
            // driverData is dereferenced at once and calculator when the first entry is created.
            ActivityCalculator calculator = SessionState.getRestResult();
            DriverCardData driverData = SessionState.getRestData();
            // Zero means no segment is open yet. Samples whose day type is zero are skipped
            // entirely, so they neither open nor close a segment.
            byte prevDayType = 0;
            ZonedDateTime dayStart = null;
            
            ArrayList<ZonedTimeInfo> speedSamples;
            ArrayList<ActivityInterval> activities;
            
            // First pass: split the samples into segments wherever the day type changes
            int i = 0;
            do {
                // Reading both lists inside the body assigns them even when there are no samples,
                // and every pass below uses them after the loop.
                speedSamples = driverData.speedSamples;
                activities = driverData.activities;
                if (i >= speedSamples.size()) break;

                ZonedTimeInfo speedSample = speedSamples.get(i);
                byte sampleDayType = speedSample.dayType;
                ZonedDateTime sampleDateTime = speedSample.dateTime;
                
                if (sampleDayType != 0) {
                    // One sample with the home nation's day type is enough to set the flag, and
                    // nothing in this pass clears it again.
                    ActivityCountry.containsHomeNation |= (sampleDayType == homeNation);
                    
                    // The first nonzero sample opens the first segment.
                    if (prevDayType == 0) {
                        prevDayType = speedSample.dayType;
                        dayStart = sampleDateTime;
                    } else if (sampleDayType != prevDayType) {
                        if (dayStart != null) {
                            // Closest card removal to the segment's start and end
                            int minCardIn = 1000000000;
                            int minCardOut = 1000000000;
                            
                            for (int j = 0; j < activities.size(); j++) {
                                ActivityInterval activity = activities.get(j);
                                ActivityInterval.ActivityLocation location = activity.location;
                                ZonedDateTime activityDateTime = activity.dateTime;
                                
                                if (location.equals(ActivityInterval.ActivityLocation.RealCardOut)) {
                                    // Both distances are measured to card-out times, so isCardIn
                                    // means a card removal near the segment start, not an
                                    // insertion.
                                    int cardInDiff = DateUtils.distance(dayStart, activityDateTime);
                                    int cardOutDiff = DateUtils.distance(sampleDateTime, activityDateTime);
                                    
                                    if (cardInDiff < minCardIn) minCardIn = cardInDiff;
                                    if (cardOutDiff < minCardOut) minCardOut = cardOutDiff;
                                }
                            }
                            
                            // The limit is inclusive. For example, minima of 45 and 300 give
                            // isCardIn true and isCardOut false.
                            boolean isCardIn = (minCardIn <= 60);
                            boolean isCardOut = (minCardOut <= 60);

                            // Add header and content entries
                            ActivityCountry.entries.add(new ActivityCountry.ActivityEntry(
                                dayStart, sampleDateTime, isCardIn, isCardOut));
                            // Entries are always added as a header followed by its content entry;
                            // the split pass below relies on this when it reads position n+1. The
                            // content entry gets prevDayType, the day type of the segment that is
                            // ending, not the new sample's.
                            ActivityCountry.entries.add(ActivityCountry.createContentEntry(dayStart, speedSample.dateTime, 
                                calculator.converters, prevDayType, isCardIn, isCardOut));
                        }
                        
                        // The changing sample both closes the old segment and opens the next one,
                        // so consecutive segments share a boundary time.
                        prevDayType = speedSample.dayType;
                        dayStart = sampleDateTime;
                    }
                }
                i++;
            } while (true);

            // Process last segment
            if (dayStart != null) {
                // The segment still open after the loop has no closing sample, so it ends at
                // ActivityCountry.endTime. If no sample had a nonzero day type, dayStart is still
                // null and no entries exist at all.
                int minCardIn = 1000000000;
                int minCardOut = 1000000000;
                
                for (int j = 0; j < activities.size(); j++) {
                    ActivityInterval activity = activities.get(j);
                    ActivityInterval.ActivityLocation location = activity.location;
                    ZonedDateTime activityDateTime = activity.dateTime;
                    
                    if (location.equals(ActivityInterval.ActivityLocation.RealCardOut)) {
                        int cardInDiff = DateUtils.distance(dayStart, activityDateTime);
                        // For this last segment, card-out closeness at the end is measured to
                        // endTime instead of to a sample time.
                        int cardOutDiff = DateUtils.distance(ActivityCountry.endTime, activityDateTime);
                        
                        if (cardInDiff < minCardIn) minCardIn = cardInDiff;
                        if (cardOutDiff < minCardOut) minCardOut = cardOutDiff;
                    }
                }
                
                boolean isCardIn = (minCardIn <= 60);
                boolean isCardOut = (minCardOut <= 60);
                
                ActivityCountry.entries.add(new ActivityCountry.ActivityEntry(
                    dayStart, ActivityCountry.endTime, isCardIn, isCardOut));
                ActivityCountry.entries.add(ActivityCountry.createContentEntry(dayStart, ActivityCountry.endTime, 
                    calculator.converters, prevDayType, isCardIn, isCardOut));
            }

            // Take the country of the card session covering each segment's start and end
            int k = 0;
            while (k < ActivityCountry.entries.size()) {
                ActivityCountry.ActivityEntry dayEntry = ActivityCountry.entries.get(k);
                ActivityCountry.ActivityKind kind = dayEntry.kind;
                ZonedDateTime dayEndTime = dayEntry.end;
                ZonedDateTime dayStartTime = dayEntry.start;
                
                if (kind.equals(ActivityCountry.ActivityKind.CountryContent)) {
                    // Each RealCardIn is paired with the first RealCardOut after it. If that span
                    // includes the entry's start (or end), with both bounds inclusive, the
                    // card-in's countryCode is taken. Later pairs overwrite earlier ones, so the
                    // last covering session wins.
                    for (int j = 0; j < activities.size(); j++) {
                        ActivityInterval activity = activities.get(j);
                        ActivityInterval.ActivityLocation location = activity.location;
                        String countryCode = activity.countryCode;
                        ZonedDateTime activityStart = activity.dateTime;
                        
                        if (location.equals(ActivityInterval.ActivityLocation.RealCardIn)) {
                            // Find corresponding card out
                            for (int m = j + 1; m < activities.size(); m++) {
                                ActivityInterval nextActivity = activities.get(m);
                                ActivityInterval.ActivityLocation nextLocation = nextActivity.location;
                                ZonedDateTime activityEnd = nextActivity.dateTime;
                                
                                if (nextLocation.equals(ActivityInterval.ActivityLocation.RealCardOut)) {
                                    // A boundary exactly equal to the card-in or card-out time
                                    // counts as covered.
                                    if (activityStart.compareTo(dayStartTime) <= 0 && 
                                        activityEnd.compareTo(dayStartTime) >= 0) {
                                        dayEntry.startCountry = countryCode;
                                    }
                                    if (activityStart.compareTo(dayEndTime) <= 0 && 
                                        activityEnd.compareTo(dayEndTime) >= 0) {
                                        dayEntry.endCountry = countryCode;
                                    }
                                    // Any later card-outs are ignored for this card-in.
                                    break;
                                }
                            }
                        }
                    }
                }
                k++;
            }

            // Take the sample values closest to each content entry's start and end
            for (int n = 0; n < ActivityCountry.entries.size(); n++) {
                ActivityCountry.ActivityEntry entry = ActivityCountry.entries.get(n);
                if (entry.kind.equals(ActivityCountry.ActivityKind.CountryContent)) {
                    // Strict less-than below keeps the earliest of equally close samples.
                    long minStartDiff = 1000000000L;
                    long minEndDiff = 1000000000L;
                    
                    for (int m = 0; m < speedSamples.size(); m++) {
                        ZonedTimeInfo sample = speedSamples.get(m);
                        ZonedDateTime sampleDateTime = sample.dateTime;
                        int sampleIndex = sample.index;
                        
                        long startDiff = DateUtils.distance(sampleDateTime, entry.start);
                        long endDiff = DateUtils.distance(sample.dateTime, entry.end);
                        
                        if (startDiff < minStartDiff) {
                            // The minimum only shrinks as the loop goes on, so the final
                            // startIndex comes from the nearest sample. It is set only if that
                            // distance is below 10800 and a start country was found; otherwise
                            // startIndex keeps whatever value it had. The end side works the same
                            // way.
                            if (startDiff < 10800L && !entry.startCountry.isEmpty()) {
                                entry.startIndex = sampleIndex;
                            }
                            minStartDiff = startDiff;
                        }
                        
                        if (endDiff < minEndDiff) {
                            if (endDiff < 10800L && !entry.endCountry.isEmpty()) {
                                entry.endIndex = sampleIndex;
                            }
                            minEndDiff = endDiff;
                        }
                    }
                }
            }

            // Split segments where the card was removed and reinserted with a different index
            int i2 = 0;
            do {
                // When the last activity has been handled, the finishing steps run once and the
                // loop exits.
                if (i2 >= activities.size()) {
                    for (int j = 0; j < ActivityCountry.entries.size(); j++) {
                        ActivityCountry.ActivityEntry entry = ActivityCountry.entries.get(j);
                        if (entry.kind.equals(ActivityCountry.ActivityKind.CountryContent)) {
                            if (entry.startCountry.compareTo(entry.endCountry) == 0) {
                                // Set only when both ends have the same country. For example,
                                // startIndex 120 and endIndex 345 give 225.
                                entry.indexDifference = entry.endIndex - entry.startIndex;
                            }
                        }
                    }

                    // Rebuild the list with the header groups in reverse order
                    ArrayList<ActivityCountry.ActivityEntry> oldEntries = ActivityCountry.entries;
                    
                    ArrayList<ActivityCountry.ActivityEntry> newEntries = new ArrayList<>(oldEntries.size());
                    
                    int dayIndex = 0;
                    for (ActivityCountry.ActivityEntry entry : oldEntries) {
                        if (entry.kind.equals(ActivityCountry.ActivityKind.CountryHeader)) {
                            dayIndex = 0;
                        }
                        // The counter restarts at zero on each header, so every header group moves
                        // to the front while keeping its own order. For example, H1 C1 H2 C2
                        // becomes H2 C2 H1 C1.
                        newEntries.add(dayIndex++, entry);
                    }
                    
                    ActivityCountry.entries = newEntries;
                    break;
                }

                ActivityInterval activity = activities.get(i2);
                ActivityInterval.ActivityLocation location = activity.location;
                ZonedDateTime activityDateTime = activity.dateTime;
                // The split test compares the odometer field of a card-out with that of the next
                // card-in.
                int cardOutIndex = activity.odometer;
                
                if (location.equals(ActivityInterval.ActivityLocation.RealCardOut)) {
                    // Only the first RealCardIn after this card-out is examined. The breaks below
                    // leave this search once it is found, whether or not a split happened.
                    for (int m = i2 + 1; m < activities.size(); m++) {
                        ActivityInterval nextActivity = activities.get(m);
                        ActivityInterval.ActivityLocation nextLocation = nextActivity.location;
                        ZonedDateTime nextDateTime = nextActivity.dateTime;
                        int cardInIndex = nextActivity.odometer;
                        
                        if (nextLocation.equals(ActivityInterval.ActivityLocation.RealCardIn)) {
                            if (cardOutIndex != cardInIndex) {
                                // Find corresponding entries
                                for (int n = 0; n < ActivityCountry.entries.size(); n++) {
                                    ActivityCountry.ActivityEntry entry = ActivityCountry.entries.get(n);
                                    ActivityCountry.ActivityKind kind = entry.kind;
                                    ZonedDateTime entryEnd = entry.end;
                                    ZonedDateTime entryStart = entry.start;
                                    
                                    if (kind.equals(ActivityCountry.ActivityKind.CountryHeader)) {
                                        // Relies on every header being followed by its content
                                        // entry. nextEntry is the content entry of the following
                                        // pair, read before the list is changed.
                                        ActivityCountry.ActivityEntry dayEntry = ActivityCountry.entries.get(n + 1);
                                        ActivityCountry.ActivityEntry prevEntry = null;
                                        ActivityCountry.ActivityEntry nextEntry = null;
                                        
                                        if (n + 2 < ActivityCountry.entries.size()) {
                                            prevEntry = ActivityCountry.entries.get(n + 2);
                                        }
                                        if (n + 3 < ActivityCountry.entries.size()) {
                                            nextEntry = ActivityCountry.entries.get(n + 3);
                                        }
                                        
                                        // A split happens only when the span from card-out to
                                        // card-in overlaps the header's span by more than zero
                                        // seconds. Only the first such header is split for each
                                        // card-out/card-in pair.
                                        int overlap = DateUtils.overlapSeconds(activityDateTime, nextDateTime, entryStart, entryEnd);
                                        if (overlap > 0) {
                                            // Split the segment into two segments
                                            ActivityCountry.entries.remove(entry);
                                            ActivityCountry.entries.remove(dayEntry);
                                            
                                            // The first half runs from the segment start to the
                                            // card-out and keeps the old start data. It ends with
                                            // the card-out's country and odometer and with endType
                                            // Card. The span between card-out and card-in belongs
                                            // to neither half.
                                            ActivityCountry.ActivityEntry newDay1 = 
                                                new ActivityCountry.ActivityEntry(entryStart, activityDateTime, entry.cardAtStart, false);
                                            ActivityCountry.ActivityEntry newData1 = 
                                                ActivityCountry.createContentEntry(dayEntry.start, activity.dateTime, calculator.converters, dayEntry.nation, dayEntry.cardAtStart, false);
                                            newData1.startCountry = dayEntry.startCountry;
                                            newData1.startIndex = dayEntry.startIndex;
                                            newData1.startSlot = dayEntry.startSlot;
                                            newData1.endCountry = activity.countryCode;
                                            newData1.endIndex = cardOutIndex;
                                            newData1.endType = ActivityCountry.SlotType.Card;
                                            
                                            // The second half starts at the card-in with that
                                            // activity's country and odometer, and keeps the old
                                            // segment's end data.
                                            ActivityCountry.ActivityEntry newDay2 = 
                                                new ActivityCountry.ActivityEntry(nextDateTime, entryEnd, false, entry.cardAtEnd);
                                            ActivityCountry.ActivityEntry newData2 = 
                                                ActivityCountry.createContentEntry(nextActivity.dateTime, dayEntry.end, calculator.converters, dayEntry.nation, false, dayEntry.cardAtEnd);
                                            newData2.startCountry = nextActivity.countryCode;
                                            newData2.startIndex = cardInIndex;
                                            newData2.startSlot = ActivityCountry.SlotType.Card;
                                            newData2.endCountry = dayEntry.endCountry;
                                            newData2.endIndex = dayEntry.endIndex;
                                            newData2.endType = dayEntry.endType;
                                            
                                            // Insert split entries
                                            ActivityCountry.entries.add(n, newDay1);
                                            ActivityCountry.entries.add(n + 1, newData1);
                                            
                                            // If the second half would start and end with the same
                                            // country and index, it is not inserted. The following
                                            // pair's content entry gets startSlot Card instead.
                                            int compareResult = newData2.startCountry.compareTo(newData2.endCountry);
                                            if (compareResult == 0 && newData2.startIndex == newData2.endIndex) {
                                                if (nextEntry != null) {
                                                    nextEntry.startSlot = ActivityCountry.SlotType.Card;
                                                }
                                                break;
                                            }
                                            
                                            ActivityCountry.entries.add(n + 2, newDay2);
                                            ActivityCountry.entries.add(n + 3, newData2);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            break;
                        }
                    }
                }
                i2++;
            } while (true);
        }

        // Run on UI thread to update the adapter
        Runnable uiUpdate = new Runnable() {
            @Override
            public final void run() {
                CountryDataLoader loader = CountryDataLoader.this;
                ActivityCountry activity = loader.activity;
                
                // Show the message only when there are no entries
                activity.emptyView.setVisibility(ActivityCountry.entries.isEmpty() ? View.VISIBLE : View.GONE);
                // When the cached list is reused, containsHomeNation still holds the value from
                // the run that built the cache.
                activity.emptyView.setText(activity.getString(ActivityCountry.containsHomeNation ? 
                    R.string.countrypretransfer : R.string.countryposttransfer));
                
                // A new adapter is created on every run, and it reads the current home nation
                // setting.
                ActivityCountryAdapter adapter = new ActivityCountryAdapter(activity, 
                    ActivityCountry.entries, Settings.getHomeNation());
                activity.listView.setAdapter(adapter);
                
                // The progress dialog is closed only here, after the adapter is set, whether the
                // list was rebuilt or taken from the cache.
                loader.progress.dismiss();
            }
        };
        
        this.activity.runOnUiThread(uiUpdate);
    }
}
