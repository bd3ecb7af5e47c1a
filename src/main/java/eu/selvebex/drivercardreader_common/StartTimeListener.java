/*
 * Applies an hour and minute from a time picker to the editor's shared selectedTime, keeping its
 * date and seconds, and shows the time in the start time field using DateUtils.zone.
 */
package eu.selvebex.drivercardreader_common;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import unnamed.DateUtils;

public final class StartTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final EventDateTimeEditor editor;

    public StartTimeListener(EventDateTimeEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        editor.selectedTime = editor.selectedTime.withHour(hourOfDay);
        editor.selectedTime = editor.selectedTime.withMinute(minute);
        editor.timeText.setText(DateUtils.format(editor.selectedTime, DateUtils.timeFormat, DateUtils.zone));
    }
}
