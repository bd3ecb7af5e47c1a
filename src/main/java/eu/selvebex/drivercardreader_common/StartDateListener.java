/*
 * Applies a date chosen in a date picker to the editor's shared selectedTime and shows it in the
 * editor's start date field, leaving the time of day unchanged.
 */
package eu.selvebex.drivercardreader_common;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import unnamed.DateUtils;

public final class StartDateListener implements DatePickerDialog.OnDateSetListener {
    public final EventDateTimeEditor editor;

    public StartDateListener(EventDateTimeEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        editor.selectedTime = editor.selectedTime.withYear(year);
        // The picker's months count from 0 and ZonedDateTime's from 1, so picker month 0 becomes
        // January.
        editor.selectedTime = editor.selectedTime.withMonth(monthOfYear + 1);
        editor.selectedTime = editor.selectedTime.withDayOfMonth(dayOfMonth);
        editor.dateText.setText(DateUtils.formatDate(editor.selectedTime));
    }
}
