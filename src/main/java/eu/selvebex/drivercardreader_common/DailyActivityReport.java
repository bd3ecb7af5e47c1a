/*
 * Renders a driver's card activity over a date range as a multi-page PDF and returns its bytes.
 * renderPdf walks the days from the end of the range back to its start. For each day, fillTimeline
 * converts the model's intervals, periods and markers into pixel bars and gathers that day's
 * entries. drawDay then runs twice, first with draw false to measure the day's height and then
 * with draw true to paint it, and a page break is inserted between the two passes when the day
 * would not fit. The per-day lists and currentDate are instance state written before drawDay reads
 * them, so fillTimeline and currentDate must be updated before each drawDay call.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import java.io.ByteArrayOutputStream;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ActivityEntry2;
import unnamed.ActivityFormatter;
import unnamed.DateUtils;
import unnamed.PaintUtils;
import unnamed.ResourceUtils;
import unnamed.StringUtil;

/**
 * Holds one report's settings, prebuilt paints, measured text heights, icons and the scratch lists
 * for the day being laid out, so an instance is tied to a single model and period.
 */
public final class DailyActivityReport {
  /**
   * Margin on all four page sides: the usable width and height are the page size minus twice this
   * value, and the header and footer are positioned from it as well.
   */
  private static final int LEFT_MARGIN = 28;
  /**
   * Height of the activity graph in drawDay; the bar sub-heights are fractions of it, for example
   * 40, 26.67, 33.33 and 13.33.
   */
  private static final int BAR_HEIGHT = 40;
  /**
   * Length of the hour ticks below the axis, also used to offset the hour labels and the top
   * returned after the graph.
   */
  private static final int TIME_TICK_LINE_LENGTH = 3;
  /**
   * 96 quarter hours make 24 hours; fillTimeline's loop is inclusive, giving 97 ticks of which 25,
   * at i = 0, 4, …, 96, carry the labels 00 to 24.
   */
  private static final int TICK_MARK_COUNT = 96;
  public final Context context;
  /**
   * Supplies the colours and icons, plus the intervals, periods and events lists, which are typed
   * as Object and cast item by item.
   */
  public final PlanningEventBuilder model;
  /**
   * Report entries for the whole period; header entries are skipped and the rest are sorted into
   * days by their time in fillTimeline.
   */
  public final ArrayList<ActivityEvent.Entry> events;
  /**
   * renderPdf covers the days from periodStart to periodEnd inclusive, stepping back one calendar
   * day at a time from periodEnd plus one day.
   */
  public final ZonedDateTime periodStart, periodEnd;
  /**
   * These flags decide which parts of drawDay are drawn; showDetail also forces the day heading
   * and graph when a day has no entries.
   */
  public final boolean showDetail, showCardEvents, showMiscEvents, showOtherEvents, showPlaceEvents, showLoadEvents, showBreakEvents, showNotes;
  /**
   * Not final because renderPdf switches it off when no period in the model is marked manual.
   */
  public boolean showManual;
  /**
   * When set, drawDay skips the entry list entirely and returns the top after the graph.
   */
  public final boolean compactLayout;
  public final CardData.CardHolder driver;
  /**
   * Captured at construction and printed in the header, so it reflects DateUtils.zone at that
   * moment.
   */
  public final String zoneId;
  /**
   * Set by renderPdf to the start of the day being drawn; drawDay formats it as the day heading.
   */
  public ZonedDateTime currentDate;
  public final Paint myWhitePaint = new Paint();
  public final Paint myBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myTextFillPaint = new Paint();
  public final Paint myHeader1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myHeader2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myBodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myHeader3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myNoDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myTimeTickTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myTimeTickTextCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myTimeTickTextRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myPeriodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myFooter2Paint = new Paint(Paint.ANTI_ALIAS_FLAG); // left
  public final Paint myFooter2CenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // center
  public final Paint myFooter2RightPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // right
  public final Paint myFooter3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint myTitleLinePaint = new Paint();
  /**
   * Black 3-point stroke used for the rule above each day heading and for the closing rule after
   * the last day.
   */
  public final Paint myRedLinePaint = new Paint();
  public final Paint myInfoLinePaint = new Paint();
  public final Paint myTimeLinePaint = new Paint();
  /**
   * Its stroke width is reset at the start of each drawDay call to one fifth of the smallest bar
   * height, and it draws the horizontal marker line along the axis.
   */
  public final Paint myOkJobLinePaint = new Paint();
  /**
   * Fill paints (default FILL style) for the activity bars; drawDay chooses among them by the bar
   * kind's ordinal.
   */
  public final Paint myOkRestLinePaint = new Paint();
  public final Paint myOkWorkLinePaint = new Paint();
  public final Paint myOkDriveLinePaint = new Paint();
  public final Paint myDrivingFillPaint = new Paint();
  /**
   * Background highlight behind manual bars in the graph and behind manual rows in the entry list.
   */
  public final Paint myOkDoneLinePaint = new Paint();
  /**
   * Its text size is set per bar in drawDay, to 70% of the bar height.
   */
  public final Paint myBarTextPaint = new Paint();
  /**
   * Scratch bounds rectangle, overwritten by every getTextBounds call that uses it.
   */
  public final Rect myTextBounds = new Rect();
  /**
   * Each height below is descent minus ascent of its paint's font; ascent is negative, so this
   * gives the full line height.
   */
  public final float mySmallTextHeight;
  public final float myHeader1TextHeight;
  public final float myHeaderTextHeight;
  public final float myHeader2TextHeight;
  public final float myBodyTextHeight;
  /**
   * Distance from the top of a body line to its baseline (the negated ascent), used to place list
   * text and to size list icons.
   */
  public final float myBodyTextBaseLine;
  public final float myTimeTickTextHeight;
  public final float myTimeTickTextBaseLine;
  public final float myFooterTextHeight;
  public final Bitmap myDriveIcon, myRestIcon, myWorkIcon, myAvailabilityIcon;
  public final Bitmap myFerryIcon, myCountryIcon, myStaffIcon, myHandIcon, myUnknownIcon;
  /**
   * Source rectangles covering each whole bitmap; drawBitmap scales them into the destination
   * rectangles computed in drawDay.
   */
  public final Rect myDriveIconRect, myRestIconRect, myWorkIconRect, myAvailabilityIconRect;
  public final Rect myFerryIconRect, myCountryIconRect, myStaffIconRect, myHandIconRect, myUnknownIconRect;
  
  // refilled by fillTimeline() for every day
  public final ArrayList<ViewEventDrawer.InfoBar> myInfos = new ArrayList<>();
  /**
   * Activity bars for the current day, with pixel x positions relative to the left margin.
   */
  public final ArrayList<ViewEventDrawer.ActivityBar> myEvents = new ArrayList<>();
  /**
   * Marker bars for the current day, each keeping its kind and label.
   */
  public final ArrayList<ViewEventDrawer.MarkerBar> myGroups = new ArrayList<>();
  /**
   * Quarter-hour ticks for the time axis; they are rebuilt every day even though only the width
   * affects them.
   */
  public final ArrayList<ViewEventDrawer.Tick> myTimes = new ArrayList<>();
  /**
   * Non-header entries whose time falls within the current day, in the order they appear in
   * events.
   */
  public final ArrayList<ActivityEvent.Entry> myPeriods = new ArrayList<>();
  
  /**
   * Stores the flags (dailyRest becomes showBreakEvents and manualNotes becomes showNotes),
   * configures every paint, measures text heights and builds icon source rects. Each icon from the
   * model has getWidth called on it, so any null icon makes construction throw.
   */
  public DailyActivityReport(final Context context, final PlanningEventBuilder model, final ArrayList<ActivityEvent.Entry> events,
                             final ZonedDateTime start, final ZonedDateTime end, final boolean detail, final boolean cardEvent, final boolean misc,
                             final boolean other, final boolean place, final boolean load, final boolean dailyRest, final boolean manualNotes, 
                             final boolean manualEntries, final boolean compactLayout, 
                             final CardData.CardHolder driver) {
    this.context = context;
    this.model = model;
    this.events = events;
    this.periodStart = start;
    this.periodEnd = end;
    this.showDetail = detail;
    this.showCardEvents = cardEvent;
    this.showMiscEvents = misc;
    this.showOtherEvents = other;
    this.showPlaceEvents = place;
    this.showLoadEvents = load;
    this.showBreakEvents = dailyRest;
    this.showNotes = manualNotes;
    this.showManual = manualEntries;
    this.compactLayout = compactLayout;
    this.driver = driver;
    // The zone id is read once here; later changes to DateUtils.zone do not alter the header text.
    this.zoneId = DateUtils.zone.getId();
    
    myWhitePaint.setColor(Color.WHITE);
    myBlackPaint.setTypeface(Typeface.SANS_SERIF);
    myBlackPaint.setColor(Color.BLACK);
    // Text sizes are in page units, which for a PrintedPdfDocument are PostScript points.
    myBlackPaint.setTextSize(8);
    myBlackPaint.setTextAlign(Paint.Align.LEFT);
    myTextFillPaint.setColor(model.colorSelection);
    myTextFillPaint.setStyle(Paint.Style.FILL);
    myHeader1Paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    myHeader1Paint.setColor(Color.BLACK);
    myHeader1Paint.setTextSize(15);
    myHeader1Paint.setTextAlign(Paint.Align.LEFT);
    myHeader2Paint.setTypeface(Typeface.SANS_SERIF);
    myHeader2Paint.setColor(Color.BLACK);
    myHeader2Paint.setTextSize(10);
    myHeader2Paint.setTextAlign(Paint.Align.LEFT);
    myBodyPaint.setTypeface(Typeface.SANS_SERIF);
    myBodyPaint.setColor(Color.BLACK);
    myBodyPaint.setTextSize(9);
    myBodyPaint.setTextAlign(Paint.Align.LEFT);
    myHeader3Paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    myHeader3Paint.setColor(Color.BLACK);
    myHeader3Paint.setTextSize(9);
    PaintUtils.alignAndColor(myHeader3Paint, Paint.Align.LEFT, myNoDataPaint, Color.BLACK);
    myNoDataPaint.setTextSize(9);
    myNoDataPaint.setTextAlign(Paint.Align.LEFT);
    myTimeTickTextPaint.setTypeface(Typeface.SANS_SERIF);
    myTimeTickTextPaint.setColor(Color.GRAY);
    myTimeTickTextPaint.setTextSize(8);
    myTimeTickTextPaint.setTextAlign(Paint.Align.LEFT);
    myTimeTickTextCenterPaint.setTypeface(Typeface.SANS_SERIF);
    myTimeTickTextCenterPaint.setColor(Color.GRAY);
    myTimeTickTextCenterPaint.setTextSize(8);
    PaintUtils.alignAndColor(myTimeTickTextCenterPaint, Paint.Align.CENTER, myTimeTickTextRightPaint, Color.GRAY);
    myTimeTickTextRightPaint.setTextSize(8);
    PaintUtils.alignAndColor(myTimeTickTextRightPaint, Paint.Align.RIGHT, myHeaderPaint, Color.BLACK);
    myHeaderPaint.setTextSize(12);
    myHeaderPaint.setTextAlign(Paint.Align.LEFT);
    myPeriodPaint.setTypeface(Typeface.SANS_SERIF);
    myPeriodPaint.setColor(Color.BLACK);
    myPeriodPaint.setTextSize(12);
    myPeriodPaint.setTextAlign(Paint.Align.CENTER);
    myFooter2Paint.setTypeface(Typeface.SANS_SERIF);
    myFooter2Paint.setColor(Color.GRAY);
    myFooter2Paint.setTextSize(7);
    myFooter2Paint.setTextAlign(Paint.Align.LEFT);
    myFooter2CenterPaint.setTypeface(Typeface.SANS_SERIF);
    myFooter2CenterPaint.setColor(Color.GRAY);
    myFooter2CenterPaint.setTextSize(7);
    myFooter2CenterPaint.setTextAlign(Paint.Align.CENTER);
    myFooter2RightPaint.setTypeface(Typeface.SANS_SERIF);
    myFooter2RightPaint.setColor(Color.GRAY);
    myFooter2RightPaint.setTextSize(7);
    myFooter2RightPaint.setTextAlign(Paint.Align.RIGHT);
    myFooter3Paint.setTypeface(Typeface.SANS_SERIF);
    myFooter3Paint.setColor(Color.DKGRAY);
    myFooter3Paint.setTextSize(6);
    myFooter3Paint.setTextAlign(Paint.Align.LEFT);
    myBarTextPaint.setColor(Color.BLACK);
    
    // Metrics are read only after the sizes and typefaces above are set, because they depend on
    // both.
    Paint.FontMetrics smallMetrics = myBlackPaint.getFontMetrics();
    mySmallTextHeight = smallMetrics.descent - smallMetrics.ascent;
    Paint.FontMetrics title1Metrics = myHeader1Paint.getFontMetrics();
    myHeader1TextHeight = title1Metrics.descent - title1Metrics.ascent;
    Paint.FontMetrics headerMetrics = myHeaderPaint.getFontMetrics();
    myHeaderTextHeight = headerMetrics.descent - headerMetrics.ascent;
    Paint.FontMetrics title2Metrics = myHeader2Paint.getFontMetrics();
    myHeader2TextHeight = title2Metrics.descent - title2Metrics.ascent;
    Paint.FontMetrics bodyMetrics = myBodyPaint.getFontMetrics();
    myBodyTextHeight = bodyMetrics.descent - bodyMetrics.ascent;
    // Negated ascent is the offset from a line's top to its baseline; drawDay uses it to place
    // icons just above the text baseline.
    myBodyTextBaseLine = -bodyMetrics.ascent;
    Paint.FontMetrics timeMetrics = myTimeTickTextPaint.getFontMetrics();
    myTimeTickTextHeight = timeMetrics.descent - timeMetrics.ascent;
    myTimeTickTextBaseLine = -timeMetrics.ascent;
    Paint.FontMetrics footerMetrics = myFooter2Paint.getFontMetrics();
    myFooterTextHeight = footerMetrics.descent - footerMetrics.ascent;

    myTitleLinePaint.setColor(Color.BLACK);
    myTitleLinePaint.setStrokeWidth(1);
    myTitleLinePaint.setStyle(Paint.Style.STROKE);
    myRedLinePaint.setColor(Color.BLACK);
    myRedLinePaint.setStrokeWidth(3);
    myRedLinePaint.setStyle(Paint.Style.STROKE);
    myInfoLinePaint.setColor(Color.GRAY);
    myInfoLinePaint.setStrokeWidth(1);
    myInfoLinePaint.setStyle(Paint.Style.STROKE);
    // Marker lines use the model's driving text colour rather than a fixed grey.
    myTimeLinePaint.setColor(model.textColorDriving);
    myTimeLinePaint.setStrokeWidth(1);
    myTimeLinePaint.setStyle(Paint.Style.STROKE);
    myOkJobLinePaint.setColor(model.textColorRest);
    myOkJobLinePaint.setStrokeWidth(1);
    myOkJobLinePaint.setStyle(Paint.Style.STROKE);
    myOkRestLinePaint.setColor(model.colorAvailability);
    myOkWorkLinePaint.setColor(model.colorWork);
    myOkDriveLinePaint.setColor(model.colorRest);
    myDrivingFillPaint.setColor(model.colorDriving);
    myOkDoneLinePaint.setColor(model.colorHoliday);
    
    myDriveIcon = model.iconDriving;
    myRestIcon = model.iconRest;
    myWorkIcon = model.iconWork;
    myAvailabilityIcon = model.iconAvailability;
    myFerryIcon = model.iconFerry;
    myCountryIcon = model.iconCountry;
    myStaffIcon = model.iconStaff;
    myHandIcon = model.iconHand;
    myUnknownIcon = model.iconOutOfScope;
    
    // Each rect covers the full bitmap, so drawing with it scales the whole icon into the target
    // box.
    myDriveIconRect = new Rect(0, 0, myDriveIcon.getWidth(), myDriveIcon.getHeight());
    myRestIconRect = new Rect(0, 0, myRestIcon.getWidth(), myRestIcon.getHeight());
    myWorkIconRect = new Rect(0, 0, myWorkIcon.getWidth(), myWorkIcon.getHeight());
    myAvailabilityIconRect = new Rect(0, 0, myAvailabilityIcon.getWidth(), myAvailabilityIcon.getHeight());
    myFerryIconRect = new Rect(0, 0, myFerryIcon.getWidth(), myFerryIcon.getHeight());
    myCountryIconRect = new Rect(0, 0, myCountryIcon.getWidth(), myCountryIcon.getHeight());
    myStaffIconRect = new Rect(0, 0, myStaffIcon.getWidth(), myStaffIcon.getHeight());
    myHandIconRect = new Rect(0, 0, myHandIcon.getWidth(), myHandIcon.getHeight());
    myUnknownIconRect = new Rect(0, 0, myUnknownIcon.getWidth(), myUnknownIcon.getHeight());
  }
  
  /**
   * Greedy word wrap: words are added to the current line while the measured width stays within
   * maxWidth, and otherwise the line is emitted and a new one starts with the word. For example,
   * with room for four characters, "a bb ccc" gives "a bb" and "ccc". Splitting on single spaces
   * leaves empty tokens between repeated spaces; these are skipped. Blank text gives an empty
   * list.
   */
  public static ArrayList<String> wrapLines(final String txt, final double maxWidth, final Paint paint) {
    final ArrayList<String> result = new ArrayList<>();
    final String[] tokens = txt.trim().split(" ");
    String temp = "";
    for(final String w: tokens) if(!w.isEmpty()) {
      final String temp2 = !temp.isEmpty() ? temp + " " + w : temp + w;
      // A word that starts a line is always accepted, so a single word wider than maxWidth becomes
      // its own over-long line instead of never being placed.
      if(temp.isEmpty() || paint.measureText(temp2) <= maxWidth) {
        temp = temp2;
        continue;
      }
      result.add(temp);
      temp = w;
    }
    // Emits the last line, which the loop never adds itself.
    if(!temp.isEmpty()) result.add(temp);
    return result;
  }
  
  // maps the events of [start, end] onto the horizontal pixel range of the day
  public final void fillTimeline(final PlanningEventBuilder model, final float width, final long start, final long end) {
    // Maps time t to x = (t - start) * scale, with maxX = width - 1 so the day's end lands on the
    // last pixel. For example, with width 539 and a 24-hour day, noon maps to about 269.
    final float maxX = width - 1;
    final double scale = (double) maxX / (end - start);
    final double startD = start;
    final double offset = -scale * startD;
    
    myInfos.clear();
    for(final Object item: model.intervals) {
      // Every item must be an Interval. Any other type throws ClassCastException, which renderPdf
      // turns into a null result.
      final ViewEventDrawer.Interval span = (ViewEventDrawer.Interval) item;
      // Start and end are epoch milliseconds, converted to double for the scaling arithmetic.
      final double spanStart = span.start;
      final double spanEnd = span.end;
      // Duration in whole seconds, formatted as the bar's label.
      final int seconds = (int) (spanEnd - spanStart) / 1000;
      // The overlap test is inclusive at both ends, so a span that merely touches the day's start
      // or end is still kept.
      if(spanEnd >= startD && spanStart <= end) {
        // These positions are not clamped here and can fall outside 0..maxX for spans crossing
        // midnight; drawDay clips the hexagon to the timeline and clamps the label area.
        final int left = (int) Math.round(spanStart * scale + offset);
        final int right = (int) Math.round(scale * spanEnd + offset);
        Math.max(left, 0);
        Math.min(right, (int) width - 1);
        final String label = ActivityFormatter.formatDuration(seconds);
        myInfos.add(new ViewEventDrawer.InfoBar(left, right, label));
      }
    }
    
    myEvents.clear();
    // Each model period becomes an activity bar carrying its category and manual flag, clamped to
    // 0..maxX.
    for(final Object item: model.periods) {
      final ViewEventDrawer.Period activity = (ViewEventDrawer.Period) item;
      final double actStart = activity.start;
      final double actEnd = activity.end;
      final int seconds = (int) (actEnd - actStart) / 1000;
      if(actEnd >= startD && actStart <= end) {
        final int left = (int) Math.max(Math.round(actStart * scale + offset), 0L);
        int right = (int) Math.min(Math.round(scale * actEnd + offset), maxX);
        // Ensures at least one pixel of width: a 30-second period spans about 0.19 px at width
        // 539, so both ends would otherwise round to the same x.
        if(right == left) right++;
        final String label = ActivityFormatter.formatDuration(seconds);
        myEvents.add(new ViewEventDrawer.ActivityBar(activity.category, left, right, label, activity.manual));
      }
    }
    
    myGroups.clear();
    // Markers are clamped the same way and keep their kind and label; a point marker can end with
    // left equal to right.
    for(final Object item: model.events) {
      final ViewEventDrawer.Marker marker = (ViewEventDrawer.Marker) item;
      final double markStart = marker.start;
      final double markEnd = marker.end;
      if(markEnd >= startD && markStart <= end) {
        final int left = (int) Math.max(Math.round(markStart * scale + offset), 0L);
        final int right = (int) Math.min(Math.round(markEnd * scale + offset), maxX);
        myGroups.add(new ViewEventDrawer.MarkerBar(marker.kind, left, right, marker.label));
      }
    }
    
    // one tick per quarter hour, labelled every full hour
    myTimes.clear();
    // x = i * width / 96, so with width 539 tick 4 lands at 22 and tick 96 at 539.
    for(int i = 0; i <= TICK_MARK_COUNT; i++) {
      final int x = (int) (i * width / TICK_MARK_COUNT);
      // Locale.ENGLISH keeps the hour digits ASCII regardless of the device locale; non-hour ticks
      // get an empty label, which drawDay never draws.
      if(i % 4 == 0) myTimes.add(new ViewEventDrawer.Tick(x, 1, 1, String.format(Locale.ENGLISH, "%02d", i / 4)));
      else myTimes.add(new ViewEventDrawer.Tick(x, 1, 2, ""));
    }
    
    myPeriods.clear();
    // Entry times use a half-open [start, end) range, so an entry exactly at midnight belongs to
    // the following day, unlike the bars, whose test is inclusive.
    for(final ActivityEvent.Entry entry: events) {
      if(!entry.isHeader) {
        final double time = DateUtils.toEpochMillis(entry.entry.time);
        if(time >= startD && time < end) myPeriods.add(entry);
      }
    }
  }
  
  /**
   * Lays out one day starting at top and returns the y where the next content may start. With draw
   * false nothing is painted but the same geometry is computed, which renderPdf relies on to
   * measure a day before drawing it. The day's lists must already be filled by fillTimeline and
   * currentDate set.
   */
  public final float drawDay(final Canvas canvas, final boolean draw, float top, final float width) {
    final boolean detail = showDetail;
    // A rule and the date heading appear only when the day has entries or detail is on; otherwise
    // top passes through unchanged.
    if(!myPeriods.isEmpty() || detail) {
      final float line1Y = top + 3;
      if(draw) canvas.drawLine(LEFT_MARGIN, line1Y, LEFT_MARGIN + width, line1Y, myRedLinePaint);
      // top becomes the heading's baseline; everything below is stacked from it.
      top = myHeaderTextHeight + 1 + line1Y;
      if(draw) canvas.drawText(DateUtils.formatDate(currentDate), LEFT_MARGIN, top, myHeaderPaint);
    }
    
    // Vertical bands, from top to bottom: the info bar, a row for the icons beside the case-0
    // markers, the centred icon row, a label row, then the 40-point graph whose bottom is the time
    // axis.
    final float bar_height = mySmallTextHeight / 0.7f;
    final float bar_top_y = top + 3;
    final float bar_bottom_y1 = bar_top_y + bar_height;
    final float bar_bottom_y2 = bar_bottom_y1 + myTimeTickTextHeight;
    final float icon_top = bar_bottom_y2 + 1;
    final float icon_bottom = icon_top + myTimeTickTextHeight;
    final float bar_bottom_y3 = icon_bottom + 1;
    final float graph_top = bar_bottom_y3 + myTimeTickTextHeight + 1;
    final float graph_bottom = graph_top + BAR_HEIGHT;
    final float graph_height = graph_bottom - graph_top;
    // Bar heights per kind are the full graph, two thirds, their average and one third: 40, 26.67,
    // 33.33 and 13.33.
    final float graph2_height = graph_height / 3 * 2;
    final float graph3_height = (graph_height + graph2_height) / 2;
    final float graph4_height = graph2_height / 2;
    
    // With a graph_height of 40 this is 13.33 / 5, about 2.67 points, for the axis marker line.
    myOkJobLinePaint.setStrokeWidth(graph4_height / 5);
    final RectF defaultRect = new RectF();
    
    // card activities, kind by kind in this order
    if(draw && detail)
      for(final ViewEventDrawer.Category o: new ViewEventDrawer.Category[]{ViewEventDrawer.Category.REST, ViewEventDrawer.Category.AVAILABILITY, ViewEventDrawer.Category.WORK, ViewEventDrawer.Category.DRIVING, ViewEventDrawer.Category.NOCARD}) {
        for(final ViewEventDrawer.ActivityBar chtd: myEvents) if(!chtd.manual && chtd.kind.equals(o)) {
          switch(chtd.kind.ordinal()) {
            // Ordinal 0 fills the full graph height; ordinal 4 also uses full height but in white,
            // covering anything drawn beneath it.
            case 0: defaultRect.left = LEFT_MARGIN + chtd.left; defaultRect.right = LEFT_MARGIN + chtd.right; defaultRect.top = graph_bottom - graph_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myDrivingFillPaint);
              break;
            case 1: defaultRect.left = LEFT_MARGIN + chtd.left; defaultRect.right = LEFT_MARGIN + chtd.right; defaultRect.top = graph_bottom - graph2_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myOkDriveLinePaint);
              break;
            // The lowest bar, about 13.33 high, also gets its duration label with an icon in
            // front.
            case 2: {
              defaultRect.left = LEFT_MARGIN + chtd.left; defaultRect.right = LEFT_MARGIN + chtd.right; defaultRect.top = graph_bottom - graph4_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myOkRestLinePaint);
              // duration label with an icon in front, centered in the bar if it fits
              myBarTextPaint.setTextSize(defaultRect.height() * 0.7f);
              myBarTextPaint.getTextBounds(chtd.label, 0, chtd.label.length(), myTextBounds);
              final float rectW = myTextBounds.width();
              final float centerX = (defaultRect.left + defaultRect.right) / 2;
              final float centerY = (defaultRect.top + defaultRect.bottom) / 2;
              final float iconSize = defaultRect.height() * 0.7f;
              final float gap = 0.5f * iconSize;
              final float rectWidth = iconSize + gap + rectW;
              // The label is drawn only if it is at most half the bar's width. For example, with a
              // bar 100 wide and a 30-wide label, the group width is 9.33 + 4.67 + 30 = 44, so the
              // icon starts 22 left of centre.
              if(rectW <= defaultRect.width() / 2) {
                final float iconLeft = centerX - rectWidth / 2;
                final float iconRight = iconLeft + iconSize;
                // Adding half the text bounds' height to the centre y puts the baseline so the
                // text sits roughly centred vertically in the bar.
                canvas.drawText(chtd.label, iconRight + gap, myTextBounds.height() / 2f + centerY, myBarTextPaint);
                final float half = iconSize / 2;
                canvas.drawBitmap(myStaffIcon, new Rect(0, 0, myStaffIcon.getWidth(), myStaffIcon.getHeight()),
                    new RectF(iconLeft, centerY - half, iconRight, centerY + half), null);
              }
              break;
            }
            case 3: defaultRect.left = LEFT_MARGIN + chtd.left; defaultRect.right = LEFT_MARGIN + chtd.right; defaultRect.top = graph_bottom - graph3_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myOkWorkLinePaint);
              break;
            case 4: defaultRect.left = LEFT_MARGIN + chtd.left; defaultRect.right = LEFT_MARGIN + chtd.right; defaultRect.top = graph_bottom - graph_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myWhitePaint);
              break;
          }
        }
      }
    
    // manual entries, highlighted background first
    if(draw && showManual)
      for(final ViewEventDrawer.Category o: new ViewEventDrawer.Category[]{ViewEventDrawer.Category.REST, ViewEventDrawer.Category.AVAILABILITY, ViewEventDrawer.Category.WORK, ViewEventDrawer.Category.DRIVING}) {
        for(final ViewEventDrawer.ActivityBar chtd: myEvents) if(chtd.manual && chtd.kind.equals(o)) {
          final float left = LEFT_MARGIN + chtd.left;
          final float right = LEFT_MARGIN + chtd.right;
          defaultRect.left = left;
          defaultRect.right = right;
          defaultRect.top = bar_bottom_y1;
          defaultRect.bottom = graph_bottom;
          canvas.drawRect(defaultRect, myOkDoneLinePaint);
          
          switch(chtd.kind.ordinal()) {
            case 0: defaultRect.left = left; defaultRect.right = right; defaultRect.top = graph_bottom - graph_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myDrivingFillPaint);
              break;
            case 1: defaultRect.left = left; defaultRect.right = right; defaultRect.top = graph_bottom - graph2_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myOkDriveLinePaint);
              break;
            case 2: defaultRect.left = left; defaultRect.right = right; defaultRect.top = graph_bottom - graph4_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myOkRestLinePaint);
              break;
            case 3: defaultRect.left = left; defaultRect.right = right; defaultRect.top = graph_bottom - graph3_height; defaultRect.bottom = graph_bottom; canvas.drawRect(defaultRect, myOkWorkLinePaint);
              break;
          }
        }
      }
    
    // Scratch objects reused for every info bar to avoid allocating a new one per bar.
    final RectF mRect = new RectF();
    final Rect fitTextRect = new Rect();
    final Path path = new Path();
    // info spans as hexagons, clipped to the timeline, with the duration inside
    if(draw && detail)
      for(final ViewEventDrawer.InfoBar chtd: myInfos) {
        final float left = LEFT_MARGIN + chtd.left;
        mRect.left = left;
        mRect.right = LEFT_MARGIN + chtd.right;
        mRect.top = bar_top_y;
        mRect.bottom = bar_bottom_y1 - 2;
        
        final float workWidth = mRect.width(), workHeight = mRect.height();
        final float workRadius = workHeight / 2;
        // The point depth is capped at half the width, so a span narrower than its height becomes
        // a diamond instead of a shape that folds over itself.
        final float inset = Math.min(workRadius, workWidth / 2);
        
        path.reset();
        final float workCenter = workRadius + bar_top_y;
        path.moveTo(left, workCenter);
        final float innerLeft = left + inset;
        path.lineTo(innerLeft, bar_top_y);
        final float right = workWidth + left;
        final float innerRight = right - inset;
        path.lineTo(innerRight, bar_top_y);
        path.lineTo(right, workCenter);
        final float workBottom = bar_top_y + workHeight;
        path.lineTo(innerRight, workBottom);
        path.lineTo(innerLeft, workBottom);
        path.lineTo(left, workCenter);
        // The clip keeps hexagons of spans that cross midnight inside the timeline, and save and
        // restore stop the clip from affecting later drawing.
        canvas.save();
        final float clipRight = LEFT_MARGIN + width;
        canvas.clipRect(LEFT_MARGIN, bar_top_y, clipRight, workBottom);
        canvas.drawPath(path, myTextFillPaint);
        canvas.restore();
        
        // The label area is the flat middle of the hexagon, clamped to the visible timeline.
        final float rectLeft = Math.max(mRect.left + inset, LEFT_MARGIN);
        final float rectRight = Math.min(clipRight, mRect.right - inset);
        final float centerX = (rectLeft + rectRight) / 2;
        final float centerY = (mRect.top + mRect.bottom) / 2;
        myBlackPaint.getTextBounds(chtd.label, 0, chtd.label.length(), fitTextRect);
        final float rectW = fitTextRect.width();
        // The label is drawn only if it takes at most 90% of that area: with a flat part 40 wide,
        // a 38-wide label exceeds 36 and is skipped.
        if(rectW <= (rectRight - rectLeft) * 0.9f) {
          canvas.drawText(chtd.label, centerX - rectW / 2, fitTextRect.height() / 2f + centerY, myBlackPaint);
        }
      }
    
    // markers: line up from the timeline with an icon or text
    if(draw && detail)
      for(final ViewEventDrawer.EventType o: new ViewEventDrawer.EventType[]{ViewEventDrawer.EventType.STAFF, ViewEventDrawer.EventType.OUTOFSCOPE,
          ViewEventDrawer.EventType.HAND, ViewEventDrawer.EventType.FERRY_BEGIN, ViewEventDrawer.EventType.FERRY_END, ViewEventDrawer.EventType.COUNTRY}) {
        // Markers are drawn in the EventType order of the array above; the switch again branches
        // on the kind's ordinal.
        for(final ViewEventDrawer.MarkerBar chp: myGroups) if(chp.kind.equals(o)) {
          final float x = LEFT_MARGIN + chp.left;
          switch(chp.kind.ordinal()) {
            // Ordinal 0: a line from the axis up to the info band, with an icon just left of the
            // line in the row below the info bar.
            case 0: {
              canvas.drawLine(x, graph_bottom, x, bar_bottom_y1, myTimeLinePaint);
              final float iconRight = x - 2;
              canvas.drawBitmap(myDriveIcon, myDriveIconRect, new RectF(iconRight - myTimeTickTextHeight, bar_bottom_y1, iconRight, bar_bottom_y2), null);
              break;
            }
            // Ordinals 1 and 2: a line up to the label row, with an icon centred on it in the icon
            // row.
            case 1: {
              canvas.drawLine(x, graph_bottom, x, bar_bottom_y3, myTimeLinePaint);
              final float half = myTimeTickTextHeight / 2;
              canvas.drawBitmap(myRestIcon, myRestIconRect, new RectF(x - half, icon_top, x + half, icon_bottom), null);
              break;
            }
            case 2: {
              canvas.drawLine(x, graph_bottom, x, bar_bottom_y3, myTimeLinePaint);
              final float half = myTimeTickTextHeight / 2;
              canvas.drawBitmap(myWorkIcon, myWorkIconRect, new RectF(x - half, icon_top, x + half, icon_bottom), null);
              break;
            }
            // Ordinal 3: a line with the marker's label text to its right, in the row under the
            // icons.
            case 3:
              canvas.drawLine(x, graph_bottom, x, bar_bottom_y3, myTimeLinePaint);
              canvas.drawText(chp.label, x + 2, bar_bottom_y3 + myTimeTickTextBaseLine, myTimeTickTextPaint);
              break;
            case 4: {
              // Offsetting by half the stroke width puts the thick line just below the axis rather
              // than straddling it; it spans the marker from left to right.
              final float lineY = myOkJobLinePaint.getStrokeWidth() / 2 + graph_bottom;
              canvas.drawLine(x, lineY, LEFT_MARGIN + chp.right, lineY, myOkJobLinePaint);
              break;
            }
          }
        }
      }
    
    // The axis and ticks are drawn only when card detail or manual bars are shown.
    if(draw && (detail || showManual)) {
      canvas.drawLine(LEFT_MARGIN, graph_bottom, LEFT_MARGIN + width, graph_bottom, myTitleLinePaint);
      for(int i = 0; i < myTimes.size(); i++) {
        final ViewEventDrawer.Tick cht = myTimes.get(i);
        final float x = LEFT_MARGIN + cht.x;
        // tickType 1, 2 and 3 give ticks 3, 2 and 1 points long.
        if(cht.tickType == 1)
          canvas.drawLine(x, graph_bottom, x, graph_bottom + TIME_TICK_LINE_LENGTH, myTitleLinePaint);
        if(cht.tickType == 2)
          canvas.drawLine(x, graph_bottom, x, graph_bottom + 2, myTitleLinePaint);
        if(cht.tickType == 3)
          canvas.drawLine(x, graph_bottom, x, graph_bottom + 1, myTitleLinePaint);
        if(cht.labelType == 1 && !cht.label.isEmpty()) {
          final float textY = graph_bottom + TIME_TICK_LINE_LENGTH + myTimeTickTextBaseLine;
          // The first label is left-aligned and the last right-aligned so that 00 and 24 stay
          // inside the timeline; the others are centred on their tick.
          if(i == 0)
            canvas.drawText(cht.label, x, textY, myTimeTickTextPaint);
          else if(i == myTimes.size() - 1)
            canvas.drawText(cht.label, x, textY, myTimeTickTextRightPaint);
          else
            canvas.drawText(cht.label, x, textY, myTimeTickTextCenterPaint);
        }
      }
    }
    // The graph area is consumed only when it is shown, so without detail or manual bars the list
    // starts right under the heading.
    if(detail || showManual) top = graph_bottom + TIME_TICK_LINE_LENGTH + myTimeTickTextBaseLine;
    
    // Entry list, filled down each column before moving to the next.
    if(!compactLayout) {
      // event list, filled column by column
      final float columns = !detail && !showManual ? 1 : 3;
      final float colWidth = width / columns;
      // Rows per column. For example, 7 entries in 3 columns give mm = 3: entries 0–2 in column 0,
      // 3–5 in column 1 and 6 in column 2. With no entries mm is 0, but the loop then does not
      // run, so i / mm is never evaluated.
      final int mm = (int) Math.ceil(myPeriods.size() / columns);
      final float lineHeight = myBodyTextHeight;
      if(draw) {
        for(int i = 0; i < myPeriods.size(); i++) {
          final ActivityEvent.Entry pr = myPeriods.get(i);
          final ActivityEntry2 en = pr.entry;
          final int column = i / mm;
          final int row = i % mm;
          final float textX = column * colWidth + LEFT_MARGIN;
          // Descriptions start 42 points into the column and the second icon sits at 55; the first
          // icon shares position with the description.
          final float textX_2 = textX + 42;
          final float prTop = row * lineHeight + top;
          final float textY = prTop + lineHeight;
          final float iconTop = textY - myBodyTextBaseLine + 2;
          // Icons are squares with side baseline minus 2 whose bottom sits on the text baseline.
          final RectF myRect1 = new RectF(textX_2, iconTop, textX_2 + myBodyTextBaseLine - 2, textY);
          final float iconX2 = textX + 55;
          final RectF myRect2 = new RectF(iconX2, iconTop, iconX2 + myBodyTextBaseLine - 2, textY);
          
          final ActivityEntry2.ActivityKind prType = en.kind;
          final ActivityEntry2.TeamMode activityTag = en.team;
          final ZonedDateTime prDate = en.time;
          final String prText = en.text;
          
          // Branches on the entry kind's declared ordinal. A row is reserved for every entry even
          // when a show flag hides its text, and ordinal 0 or any ordinal above 22 draws nothing
          // but still takes a row.
          switch(prType.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
              // Manual entries get a highlighted row background that stops 37 points short of the
              // column's right edge.
              if(en.manualEntry != null) {
                final float rowTop = prTop + 2;
                canvas.drawRect(textX - 1, rowTop, textX + colWidth - 37, rowTop + lineHeight, myOkDoneLinePaint);
              }
              canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
              // The duration is placed 60 points before the column's end; when showDuration is
              // false a fixed "ΔT=" prefix is printed in its place.
              canvas.drawText(pr.showDuration ? ActivityFormatter.formatDuration(pr.duration) : "ΔT=", textX + colWidth - 60, textY, myBodyPaint);
              
              // The first icon depends on the activity kind unless the team mode is Ismeretlen, in
              // which case the unknown icon is shown; the second icon depends only on the team
              // mode.
              if(!activityTag.equals(ActivityEntry2.TeamMode.Ismeretlen)) {
                if(en.kind.equals(ActivityEntry2.ActivityKind.DrivingDef) || en.kind.equals(ActivityEntry2.ActivityKind.DrivingOut))
                  canvas.drawBitmap(myAvailabilityIcon, myAvailabilityIconRect, myRect1, null);
                if(en.kind.equals(ActivityEntry2.ActivityKind.Working))
                  canvas.drawBitmap(myFerryIcon, myFerryIconRect, myRect1, null);
                if(en.kind.equals(ActivityEntry2.ActivityKind.Availability))
                  canvas.drawBitmap(myCountryIcon, myCountryIconRect, myRect1, null);
                if(en.kind.equals(ActivityEntry2.ActivityKind.Rest))
                  canvas.drawBitmap(myStaffIcon, myStaffIconRect, myRect1, null);
              } else canvas.drawBitmap(myUnknownIcon, myUnknownIconRect, myRect1, null);
              
              if(activityTag.equals(ActivityEntry2.TeamMode.KeziAdatbevitel))
                canvas.drawBitmap(myDriveIcon, myDriveIconRect, myRect2, null);
              if(activityTag.equals(ActivityEntry2.TeamMode.Szemelyzet))
                canvas.drawBitmap(myHandIcon, myHandIconRect, myRect2, null);
              break;
            }
            case 6:
            case 7: {
              // An empty label remains for any other kind in this group, so only the time is
              // shown.
              String label = "";
              canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
              if(en.kind.equals(ActivityEntry2.ActivityKind.OutOfScopeBegin))
                label = context.getString(R.string.prActivityOutScopeOn);
              if(en.kind.equals(ActivityEntry2.ActivityKind.OutOfScopeEnd))
                label = context.getString(R.string.prActivityOutScopeOff);
              canvas.drawText(label, textX_2, textY, myBodyPaint);
              break;
            }
            case 8:
              canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
              canvas.drawBitmap(myRestIcon, myRestIconRect, myRect2, null);
              break;
            case 9:
              canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
              canvas.drawBitmap(myWorkIcon, myWorkIconRect, myRect2, null);
              break;
            case 10:
            case 11: {
              // Card insertion and withdrawal rows appear only with showCardEvents, prefixing the
              // localized entry text with a resource label.
              if(showCardEvents) {
                String label = "";
                canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
                if(en.kind.equals(ActivityEntry2.ActivityKind.CardIn))
                  label = StringUtil.join(context.getString(R.string.prActivityCardIn), " ", StringUtil.localizeTokens(context, prText));
                if(en.kind.equals(ActivityEntry2.ActivityKind.CardOut))
                  label = StringUtil.join(context.getString(R.string.prActivityCardOut), " ", StringUtil.localizeTokens(context, prText));
                canvas.drawText(label, textX_2, textY, myBodyPaint);
              }
              break;
            }
            case 12:
              if(showMiscEvents) {
                canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
                canvas.drawText(StringUtil.localizeTokens(context, prText), textX_2, textY, myBodyPaint);
              }
              break;
            case 13:
            case 14:
            case 15:
            case 16: {
              if(showOtherEvents) {
                canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
                // The text is wrapped at the smallest paint into 95% of the description width:
                // with a column 179.67 wide that is (179.67 - 42) * 0.95, about 130.8.
                final ArrayList<String> textLines = wrapLines(StringUtil.localizeTokens(context, prText), (colWidth - 42) * 0.95, myFooter3Paint);
                final String line1 = (textLines.size() > 0) ? textLines.get(0) : "";
                String line2 = (textLines.size() > 1) ? textLines.get(1) : "";
                // Only two lines fit in a row, so anything beyond the second is dropped and marked
                // with an ellipsis.
                if(textLines.size() > 2) line2 = line2 + " …";
                // A single line sits near the row baseline; two lines are split, one near the
                // middle of the row and one just below the baseline.
                if(!line1.isEmpty() && line2.isEmpty()) canvas.drawText(line1, textX_2, textY - 1, myFooter3Paint);
                else {
                  canvas.drawText(line1, textX_2, lineHeight / 2 + prTop + 2, myFooter3Paint);
                  canvas.drawText(line2, textX_2, textY + 2, myFooter3Paint);
                }
              }
              break;
            }
            case 17: {
              if(showBreakEvents) {
                canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
                final ArrayList<String> textLines = wrapLines(StringUtil.localizeTokens(context, prText), (colWidth - 42) * 0.95, myFooter3Paint);
                final String line1 = (textLines.size() > 0) ? textLines.get(0) : "";
                String line2 = (textLines.size() > 1) ? textLines.get(1) : "";
                if(textLines.size() > 2) line2 = line2 + " …";
                if(!line1.isEmpty() && line2.isEmpty()) canvas.drawText(line1, textX_2, textY - 1, myFooter3Paint);
                else {
                  canvas.drawText(line1, textX_2, lineHeight / 2 + prTop + 2, myFooter3Paint);
                  canvas.drawText(line2, textX_2, textY + 2, myFooter3Paint);
                }
              }
              break;
            }
            case 18:
              // Notes are printed in bold at the column start, with no time before them.
              if(showNotes) canvas.drawText(StringUtil.localizeTokens(context, prText), textX, textY, myHeader3Paint);
              break;
            case 19:
            case 20:
            case 21: {
              if(showLoadEvents) {
                String label = "";
                canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
                // The resource label for the load kind is placed before the localized entry text.
                if(en.kind.equals(ActivityEntry2.ActivityKind.Loading))
                  label = StringUtil.join(context.getString(R.string.prActivityLoadingDuration), " ", StringUtil.localizeTokens(context, StringUtil.localizeTokens(context, prText)));
                if(en.kind.equals(ActivityEntry2.ActivityKind.Unloading))
                  label = StringUtil.join(context.getString(R.string.prActivityUnloadingDuration), " ", StringUtil.localizeTokens(context, StringUtil.localizeTokens(context, prText)));
                if(en.kind.equals(ActivityEntry2.ActivityKind.LoadingUnloading))
                  label = StringUtil.join(context.getString(R.string.prActivityLoadOpDuration), " ", StringUtil.localizeTokens(context, StringUtil.localizeTokens(context, prText)));
                canvas.drawText(label, textX_2, textY, myBodyPaint);
              }
              break;
            }
            case 22: {
              if(showPlaceEvents) {
                canvas.drawText(DateUtils.formatTime(prDate), textX, textY, myBodyPaint);
                final String ll = StringUtil.join(context.getString(R.string.prActivityCountryIn), " ", StringUtil.localizeTokens(context, StringUtil.localizeTokens(context, prText)));
                final ArrayList<String> textLines = wrapLines(ll, (colWidth - 42) * 0.95, myFooter3Paint);
                final String line1 = (textLines.size() > 0) ? textLines.get(0) : "";
                String line2 = (textLines.size() > 1) ? textLines.get(1) : "";
                if(textLines.size() > 2) line2 = line2 + " …";
                if(!line1.isEmpty() && line2.isEmpty()) canvas.drawText(line1, textX_2, textY - 1, myFooter3Paint);
                else {
                  canvas.drawText(line1, textX_2, lineHeight / 2 + prTop + 2, myFooter3Paint);
                  canvas.drawText(line2, textX_2, textY + 2, myFooter3Paint);
                }
              }
              break;
            }
            default:
              break;
          }
        }
        // The empty-day message is drawn only when the graph is shown, so a day with no entries
        // and no graph draws nothing in the list.
        if(myPeriods.isEmpty() && (detail || showManual))
          canvas.drawText(context.getString(R.string.prTabCountryEmpty), LEFT_MARGIN, top + lineHeight, myNoDataPaint);
      }
      // Advances past mm rows plus one spacer row: with mm = 3 and a line height of about 10.5,
      // top grows by about 42.
      if(mm > 0) top = mm * lineHeight + lineHeight + top;
      // Reserves two rows for the empty-day message; this runs in both passes, so the measured
      // height matches the drawn one.
      if(myPeriods.isEmpty() && (detail || showManual)) return lineHeight + lineHeight + top;
    }
    return top;
  }
  
  /**
   * Draws the driver's name, card number, issuer, validity, time zone and centred period line, and
   * returns the y from which the first day starts. The issuer comes from SessionState rather than
   * from the driver object.
   */
  public final float drawHeader(final Canvas canvas, final float width) {
    // The name's baseline sits one header line height below the top margin.
    final float line1Y = myHeader1TextHeight + LEFT_MARGIN;
    canvas.drawText(driver.getFullName(), LEFT_MARGIN, line1Y, myHeader1Paint);
    
    final float line2Y = line1Y + myHeader2TextHeight;
    final StringBuilder builder = new StringBuilder();
    ResourceUtils.appendString(context, R.string.idCardNumberTitle, builder, " ");
    final String cardNumberText = builder.append(driver.cardNumber).toString();
    canvas.drawText(cardNumberText, LEFT_MARGIN, line2Y, myHeader2Paint);
    
    final float line3Y = line2Y + myHeader2TextHeight;
    final String cardIssuerText = new StringBuilder(context.getString(R.string.idCardIssuerTitle)).append(" ").append(SessionState.getRestData().issuingAuthority).toString();
    canvas.drawText(cardIssuerText, LEFT_MARGIN, line3Y, myHeader2Paint);
    
    final float line4Y = line3Y + myHeader2TextHeight;
    final String cardValidityText = new StringBuilder(context.getString(R.string.idCardValidityTitle)).append(" ").append(CardData.formatExpiry(driver, true)).toString();
    canvas.drawText(cardValidityText, LEFT_MARGIN, line4Y, myHeader2Paint);
    
    final float line5Y = line4Y + myHeader2TextHeight;
    final String timeZoneText = new StringBuilder(context.getString(R.string.idFilterTimeZoneTitle)).append(" ").append(zoneId).toString();
    canvas.drawText(timeZoneText, LEFT_MARGIN, line5Y, myHeader2Paint);
    
    final float periodY = line5Y + myHeaderTextHeight;
    final String periodTitle = new StringBuilder(context.getString(R.string.idActivityPeriodTitle)).append(": ").append(DateUtils.formatDate(periodStart))
        .append(" - ").append(DateUtils.formatDate(periodEnd)).toString();
    canvas.drawText(periodTitle, width / 2 + LEFT_MARGIN, periodY, myPeriodPaint);
    
    // Adds a third of a footer line as a gap below the period line.
    return myFooterTextHeight / 3 + periodY;
  }
  
  /**
   * Draws a grey rule at row and, below it, a fixed credit text on the left, the page number
   * centred and the current time in DateUtils.zone on the right, so the time is when the PDF was
   * made. renderPdf passes 1-based page numbers.
   */
  public final void drawFooter(final Canvas canvas, final float row, final float width, final int pageNum) {
    final float right = LEFT_MARGIN + width;
    canvas.drawLine(LEFT_MARGIN, row, right, row, myInfoLinePaint);
    final float textY = myFooterTextHeight + 4 + row;
    canvas.drawText("Powered by Sample Studio", LEFT_MARGIN, textY, myFooter2Paint);
    canvas.drawText(context.getString(R.string.idPage) + " " + pageNum, width / 2 + LEFT_MARGIN, textY, myFooter2CenterPaint);
    canvas.drawText(DateUtils.formatDateTime(ZonedDateTime.now(DateUtils.zone)), right, textY, myFooter2RightPaint);
  }
  
  /**
   * Builds the whole PDF in memory and returns its bytes; any exception, including a failed cast
   * of a model item, makes it return null.
   */
  public final byte[] renderPdf() {
    try {
      // A single manual period is enough to keep showManual; otherwise it is cleared, which hides
      // the manual graph and axis and also persists for later calls on this instance.
      boolean hasManual = false;
      for(final Object item: model.periods) {
        hasManual |= ((ViewEventDrawer.Period) item).manual;
      }
      if(!hasManual) showManual = false;
      // A4 in colour at 300 dpi with no minimum margins; the layout applies LEFT_MARGIN itself.
      final PrintAttributes attrs = new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR)
      .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
      .setResolution(new PrintAttributes.Resolution("zooey", Context.PRINT_SERVICE, 300, 300))
      .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
      .build();
      
      final PrintedPdfDocument document = new PrintedPdfDocument(context, attrs);
      // Page size is in points; the drawable area is reduced by the margin on each side.
      final float pageWidth = document.getPageWidth(), pageHeight = document.getPageHeight();
      final float realPageWidth = pageWidth - 2 * LEFT_MARGIN, realPageHeight = pageHeight - 2 * LEFT_MARGIN;
      
      // days are drawn from the last one backwards
      ZonedDateTime end2 = periodEnd.plusDays(1);
      // top, page and pageCanvas carry over between days so that several days share a page.
      float top = 0;
      PdfDocument.Page page = null;
      Canvas pageCanvas = null;
      // Each pass covers [end2 - 1 day, end2). For example, with periodStart and periodEnd at
      // midnight on days 1 and 3, end2 starts at day 4, days 3, 2 and 1 are drawn, and the loop
      // stops when end2 reaches day 1.
      while(end2.compareTo(periodStart) > 0) {
        final ZonedDateTime start2 = end2.plusDays(-1);
        currentDate = start2;
        // The first page is created on the first day; PDF page numbers start at 0, so the footer
        // shows the number plus one.
        if(page == null) {
          page = document.startPage(0);
          pageCanvas = page.getCanvas();
          top = drawHeader(pageCanvas, realPageWidth);
          drawFooter(pageCanvas, LEFT_MARGIN + realPageHeight, realPageWidth, page.getInfo().getPageNumber() + 1);
        }
        
        // Converting to UTC keeps the same instants. Because plusDays keeps the local time of day,
        // a day with a DST change spans 23 or 25 hours, which changes the scale in fillTimeline.
        final ZonedDateTime start3 = start2.withZoneSameInstant(DateUtils.utcZone), end3 = end2.withZoneSameInstant(DateUtils.utcZone);
        fillTimeline(model, realPageWidth, DateUtils.toEpochMillis(start3), DateUtils.toEpochMillis(end3));
        
        // measure first, start a new page if the day does not fit
        final float bottom = drawDay(pageCanvas, false, top, realPageWidth);
        final float pageBottom = LEFT_MARGIN + realPageHeight;
        // A day taller than a whole page is not split; it is drawn from the new page's top
        // regardless.
        if(bottom > pageBottom) {
          document.finishPage(page);
          page = document.startPage(page.getInfo().getPageNumber() + 1);
          pageCanvas = page.getCanvas();
          top = drawHeader(pageCanvas, realPageWidth);
          drawFooter(pageCanvas, pageBottom, realPageWidth, page.getInfo().getPageNumber() + 1);
        }
        // Drawing pass with the same inputs as the measuring pass, so it ends at the measured
        // bottom.
        top = drawDay(pageCanvas, true, top, realPageWidth);
        end2 = start2;
      }
      
      // page is null only when the loop never ran, in which case an empty document is written.
      if(page != null) {
        final float pageBottom = LEFT_MARGIN + realPageHeight;
        // The +3 matches the offset of the closing rule drawn below, so the rule always lands
        // above the footer line.
        if(top + 3 > pageBottom) {
          document.finishPage(page);
          page = document.startPage(page.getInfo().getPageNumber() + 1);
          pageCanvas = page.getCanvas();
          top = drawHeader(pageCanvas, realPageWidth);
          drawFooter(pageCanvas, pageBottom, realPageWidth, page.getInfo().getPageNumber() + 1);
        }
        final float lastY = top + 3;
        pageCanvas.drawLine(LEFT_MARGIN, lastY, LEFT_MARGIN + realPageWidth, lastY, myRedLinePaint);
        document.finishPage(page);
      }
      // The document is serialized to memory and closed before its bytes are returned.
      final ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
      document.writeTo(bytesStream);
      document.close();
      return bytesStream.toByteArray();
    } catch(final Exception ex) {
      return null;
    }
  }
}
