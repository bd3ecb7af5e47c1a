package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;
import com.google.android.material.datepicker.MaterialCalendar;

import java.util.Calendar;

public final class CalendarNavClickListener implements View.OnClickListener {

    public final MaterialCalendar calendarView;

    public final RecyclerView.Adapter adapter;

    public CalendarNavClickListener(MaterialCalendar calendarView, RecyclerView.Adapter adapter) {
        this.calendarView = calendarView;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // The calendar's month list is private; its view carries the public id mtrl_calendar_months.
        RecyclerView months = calendarView.requireView().findViewById(R.id.mtrl_calendar_months);

        // Month offset is one less than the last visible one.
        int position = ((LinearLayoutManager) months.getLayoutManager()).findLastVisibleItemPosition() - 1;

        // Page position shows the month that many months after the calendar's start. Month and
        // setCurrentMonth are package-private; scrolling the list to that page makes it the
        // calendar's current month through the calendar's own scroll listener.
        months.smoothScrollToPosition(position);
    }
}
