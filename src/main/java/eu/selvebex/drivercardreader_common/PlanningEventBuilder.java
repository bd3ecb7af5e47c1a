/*
 * Turns a list of ActivityEntry2 records, read in list order, into drawing data for
 * ViewEventDrawer: category periods, point and range markers, holiday markers, and intervals built
 * from a second list of ActivityEntry items. All times are stored as epoch milliseconds. It also
 * loads the palette colors and 30×30 icons used for drawing. It keeps a source zone and the local
 * zone from DateUtils, so that toSourceTime and toLocalTime can shift times between them. The
 * first constructor builds everything in separate passes over the list, one per marker kind; the
 * second only loads theme resources and leaves both zones null.
 */
package eu.selvebex.drivercardreader_common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ActivityEntry;
import unnamed.ActivityEntry2;
import androidx.core.content.ContextCompat;
import unnamed.DateUtils;
import unnamed.BaseActivity;
import unnamed.StringUtil;

public final class PlanningEventBuilder {
   /**
    * Icons are decoded from resources and scaled to 30 by 30 pixels in loadThemeResources.
    */
   public Bitmap iconHand;
   public Bitmap iconHoliday;
   public Bitmap iconRefuel;
   public Bitmap iconOdometer;
   public Bitmap iconNote;
   public Bitmap iconAvailability;
   public Bitmap iconRest;
   public Bitmap iconDriving;
   public Bitmap iconFerry;
   public Bitmap iconWork;
   public Bitmap iconCountry;
   public Bitmap iconStaff;
   public Bitmap iconOutOfScope;
   /**
    * Colors are resolved in loadThemeResources. The driving, rest, work and availability colors
    * and the two text colors depend on the palette setting; the other colors do not.
    */
   public int textColorDriving;
   public int textColorRest;
   public int colorDriving;
   public int colorRest;
   public int colorWork;
   public int colorAvailability;
   public int colorTimeMarker;
   public int colorBorder;
   public int colorGrid;
   public int colorCountry;
   public int colorCountryText;
   public int colorFerry;
   public int colorStaff;
   public int colorOutOfScope;
   public int colorHoliday;
   public int colorLegend;
   public int colorNote;
   public int colorSelection;
   /**
    * One Period for each activity whose span is not zero.
    */
   public final ArrayList periods;
   /**
    * Markers of every type, appended pass by pass, so markers from a later pass follow those from
    * earlier passes regardless of their times.
    */
   public final ArrayList events;
   /**
    * holidays holds HolidayMarker objects, and intervals holds one Interval for each adjacent pair
    * of items.
    */
   public final ArrayList holidays;
   public final ArrayList intervals;
   /**
    * sourceZone comes from the caller and localZone from DateUtils.zone; both are null after the
    * settings constructor.
    */
   public final ZoneId sourceZone;
   public final ZoneId localZone;

   /**
    * activities may be null, which leaves all four lists empty. When it is not null, items must
    * not be null either. max closes the last period and is the default end of out-of-scope ranges.
    */
   public PlanningEventBuilder(BaseActivity cxt, ZoneId stz, ArrayList activities, ArrayList items, ZonedDateTime max) {
      this.periods = new ArrayList();
      this.events = new ArrayList();
      this.holidays = new ArrayList();
      this.intervals = new ArrayList();
      this.loadThemeResources(cxt);
      this.sourceZone = stz;
      if (DateUtils.zone == null) {
         DateUtils.init();
      }

      this.localZone = DateUtils.zone;
      if (activities != null) {
         long endMillis;
         for(int i = 0; i < activities.size(); ++i) {
            ActivityEntry2 item = (ActivityEntry2)activities.get(i);
            // entries of unknown mode are drawn as no-card periods
            ViewEventDrawer.Category ec = ViewEventDrawer.Category.NOCARD;
            if (!item.team.equals(ActivityEntry2.TeamMode.Ismeretlen)) {
               // The category follows the kind's ordinal: 1 and 2 give DRIVING, 3 WORK, 4
               // AVAILABILITY and 5 REST. Any other ordinal gives null, so the entry adds nothing.
               // Reordering the kind enum changes this mapping.
               switch (item.kind.ordinal()) {
                  case 1:
                  case 2:
                     ec = ViewEventDrawer.Category.DRIVING;
                     break;
                  case 3:
                     ec = ViewEventDrawer.Category.WORK;
                     break;
                  case 4:
                     ec = ViewEventDrawer.Category.AVAILABILITY;
                     break;
                  case 5:
                     ec = ViewEventDrawer.Category.REST;
                     break;
                  default:
                     ec = null;
               }
            }

            if (ec != null) {
               long ms = DateUtils.toEpochMillis(item.time);
               // The HAND marker has zero length and is added before the empty-period test, so it
               // exists even when no period follows.
               if (item.team.equals(ActivityEntry2.TeamMode.KeziAdatbevitel)) {
                  ViewEventDrawer.Marker marker = new ViewEventDrawer.Marker(ViewEventDrawer.EventType.HAND, ms, ms, "");
                  this.events.add(marker);
               }

               // The period ends at the next entry whose kind is Rest, DrivingDef, DrivingOut,
               // Working or Availability, and entries of other kinds in between are skipped. For
               // example, Working at 08:00, Place at 08:30 and Rest at 09:00 give a Working period
               // from 08:00 to 09:00.
               ActivityEntry2 nextActivity = null;
               int j = i + 1;

               while (j < activities.size()) {
                  ActivityEntry2 later = (ActivityEntry2)activities.get(j);
                  if (!later.kind.equals(ActivityEntry2.ActivityKind.Rest) && !later.kind.equals(ActivityEntry2.ActivityKind.DrivingDef) && !later.kind.equals(ActivityEntry2.ActivityKind.DrivingOut) && !later.kind.equals(ActivityEntry2.ActivityKind.Working) && !later.kind.equals(ActivityEntry2.ActivityKind.Availability)) {
                     ++j;
                  } else {
                     nextActivity = later;
                     break;
                  }
               }

               // Leaving this labelled block skips an entry whose end equals its start, so neither
               // a zero-length period nor a STAFF marker is made.
               addPeriod: {
                  if (nextActivity != null) {
                     endMillis = DateUtils.toEpochMillis(nextActivity.time);
                     if (ms == endMillis) {
                        break addPeriod;
                     }
                  } else {
                     // With no later activity, the period runs to max.
                     endMillis = DateUtils.toEpochMillis(max);
                     if (ms == endMillis) {
                        break addPeriod;
                     }
                  }

                  // A period of an activity the user entered is marked as manual (the PDF
                  // highlights it).
                  boolean manual = false;
                  if (item.manualEntry != null) {
                     manual = true;
                  }

                  ViewEventDrawer.Period period = new ViewEventDrawer.Period(ec, ms, endMillis, manual);
                  this.periods.add(period);
                  // The STAFF marker covers the same span as its period when the team mode is
                  // Szemelyzet.
                  if (item.team.equals(ActivityEntry2.TeamMode.Szemelyzet)) {
                     ViewEventDrawer.Marker marker = new ViewEventDrawer.Marker(ViewEventDrawer.EventType.STAFF, ms, endMillis, "");
                     this.events.add(marker);
                  }
               }
            }
         }

         // Each remaining pass scans the whole list for one kind. endMillis is reused in these
         // passes as the entry's own time, not an end time.
         ViewEventDrawer.Marker evt;
         for(int i = 0; i < activities.size(); ++i) {
            ActivityEntry2 item = (ActivityEntry2)activities.get(i);
            // Ferry begin and end become separate zero-length markers; nothing pairs them here.
            if (item.kind.equals(ActivityEntry2.ActivityKind.Ferry_Begin)) {
               endMillis = DateUtils.toEpochMillis(item.time);
               evt = new ViewEventDrawer.Marker(ViewEventDrawer.EventType.FERRY_BEGIN, endMillis, endMillis, "");
               this.events.add(evt);
            }

            if (item.kind.equals(ActivityEntry2.ActivityKind.Ferry_End)) {
               endMillis = DateUtils.toEpochMillis(item.time);
               evt = new ViewEventDrawer.Marker(ViewEventDrawer.EventType.FERRY_END, endMillis, endMillis, "");
               this.events.add(evt);
            }
         }

         for(int i = 0; i < activities.size(); ++i) {
            ActivityEntry2 item = (ActivityEntry2)activities.get(i);
            // The COUNTRY marker label is the title after StringUtil.localizeTokens.
            if (item.kind.equals(ActivityEntry2.ActivityKind.Place)) {
               endMillis = DateUtils.toEpochMillis(item.time);
               String localizeText = StringUtil.localizeTokens(cxt, item.title);
               evt = new ViewEventDrawer.Marker(ViewEventDrawer.EventType.COUNTRY, endMillis, endMillis, localizeText);
               this.events.add(evt);
            }
         }

         for(int i = 0; i < activities.size(); ++i) {
            ActivityEntry2 item = (ActivityEntry2)activities.get(i);
            if (item.kind.equals(ActivityEntry2.ActivityKind.OutOfScopeBegin)) {
               endMillis = DateUtils.toEpochMillis(item.time);
               long ms = 0L;
               // es starts at max, and both searches below can only lower it.
               long es = DateUtils.toEpochMillis(max);
               Iterator it = this.periods.iterator();

               // the out-of-scope range ends at the next no-card period at the latest
               while(it.hasNext()) {
                  Object entry = it.next();
                  ViewEventDrawer.Period period = (ViewEventDrawer.Period)entry;
                  // Periods are searched in list order, and the first match wins.
                  if (period.category.equals(ViewEventDrawer.Category.NOCARD) && period.start > endMillis && period.start < es) {
                     es = period.start;
                     break;
                  }
               }

               // The first OutOfScopeEnd after this entry that lies strictly between the start and
               // the current es ends the range; ends outside that window are passed over. A start
               // at 10:00, max 18:00 and a no-card period at 14:00 give es 14:00. An end entry at
               // 12:00 then lowers it to 12:00, while one at 15:00 would leave 14:00.
               for(int jj = i + 1; jj < activities.size(); ++jj) {
                  ActivityEntry2 c = (ActivityEntry2)activities.get(jj);
                  if (c.kind.equals(ActivityEntry2.ActivityKind.OutOfScopeEnd)) {
                     ms = DateUtils.toEpochMillis(c.time);
                     if (ms > endMillis && ms < es) {
                        es = ms;
                        break;
                     }
                  }
               }

               ViewEventDrawer.Marker marker = new ViewEventDrawer.Marker(ViewEventDrawer.EventType.OUTOFSCOPE, endMillis, es, "");
               this.events.add(marker);
            }
         }

         for(int i = 0; i < activities.size(); ++i) {
            ActivityEntry2 item = (ActivityEntry2)activities.get(i);
            // Holiday entries go to the separate holidays list with their localized title.
            if (item.kind.equals(ActivityEntry2.ActivityKind.Holiday)) {
               endMillis = DateUtils.toEpochMillis(item.time);
               String localizeText = StringUtil.localizeTokens(cxt, item.title);
               ViewEventDrawer.HolidayMarker marker = new ViewEventDrawer.HolidayMarker(endMillis, localizeText);
               this.holidays.add(marker);
            }
         }

         // Each interval runs from one item's startTime to the next item's endTime, so
         // neighbouring intervals overlap: items 08–10, 11–13 and 14–16 give 08–13 and 11–16.
         // Fewer than two items give no intervals.
         for(int i = 0; i < items.size() - 1; ++i) {
            ActivityEntry a = (ActivityEntry)items.get(i);
            ActivityEntry c = (ActivityEntry)items.get(i + 1);
            ZonedDateTime begin = a.startTime;
            ZonedDateTime end = c.endTime;
            long ms = DateUtils.toEpochMillis(begin);
            endMillis = DateUtils.toEpochMillis(end);
            ViewEventDrawer.Interval interval = new ViewEventDrawer.Interval(ms, endMillis);
            this.intervals.add(interval);
         }
      }

   }

   /**
    * Loads colors and icons only, leaving the lists empty and both zones null, so the time
    * conversion methods must not be called on an instance built this way.
    */
   public PlanningEventBuilder(ActivitySettings cxt) {
      this.periods = new ArrayList();
      this.events = new ArrayList();
      this.holidays = new ArrayList();
      this.intervals = new ArrayList();
      this.loadThemeResources(cxt);
      this.sourceZone = null;
      this.localZone = null;
   }

   /**
    * Both offsets are taken at the given instant, and their difference in milliseconds is
    * subtracted. With the source zone at UTC+2 and the local zone at UTC, corr is 7,200,000 and
    * the result is two hours earlier.
    */
   public final long toSourceTime(long ms) {
      Instant instant = Instant.ofEpochMilli(ms);
      ZoneOffset sourceOffset = this.sourceZone.getRules().getOffset(instant);
      ZoneOffset localOffset = this.localZone.getRules().getOffset(instant);
      long corr = (long)(sourceOffset.getTotalSeconds() - localOffset.getTotalSeconds()) * 1000L;
      ms -= corr;
      return ms;
   }

   /**
    * Uses the same offsets with the difference taken the other way. In the UTC+2 and UTC example
    * corr is -7,200,000 and the result is two hours later, so the two methods undo each other
    * whenever the offsets are equal at both instants.
    */
   public final long toLocalTime(long ms) {
      Instant instant = Instant.ofEpochMilli(ms);
      ZoneOffset localOffset = this.localZone.getRules().getOffset(instant);
      ZoneOffset sourceOffset = this.sourceZone.getRules().getOffset(instant);
      long corr = (long)(localOffset.getTotalSeconds() - sourceOffset.getTotalSeconds()) * 1000L;
      ms -= corr;
      return ms;
   }

   public final void loadThemeResources(BaseActivity cxt) {
      // Palette ordinals 1 to 4 each pick their own four activity colors and two text colors. Any
      // other ordinal, including 0, uses the default set, and the remaining colors and all icons
      // are the same for every palette.
      switch (Settings.getPalette().ordinal()) {
         case 1:
            this.colorDriving = ContextCompat.getColor(cxt, 2131034219);
            this.colorRest = ContextCompat.getColor(cxt, 2131034229);
            this.colorWork = ContextCompat.getColor(cxt, 2131034196);
            this.colorAvailability = ContextCompat.getColor(cxt, 2131034224);
            this.textColorDriving = ContextCompat.getColor(cxt, 2131034203);
            this.textColorRest = ContextCompat.getColor(cxt, 2131034212);
            break;
         case 2:
            this.colorDriving = ContextCompat.getColor(cxt, 2131034217);
            this.colorRest = ContextCompat.getColor(cxt, 2131034227);
            this.colorWork = ContextCompat.getColor(cxt, 2131034194);
            this.colorAvailability = ContextCompat.getColor(cxt, 2131034222);
            this.textColorDriving = ContextCompat.getColor(cxt, 2131034201);
            this.textColorRest = ContextCompat.getColor(cxt, 2131034210);
            break;
         case 3:
            this.colorDriving = ContextCompat.getColor(cxt, 2131034216);
            this.colorRest = ContextCompat.getColor(cxt, 2131034226);
            this.colorWork = ContextCompat.getColor(cxt, 2131034193);
            this.colorAvailability = ContextCompat.getColor(cxt, 2131034221);
            this.textColorDriving = ContextCompat.getColor(cxt, 2131034200);
            this.textColorRest = ContextCompat.getColor(cxt, 2131034209);
            break;
         case 4:
            this.colorDriving = ContextCompat.getColor(cxt, 2131034218);
            this.colorRest = ContextCompat.getColor(cxt, 2131034228);
            this.colorWork = ContextCompat.getColor(cxt, 2131034195);
            this.colorAvailability = ContextCompat.getColor(cxt, 2131034223);
            this.textColorDriving = ContextCompat.getColor(cxt, 2131034202);
            this.textColorRest = ContextCompat.getColor(cxt, 2131034211);
            break;
         default:
            this.colorDriving = ContextCompat.getColor(cxt, 2131034215);
            this.colorRest = ContextCompat.getColor(cxt, 2131034225);
            this.colorWork = ContextCompat.getColor(cxt, 2131034192);
            this.colorAvailability = ContextCompat.getColor(cxt, 2131034220);
            this.textColorDriving = ContextCompat.getColor(cxt, 2131034199);
            this.textColorRest = ContextCompat.getColor(cxt, 2131034208);
      }

      this.colorHoliday = ContextCompat.getColor(cxt, 2131034205);
      this.colorFerry = ContextCompat.getColor(cxt, 2131034214);
      this.colorCountry = ContextCompat.getColor(cxt, 2131034204);
      this.colorOutOfScope = ContextCompat.getColor(cxt, 2131034197);
      this.colorStaff = ContextCompat.getColor(cxt, 2131034207);
      this.colorTimeMarker = ContextCompat.getColor(cxt, 2131034206);
      this.colorBorder = ContextCompat.getColor(cxt, 2131034213);
      this.colorGrid = ContextCompat.getColor(cxt, 2131034198);
      // colorCountry, colorCountryText and colorNote read the same color resource, so changing
      // that resource changes all three.
      this.colorCountryText = ContextCompat.getColor(cxt, 2131034204);
      this.colorLegend = ContextCompat.getColor(cxt, 2131034230);
      this.colorNote = ContextCompat.getColor(cxt, 2131034204);
      this.colorSelection = ContextCompat.getColor(cxt, 2131034236);
      this.iconDriving = BitmapFactory.decodeResource(cxt.getResources(), 2131165580);
      this.iconRest = BitmapFactory.decodeResource(cxt.getResources(), 2131165571);
      this.iconWork = BitmapFactory.decodeResource(cxt.getResources(), 2131165573);
      this.iconAvailability = BitmapFactory.decodeResource(cxt.getResources(), 2131165556);
      this.iconFerry = BitmapFactory.decodeResource(cxt.getResources(), 2131165617);
      this.iconCountry = BitmapFactory.decodeResource(cxt.getResources(), 2131165533);
      this.iconStaff = BitmapFactory.decodeResource(cxt.getResources(), 2131165601);
      this.iconHand = BitmapFactory.decodeResource(cxt.getResources(), 2131165609);
      this.iconOutOfScope = BitmapFactory.decodeResource(cxt.getResources(), 2131165588);
      this.iconHoliday = BitmapFactory.decodeResource(cxt.getResources(), 2131165555);
      this.iconNote = BitmapFactory.decodeResource(cxt.getResources(), 2131165616);
      this.iconRefuel = BitmapFactory.decodeResource(cxt.getResources(), 2131165532);
      this.iconOdometer = BitmapFactory.decodeResource(cxt.getResources(), 2131165600);
      // Scaling uses filter false, so the icons are resized without bilinear filtering, and each
      // scaled bitmap replaces the decoded one in its field.
      this.iconDriving = Bitmap.createScaledBitmap(this.iconDriving, 30, 30, false);
      this.iconRest = Bitmap.createScaledBitmap(this.iconRest, 30, 30, false);
      this.iconWork = Bitmap.createScaledBitmap(this.iconWork, 30, 30, false);
      this.iconAvailability = Bitmap.createScaledBitmap(this.iconAvailability, 30, 30, false);
      this.iconFerry = Bitmap.createScaledBitmap(this.iconFerry, 30, 30, false);
      this.iconCountry = Bitmap.createScaledBitmap(this.iconCountry, 30, 30, false);
      this.iconStaff = Bitmap.createScaledBitmap(this.iconStaff, 30, 30, false);
      this.iconHand = Bitmap.createScaledBitmap(this.iconHand, 30, 30, false);
      this.iconOutOfScope = Bitmap.createScaledBitmap(this.iconOutOfScope, 30, 30, false);
      this.iconHoliday = Bitmap.createScaledBitmap(this.iconHoliday, 30, 30, false);
      this.iconNote = Bitmap.createScaledBitmap(this.iconNote, 30, 30, false);
      this.iconRefuel = Bitmap.createScaledBitmap(this.iconRefuel, 30, 30, false);
      this.iconOdometer = Bitmap.createScaledBitmap(this.iconOdometer, 30, 30, false);
   }
}
