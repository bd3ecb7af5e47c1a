/*
 * Lists the card uses held in SessionState and prepares the same uses for export. A use is one
 * card insertion paired with the next withdrawal. build walks the card's activity intervals once
 * and fills two parallel lists: rows for VehicleListAdapter, and header/content UsageRows for
 * TaskRunnable. It attaches to each use the GNSS positions that positions parsed out of the raw
 * card image. Both lists are filled by inserting at the front, so each later use appears above the
 * earlier ones, and a totals row closes the list. The options menu only picks an export type and
 * passes the rows built in onCreate as they stand.
 */
package eu.selvebex.drivercardreader_common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.ActivityEntry2;
import unnamed.ActivityFormatter;
import unnamed.ActivityInterval;
import unnamed.BorderCrossingRecord;
import unnamed.DataBlock;
import unnamed.DateUtils;
import unnamed.DddConverter;
import unnamed.DriverCardData;
import unnamed.DrivingPeriod;
import unnamed.LoadRecord;
import unnamed.BaseActivity;
import unnamed.TachoCardParser;
import unnamed.TaskRunnable;

/**
 * The vehicles the card in SessionState was used in (the to-do dialog's vehicles, past the gates),
 * newest first: each use with its period, registration, odometers and the card's GNSS positions
 * of that time (the map button shows them). The menu exports the uses of a chosen period as PDF or
 * CSV, and their positions as CSV.
 */
public final class ActivityVehicle extends BaseActivity {

    /** Row kinds of the list; VehicleListAdapter picks the layout by ordinal (0/1 title, 2/3 total, 4 closing line, 5 use). */
    public enum ItemType {Period, Vehicle, Total, VehicleTotal, Note, Usage}

    /** One row of the list. */
    public static final class ListItem {
        public final ItemType kind;
        public String label = "";
        /** The distance does not fit the card: the vehicle moved while the card recorded no driving. */
        public boolean highlighted;
        /** Total: the number of uses and their km. */
        public int amount;
        public int distance;
        /** Usage: the registration, the odometer at insertion and withdrawal, the driving and rest periods, the positions. */
        public String registration = "";
        public int odometerBegin;
        public int odometerEnd;
        public int drivingCount;
        public int restCount;
        /**
         * Set only on Usage rows; the other kinds leave it null.
         */
        public ArrayList<MapPoint> points;

        public ListItem(ItemType kind) {
            this.kind = kind;
        }
    }

    /** A position for ActivityMap: where, when, and the odometer there. */
    public static final class MapPoint {
        public final LatLng position;
        public final String caption;
        /**
         * build fills it with the formatted odometer, and the caption with the formatted time of
         * the position.
         */
        public final String source;

        public MapPoint(LatLng position, String caption, String source) {
            this.position = position;
            this.caption = caption;
            this.source = source;
        }
    }

    public enum PeriodType {UsageHeader, UsageContent}

    /** A row of the usage exports: a use's header (its period), then its content (vehicle, odometers, positions). */
    public static final class UsageRow {
        public final PeriodType type;
        public final ZonedDateTime start;
        public final ZonedDateTime end;
        public int duration;
        public String sessionTitle = "";
        public String vehicleName = "";
        public int odometerBegin;
        public int odometerEnd;
        public int drivingCount;
        public int restCount;
        public boolean marked;
        /**
         * Set only on UsageContent rows, where it holds the positions inside the use's period in
         * time order.
         */
        public ArrayList<GpsPoint> gpsPoints;

        public UsageRow(PeriodType type, ZonedDateTime start, ZonedDateTime end) {
            this.type = type;
            this.start = start;
            this.end = end;
        }
    }

    /** What a GNSS position was recorded for; the GPS export names them by ordinal. */
    public enum GpsEvent {WorkBegin, WorkEnd, Driving, BorderCrossing, Load, Unload, LoadUnload}

    public static final class Coordinates {
        public final double latitude;
        public final double longitude;

        public Coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static final class GpsPoint {
        public final ZonedDateTime time;
        public final Coordinates position;
        public final int odometer;
        public final GpsEvent eventType;

        public GpsPoint(ZonedDateTime time, double latitude, double longitude, int odometer, GpsEvent eventType) {
            this.time = time;
            this.position = new Coordinates(latitude, longitude);
            this.odometer = odometer;
            this.eventType = eventType;
        }
    }

    public final ArrayList<ListItem> items = new ArrayList<>();
    public final ArrayList<UsageRow> rows = new ArrayList<>();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_vehicle);
        ServerApi.logEvent(this, "ActivityVehicle", "onCreate");
        // Builds from the card data and calculator result already in SessionState; the adapter
        // gets items only after build has filled it.
        build(SessionState.getRestData(), SessionState.getRestResult());
        ((ListView) findViewById(R.id.vehicle_list)).setAdapter(new VehicleListAdapter(this, items));
    }

    /** Each card insertion with the withdrawal after it is one use; the newest comes first. */
    public final void build(DriverCardData data, ActivityCalculator calc) {
        // Parsed once for the whole card; every use below filters this time-sorted list.
        ArrayList<GpsPoint> positions = positions(data.rawData);
        int count = 0;
        int km = 0;
        for (int i = 0; i < data.activities.size(); i++) {
            ActivityInterval in = data.activities.get(i);
            // Only insertions start a use; other intervals are looked at only as a possible
            // withdrawal.
            if (!in.location.equals(ActivityInterval.ActivityLocation.RealCardIn)) {
                continue;
            }
            ActivityInterval out = null;
            // Takes the first withdrawal after the insertion; an insertion with no withdrawal
            // after it yields no use at all.
            for (int j = i + 1; j < data.activities.size() && out == null; j++) {
                if (data.activities.get(j).location.equals(ActivityInterval.ActivityLocation.RealCardOut)) {
                    out = data.activities.get(j);
                }
            }
            if (out == null) {
                continue;
            }
            UsageRow header = new UsageRow(PeriodType.UsageHeader, in.dateTime, out.dateTime);
            // An insertion at 06:00 and a withdrawal at 17:30 give 41400 seconds.
            header.duration = DateUtils.secondsBetween(in.dateTime, out.dateTime);
            header.sessionTitle = DateUtils.formatDateTime(in.dateTime) + " - " + DateUtils.formatDateTime(out.dateTime);
            UsageRow content = new UsageRow(PeriodType.UsageContent, in.dateTime, out.dateTime);
            content.vehicleName = in.countryCode;
            content.odometerBegin = in.odometer;
            content.odometerEnd = out.odometer;
            // Counts each calculator period that overlaps the use by at least one second, once and
            // whole, even if it only partly lies inside.
            for (DddConverter period : calc.converters) {
                if (DateUtils.overlapSeconds(period.startTime, period.endTime, in.dateTime, out.dateTime) > 0) {
                    content.drivingCount += period.kind == ActivityEntry2.ActivityKind.DrivingDef ? 1 : 0;
                    content.restCount += period.kind == ActivityEntry2.ActivityKind.Rest ? 1 : 0;
                }
            }
            // Flags a use whose odometer rose while no driving period overlapped it, e.g. 120500
            // at insertion and 120740 at withdrawal with a driving count of 0.
            content.marked = out.odometer > in.odometer && content.drivingCount == 0;
            content.gpsPoints = new ArrayList<>();
            ArrayList<MapPoint> points = new ArrayList<>();
            for (GpsPoint point : positions) {
                // A position's instant is tested as a zero-length range against the use. Each kept
                // point goes to the export row and, formatted, to the map list.
                if (DateUtils.overlaps(point.time, point.time, in.dateTime, out.dateTime)) {
                    content.gpsPoints.add(point);
                    points.add(new MapPoint(new LatLng(point.position.latitude, point.position.longitude),
                            DateUtils.formatDateTime(point.time), ActivityFormatter.formatOdometer(point.odometer)));
                }
            }
            // Content is inserted first and the header second, both at index 0, so the header ends
            // up right before its content and each later use lands in front of the earlier ones.
            rows.add(0, content);
            rows.add(0, header);

            ListItem title = new ListItem(ItemType.Period);
            title.label = header.sessionTitle;
            ListItem usage = new ListItem(ItemType.Usage);
            usage.registration = content.vehicleName;
            usage.odometerBegin = content.odometerBegin;
            usage.odometerEnd = content.odometerEnd;
            usage.drivingCount = content.drivingCount;
            usage.restCount = content.restCount;
            usage.highlighted = content.marked;
            usage.points = points;
            // As with rows, the usage row goes in before the title so the title ends up above it.
            items.add(0, usage);
            items.add(0, title);
            count++;
            // The total adds each use's odometer difference; uses of 240 and 95 km give 2 uses and
            // 335 km.
            km += out.odometer - in.odometer;
        }
        ListItem total = new ListItem(ItemType.Total);
        total.amount = count;
        total.distance = km;
        // Appended last, so it stays below all uses; with no complete use it shows 0 uses and 0
        // km.
        items.add(total);
    }

    /** The card's GNSS positions (generation 2 cards): places, every three hours of driving, border crossings, loads. */
    public static ArrayList<GpsPoint> positions(byte[] rawData) {
        TachoCardParser.ParsedFile parsed = new TachoCardParser.ParsedFile();
        // A parse failure is swallowed, and whatever parsed already holds is read as it is.
        try {
            new TachoCardParser().parseRecords(rawData, parsed);
        } catch (Exception ignored) {
        }
        ArrayList<GpsPoint> points = new ArrayList<>();
        for (Object o : records(parsed.data.detailedLocations)) {
            LoadRecord place = (LoadRecord) o;
            // A detailed location becomes a begin point when its type is even and an end point
            // when it is odd.
            points.add(new GpsPoint(place.time, place.latitude, place.longitude, place.odometer, place.type % 2 == 0 ? GpsEvent.WorkBegin : GpsEvent.WorkEnd));
        }
        for (Object o : records(parsed.data.gnssHistory)) {
            DrivingPeriod driving = (DrivingPeriod) o;
            points.add(new GpsPoint(driving.time, driving.latitude, driving.longitude, driving.odometer, GpsEvent.Driving));
        }
        for (Object o : records(parsed.data.borderCrossings)) {
            BorderCrossingRecord crossing = (BorderCrossingRecord) o;
            points.add(new GpsPoint(crossing.time, crossing.latitude, crossing.longitude, crossing.odometer, GpsEvent.BorderCrossing));
        }
        for (Object o : records(parsed.data.loadOperations)) {
            LoadRecord load = (LoadRecord) o;
            // Operation types 1 load, 2 unload, 3 both.
            if (load.type >= 1 && load.type <= 3) {
                // Types 1, 2 and 3 map to values()[4], [5] and [6], that is Load, Unload and
                // LoadUnload; any other type is dropped.
                points.add(new GpsPoint(load.time, load.latitude, load.longitude, load.odometer, GpsEvent.values()[3 + load.type]));
            }
        }
        // The four sources are merged and sorted by time, so each use's filtered points come out
        // in time order.
        points.sort((a, b) -> a.time.compareTo(b.time));
        return points;
    }

    /** The records of a generation 2 block; none when the card has no such block. */
    private static Object[] records(DataBlock block) {
        // The records sit one level down: the block's value must itself be a DataBlock whose value
        // is the Object[] of records.
        return block.value instanceof DataBlock && ((DataBlock) block.value).value != null ? (Object[]) ((DataBlock) block.value).value : new Object[0];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The period dialog offers the days of the listed uses; the uses of the chosen days are exported.
        String type = item.getItemId() == R.id.vehicle_pdf ? "DETAILPDF" : item.getItemId() == R.id.vehicle_csv ? "DETAILEXCEL"
                : item.getItemId() == R.id.vehicle_gps ? "GPS" : null;
        if (type != null) {
            new TaskRunnable(this, saveLauncher, type, rows, 1).run();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
