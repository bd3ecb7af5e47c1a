/*
 * Builds a dialog for narrowing a date range to a start and an end day, using the static startDate
 * and endDate as both the input limits and the output. Both fields must be set before the call;
 * they are first cut to the start of their day. Two calendars, switched by tabs, are each limited
 * to that range; a pick on either one writes its field back and refreshes the range text. The
 * method only creates the dialog and stores it in the static dialog field; the caller shows it,
 * and the two given listeners handle the OK and Cancel clicks.
 */
package eu.selvebex.drivercardreader_common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import java.time.ZonedDateTime;
import java.util.Calendar;

import unnamed.DateUtils;
import unnamed.StringUtil;

public final class DateRangeDialog {
    public static ZonedDateTime startDate, endDate;
    public static AlertDialog dialog;

    @SuppressLint("InflateParams")
    public static void showDateRangeDialog(Context context, View.OnClickListener dismissListener, View.OnClickListener cancelListener){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_start_end_date, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final CalendarView startRangeCalendar;
        final CalendarView endRangeCalendar;

        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        final TextView txtDateRange = view.findViewById(R.id.dialog_download_date_range_txt_range);
        final TextView txtDateOK = view.findViewById(R.id.dialog_download_date_range_txt_ok);
        final TextView txtDateCancel = view.findViewById(R.id.dialog_download_date_range_txt_cancel);

        // Cutting both ends to midnight makes the calendar limits whole days.
        startDate = DateUtils.startOfDay(startDate);
        endDate = DateUtils.startOfDay(endDate);

        txtDateRange.setText(StringUtil.join(DateUtils.formatDate(startDate), " - ", DateUtils.formatDate(endDate)));

        // A setting of 0 starts the week on Sunday, anything else on Monday
        startRangeCalendar = view.findViewById(R.id.dialog_download_date_range_cal_start);
        startRangeCalendar.setFirstDayOfWeek( (SettingsHelper.getFirstDayOfWeek() == 0) ? Calendar.SUNDAY : Calendar.MONDAY);
        startRangeCalendar.setMinDate(DateUtils.toEpochMillis(startDate));
        startRangeCalendar.setMaxDate(DateUtils.toEpochMillis(endDate));
        // The start calendar opens on the first allowed day and the end calendar, below, on the
        // last one, so the initial picks match the full range.
        startRangeCalendar.setDate(startRangeCalendar.getMinDate());
        startRangeCalendar.setVisibility(View.VISIBLE);

        endRangeCalendar = view.findViewById(R.id.dialog_download_date_range_cal_end);
        endRangeCalendar.setFirstDayOfWeek( (SettingsHelper.getFirstDayOfWeek() == 0) ? Calendar.SUNDAY : Calendar.MONDAY);
        endRangeCalendar.setMinDate(DateUtils.toEpochMillis(startDate));
        endRangeCalendar.setMaxDate(DateUtils.toEpochMillis(endDate));
        endRangeCalendar.setDate(endRangeCalendar.getMaxDate());
        endRangeCalendar.setVisibility(View.GONE);

        startRangeCalendar.setOnDateChangeListener((calendar, year, month, dayOfMonth) -> {
            // CalendarView reports months from 0 while ZonedDateTime.of expects 1 to 12, hence
            // month + 1.
            startDate = ZonedDateTime.of(year, month + 1, dayOfMonth, 0, 0, 0, 0, DateUtils.zone);
            // The text is rebuilt from both static fields, so it shows the latest pick from either
            // calendar.
            final String str = StringUtil.join(DateUtils.formatDate(startDate), " - ", DateUtils.formatDate(endDate));
            txtDateRange.setText(str);
        });
        endRangeCalendar.setOnDateChangeListener((calendar, year, month, dayOfMonth) -> {
            endDate = ZonedDateTime.of(year, month + 1, dayOfMonth, 0, 0, 0, 0, DateUtils.zone);
            final String str = StringUtil.join(DateUtils.formatDate(startDate), " - ", DateUtils.formatDate(endDate));
            txtDateRange.setText(str);
        });

        final TabLayout tabLayout = view.findViewById(R.id.dialog_download_date_range_tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //NOP
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows only the start calendar and tab 1 only the end calendar.
                if(tabLayout.getTabAt(0).equals(tab)) {
                    startRangeCalendar.setVisibility(View.VISIBLE);
                    endRangeCalendar.setVisibility(View.GONE);
                }
                if(tabLayout.getTabAt(1).equals(tab)) {
                    startRangeCalendar.setVisibility(View.GONE);
                    endRangeCalendar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //NOP
            }
        });

        // Adjust the spacing between the two tabs
        try {
            // 8 dp is turned into pixels and halved, and each tab gets half as an inner margin, so
            // the gap between them is 8 dp; at a density of 2 that is 16 pixels, 8 per side.
            final int spaceWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()) / 2);
            // This reaches into the TabLayout's own child views; if that structure or the casts do
            // not hold, the exception is ignored and the tabs keep their default spacing.
            final View startTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
            final View endTab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);

            ((ViewGroup.MarginLayoutParams) startTab.getLayoutParams()).setMargins(0, 0, spaceWidth, 0);
            ((ViewGroup.MarginLayoutParams) endTab.getLayoutParams()).setMargins(spaceWidth, 0, 0, 0);
            tabLayout.requestLayout();
        } catch (Exception ignored) {

        }

        // The dialog is not dismissed here; closing it after OK or Cancel is left to these
        // listeners.
        txtDateOK.setOnClickListener(dismissListener);
        txtDateCancel.setOnClickListener(cancelListener);
    }
}
