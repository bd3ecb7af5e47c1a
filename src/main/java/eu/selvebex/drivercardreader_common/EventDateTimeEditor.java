/*
 * Holds the date and time being edited in an event dialog, together with the listeners that change
 * it. All four listeners write the same selectedTime, so the start and end pickers edit one shared
 * value. Each listener then refreshes its own TextView fields. Those fields are not set by the
 * constructor and must be assigned before any picker fires.
 */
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
    // Which tabs the editor shows: what the activities screen lets the user add.
    public final boolean showNote;
    public final boolean showHoliday;
    public final boolean showActivity;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView dateText;
    public TextView timeText;
    public TextView fromDateText;
    public TextView toDateText;
    public TextView toTimeText;

    public ZonedDateTime selectedTime;

    public EventDateTimeEditor(Context context, ActivityEvent.Entry event, boolean showNote, boolean showHoliday, boolean showActivity) {
        // Starts from the nested entry's time when there is one, otherwise from the event's own
        // time, moved to DateUtils.zone and normalised.
        this.selectedTime = DateUtils.normalize(((event.entry != null ? event.entry.time : event.time)).withZoneSameInstant(DateUtils.zone));
        this.context = context;
        this.showNote = showNote;
        this.showHoliday = showHoliday;
        this.showActivity = showActivity;
    }

    public final StartDateListener startDateListener = new StartDateListener(this);
    public final StartTimeListener startTimeListener = new StartTimeListener(this);

    /**
     * Year, month and day are set in that order; withMonth clamps the day, so changing 31 January
     * to 15 February passes through the last day of February before withDayOfMonth sets 15. The
     * picker's zero-based month needs the +1.
     */
    public final DatePickerDialog.OnDateSetListener endDateListener = (view, year, month, dayOfMonth) -> {
        selectedTime = selectedTime.withYear(year);
        selectedTime = selectedTime.withMonth(month + 1);
        selectedTime = selectedTime.withDayOfMonth(dayOfMonth);

        // Both range fields show the same date, since there is only one selected value.
        fromDateText.setText(DateUtils.formatDate(selectedTime));
        toDateText.setText(DateUtils.formatDate(selectedTime));
    };

    public final TimePickerDialog.OnTimeSetListener endTimeListener = (view, hourOfDay, minute) -> {
        selectedTime = selectedTime.withHour(hourOfDay);
        selectedTime = selectedTime.withMinute(minute);
        toTimeText.setText(DateUtils.format(selectedTime, DateUtils.timeFormat, DateUtils.zone));
    };

    public static final class ValueHolder {
        public final CardData.NoteGroup value;

        public ValueHolder(CardData.NoteGroup value) {
            this.value = value;
        }
    }
}
