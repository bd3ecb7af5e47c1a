package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Calendar;

public final class CalendarNavClickListener implements View.OnClickListener {

    public final com.google.android.material.datepicker.c calendarView;

    public final com.google.android.material.datepicker.g adapter;

    public CalendarNavClickListener(com.google.android.material.datepicker.c calendarView, com.google.android.material.datepicker.g adapter) {
        this.calendarView = calendarView;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {

        // Month offset is one less than the value from L0.
        int position = ((LinearLayoutManager) calendarView.c0.getLayoutManager()).L0() - 1;

        Calendar calendar = CalendarUtils.getUtcCalendar(adapter.d_3.a.a);
        // The offset is added as months to the base calendar, e.g. a value of 5 gives 4 months
        // later.
        calendar.add(Calendar.MONTH, position);

        calendarView.J(new CalendarMonth(calendar));
    }
}
