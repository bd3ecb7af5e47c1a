/*
 * Fills a list view with rows of driver activity data, turning each ActivityRest.ActivityRow into
 * one of four freshly inflated layouts chosen by the row's kind: SumDriving, Worktime, DailyRest
 * or WeeklyRest. getView reads the row's ActivityEntry and the ActivityCalculator from
 * SessionState.getRestResult(), and builds one ActivityEvent intent per row before it branches. It
 * then fills texts and shows or hides icons from the entry's fields. Taps on labels and icons
 * either start ActivityEvent at the entry's start time or show a toast with an explanation or a
 * date range. The activity, row list and day-count state given to the constructor are shared by
 * every row.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import unnamed.ActivityCalculator;
import unnamed.ActivityEntry;
import unnamed.ActivityFormatter;
import androidx.core.content.ContextCompat;
import unnamed.DateUtils;
import unnamed.ResourceUtils;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.WeekSlot;

/**
 * Nothing is cached between calls: every getView builds its view from the row alone, so rows can
 * be drawn in any order and any number of times.
 */
public final class ActivityListAdapter extends BaseAdapter {
   /**
    * Serves as the Context for inflating layouts, reading strings and colors, and showing toasts,
    * and is also the activity that starts ActivityEvent.
    */
   public final ActivityRest activity;
   /**
    * The caller's own list, kept by reference without a copy; positions from the list view index
    * straight into it, so after changing it the caller must call notifyDataSetChanged for getCount
    * and getView to stay in step.
    */
   public final ArrayList<ActivityRest.ActivityRow> items;
   /**
    * Handed unchanged to every ActivityEvent intent under EXTRA_NDAYS.
    */
   public final Converter.ConverterState dayCount;

   public ActivityListAdapter(ActivityRest activity, ArrayList<ActivityRest.ActivityRow> rows, Converter.ConverterState count) {
      this.activity = activity;
      this.items = rows;
      this.dayCount = count;
   }

   @Override
   public final int getCount() {
      // An empty list gives a count of zero, so the list view never calls getView.
      return items.size();
   }

   @Override
   public final Object getItem(int pos) {
      // Returns the ActivityRow itself; a position outside 0 to size minus one makes ArrayList
      // throw IndexOutOfBoundsException.
      return this.items.get(pos);
   }

   @Override
   public final long getItemId(int pos) {
      // The position doubles as the id, so ids follow the current order of items and shift when
      // rows are inserted or removed; BaseAdapter reports them as not stable.
      return (long) pos;
   }

   /**
    * Inflates a new view for the row at pos and does not reuse v. The shared steps before the
    * switch run for every kind, SumDriving included. Because of this, each row needs a non-null
    * entry, and SessionState must hold a non-null rest result. Otherwise the dereferences before
    * the switch throw NullPointerException.
    */
   @Override
   public final View getView(int pos, View v, ViewGroup parent) {
      // Represents one entry of the final list.
      final ActivityRest.ActivityRow row = this.items.get(pos);
      // In WeeklyRest and DailyRest rows (kinds 0 and 1 below; Worktime is kind 2, SumDriving kind 3)
      // this same entry is read again through the row, so previousKind is the previous
      // kind of the entry being shown.
      final ActivityEntry entry = row.entry;

      // Whether a time is shown for date values.
      final boolean readTimeKnown = row.showTime;

      // Fetched on every call; only its readTime is used here, and it goes into the intent even
      // for kinds that never start it.
      final ActivityCalculator calc = SessionState.getRestResult();

      String timeKey = "time_read_utc";
      // One intent per call, captured by the DailyRest and WeeklyRest click listeners. Each row
      // therefore opens ActivityEvent with its own jump time, while the fixed extras are the same
      // for all rows.
      final Intent nextview = new Intent(this.activity, ActivityEvent.class);
      nextview.putExtra("default_action_menu", "item");
      nextview.putExtra("enabled_action_menu_item", true);
      nextview.putExtra("enabled_action_menu_draw", true);
      nextview.putExtra("SaveDays", false);
      nextview.putExtra("EXTRA_NDAYS", this.dayCount);
      // The calculator's read time is sent as epoch milliseconds, converted by
      // DateUtils.toEpochMillis, under the key held in timeKey.
      nextview.putExtra(timeKey, DateUtils.toEpochMillis(calc.readTime));
      nextview.putExtra("showNote", true);
      nextview.putExtra("showHoliday", false);
      nextview.putExtra("showActivity", false);

      // Compared with the entry's own kind in both rest layouts. A change from DailyReduced to
      // DailyNormal shows the start-row icon, and one from DailyNormal to DailyReduced shows the
      // end-row icon. Any other pair, including two equal kinds, hides both. previousKind must be
      // non-null there, since equals is called on it.
      ActivityEntry.EntryKind previousKind = entry.previousKind;

      // Set the target date to show.
      nextview.putExtra("time_jump_local", DateUtils.toEpochMillis(entry.startTime));

      // Each row kind has its own layout.
      switch (row.kind) {
         // Week row: the week label, the formatted start value and, if present, the end value;
         // weekIndex must be a valid index into DateUtils.WEEK_STARTS or the array access throws
         // ArrayIndexOutOfBoundsException.
         case SumDriving:
            View dv2 = LayoutInflater.from(activity).inflate(R.layout.daydetailsrow, parent, false);

            TextView label3 = dv2.findViewById(R.id.textViewDayRowWeekLabel);
            TextView label4 = dv2.findViewById(R.id.textViewDayRowDaysLabel);
            TextView label5 = dv2.findViewById(R.id.textViewDayRowDayHoursLabel);
            int offs2 = row.weekIndex;
            ZonedDateTime[] listweek = DateUtils.WEEK_STARTS;
            ZonedDateTime weekdate2 = listweek[offs2];
            // ActivityEntry.describe turns the week's start into the label text, using the
            // activity as context.
            String weekname2 = ActivityEntry.describe(activity, weekdate2);

            label3.setText(weekname2);
            label4.setText(ActivityFormatter.format(row.startValue));
            // Without an end value the third column gets empty text instead of a formatted number.
            if (row.hasEnd) {
               label5.setText(ActivityFormatter.format(row.endValue));
            } else {
               label5.setText("");
            }

            // Tapping the week label shows the full week as the start plus six days, so a week
            // starting on the 1st of a month shows the 1st … the 7th, seven days counted
            // inclusively.
            label3.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          // Show the date range of the week.
                          int i2 = row.weekIndex;
                          ZonedDateTime from2 = DateUtils.WEEK_STARTS[i2];
                          ZonedDateTime to2 = from2.plusDays(6);
                          String s2 = DateUtils.formatDate(from2) + " … " + DateUtils.formatDate(to2);
                          ToastUtil.showToast(activity, s2);
                       }
                    }
            );
            return dv2;
         // Work-time period layout; row10 and entry10 are the same objects as row and entry, and
         // no tap in this layout starts ActivityEvent.
         case Worktime:
            ActivityRest.ActivityRow row10 = row;
            ActivityEntry entry10 = row10.entry;

            View dv = LayoutInflater.from(activity).inflate(R.layout.rowdaydetails, parent, false);

            TextView label = dv.findViewById(R.id.textViewDetailRowLabel);

            ImageView img5 = dv.findViewById(R.id.imageViewDetailRowNote);
            ImageView img6 = dv.findViewById(R.id.imageViewDetailRowRefuel);
            ImageView img7 = dv.findViewById(R.id.imageViewDetailRowOdometer);
            ImageView img8 = dv.findViewById(R.id.imageViewDetailRowRestrp);
            ImageView img9 = dv.findViewById(R.id.imageViewDetailRowAvailability);
            ImageView img10 = dv.findViewById(R.id.imageViewDetailRowFerry);
            ImageView img11 = dv.findViewById(R.id.imageViewDetailRowCountry);

            TextView label2 = dv.findViewById(R.id.textViewDetailRowDuration);
            TextView label7 = dv.findViewById(R.id.textViewDetailRowDriveLabel);
            TextView label6 = dv.findViewById(R.id.textViewDetailRowRestLabel);

            // periodText supplies the main label from the entry alone; readTimeKnown plays no part
            // in this layout.
            label.setText(entry10.periodText());

            StringBuilder buf = new StringBuilder();
            // The ")" appended after the count pairs with the " (" handed to
            // ResourceUtils.appendTo along with the prefix, so the formatted count ends up inside
            // the parentheses.
            ResourceUtils.appendTo(entry10.prefix, buf, " (");
            String countx = ActivityFormatter.format(entry10.count);
            buf.append(countx).append(")");
            label2.setText(buf.toString());

            // Driving and resting totals are held in seconds and formatted with formatDuration,
            // unlike the count, which goes through format.
            label7.setText(ActivityFormatter.formatDuration(entry10.drivingSeconds));
            label6.setText(ActivityFormatter.formatDuration(entry10.restingSeconds));

            // Four of the seven icons follow entry flags. GONE rather than INVISIBLE is used, so a
            // hidden icon takes no room in the row.
            if (entry10.showNote) {
               img5.setVisibility(View.VISIBLE);
            } else {
               img5.setVisibility(View.GONE);
            }

            if (entry10.showRefuel) {
               img6.setVisibility(View.VISIBLE);
            } else {
               img6.setVisibility(View.GONE);
            }

            if (entry10.showCountry) {
               img11.setVisibility(View.VISIBLE);
            } else {
               img11.setVisibility(View.GONE);
            }

            if (entry10.showFerry) {
               img10.setVisibility(View.VISIBLE);
            } else {
               img10.setVisibility(View.GONE);
            }

            // Every icon here only explains itself in a toast, with the text fetched from
            // resources at tap time.
            img5.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(2131821486));
                       }
                    });

            img6.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_vehicle_refuel_action));
                       }
                    }
            );

            img10.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_ferry_action));
                       }
                    }
            );

            img11.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_country_action));
                       }
                    }
            );

            // img7, img8 and img9 get listeners but no visibility change in this method, so they
            // appear as the rowdaydetails layout defines them.
            img7.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_odometer_action));
                       }
                    }
            );

            img8.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_out_of_scope_action));
                       }
                    }
            );

            img9.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_availability_action));
                       }
                    }
            );

            return dv;
         // Daily rest layout: both the time-range label and the row icon start ActivityEvent with
         // the intent built above, while the other icons only show toasts.
         case DailyRest:
            ActivityRest.ActivityRow row7 = row;
            ActivityEntry entry7 = row7.entry;

            View dv3 = LayoutInflater.from(activity).inflate(R.layout.rowdailydetails, parent, false);

            TextView label9 = dv3.findViewById(R.id.textViewDayRowLabel);
            TextView label11 = dv3.findViewById(R.id.textViewDayRowTime);

            ImageView img14 = dv3.findViewById(R.id.imageViewDayRowEntry);
            ImageView img17 = dv3.findViewById(2131231360);
            ImageView img21 = dv3.findViewById(R.id.imageViewStartRow);
            ImageView img18 = dv3.findViewById(R.id.imageViewEndRow);
            ImageView img16 = dv3.findViewById(R.id.imageViewDayRowIcon);

            LinearLayout layout1 = dv3.findViewById(R.id.extra_count_layout);
            TextView label12 = dv3.findViewById(R.id.textViewExtraCountColumn);

            label9.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          activity.startActivity(nextview);
                       }
                    });

            img16.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          activity.startActivity(nextview);
                       }
                    });

            img14.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_driverentry_action));
                       }
                    });

            img18.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_last_reduced_action));
                       }
                    });

            img17.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(2131821488));
                       }
                    });

            img21.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_first_reduced_action));
                       }
                    });

            // readTimeKnown, taken from row.showTime, goes to both text helpers, so each can
            // decide whether to show the time part.
            String infostr = entry7.timeRangeText(readTimeKnown);
            label9.setText(infostr);
            String info = entry7.durationText(activity, readTimeKnown);

            label11.setText(info);

            // Only DailyReduced gets the reduced-rest color; every other kind, normal or not, gets
            // the normal-rest color.
            if (entry7.kind.equals(ActivityEntry.EntryKind.DailyReduced)) {
               label11.setTextColor(ContextCompat.getColor(activity, R.color.colorActivityReducedRest));
            } else {
               label11.setTextColor(ContextCompat.getColor(activity, R.color.colorActivityNormalRest));
            }

            // Badge and night-marker icons follow the entry's flags directly.
            if (entry7.showBadge) {
               img14.setVisibility(View.VISIBLE);
            } else {
               img14.setVisibility(View.GONE);
            }

            if (entry7.hasNightMarker) {
               img17.setVisibility(View.VISIBLE);
            } else {
               img17.setVisibility(View.GONE);
            }

            if (previousKind.equals(ActivityEntry.EntryKind.DailyReduced) && entry7.kind.equals(ActivityEntry.EntryKind.DailyNormal)) {
               img21.setVisibility(View.VISIBLE);
            } else {
               img21.setVisibility(View.GONE);
            }

            if (previousKind.equals(ActivityEntry.EntryKind.DailyNormal) && entry7.kind.equals(ActivityEntry.EntryKind.DailyReduced)) {
               img18.setVisibility(View.VISIBLE);
            } else {
               img18.setVisibility(View.GONE);
            }

            // The extra-count column appears only for a positive count; zero or a negative value
            // hides the whole layout, label included.
            if (entry7.extraCount > 0) {
               layout1.setVisibility(View.VISIBLE);
               String extra = ActivityFormatter.format(entry7.extraCount);
               label12.setText(extra);
            } else {
               layout1.setVisibility(View.GONE);
            }

            return dv3;

         // Weekly rest layout. It shares the time, duration, color, transition and extra-count
         // handling with DailyRest, and adds a summary badge, a week label and a set of balance
         // and marker icons. entry17 is final because several listeners read it when tapped.
         case WeeklyRest:
            ActivityRest.ActivityRow row17 = row;
            final ActivityEntry entry17 = row17.entry;

            View dv5 =
                    LayoutInflater.from(activity).inflate(R.layout.rowstartdetails, parent, false);

            TextView label15 = dv5.findViewById(R.id.textViewDayRowLabel);
            TextView label13 = dv5.findViewById(R.id.textViewBadge);
            TextView label14 = dv5.findViewById(R.id.textViewDayRowTime);

            ImageView img31 = dv5.findViewById(R.id.imageViewDayRowEntry);
            ImageView img28 = dv5.findViewById(2131231359);
            ImageView img35 = dv5.findViewById(2131231360);
            ImageView img36 = dv5.findViewById(2131231415);
            ImageView img26 = dv5.findViewById(R.id.imageViewTodayBalance);
            ImageView img27 = dv5.findViewById(2131231363);
            ImageView img29 = dv5.findViewById(2131231423);
            ImageView img30 = dv5.findViewById(2131231383);
            ImageView img32 = dv5.findViewById(R.id.imageViewStartRow);
            ImageView img33 = dv5.findViewById(R.id.imageViewEndRow);
            ImageView img34 = dv5.findViewById(R.id.imageViewDayRowIcon);
            TextView label16 = dv5.findViewById(R.id.weekLabel);
            LinearLayout layout5 = dv5.findViewById(R.id.extra_count_layout);
            TextView label20 = dv5.findViewById(R.id.textViewExtraCountColumn);

            String info3 = entry17.timeRangeText(readTimeKnown);
            label15.setText(info3);

            String info4 = entry17.durationText(activity, readTimeKnown);
            label14.setText(info4);
            // summary fills the badge text, which also acts as the tap target for the week-range
            // toast.
            label13.setText(entry17.summary(activity));

            if (entry17.kind.equals(ActivityEntry.EntryKind.DailyReduced)) {
               label14.setTextColor(ContextCompat.getColor(activity, R.color.colorActivityReducedRest));
            } else {
               label14.setTextColor(ContextCompat.getColor(activity, R.color.colorActivityNormalRest));
            }

            // The entry's code is looked up under LookupKey.name, and the result is passed through
            // StringUtil.localizeTokens before display.
            label16.setText(StringUtil.localizeTokens(activity, StringLookup.lookup(entry17.code, StringLookup.LookupKey.name)));

            // Clicking the period shows the date range of the first and last week.
            label13.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          // The list at weekPos must hold at least two WeekSlot items, and their
                          // dayIndex values index WEEK_STARTS. Equal values give one week range.
                          // Different values give both ranges joined by " - ", so indexes 3 and 4
                          // show start3 … start3+6 - start4 … start4+6.
                          ArrayList<WeekSlot> list2 = entry17.weekLists.get(entry17.weekPos);
                          int day2 = list2.get(0).dayIndex;
                          int day3 = list2.get(1).dayIndex;

                          String s3;
                          if (day2 == day3) {
                             ZonedDateTime from2 = DateUtils.WEEK_STARTS[day2];
                             ZonedDateTime to2 = from2.plusDays(6);
                             s3 = DateUtils.formatDate(from2) + " … " + DateUtils.formatDate(to2);
                          } else {
                             ZonedDateTime from2 = DateUtils.WEEK_STARTS[day2];
                             ZonedDateTime to2 = from2.plusDays(6);
                             ZonedDateTime from3 = DateUtils.WEEK_STARTS[day3];
                             ZonedDateTime to3 = from3.plusDays(6);
                             s3 = DateUtils.formatDate(from2) + " … " + DateUtils.formatDate(to2) + " - " + DateUtils.formatDate(from3) + " … " + DateUtils.formatDate(to3);
                          }
                          ToastUtil.showToast(activity, s3);
                       }
                    });

            img34.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          activity.startActivity(nextview);
                       }
                    });

            label15.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          activity.startActivity(nextview);
                       }
                    });

            img31.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_driverentry_action));
                       }
                    });

            img26.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          // nextEntry is read without a null check. This icon is made visible only
                          // in the branch below where nextEntry is non-null, so a tap reaches this
                          // code only in that case.
                          String s3 = activity.getString(
                                  R.string.info_daily_balance_action, ActivityFormatter.formatDuration(entry17.nextEntry.duration)
                          );
                          ToastUtil.showToast(activity, s3);
                       }
                    }
            );

            img27.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(2131821490));
                       }
                    }
            );

            img29.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(2131821499));
                       }
                    }
            );

            img30.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(2131821495));
                       }
                    }
            );

            img32.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_first_reduced_action));
                       }
                    }
            );

            img33.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(R.string.info_last_reduced_action));
                       }
                    }
            );

            img28.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(2131821487));
                       }
                    }
            );

            img35.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(2131821488));
                       }
                    }
            );

            img36.setOnClickListener(
                    new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                          ToastUtil.showToast(activity, activity.getString(2131821498));
                       }
                    }
            );

            // Four marker icons map straight from entry flags to VISIBLE or GONE.
            img31.setVisibility(entry17.showBadge ? View.VISIBLE : View.GONE);
            img28.setVisibility(entry17.hasCompensation ? View.VISIBLE : View.GONE);
            img35.setVisibility(entry17.hasNightMarker ? View.VISIBLE : View.GONE);
            img36.setVisibility(entry17.marked ? View.VISIBLE : View.GONE);

            // Only one of the balance icons is shown.
            if (entry17.deficit > 0) {
               ActivityEntry next = entry17.nextEntry;
               if (next != null) {
                  // 604800 seconds = one week
                  if (next.complete && entry17.deficitAge < 604800) {
                     img26.setVisibility(View.GONE);
                     img27.setVisibility(View.VISIBLE);
                     img29.setVisibility(View.GONE);
                  } else {
                     img26.setVisibility(View.VISIBLE);
                     img27.setVisibility(View.GONE);
                     img29.setVisibility(View.GONE);
                  }
               } else if (!entry17.finished && !entry17.expired) {
                  img26.setVisibility(View.GONE);
                  img27.setVisibility(View.VISIBLE);
                  img29.setVisibility(View.GONE);
               } else {
                  img26.setVisibility(View.GONE);
                  img27.setVisibility(View.GONE);
                  img29.setVisibility(View.VISIBLE);
               }
            } else {
               img26.setVisibility(View.GONE);
               img27.setVisibility(View.GONE);
               img29.setVisibility(View.GONE);
            }

            // img30 shows only when firstDate and lastDate differ by equals; matching values hide
            // it.
            if (entry17.firstDate.equals(entry17.lastDate)) {
               img30.setVisibility(View.GONE);
            } else {
               img30.setVisibility(View.VISIBLE);
            }

            if (previousKind.equals(ActivityEntry.EntryKind.DailyReduced) && entry17.kind.equals(ActivityEntry.EntryKind.DailyNormal)) {
               img32.setVisibility(View.VISIBLE);
            } else {
               img32.setVisibility(View.GONE);
            }

            if (previousKind.equals(ActivityEntry.EntryKind.DailyNormal) && entry17.kind.equals(ActivityEntry.EntryKind.DailyReduced)) {
               img33.setVisibility(View.VISIBLE);
            } else {
               img33.setVisibility(View.GONE);
            }

            // Same rule as in DailyRest: a positive extra count shows the column, and anything
            // else hides it.
            if (entry17.extraCount > 0) {
               layout5.setVisibility(View.VISIBLE);
               String extra3 = ActivityFormatter.format(entry17.extraCount);
               label20.setText(extra3);
            } else {
               layout5.setVisibility(View.GONE);
            }

            return dv5;
      }
      // Not reached: each of the four RowType cases returns. The passed-in view is returned unchanged.
      return v;
   }
}
