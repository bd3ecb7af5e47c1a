/*
 * Updates the shared time offset when an hour is picked and shows the adjusted time. The selected
 * hour is stored in TimeOffsetState together with the minutes already held there. The label then
 * shows baseTime plus the resulting offset, formatted by DateUtils.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.time.ZonedDateTime;

/**
 * Listener for hour spinner selection for time offset adjustment.
 */
public final class TimeOffsetSelectedListener implements AdapterView.OnItemSelectedListener {
	public final AppCompatSpinner hourSpinner;
	public final ZonedDateTime baseTime;
	public final TextView label;
	public final Context context;

	public TimeOffsetSelectedListener(AppCompatSpinner hourSpinner,
			ZonedDateTime baseTime,
			TextView label,
			Context context) {
		this.hourSpinner = hourSpinner;
		this.baseTime = baseTime;
		this.label = label;
		this.context = context;
	}

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected item's text must be an integer, or parseInt throws NumberFormatException.
        int hoursSelected = Integer.parseInt(this.hourSpinner.getItemAtPosition(position).toString());
        TimeOffsetState.hours = hoursSelected;
        // Example: 2 selected hours with 30 stored minutes give (120 + 30) * 60 = 9000 seconds.
        TimeOffsetState.offsetSeconds = (hoursSelected * 60L + TimeOffsetState.minutes) * 60L;

        ZonedDateTime adjustedTime = this.baseTime.plusSeconds((int) TimeOffsetState.offsetSeconds);
        String displayString = DateUtils.formatDateTime(adjustedTime);
		String text = this.context.getString(2131821464, new Object[] {
				displayString });
		this.label.setText(text);
	}

	/**
	 * Clearing the selection leaves TimeOffsetState and the label unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
