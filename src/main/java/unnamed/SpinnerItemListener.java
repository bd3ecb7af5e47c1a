/*
 * Applies the minutes chosen in a spinner to a shared time offset and shows the adjusted time.
 * Each selection stores the minutes in TimeOffsetState, recomputes the total offset from the
 * stored hours, and writes the formatted result into the TextView.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.time.ZonedDateTime;

public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    public final AppCompatSpinner spinner;
    public final ZonedDateTime dateTime;
    public final TextView adjustedTime;
    public final Context context;

    public SpinnerItemListener(AppCompatSpinner spinner, ZonedDateTime dateTime, TextView adjustedTime, Context context) {
        this.spinner = spinner;
        this.dateTime = dateTime;
        this.adjustedTime = adjustedTime;
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner item's text must parse as an integer, or Integer.parseInt throws. Minutes
        // are stored before the offset is recomputed, since that step reads them back.
        TimeOffsetState.minutes = Integer.parseInt(spinner.getItemAtPosition(position).toString());

        // For example, 2 stored hours and 30 minutes give (120+30)*60 = 9000 seconds.
        TimeOffsetState.offsetSeconds = (TimeOffsetState.hours * 60L + TimeOffsetState.minutes) * 60L;

        // The offset is always added to the original dateTime, so repeated selections replace the
        // previous adjustment rather than stacking on it.
        ZonedDateTime myDateTime = dateTime.plusSeconds((int) TimeOffsetState.offsetSeconds);

        adjustedTime.setText(context.getString(R.string.summary_details_adjusted, DateUtils.formatDateTime(myDateTime)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
