package eu.selvebex.drivercardreader_common;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.ZonedDateTime;

import unnamed.DateUtils;

public final class EventDateTimeEditor {
    public final Context context;
    public final boolean showDate;
    public final boolean showTime;
    public final boolean showHolidays;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView dateText;
    public TextView timeText;
    public TextView fromDateText;
    public TextView toDateText;
    public TextView toTimeText;

    public ZonedDateTime selectedTime;

    public EventDateTimeEditor(Context context, ActivityEvent.Item event, boolean showDate, boolean showTime, boolean showHolidays) {
        this.selectedTime = DateUtils.normalize(((event.entry != null ? event.entry.time : event.time)).withZoneSameInstant(DateUtils.localZone));
        this.context = context;
        this.showDate = showDate;
        this.showTime = showTime;
        this.showHolidays = showHolidays;
    }

    public final StartDateListener startDateListener = new StartDateListener(this);
    public final StartTimeListener startTimeListener = new StartTimeListener(this);

    public final DatePickerDialog.OnDateSetListener endDateListener = (view, year, month, dayOfMonth) -> {
        selectedTime = selectedTime.withYear(year);
        selectedTime = selectedTime.withMonth(month + 1);
        selectedTime = selectedTime.withDayOfMonth(dayOfMonth);

        fromDateText.setText(DateUtils.formatDate(selectedTime));
        toDateText.setText(DateUtils.formatDate(selectedTime));
    };

    public final TimePickerDialog.OnTimeSetListener endTimeListener = (view, hourOfDay, minute) -> {
        selectedTime = selectedTime.withHour(hourOfDay);
        selectedTime = selectedTime.withMinute(minute);
        toTimeText.setText(DateUtils.format(selectedTime, DateUtils.timeFormat, DateUtils.localZone));
    };

    public static final class ValueHolder {
        public final CardData.Entry value;

        public ValueHolder(CardData.Entry value) {
            this.value = value;
        }
    }
}
