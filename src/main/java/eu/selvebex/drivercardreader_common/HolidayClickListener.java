/*
 * Records a holiday for the current session's card on the editor's selected day, asks the events
 * list to refresh through a broadcast, and closes the dialog.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import unnamed.DateUtils;

public final class HolidayClickListener implements View.OnClickListener {
    public final EventDateTimeEditor editor;
    public final AlertDialog dialog;

    public HolidayClickListener(EventDateTimeEditor editor, AlertDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CardData.CardHolder card = SessionState.getDddFile();
        // Only the date part of selectedTime is used; the hour and minute set in the editor do not
        // affect the stored day.
        CardData.Logger.addDayEvent(card.cardNumber, DateUtils.dateOf(editor.selectedTime.getYear(), editor.selectedTime.getMonthValue(), editor.selectedTime.getDayOfMonth()), CardData.DayType.HOLIDAY);
        Intent intent = new Intent("BROADCAST_REFRESH_EVENTS");
        editor.context.sendBroadcast(intent);
        dialog.dismiss();
    }
}
